/*
 * Adapts ATx88Reader for one reader model. initReader reads the firmware version through the
 * ATDeviceATx88 in mDevice, stores it in mDeviceVersion, then turns key action off, returning
 * false if either step fails. Each of the six button and alert notification overrides logs an
 * error and throws ATException with ResultCode.NotSupported, so callers get an exception, not a
 * value.
 */
package com.ellevio.lib.atx88;

import com.ellevio.lib.atx88.device.ATDeviceATx88;
import com.ellevio.lib.diagnostics.ATException;
import com.ellevio.lib.reader.params.NotifyMethod;
import com.ellevio.lib.reader.types.NotifyTimeType;
import com.ellevio.lib.transport.ATransport;
import com.ellevio.lib.types.ResultCode;
import com.ellevio.lib.util.StringUtil;
import com.ellevio.lib.util.diagnotics.ATLog;

/**
 *      RFID reader module class
 */
public class ATRFPrismaReader extends ATx88Reader {

    public ATRFPrismaReader(ATransport transport) {
        super(transport);

        TAG = "ATRFPrismaReader";
    }

    @Override
    public synchronized boolean initReader() {
        // The cast throws ClassCastException unless the device is an ATDeviceATx88.
        ATDeviceATx88 device = (ATDeviceATx88) mDevice;
        String version = device.getVersion();
        // A null or empty version ends initialisation before anything is stored or sent to the
        // device.
        if (StringUtil.isNullOrEmpty(version)) {
            ATLog.e(TAG, "ERROR. initReader() - Failed to unknown firmware version");
            return false;
        }

        ATLog.i(TAG, 6, "INFO. Version : [%s]", version);
        // Stored before the key action call, so the version stays set even if that later step
        // fails and initReader returns false.
        mDeviceVersion.setVersion(version);

        try {
            // The log below calls 0 disabling key action; an ATException is logged and becomes a
            // false result instead of propagating.
            device.setKeyAction(0);
        } catch (ATException e) {
            ATLog.e(TAG, e, "ERROR. initReader() - Failed to disable key action");
            return false;
        }

        return true;
    }

    @Override
    public NotifyTimeType getButtonNotifyTime() throws ATException {

        ATLog.e(TAG, "ERROR. getButtonNotifyTime() - Failed to not supported method");
        // Thrown without any device exchange, unlike ATn88Reader, which reads this value from the
        // device.
        throw new ATException(ResultCode.NotSupported);
    }

    @Override
    public void setButtonNotifyTime(NotifyTimeType type) throws ATException {
        ATLog.e(TAG, "ERROR. setButtonNotifyTime([%s]) - Failed to not supported method", type);
        throw new ATException(ResultCode.NotSupported);
    }

    @Override
    public NotifyMethod getButtonNotify() throws ATException {
        ATLog.e(TAG, "ERROR. getButtonNotify() - Failed to not supported method");
        throw new ATException(ResultCode.NotSupported);
    }

    @Override
    public void setButtonNotify(NotifyMethod method) throws ATException {
        ATLog.e(TAG, "ERROR. setButtonNotify([%s]) - Failed to not supported method", method);
        throw new ATException(ResultCode.NotSupported);
    }

    @Override
    public NotifyMethod getAlertNotify() throws ATException {
        ATLog.e(TAG, "ERROR. getAlertNotify() - Failed to not supported method");
        throw new ATException(ResultCode.NotSupported);
    }

    @Override
    public void setAlertNotify(NotifyMethod method) throws ATException {
        ATLog.e(TAG, "ERROR. setAlertNotify([%s]) - Failed to not supported method", method);
        throw new ATException(ResultCode.NotSupported);
    }
}
