/*
 * Checks ReaderManager's Bluetooth reader against a GunStandIn joined to Robolectric's socket:
 * connection states, a power write, trigger inventory delivered on the main thread, an error reply
 * and a request left unanswered. @Before attaches the gun before the reader connects, as attach
 * requires, and waits for Connected. Two listeners record states and reads into lists the tests
 * assert on, and @After disconnects the reader before switching the gun off.
 */
package com.welneza.EnvironmentCorp.rfid;

import static com.ellevio.lib.atx88.protocol.ATx88Command.SUB_OPERATION_MODE;
import static com.ellevio.lib.atx88.protocol.ATx88Command.SUB_POWER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ellevio.lib.diagnostics.ATException;
import com.ellevio.lib.module.rfid.uhf.ATRfidUhf;
import com.ellevio.lib.module.rfid.uhf.event.IATRfidUhfEventListener;
import com.ellevio.lib.reader.ATEAReader;
import com.ellevio.lib.reader.event.IATEAReaderEventListener;
import com.ellevio.lib.reader.types.KeyState;
import com.ellevio.lib.reader.types.KeyType;
import com.ellevio.lib.reader.types.OperationMode;
import com.ellevio.lib.reader.types.UsbChargerState;
import com.ellevio.lib.reader.types.UsbChargerType;
import com.ellevio.lib.transport.types.ConnectState;
import com.ellevio.lib.transport.types.ConnectType;
import com.ellevio.lib.types.ActionState;
import com.ellevio.lib.types.ResultCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.gun.GunStandIn;

/** A reader from ReaderManager, over the Bluetooth transport, to the gun stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReaderManagerTest {

    /**
     * Used for both the gun and the reader, so both meet on the socket Robolectric hands out for
     * this address.
     */
    private static final String ADDRESS = "00:11:22:AA:BB:CC";
    /**
     * Hex text in the form the gun sends; the read events carry these strings unchanged, as the
     * reads check shows.
     */
    private static final String TAG_1 = "30002CB4B0C30C33C30C30C30C30C30C3160";
    private static final String TAG_2 = "300028B4B0C30C33C30C30C30C30C30C3161";

    private final List<ConnectState> states = new ArrayList<>();
    private final List<String> reads = new ArrayList<>();
    private GunStandIn gun;
    private ATEAReader reader;

    @Before
    public void connect() {
        gun = GunStandIn.attach(ADDRESS, TAG_1, TAG_2);
        reader = ReaderManager.getReader(ConnectType.Bluetooth, "AT188 0001", ADDRESS, false);
        // Added before connect so the Connecting state is recorded too.
        reader.addListener(new ReaderListener());
        reader.connect();
        waitFor(() -> states.contains(ConnectState.Connected));
    }

    @After
    public void disconnect() {
        reader.disconnect();
        gun.close();
    }

    @Test
    public void connectsThenSetsPower() throws ATException {
        // getReader() without arguments returns the instance made in @Before.
        assertSame(reader, ReaderManager.getReader());
        // Exactly these two states in this order, nothing else.
        assertEquals(Arrays.asList(ConnectState.Connecting, ConnectState.Connected), states);

        reader.getRfidUhf().setPower(200);

        // The gun keeps written values as wire text, so 200 is compared as a string.
        assertEquals("200", gun.getSetting(SUB_POWER));
    }

    @Test
    public void triggerHandsTagsToListenerOnMainThreadDuringInventory() throws ATException {
        // The gun refuses a trigger pull unless its key action setting is "1".
        reader.setUseActionKey(true);
        reader.getRfidUhf().addListener(new TagListener());

        assertTrue(gun.pullTrigger());
        // Waits for both reads and for the action to fall back to Stop after the gun's stop
        // action.
        waitFor(() -> reads.size() == 2 && reader.getAction() == ActionState.Stop);

        // Each entry records the action at read time and the thread, so each tag arrived during
        // the inventory and on the main looper.
        assertEquals(Arrays.asList(TAG_1 + " Inventory6c main", TAG_2 + " Inventory6c main"), reads);
    }

    @Test
    public void errorReplyThrowsItsCode() {
        gun.answerWithError(SUB_POWER, ResultCode.InvalidParameter);

        ATException e = assertThrows(ATException.class, () -> reader.getRfidUhf().setPower(200));

        assertEquals(ResultCode.InvalidParameter, e.getCode());
        // The error reply left the gun's setting at its starting 270.
        assertEquals("270", gun.getSetting(SUB_POWER));
    }

    @Test
    public void unansweredRequestTimesOutAndReaderGoesOn() throws ATException {
        // The gun drops every request for this sub, so the reader gets no reply.
        gun.answerNothing(SUB_OPERATION_MODE);

        ATException e = assertThrows(ATException.class, () -> reader.getOperationMode());

        assertEquals(ResultCode.ReceiveTimeout, e.getCode());
        // A later request on another sub still succeeds, so the timeout did not leave the reader
        // stuck.
        reader.getRfidUhf().setPower(180);
        assertEquals("180", gun.getSetting(SUB_POWER));
    }

    private static void waitFor(BooleanSupplier condition) {
        // Five seconds at most before the wait fails.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Running the main looper's pending tasks each round lets events posted to the main
            // thread reach the listeners.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep lets the gun's threads and the transport make progress between
                // checks.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private class TagListener implements IATRfidUhfEventListener {
        @Override
        public void onRfidUhfReadTag(ATRfidUhf uhf, String tag, Object params) {
            boolean main = Looper.myLooper() == Looper.getMainLooper();
            // reader.getAction() is read at the time of the event, which is how the reads show the
            // inventory action.
            reads.add(tag + " " + reader.getAction() + (main ? " main" : " other"));
        }

        @Override
        public void onRfidUhfPowerGainChanged(ATRfidUhf uhf, int power, Object params) {
        }

        @Override
        public void onRfidUhfAccessResult(ATRfidUhf uhf, ResultCode code, ActionState action, String epc, String data, Object params) {
        }
    }

    private class ReaderListener implements IATEAReaderEventListener {
        @Override
        public void onReaderStateChanged(ATEAReader r, ConnectState state, Object params) {
            states.add(state);
        }

        @Override
        public void onReaderActionChanged(ATEAReader r, ResultCode code, ActionState action, Object params) {
        }

        @Override
        public void onReaderOperationModeChanged(ATEAReader r, OperationMode mode, Object params) {
        }

        @Override
        public void onReaderBatteryState(ATEAReader r, int batteryState, Object params) {
        }

        @Override
        public void onReaderKeyChanged(ATEAReader r, KeyType type, KeyState state, Object params) {
        }

        @Override
        public void onReaderUsbChargerChanged(ATEAReader r, UsbChargerType type, UsbChargerState state, Object params) {
        }
    }
}
