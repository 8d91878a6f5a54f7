/*
 * Exercises the gun from both home screens. useTheGun attaches a GunStandIn, turns the reader
 * switch on, picks the gun in the search screen, then waits for the connection and checks the
 * settings the home wrote. It then replaces the gun through tv_newgun and finally switches the
 * reader off. turn plays one user's session to the end, so three sessions in a row show that the
 * carrier home sets the gun up again after the recycler home has used it. All waits go through
 * ReaderManager's kept reader.
 */
package com.welneza.EnvironmentCorp.enviroment;

import static com.ellevio.lib.atx88.protocol.ATx88Command.SUB_ALERT_NOTIFY;
import static com.ellevio.lib.atx88.protocol.ATx88Command.SUB_CONTINUOUS_MODE;
import static com.ellevio.lib.atx88.protocol.ATx88Command.SUB_OPERATION_MODE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ellevio.lib.atx88.AT288Reader;
import com.ellevio.lib.reader.ATEAReader;
import com.ellevio.lib.transport.types.ConnectState;
import com.welneza.EnvironmentCorp.rfid.ReaderManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.gun.GunStandIn;

/** The gun on both homes: chosen through SearchReaderActivity, connected, set up, replaced and switched off. */
public class GunTest extends AppTestBase {

    private static final String OTHER_GUN_NAME = "AT188 0002";
    private static final String OTHER_GUN_ADDRESS = "00:11:22:AA:BB:DD";

    @Before
    public void noGunYet() {
        // RFIDControlActivity keeps a static reader of its own besides ReaderManager's. Clearing
        // it makes each test start as if no gun had ever been connected.
        ReflectionHelpers.setStaticField(RFIDControlActivity.class, "mReader", null);
    }

    @Test
    public void carrierHomeConnectsTheChosenGunThenAnotherThenDisconnects() {
        useTheGun(launch(nextStarted(login("carrier1", "pass1234"))));
    }

    @Test
    public void recyclerHomeConnectsTheChosenGunThenAnotherThenDisconnects() {
        useTheGun(launch(nextStarted(login("recycler1", "pass1234"))));
    }

    @Test
    public void carrierHomeConnectsAnAt288GunAndSwitchesItOff() {
        Activity home = launch(nextStarted(login("carrier1", "pass1234")));
        // Only the address is attached here. The name the app sees comes from pickGun, and that
        // name decides the reader class.
        GunStandIn.attach(GUN_ADDRESS);
        tap(home, R.id.switch_read_connect);
        pickGun(home, "AT288 0001", GUN_ADDRESS);
        // The wait also needs the latest dialog closed, so the connecting dialog is gone before
        // the switch is tapped again.
        waitUntil(() -> ReaderManager.getReader().getState() == ConnectState.Connected && !ShadowDialog.getLatestDialog().isShowing());
        ATEAReader reader = ReaderManager.getReader();
        assertTrue(reader instanceof AT288Reader);

        tap(home, R.id.switch_read_connect);
        waitUntil(() -> reader.getState() == ConnectState.Disconnected);
    }

    @Test
    public void carrierHomeSetsTheGunUpAgainAfterARecyclersTurn() {
        // chooseGun saves the gun in the preferences once. The later turns only attach a new
        // GunStandIn at the same address.
        turn("carrier1", RFIDControlActivity.class, chooseGun());
        turn("recycler1", RFIDControlActivity2.class, GunStandIn.attach(GUN_ADDRESS));
        turn("carrier1", RFIDControlActivity.class, GunStandIn.attach(GUN_ADDRESS));
    }

    /** A user's turn on the handheld: the home connects the saved gun and sets it up, then the user leaves it. */
    private void turn(String user, Class<? extends Activity> homeClass, GunStandIn gun) {
        ActivityController<? extends Activity> home = Robolectric.buildActivity(homeClass, nextStarted(login(user, "pass1234"))).setup();
        ATEAReader reader = connectedReader(gun);
        // Taking the home through its full lifecycle must disconnect the reader, and the wait
        // checks that it does.
        home.pause().stop().destroy();
        waitUntil(() -> reader.getState() == ConnectState.Disconnected);
        ShadowBluetoothDevice.reset(); // the link is closed; the next turn opens one of its own
    }

    private void useTheGun(Activity home) {
        GunStandIn gun = GunStandIn.attach(GUN_ADDRESS);
        // The gun starts in operation mode 1, so the later check for 0 shows the home wrote it.
        gun.putSetting(SUB_OPERATION_MODE, "1");

        tap(home, R.id.switch_read_connect);
        pickGun(home, GUN_NAME, GUN_ADDRESS);
        ATEAReader reader = connectedReader(gun);
        // The reader's text carries its address, which shows the kept reader belongs to the picked
        // gun.
        assertTrue(reader.toString().contains(GUN_ADDRESS));
        assertEquals("0", gun.getSetting(SUB_OPERATION_MODE));
        assertEquals("1", gun.getSetting(SUB_CONTINUOUS_MODE));

        // tv_newgun disconnects the current gun and opens the search screen again for pickGun.
        tap(home, R.id.tv_newgun);
        waitUntil(() -> reader.getState() == ConnectState.Disconnected);
        ShadowBluetoothDevice.reset(); // the first gun's link is closed; the other gun has a link of its own
        GunStandIn other = GunStandIn.attach(OTHER_GUN_ADDRESS);
        pickGun(home, OTHER_GUN_NAME, OTHER_GUN_ADDRESS);
        ATEAReader otherReader = connectedReader(other);
        assertTrue(otherReader.toString().contains(OTHER_GUN_ADDRESS));

        tap(home, R.id.switch_read_connect);
        waitUntil(() -> otherReader.getState() == ConnectState.Disconnected);
    }

    /** Waits until the home has connected the kept reader and set the gun's alert notify. */
    private static ATEAReader connectedReader(GunStandIn gun) {
        // The setting is read from the gun itself, so the wait covers the home's setup as well as
        // the connection.
        waitUntil(() -> ReaderManager.getReader() != null && ReaderManager.getReader().getState() == ConnectState.Connected
                && "7".equals(gun.getSetting(SUB_ALERT_NOTIFY)));
        return ReaderManager.getReader();
    }
}
