/*
 * A daemon read thread gathers bytes from the host until CR LF, handles each frame that holds 7E
 * and at least a command and a sub, and keeps any partial frame for the next read. handle and the
 * test-facing setters share one lock, so a trigger pull's frames never interleave with an answer.
 * Every outgoing frame goes through the single writer executor, so frames leave in the order sent.
 * close, or the end of the host stream, shuts that executor down, after which sends are dropped.
 */
package stubs.gun;

import static com.ellevio.lib.atx88.protocol.ATx88Command.*;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import com.ellevio.lib.types.ResultCode;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * Stand-in for the RFID gun, which tests can't have: a plain device that speaks the ATx88
 * protocol (7E, command, sub, payload, CR LF) over a pair of streams. It answers read and write
 * requests from the settings it keeps (a reply is the command less 0x20, the same sub, a 4-digit
 * hex result code, then the value), answers a stop request with a stop action, and on a trigger
 * pull sends the inventory action, one tag event per tag in its field, then the stop action. The
 * trigger only works while key action is on. Tests can make it answer a sub with an error code,
 * or not at all.
 *
 * attach(address, tags...) joins it to the Bluetooth socket that Robolectric hands the app.
 */
public class GunStandIn {

    public static final String VERSION = "GunStandIn 1.0";

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final InputStream mFromHost;
    private final OutputStream mToHost;
    private final Thread mReader;
    /** Every write goes through this one long-lived thread: a piped stream fails once its writer thread has ended. */
    private final ExecutorService mWriter = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "GunStandIn-write");
        thread.setDaemon(true);
        return thread;
    });
    private final Map<Byte, String> mSettings = new HashMap<>();
    private final Map<Byte, ResultCode> mErrors = new HashMap<>();
    private final Set<Byte> mSilent = new HashSet<>();
    private final List<String> mTags = new ArrayList<>();
    private volatile boolean mClosed = false;

    public GunStandIn(InputStream fromHost, OutputStream toHost) {
        mFromHost = fromHost;
        mToHost = toHost;
        mSettings.put(SUB_VERSION, VERSION);
        mSettings.put(SUB_KEY_ACTION, "1");
        mSettings.put(SUB_NOTIFY_TERM, "0");
        mSettings.put(SUB_BUTTON_NOTIFY, "0");
        mSettings.put(SUB_ALERT_NOTIFY, "0");
        mSettings.put(SUB_OPERATION_MODE, "0");
        mSettings.put(SUB_CONTINUOUS_MODE, "0");
        mSettings.put(SUB_POWER, "270");
        mReader = new Thread(this::serve, "GunStandIn-read");
        mReader.setDaemon(true);
        mReader.start();
    }

    /**
     * Joins a new stand-in to the Bluetooth socket the app gets for this address (under
     * Robolectric, createRfcommSocketToServiceRecord hands every caller the same socket until the
     * test ends). Call it before the app connects.
     *
     * @param address The gun's Bluetooth address
     * @param tags    The tags in its field, as hex text: PC word, then EPC
     */
    public static GunStandIn attach(String address, String... tags) {
        BluetoothSocket socket;
        try {
            socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address).createRfcommSocketToServiceRecord(SPP_UUID);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ShadowBluetoothSocket shadow = Shadows.shadowOf(socket);
        GunStandIn gun = new GunStandIn(shadow.getOutputStreamSink(), shadow.getInputStreamFeeder());
        gun.setTags(tags);
        return gun;
    }

    public synchronized void setTags(String... tags) {
        mTags.clear();
        mTags.addAll(Arrays.asList(tags));
    }

    /** The value kept for a sub (ATx88Command.SUB_...), as sent on the wire. */
    public synchronized String getSetting(byte sub) {
        return mSettings.get(sub);
    }

    /** Sets a value as the gun's own keys would (e.g. its operation mode), as sent on the wire. */
    public synchronized void putSetting(byte sub, String value) {
        mSettings.put(sub, value);
    }

    /** Answers requests for this sub with this result code (null: answer normally again). */
    public synchronized void answerWithError(byte sub, ResultCode code) {
        if (code == null) {
            mErrors.remove(sub);
        } else {
            mErrors.put(sub, code);
        }
    }

    /** Leaves requests for this sub unanswered. */
    public synchronized void answerNothing(byte sub) {
        mSilent.add(sub);
    }

    /**
     * Pulls and releases the trigger: inventory action, one tag event per tag, stop action.
     *
     * @return false if key action is off, so the trigger does nothing
     */
    public synchronized boolean pullTrigger() {
        if (!"1".equals(mSettings.get(SUB_KEY_ACTION))) {
            return false;
        }
        send(CMD_ACTION_RESPONSE, SUB_ACTION_INVENTORY, code(ResultCode.NoError));
        for (String tag : mTags) {
            send(CMD_EVENT, SUB_EVENT_TAG, tag);
        }
        send(CMD_ACTION_RESPONSE, SUB_ACTION_STOP, code(ResultCode.NoError));
        return true;
    }

    /** Switches the gun off: the host sees the link end. */
    public void close() {
        mClosed = true;
        mReader.interrupt();
        write(() -> {
            try {
                mToHost.close();
            } catch (IOException e) {
                // Already closed by the host.
            }
        });
        mWriter.shutdown();
    }

    private void serve() {
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];

        while (!mClosed) {
            int size;
            try {
                size = mFromHost.read(buffer);
            } catch (IOException e) {
                // A piped stream reports its writer thread gone until another thread writes.
                if (Thread.currentThread().isInterrupted() || mClosed) {
                    break;
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException ex) {
                    break;
                }
                continue;
            }
            if (size < 0) {
                break;
            }
            received.write(buffer, 0, size);
            byte[] data = received.toByteArray();
            int start = 0;
            for (int i = 0; i + 1 < data.length; i++) {
                if (data[i] == 0x0D && data[i + 1] == 0x0A) {
                    int prefix = indexOf(data, (byte) 0x7E, start, i);
                    if (prefix >= 0 && i - prefix >= 3) {
                        handle(data[prefix + 1], data[prefix + 2],
                                new String(data, prefix + 3, i - prefix - 3, StandardCharsets.US_ASCII));
                    }
                    start = i + 2;
                    i++;
                }
            }
            received.reset();
            received.write(data, start, data.length - start);
        }
        mClosed = true;
        mWriter.shutdown();
    }

    private synchronized void handle(byte cmd, byte sub, String value) {
        if (mSilent.contains(sub)) {
            return;
        }
        ResultCode error = mErrors.get(sub);

        if (cmd == CMD_READ) {
            if (error == null && !mSettings.containsKey(sub)) {
                error = ResultCode.NotSupported;
            }
            reply(cmd, sub, error == null ? code(ResultCode.NoError) + mSettings.get(sub) : code(error));
        } else if (cmd == CMD_WRITE) {
            if (error == null && (sub == SUB_VERSION || !mSettings.containsKey(sub))) {
                error = ResultCode.NotSupported;
            } else if (error == null && !value.matches("-?[0-9]+")) {
                error = ResultCode.InvalidParameter;
            }
            if (error == null) {
                mSettings.put(sub, value);
            }
            reply(cmd, sub, code(error == null ? ResultCode.NoError : error));
        } else if (cmd == CMD_ACTION) {
            if (error == null && sub != SUB_ACTION_STOP) {
                error = ResultCode.NotSupported;
            }
            send(CMD_ACTION_RESPONSE, sub, code(error == null ? ResultCode.NoError : error));
        } else {
            send(CMD_ERROR, sub, String.format(Locale.US, "Unknown command 0x%02X", cmd));
        }
    }

    private void reply(byte cmd, byte sub, String payload) {
        send((byte) (cmd - RESPONSE_OFFSET), sub, payload);
    }

    private void send(byte cmd, byte sub, String payload) {
        byte[] body = payload.getBytes(StandardCharsets.US_ASCII);
        byte[] frame = new byte[body.length + 5];
        frame[0] = 0x7E;
        frame[1] = cmd;
        frame[2] = sub;
        System.arraycopy(body, 0, frame, 3, body.length);
        frame[frame.length - 2] = 0x0D;
        frame[frame.length - 1] = 0x0A;
        write(() -> {
            try {
                mToHost.write(frame);
                mToHost.flush();
            } catch (IOException e) {
                // The host has gone.
            }
        });
    }

    private void write(Runnable task) {
        try {
            mWriter.execute(task);
        } catch (RejectedExecutionException e) {
            // Switched off.
        }
    }

    private static String code(ResultCode code) {
        return String.format(Locale.US, "%04X", code.getCode());
    }

    private static int indexOf(byte[] data, byte value, int from, int to) {
        for (int i = from; i < to; i++) {
            if (data[i] == value) {
                return i;
            }
        }
        return -1;
    }
}
