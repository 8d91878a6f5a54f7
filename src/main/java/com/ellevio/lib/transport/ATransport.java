/*
 * Base for a byte link to one device. Subclasses do the connecting, reading and writing, and
 * report each state change through setState(). setState() keeps the state and passes it to the
 * single state listener. ATEAReader registers itself as that listener, so Connected drives the
 * device start and reader initialization.
 */
package com.ellevio.lib.transport;

import com.ellevio.lib.transport.types.ConnectState;
import com.ellevio.lib.transport.types.ConnectType;
import com.ellevio.lib.types.DeviceType;

/**
 * A byte link to one device. connect() returns at once; the state changes (Connecting, then
 * Connected or Disconnected) go to the state listener as they happen.
 */
public abstract class ATransport {

    public interface IStateListener {
        void onStateChanged(ConnectState state, Object extraData);
    }

    protected String TAG = "ATransport";

    private final ConnectType mConnectType;
    private final String mName;
    private final String mAddress;
    /**
     * Volatile so that getState() sees a change made on another thread.
     */
    private volatile ConnectState mState = ConnectState.Disconnected;
    /**
     * One listener only; a later setStateListener() replaces the earlier one.
     */
    private volatile IStateListener mListener;

    public ATransport(ConnectType connectType, String name, String address) {
        mConnectType = connectType;
        mName = name;
        mAddress = address;
    }

    public ConnectType getConnectType() {
        return mConnectType;
    }

    public DeviceType getDeviceType() {
        // Derived from the device name given at construction.
        return DeviceType.fromName(mName);
    }

    public String getAddress() {
        return mAddress;
    }

    public ConnectState getState() {
        return mState;
    }

    public void setStateListener(IStateListener listener) {
        mListener = listener;
    }

    /**
     * Starts connecting. Returns false if the transport is not disconnected.
     */
    public abstract boolean connect();

    /**
     * Closes the link. Does nothing if it is already disconnected.
     */
    public abstract void disconnect();

    /**
     * Blocks until bytes arrive. Returns the count, or -1 once the link is closed.
     */
    public abstract int read(byte[] buffer);

    /**
     * Returns the count written, or -1 on failure.
     */
    public abstract int write(byte[] data);

    /**
     * Keeps the new state and tells the listener. Call it outside any lock.
     */
    protected void setState(ConnectState state, Object extraData) {
        // Stored before the listener runs, so getState() already returns the new state inside the
        // callback.
        mState = state;
        // Read once into a local, so a concurrent setStateListener() cannot change it between the
        // null check and the call.
        IStateListener listener = mListener;
        if (listener != null) {
            listener.onStateChanged(state, extraData);
        }
    }
}
