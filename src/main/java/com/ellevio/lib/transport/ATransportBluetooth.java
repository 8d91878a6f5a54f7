/*
 * Connects to a device over RFCOMM and moves raw bytes for the ATransport base. connect starts a
 * background open that connects the socket and then publishes its streams. read and write use
 * whatever streams are published, and return -1 when there are none. The flag, the socket and the
 * streams are shared by the caller, the connect thread and the reader thread, and change only
 * under the object lock; setState is always called outside that lock.
 */
package com.ellevio.lib.transport;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import com.ellevio.lib.transport.types.ConnectState;
import com.ellevio.lib.transport.types.ConnectType;
import com.ellevio.lib.util.diagnotics.ATLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Bluetooth RFCOMM link to the serial-port service of a device. The socket is connected on a
 * thread of its own; the protocol's parse thread then blocks in read(). A read that fails while
 * the link is open means the device went away, and the link is closed on another thread, since the
 * state listener stops the very thread that reads.
 */
public class ATransportBluetooth extends ATransport {

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Guarded by this. It is true from connect until close, so a second connect is refused and a
     * second disconnect does nothing.
     */
    private boolean mOpen = false;
    private BluetoothSocket mSocket = null;
    /**
     * Volatile because read and write take the streams without the lock, while close sets them to
     * null.
     */
    private volatile InputStream mInput = null;
    private volatile OutputStream mOutput = null;

    public ATransportBluetooth(String name, String address) {
        super(ConnectType.Bluetooth, name, address);
        TAG = "ATransportBluetooth";
    }

    @Override
    public boolean connect() {
        synchronized (this) {
            if (mOpen) {
                return false;
            }
            mOpen = true;
        }
        setState(ConnectState.Connecting, null);

        // socket.connect blocks, so it runs off the caller's thread and its outcome arrives
        // through setState.
        new Thread(new Runnable() {
            @Override
            public void run() {
                open();
            }
        }, "BluetoothConnect").start();
        return true;
    }

    @Override
    public void disconnect() {
        synchronized (this) {
            if (!mOpen) {
                return;
            }
            // close runs under the lock, and the state change is sent only after the lock is
            // released.
            close();
        }
        setState(ConnectState.Disconnected, null);
    }

    @Override
    public int read(byte[] buffer) {
        InputStream input = mInput;
        int size;

        if (input == null) {
            return -1;
        }
        try {
            size = input.read(buffer);
        } catch (IOException e) {
            size = -1;
        }
        // Only a failure of the stream that is still published starts a disconnect. When close has
        // already cleared mInput, the failure came from that close and no second disconnect
        // starts.
        if (size < 0 && input == mInput) {
            ATLog.e(TAG, "ERROR. read() - Link lost [%s]", getAddress());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    disconnect();
                }
            }, "BluetoothClose").start();
        }
        return size;
    }

    @Override
    public int write(byte[] data) {
        OutputStream output = mOutput;

        if (output == null) {
            return -1;
        }
        try {
            output.write(data);
            output.flush();
        } catch (IOException e) {
            ATLog.e(TAG, e, "ERROR. write() - Failed to write [%s]", getAddress());
            return -1;
        }
        return data.length;
    }

    private void open() {
        BluetoothSocket socket;

        try {
            socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(getAddress())
                    .createRfcommSocketToServiceRecord(SPP_UUID);
            // If disconnect ran while the socket was being made, the new socket is closed here.
            // Otherwise storing it lets close abort the blocking connect.
            synchronized (this) {
                if (!mOpen) {
                    socket.close();
                    return;
                }
                mSocket = socket;
            }
            socket.connect();
            // A disconnect during connect has already closed the socket and sent Disconnected, so
            // nothing more is reported.
            synchronized (this) {
                if (!mOpen) {
                    return;
                }
                mInput = socket.getInputStream();
                mOutput = socket.getOutputStream();
            }
        } catch (IOException | RuntimeException e) {
            ATLog.e(TAG, e, "ERROR. open() - Failed to connect [%s]", getAddress());
            // Sends Disconnected only while mOpen is still true; after a close during connect it
            // returns at once.
            disconnect();
            return;
        }
        ATLog.i(TAG, 6, "INFO. open() - Connected [%s]", getAddress());
        setState(ConnectState.Connected, null);
    }

    /**
     * Must be called holding the lock.
     */
    private void close() {
        // Cleared first so that the checks in open see the link as closed.
        mOpen = false;
        try {
            if (mInput != null) {
                mInput.close();
            }
            if (mOutput != null) {
                mOutput.close();
            }
            if (mSocket != null) {
                mSocket.close();
            }
        } catch (IOException e) {
            ATLog.e(TAG, e, "ERROR. close() - Failed to close [%s]", getAddress());
        }
        mInput = null;
        mOutput = null;
        mSocket = null;
    }
}
