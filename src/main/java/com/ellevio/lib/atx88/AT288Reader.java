/*
 * Adapts the shared ATEAReader flow to the AT288 model. The constructor puts an ATDeviceAT288 over
 * the same transport into mDevice. The wakeUp, sleep and destroy overrides run the base behaviour
 * first and then write an info log at level 6. Connection state changes go straight to the base
 * handler, and initReader reports success at once without querying the device.
 */
package com.ellevio.lib.atx88;

import com.ellevio.lib.atx88.device.ATDeviceAT288;
import com.ellevio.lib.diagnostics.ATException;
import com.ellevio.lib.reader.ATEAReader;
import com.ellevio.lib.reader.event.IATEAReaderEventListener;
import com.ellevio.lib.reader.params.NotifyMethod;
import com.ellevio.lib.reader.params.StoredDataList;
import com.ellevio.lib.reader.types.BuzzerState;
import com.ellevio.lib.reader.types.NotifyTimeType;
import com.ellevio.lib.reader.types.OperationMode;
import com.ellevio.lib.transport.ATransport;
import com.ellevio.lib.transport.types.ConnectState;
import com.ellevio.lib.types.ResultCode;
import com.ellevio.lib.util.diagnotics.ATLog;

import java.util.Date;

public class AT288Reader extends ATEAReader {

    public AT288Reader(ATransport transport) {
        super(transport);
        // Every ATLog call in this class passes TAG, so this name labels all of its messages.
        TAG = "AT288Reader";

        // Built on the same transport object handed to super, so the reader and its device object
        // share one connection.
        mDevice = new ATDeviceAT288(transport);
    }

    /**
     * Wakes up the reader.
     *
     * @param listener The event listener
     */
    @Override
    public void wakeUp(IATEAReaderEventListener listener) {
        // The base call runs first, so the info line is written only when super.wakeUp returns
        // without throwing.
        super.wakeUp(listener);

        ATLog.i(TAG, 6, "INFO. wakeUp()");
    }

    /////////////////////////////////////////////////////////////////////////
    // Reader Control
    /////////////////////////////////////////////////////////////////////////
    @Override
    public void sleep(IATEAReaderEventListener listener) {
        // As in wakeUp, the log follows the base call and is skipped if that call throws.
        super.sleep(listener);

        ATLog.i(TAG, 6, "INFO. sleep()");
    }

    /**
     * Occurred if the state of the device is changed.
     *
     * @param state      The state of the device
     * @param extraData  The extra data depending on state
     */
    @Override
    public void onStateChanged(ConnectState state, Object extraData) {
        // Adds nothing to the base handling; every state and its extraData reach super unchanged.
        super.onStateChanged(state, extraData);
    }

    /**
     * Intialize reader
     *
     * @return true/false
     */
    @Override
    public synchronized boolean initReader() {
        // Succeeds without any device exchange, unlike ATRFPrismaReader, which returns false here
        // when the firmware version is empty or key action cannot be turned off.
        return true;
    }
    @Override
    public void destroy() {
        // Base teardown runs before the log, so the destroy message confirms that super.destroy
        // completed.
        super.destroy();

        ATLog.i(TAG, 6, "INFO. destroy()");
    }

    @Override
    public String getSerialNo() throws ATException {
        return null;
    }

    @Override
    public void setSerialNo(String serialNo) throws ATException {

    }

    @Override
    public int getBatteryState() throws ATException {
        return 0;
    }

    @Override
    public BuzzerState getBuzzer() throws ATException {
        return null;
    }

    @Override
    public void setBuzzer(BuzzerState buzzer) throws ATException {

    }

    @Override
    public Date getTime() throws ATException {
        return null;
    }

    @Override
    public void setTime(Date now) throws ATException {

    }

    @Override
    public boolean getUseActionKey() throws ATException {
        return false;
    }

    @Override
    public void setUseActionKey(boolean bUse) throws ATException {

    }

    @Override
    public NotifyMethod getButtonNotify() throws ATException {
        return null;
    }

    @Override
    public void setButtonNotify(NotifyMethod method) throws ATException {

    }

    @Override
    public NotifyTimeType getButtonNotifyTime() throws ATException {
        return null;
    }

    @Override
    public void setButtonNotifyTime(NotifyTimeType type) throws ATException {

    }

    @Override
    public NotifyMethod getAlertNotify() throws ATException {
        return null;
    }

    @Override
    public void setAlertNotify(NotifyMethod method) throws ATException {

    }

    @Override
    public OperationMode getOperationMode() throws ATException {
        return null;
    }

    @Override
    public void setOperationMode(OperationMode mode) throws ATException {

    }

    @Override
    public int getAutoOffTime() throws ATException {
        return 0;
    }

    @Override
    public void setAutoOffTime(int timeout) throws ATException {

    }

    @Override
    public int getStoredTagCount() throws ATException {
        return 0;
    }

    @Override
    public ResultCode loadStoredData() {
        return null;
    }

    @Override
    public ResultCode saveStoredData(StoredDataList tagDataList) {
        return null;
    }

    @Override
    public ResultCode removeAllStoreadData() {
        return null;
    }

    @Override
    public ResultCode reset() {
        return null;
    }

    @Override
    public ResultCode defaultParameter() {
        return null;
    }
}
