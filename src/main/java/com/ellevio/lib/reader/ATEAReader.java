/*
 * Base reader that owns the transport, the device, the RFID module and the event manager.
 * Transport state changes arrive in onStateChanged(). On Connected, the device is started and
 * initReader() must succeed before the state is kept and listeners are told; otherwise the link is
 * dropped. On Disconnected, the device is stopped and the action reset. Subclasses set mDevice and
 * mRfidUhf, and use assertAction(), mLastError and resetError() around their device calls.
 */
package com.ellevio.lib.reader;

import com.ellevio.lib.diagnostics.ATException;
import com.ellevio.lib.module.rfid.uhf.ATRfidUhf;
import com.ellevio.lib.reader.device.ATDevice;
import com.ellevio.lib.reader.event.ATEAReaderEventManager;
import com.ellevio.lib.reader.event.IATEAReaderEventListener;
import com.ellevio.lib.reader.params.NotifyMethod;
import com.ellevio.lib.reader.params.StoredDataList;
import com.ellevio.lib.reader.types.BuzzerState;
import com.ellevio.lib.reader.types.NotifyTimeType;
import com.ellevio.lib.reader.types.OperationMode;
import com.ellevio.lib.transport.ATransport;
import com.ellevio.lib.transport.types.ConnectState;
import com.ellevio.lib.types.ActionState;
import com.ellevio.lib.types.DeviceType;
import com.ellevio.lib.types.ResultCode;
import com.ellevio.lib.util.diagnotics.ATLog;

import java.util.Date;
import java.util.Locale;

/**
 * A reader reached through a transport. The transport reports its state here; once it is
 * connected the device is started and initReader() runs before listeners hear Connected. Events
 * reach the most recently added listener on the main thread, through ATEAReaderEventManager.
 */
public abstract class ATEAReader implements ATransport.IStateListener {

    /**
     * The firmware version the device reports.
     */
    public static class DeviceVersion {

        /**
         * null until initReader() stores what the device reported.
         */
        private String mVersion;

        public void setVersion(String version) {
            mVersion = version;
        }

        @Override
        public String toString() {
            return mVersion;
        }
    }

    protected String TAG = "ATEAReader";

    /**
     * Set by the subclass constructor; onStateChanged() uses it without a null check.
     */
    protected ATDevice mDevice = null;
    protected ResultCode mLastError = ResultCode.NoError;
    protected final DeviceVersion mDeviceVersion = new DeviceVersion();
    protected ATRfidUhf mRfidUhf = null;
    /**
     * Volatile because it is written and read on different threads.
     */
    protected volatile ActionState mAction = ActionState.Stop;
    protected final ATEAReaderEventManager mEventManager = new ATEAReaderEventManager();

    private final ATransport mTransport;
    /**
     * Changes only in onStateChanged(), after the device work for that state is done.
     */
    private volatile ConnectState mState = ConnectState.Disconnected;

    public ATEAReader(ATransport transport) {
        mTransport = transport;
        // Registers this reader as the transport's state listener; ATransport keeps just one.
        transport.setStateListener(this);
    }

    //
    // Connection
    //

    /**
     * Starts connecting; the outcome comes as a state event.
     *
     * @return false if the reader is not disconnected
     */
    public boolean connect() {
        return mTransport.connect();
    }

    public void disconnect() {
        mTransport.disconnect();
    }

    public ConnectState getState() {
        return mState;
    }

    /**
     * Occurred if the state of the device is changed.
     *
     * @param state      The state of the device
     * @param extraData  The extra data depending on state
     */
    @Override
    public void onStateChanged(ConnectState state, Object extraData) {
        ATLog.i(TAG, 6, "EVENT. onStateChanged(%s)", state);

        if (state == ConnectState.Connected) {
            // start() runs first, since initReader() talks to the device; if start() fails,
            // short-circuit evaluation skips initReader().
            if (!mDevice.start() || !initReader()) {
                ATLog.e(TAG, "ERROR. onStateChanged() - Failed to initialize reader");
                // Returns before mState changes, so listeners never hear Connected for a reader
                // that failed to initialize.
                mTransport.disconnect();
                return;
            }
        } else if (state == ConnectState.Disconnected) {
            mDevice.stop();
            // Reset so that calls are not refused with ActionRunning after a reconnect.
            mAction = ActionState.Stop;
        }
        // Stored before the event, so a listener calling getState() sees the new state.
        mState = state;
        mEventManager.generateReaderStateChanged(this, state, extraData);
    }

    public void wakeUp(IATEAReaderEventListener listener) {
        // Added before connecting, so the listener is registered when the state events start.
        addListener(listener);
        connect();
    }

    public void sleep(IATEAReaderEventListener listener) {
        disconnect();
        removeListener(listener);
    }

    public void destroy() {
        disconnect();
        mEventManager.destroy();
    }

    //
    // Listeners and modules
    //

    public void addListener(IATEAReaderEventListener listener) {
        mEventManager.addListener(listener);
    }

    public void removeListener(IATEAReaderEventListener listener) {
        mEventManager.removeListener(listener);
    }

    public ATRfidUhf getRfidUhf() {
        return mRfidUhf;
    }

    /**
     * This reader has no barcode module.
     */
    public Object getBarcode() {
        return null;
    }

    public ActionState getAction() {
        return mAction;
    }

    public DeviceType getDeviceType() {
        return mTransport.getDeviceType();
    }

    //
    // Error bookkeeping
    //

    /**
     * Refuses a call while an action (an inventory) runs.
     */
    protected void assertAction() throws ATException {
        // Any state other than Stop refuses the call.
        if (mAction != ActionState.Stop) {
            ATLog.e(TAG, "ERROR. assertAction() - Action is running [%s]", mAction);
            throw new ATException(ResultCode.ActionRunning);
        }
    }

    /**
     * @return true if the last device call failed
     */
    protected boolean checkError() {
        // Reflects only the latest device call, since a success resets mLastError.
        return mLastError != ResultCode.NoError;
    }

    protected void resetError() {
        mLastError = ResultCode.NoError;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%s[%s, %s]", TAG, mTransport.getAddress(), mDeviceVersion);
    }

    //
    // Reader settings
    //

    public abstract boolean initReader();

    public abstract String getSerialNo() throws ATException;

    public abstract void setSerialNo(String serialNo) throws ATException;

    public abstract int getBatteryState() throws ATException;

    public abstract BuzzerState getBuzzer() throws ATException;

    public abstract void setBuzzer(BuzzerState buzzer) throws ATException;

    public abstract Date getTime() throws ATException;

    public abstract void setTime(Date now) throws ATException;

    public abstract boolean getUseActionKey() throws ATException;

    public abstract void setUseActionKey(boolean bUse) throws ATException;

    public abstract NotifyMethod getButtonNotify() throws ATException;

    public abstract void setButtonNotify(NotifyMethod method) throws ATException;

    public abstract NotifyTimeType getButtonNotifyTime() throws ATException;

    public abstract void setButtonNotifyTime(NotifyTimeType type) throws ATException;

    public abstract NotifyMethod getAlertNotify() throws ATException;

    public abstract void setAlertNotify(NotifyMethod method) throws ATException;

    public abstract OperationMode getOperationMode() throws ATException;

    public abstract void setOperationMode(OperationMode mode) throws ATException;

    public abstract int getAutoOffTime() throws ATException;

    public abstract void setAutoOffTime(int timeout) throws ATException;

    public abstract int getStoredTagCount() throws ATException;

    public abstract ResultCode loadStoredData();

    public abstract ResultCode saveStoredData(StoredDataList tagDataList);

    public abstract ResultCode removeAllStoreadData();

    public abstract ResultCode reset();

    public abstract ResultCode defaultParameter();
}
