package com.ellevio.lib.atx88;

import com.ellevio.lib.atx88.device.ATDeviceATx88;
import com.ellevio.lib.diagnostics.ATException;
import com.ellevio.lib.reader.params.NotifyMethod;
import com.ellevio.lib.reader.types.NotifyTimeType;
import com.ellevio.lib.transport.ATransport;
import com.ellevio.lib.types.DeviceType;
import com.ellevio.lib.types.ResultCode;
import com.ellevio.lib.util.diagnotics.ATLog;

/**
 *      RFID reader module class
 */
public abstract class ATn88Reader extends ATx88Reader {

    public ATn88Reader(int lastError, ATransport transport) {
        super(lastError, transport);
        TAG = "ATn88Reader";
    }

    public ATn88Reader(ATransport transport) {
        super(transport);
        TAG = "ATn88Reader";
    }

    /**
     * Returns the button notification delay time.
     *
     * @return The button notify time
     * @throws ATException If the device operation fails
     */
    @Override
    public NotifyTimeType getButtonNotifyTime() throws ATException {
        // Only a placeholder. It is overwritten on success, and on failure the exception is
        // rethrown, so No is never returned from an error.
        int typeValue = NotifyTimeType.No.getCode();

        // Checked before taking the lock, so a rejected call never waits on mDevice.
        assertAction();

        // Locks the base field, so every device call through this class is serialised on the same
        // object.
        synchronized (mDevice) {
            ATDeviceATx88 device = (ATDeviceATx88) mDevice;
            try {
                typeValue = device.getNotifyTerm();

            } catch (ATException e) {
                // The error code is recorded and checkError() runs before the rethrow, so the
                // caller gets the original exception.
                mLastError = e.getCode();
                checkError();

                ATLog.e(TAG, e, "ERROR. getButtonNotifyTime() - Failed to get button notify time [%s]", e.getCode());
                throw e;
            }
            // Cleared only on success, while the lock is still held.
            resetError();
        }

        // The conversion runs outside the lock, because it needs only the raw value.
        NotifyTimeType type = NotifyTimeType.valueOf(typeValue);
        ATLog.i(TAG, 6, "INFO. getButtonNotifyTime() - [%s]", type);
        return type;
    }

    /**
     * Set the button notification delay time.
     *
     * @param type The button notify time
     * @throws ATException If the device operation fails
     */
    @Override
    public void setButtonNotifyTime(NotifyTimeType type) throws ATException {
        assertAction();

        synchronized (mDevice) {
            ATDeviceATx88 device = (ATDeviceATx88) mDevice;
            try {
                // A null type throws NullPointerException here, inside the lock and before any
                // error bookkeeping.
                device.setNotifyTerm(type.getCode());

            } catch (ATException e) {
                mLastError = e.getCode();
                checkError();

                ATLog.e(TAG, e, "ERROR. setButtonNotifyTime([%s]) - Failed to set button notify time [%s]", type, e.getCode());
                throw e;
            }
            resetError();
        }

        ATLog.i(TAG, 6, "INFO. setButtonNotifyTime([%s])", type);
    }

    /**
     * Returns the button notification method.
     *
     * @return The button notification method
     * @throws ATException If the device operation fails
     */
    @Override
    public NotifyMethod getButtonNotify() throws ATException {
        int methodValue = 0;

        assertAction();

        synchronized (mDevice) {
            ATDeviceATx88 device = (ATDeviceATx88) mDevice;
            try {
                methodValue = device.getButtonNotify();

            } catch (ATException e) {
                mLastError = e.getCode();
                checkError();

                ATLog.e(TAG, e, "ERROR. getButtonNotify() - Failed to get button notify [%s]", e.getCode());
                throw e;
            }
            resetError();
        }

        // Wraps the raw device value without validating it.
        NotifyMethod method = new NotifyMethod(methodValue);
        ATLog.i(TAG, 6, "INFO. getButtonNotify() - [%s]", method);
        return method;
    }

    /**
     * Set the button notification method.
     *
     * @param method The button notification method
     * @throws ATException If the device operation fails
     */
    @Override
    public void setButtonNotify(NotifyMethod method) throws ATException {
        // Validated before assertAction(), so an unsupported request never touches the device. A
        // null method throws NullPointerException here or at getValue(). ATS100 and ATS200 have no
        // restriction.
        if (getDeviceType() == DeviceType.ATD100) {
            // bit 1 is the vibration method
            if (method.getMethod(1)) {
                ATLog.e(TAG, "ERROR. setButtonNotify() - not supported vibration function [%s]", getDeviceType());
                // Rejects vibration on ATD100 only. Other bits pass through unchecked.
                throw new ATException(ResultCode.NotSupportedVibrate);
            }

        } else if (getDeviceType() == DeviceType.ATS100) {
        } else if (getDeviceType() == DeviceType.ATS200) {
        }

        assertAction();

        synchronized (mDevice) {
            ATDeviceATx88 device = (ATDeviceATx88) mDevice;
            try {
                // The whole bit mask from getValue() is sent in one call.
                device.setButtonNotify(method.getValue());

            } catch (ATException e) {
                mLastError = e.getCode();
                checkError();

                ATLog.e(TAG, e, "ERROR. setButtonNotify([%s]) - Failed to set button notify [%s]", method, e.getCode());
                throw e;
            }
            resetError();
        }

        ATLog.i(TAG, 6, "INFO. setButtonNotify([%s])", method);
    }

    /**
     * Returns the alert notification method.
     *
     * @return The alert notification method
     * @throws ATException If the device operation fails
     */
    @Override
    public NotifyMethod getAlertNotify() throws ATException {
        int methodValue = 0;

        assertAction();

        synchronized (mDevice) {
            ATDeviceATx88 device = (ATDeviceATx88) mDevice;
            try {
                methodValue = device.getAlertNotify();

            } catch (ATException e) {
                mLastError = e.getCode();
                checkError();

                ATLog.e(TAG, e, "ERROR. getAlertNotify() - Failed to get alert notify [%s]", e.getCode());
                throw e;
            }
            resetError();
        }

        NotifyMethod method = new NotifyMethod(methodValue);
        ATLog.i(TAG, 6, "INFO. getAlertNotify() - [%s]", method);
        return method;
    }

    /**
     * Set the alert notification method.
     *
     * @param method The alert notification method
     * @throws ATException If the device operation fails
     */
    @Override
    public void setAlertNotify(NotifyMethod method) throws ATException {
        // Same rule as setButtonNotify: ATD100 rejects vibration before assertAction(), and other
        // device types pass unchecked.
        if (getDeviceType() == DeviceType.ATD100) {
            // bit 1 is the vibration method
            if (method.getMethod(1)) {
                ATLog.e(TAG, "ERROR. setAlertNotify() - not supported vibration function [%s]", getDeviceType());
                throw new ATException(ResultCode.NotSupportedVibrate);
            }

        } else if (getDeviceType() == DeviceType.ATS100) {
        } else if (getDeviceType() == DeviceType.ATS200) {
        }

        assertAction();

        synchronized (mDevice) {
            ATDeviceATx88 device = (ATDeviceATx88) mDevice;
            try {
                device.setAlertNotify(method.getValue());

            } catch (ATException e) {
                mLastError = e.getCode();
                checkError();

                ATLog.e(TAG, e, "ERROR. setAlertNotify([%s]) - Failed to set alert notify [%s]", method, e.getCode());
                throw e;
            }
            resetError();
        }

        ATLog.i(TAG, 6, "INFO. setAlertNotify([%s])", method);
    }
}
