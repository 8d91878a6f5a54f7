/*
 * Adapts the generic reader to the ATx88 device. Setting calls run through execute(), which
 * refuses them during an action, serialises them on mDevice and keeps mLastError. Unasked packets
 * from the protocol arrive in onEvent() and are reposted to the main thread through one Handler,
 * so listeners get them in arrival order and mAction only changes there. The inner RfidUhf module
 * uses the same execute() path. Most other settings either throw ATException(NotSupported) or
 * return NotSupported.
 */
package com.ellevio.lib.atx88;

import android.os.Handler;
import android.os.Looper;

import com.ellevio.lib.atx88.device.ATDeviceATx88;
import com.ellevio.lib.diagnostics.ATException;
import com.ellevio.lib.module.rfid.uhf.ATRfidUhf;
import com.ellevio.lib.protocol.IProtocolEventListener;
import com.ellevio.lib.protocol.Response;
import com.ellevio.lib.reader.ATEAReader;
import com.ellevio.lib.reader.params.StoredDataList;
import com.ellevio.lib.reader.types.BuzzerState;
import com.ellevio.lib.reader.types.OperationMode;
import com.ellevio.lib.transport.ATransport;
import com.ellevio.lib.types.ActionState;
import com.ellevio.lib.types.ActionType;
import com.ellevio.lib.types.ResultCode;
import com.ellevio.lib.util.StringUtil;
import com.ellevio.lib.util.diagnotics.ATLog;

import java.nio.charset.StandardCharsets;
import java.util.Date;

import static com.ellevio.lib.atx88.protocol.ATx88Command.*;

/**
 * Reader of the ATx88 family, talking to an ATDeviceATx88. Action packets and tag events come
 * from the protocol's event thread and are handed on, in their order, on the main thread, so a tag
 * listener sees the action that the tag was read in.
 */
public abstract class ATx88Reader extends ATEAReader implements IProtocolEventListener {

    /**
     * One device command run by execute(); writes use Void and return null.
     */
    private interface DeviceCall<T> {
        T call(ATDeviceATx88 device) throws ATException;
    }

    /**
     * Bound to the main looper, so every posted runnable runs on the main thread, in the order it
     * was posted.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Takes a numeric error the caller already has; it is stored only after the other constructor
     * has built the device and module.
     */
    public ATx88Reader(int lastError, ATransport transport) {
        this(transport);
        mLastError = ResultCode.valueOf(lastError);
    }

    public ATx88Reader(ATransport transport) {
        super(transport);
        TAG = "ATx88Reader";

        // The reader itself is the protocol event listener, so unasked packets come back to
        // onEvent().
        mDevice = new ATDeviceATx88(transport, this);
        mRfidUhf = new RfidUhf();
    }

    /**
     * Intialize reader: reads the firmware version.
     *
     * @return true/false
     */
    @Override
    public synchronized boolean initReader() {
        // A failed request gives null here, and null or empty fails initialization;
        // ATEAReader.onStateChanged() then disconnects instead of reporting Connected.
        String version = mDevice.getVersion();
        if (StringUtil.isNullOrEmpty(version)) {
            ATLog.e(TAG, "ERROR. initReader() - Failed to unknown firmware version");
            return false;
        }

        ATLog.i(TAG, 6, "INFO. Version : [%s]", version);
        mDeviceVersion.setVersion(version);
        return true;
    }

    @Override
    public void onEvent(int cmd, int sub, byte[] data) {
        // An action packet, whose sub names the action and whose payload carries a result code
        // like a reply.
        if (cmd == CMD_ACTION_RESPONSE) {
            ActionType type = ActionType.valueOf(sub);
            ResultCode code;
            try {
                // A payload shorter than four bytes, or without four hex digits, makes Response
                // throw; the packet is still reported, with the code InvalidReceivePacket.
                code = new Response(data).getCode();
            } catch (IllegalArgumentException e) {
                code = ResultCode.InvalidReceivePacket;
            }
            if (type == null) {
                ATLog.e(TAG, "ERROR. onEvent() - Unknown action [%c]", sub);
                return;
            }
            // Only an Inventory packet gives Inventory6c; any other known action, Stop included,
            // counts as stopped.
            final ActionState action = type == ActionType.Inventory ? ActionState.Inventory6c : ActionState.Stop;
            final ResultCode result = code;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Set here, on the main thread, so mAction changes in the same order as the
                    // tag events posted before and after it.
                    mAction = action;
                    mEventManager.generateReaderActionChanged(ATx88Reader.this, result, action, null);
                }
            });
        } else if (cmd == CMD_EVENT && sub == SUB_EVENT_TAG) {
            // The payload is turned into text now, because the runnable runs later.
            final String tag = new String(data, StandardCharsets.US_ASCII);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ((RfidUhf) mRfidUhf).notifyReadTag(tag, null);
                }
            });
        }
    }

    //
    // Reader settings
    //

    @Override
    public void setUseActionKey(final boolean bUse) throws ATException {
        // true is sent as 1 and false as 0.
        execute("setUseActionKey", new DeviceCall<Void>() {
            @Override
            public Void call(ATDeviceATx88 device) throws ATException {
                device.setKeyAction(bUse ? 1 : 0);
                return null;
            }
        });
    }

    @Override
    public OperationMode getOperationMode() throws ATException {
        int code = execute("getOperationMode", new DeviceCall<Integer>() {
            @Override
            public Integer call(ATDeviceATx88 device) throws ATException {
                return device.getOperationMode();
            }
        });
        // A code that no OperationMode names gives null, not an exception.
        return OperationMode.valueOf(code);
    }

    @Override
    public void setOperationMode(final OperationMode mode) throws ATException {
        execute("setOperationMode", new DeviceCall<Void>() {
            @Override
            public Void call(ATDeviceATx88 device) throws ATException {
                device.setOperationMode(mode.getCode());
                return null;
            }
        });
    }

    // The settings below are not used on these readers.

    @Override
    public boolean getUseActionKey() throws ATException {
        // Reading the key setting is refused, although setUseActionKey() writes it.
        throw notSupported("getUseActionKey");
    }

    @Override
    public String getSerialNo() throws ATException {
        throw notSupported("getSerialNo");
    }

    @Override
    public void setSerialNo(String serialNo) throws ATException {
        throw notSupported("setSerialNo");
    }

    @Override
    public int getBatteryState() throws ATException {
        throw notSupported("getBatteryState");
    }

    @Override
    public BuzzerState getBuzzer() throws ATException {
        throw notSupported("getBuzzer");
    }

    @Override
    public void setBuzzer(BuzzerState buzzer) throws ATException {
        throw notSupported("setBuzzer");
    }

    @Override
    public Date getTime() throws ATException {
        throw notSupported("getTime");
    }

    @Override
    public void setTime(Date now) throws ATException {
        throw notSupported("setTime");
    }

    @Override
    public int getAutoOffTime() throws ATException {
        throw notSupported("getAutoOffTime");
    }

    @Override
    public void setAutoOffTime(int timeout) throws ATException {
        throw notSupported("setAutoOffTime");
    }

    @Override
    public int getStoredTagCount() throws ATException {
        throw notSupported("getStoredTagCount");
    }

    /**
     * The stored-data and reset calls return NotSupported instead of throwing.
     */
    @Override
    public ResultCode loadStoredData() {
        return ResultCode.NotSupported;
    }

    @Override
    public ResultCode saveStoredData(StoredDataList tagDataList) {
        return ResultCode.NotSupported;
    }

    @Override
    public ResultCode removeAllStoreadData() {
        return ResultCode.NotSupported;
    }

    @Override
    public ResultCode reset() {
        return ResultCode.NotSupported;
    }

    @Override
    public ResultCode defaultParameter() {
        return ResultCode.NotSupported;
    }

    //
    // Internal
    //

    private ATException notSupported(String method) {
        // Logs the failure and returns the exception; callers write "throw notSupported(...)", so
        // each method visibly ends there.
        ATLog.e(TAG, "ERROR. %s() - Failed to not supported method", method);
        return new ATException(ResultCode.NotSupported);
    }

    /**
     * Runs a device call as ATn88Reader does: refused while an action runs, serialised on the
     * device, with the error recorded.
     */
    private <T> T execute(String method, DeviceCall<T> call) throws ATException {
        T result;

        // Checked before taking the lock, so a call during an inventory fails at once with
        // ActionRunning and never reaches the device.
        assertAction();

        // Only one device call runs at a time on this reader; stop() does not take this lock.
        synchronized (mDevice) {
            try {
                result = call.call((ATDeviceATx88) mDevice);
            } catch (ATException e) {
                // The failing code stays in mLastError until the next successful call resets it.
                mLastError = e.getCode();
                checkError();

                ATLog.e(TAG, e, "ERROR. %s() - Failed [%s]", method, e.getCode());
                throw e;
            }
            // Reached only when the call returned normally, so a success clears an earlier error.
            resetError();
        }

        ATLog.i(TAG, 6, "INFO. %s()", method);
        return result;
    }

    /**
     * The RFID module of this reader; its setters go through execute(), so they too are refused
     * while an action runs.
     */
    private class RfidUhf extends ATRfidUhf {

        @Override
        public void setContinuousMode(final boolean enabled) throws ATException {
            execute("setContinuousMode", new DeviceCall<Void>() {
                @Override
                public Void call(ATDeviceATx88 device) throws ATException {
                    device.setContinuousMode(enabled ? 1 : 0);
                    return null;
                }
            });
        }

        @Override
        public void setPower(final int power) throws ATException {
            execute("setPower", new DeviceCall<Void>() {
                @Override
                public Void call(ATDeviceATx88 device) throws ATException {
                    device.setPower(power);
                    return null;
                }
            });
        }

        @Override
        public ResultCode stop() {
            // Skips execute(), so it is not refused while an action runs and takes no device lock;
            // the device answers later with an action packet through onEvent().
            return ((ATDeviceATx88) mDevice).stopAction();
        }

        // Overridden only to open the call to ATx88Reader.
        @Override
        protected void notifyReadTag(String tag, Object params) {
            super.notifyReadTag(tag, params);
        }
    }
}
