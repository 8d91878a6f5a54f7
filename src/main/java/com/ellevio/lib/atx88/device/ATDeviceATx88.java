/*
 * Maps each device setting onto a read or write of one sub code. Setters format the int as ASCII
 * decimal, getters parse the reply's ASCII value, and both go through request(). request() sends
 * with TIMEOUT and turns any result code other than NoError into ATException. stopAction() only
 * posts a packet and waits for no reply.
 */
package com.ellevio.lib.atx88.device;

import com.ellevio.lib.atx88.protocol.ATProtocolATx88;
import com.ellevio.lib.diagnostics.ATException;
import com.ellevio.lib.protocol.IProtocolEventListener;
import com.ellevio.lib.protocol.Response;
import com.ellevio.lib.reader.device.ATDevice;
import com.ellevio.lib.transport.ATransport;
import com.ellevio.lib.types.ResultCode;
import com.ellevio.lib.util.diagnotics.ATLog;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

import static com.ellevio.lib.atx88.protocol.ATx88Command.*;

/**
 * The device commands of the ATx88 readers. Each one is a request over ATProtocolATx88 that waits
 * for its reply; a reply with an error code, or none in time, throws ATException.
 */
public class ATDeviceATx88 extends ATDevice {

    /**
     * Passed to send() for every request.
     */
    private static final int TIMEOUT = 1000;

    public ATDeviceATx88(ATransport transport, IProtocolEventListener listener) {
        super(transport);
        TAG = "ATDeviceATx88";
        mProtocol = new ATProtocolATx88(transport, listener);
    }

    /**
     * @return The firmware version, or null if the device does not tell it
     */
    @Override
    public String getVersion() {
        try {
            // The reply data after its result code is the version text; a failed request gives
            // null.
            return new String(request(CMD_READ, SUB_VERSION, null), StandardCharsets.US_ASCII);
        } catch (ATException e) {
            ATLog.e(TAG, e, "ERROR. getVersion() - Failed to get version [%s]", e.getCode());
            return null;
        }
    }

    public void setKeyAction(int value) throws ATException {
        setValue(SUB_KEY_ACTION, value);
    }

    public int getNotifyTerm() throws ATException {
        return getValue(SUB_NOTIFY_TERM);
    }

    public void setNotifyTerm(int value) throws ATException {
        setValue(SUB_NOTIFY_TERM, value);
    }

    public int getButtonNotify() throws ATException {
        return getValue(SUB_BUTTON_NOTIFY);
    }

    public void setButtonNotify(int value) throws ATException {
        setValue(SUB_BUTTON_NOTIFY, value);
    }

    public int getAlertNotify() throws ATException {
        return getValue(SUB_ALERT_NOTIFY);
    }

    public void setAlertNotify(int value) throws ATException {
        setValue(SUB_ALERT_NOTIFY, value);
    }

    public int getOperationMode() throws ATException {
        return getValue(SUB_OPERATION_MODE);
    }

    public void setOperationMode(int value) throws ATException {
        setValue(SUB_OPERATION_MODE, value);
    }

    public void setContinuousMode(int value) throws ATException {
        setValue(SUB_CONTINUOUS_MODE, value);
    }

    public void setPower(int value) throws ATException {
        setValue(SUB_POWER, value);
    }

    /**
     * Asks the device to stop its action. The device answers with an action packet, not a reply.
     */
    public ResultCode stopAction() {
        // The result tells only whether the post worked; whether the device stopped comes later as
        // an action packet.
        return mProtocol.post(CMD_ACTION, SUB_ACTION_STOP, null);
    }

    private int getValue(byte sub) throws ATException {
        // Surrounding white space is trimmed, so " 30" parses as 30, while "3A" or an empty value
        // throws InvalidReceivePacket.
        String value = new String(request(CMD_READ, sub, null), StandardCharsets.US_ASCII);
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            ATLog.e(TAG, "ERROR. getValue([%c]) - Invalid value [%s]", sub, value);
            throw new ATException(ResultCode.InvalidReceivePacket);
        }
    }

    private void setValue(byte sub, int value) throws ATException {
        // For example, 30 is sent as the two ASCII bytes "30"; Locale.US keeps the digits ASCII
        // whatever the default locale is.
        request(CMD_WRITE, sub, String.format(Locale.US, "%d", value).getBytes(StandardCharsets.US_ASCII));
    }

    private byte[] request(byte cmd, byte sub, byte[] data) throws ATException {
        Response response = mProtocol.send(cmd, sub, data, TIMEOUT);
        // Only NoError passes; the data returned excludes the four-digit result code.
        if (response.getCode() != ResultCode.NoError) {
            throw new ATException(response.getCode());
        }
        return response.getData();
    }
}
