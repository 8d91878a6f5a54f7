/*
 * Numeric result codes of reader calls, with a lookup from a raw code.
 */
package com.ellevio.lib.types;

/**
 * Result of a reader call. Codes below 0x1000 come from the device in a reply; the others arise on
 * the host.
 */
public enum ResultCode {

    NoError(0x0000),
    NotSupported(0x0001),
    InvalidParameter(0x0002),
    NotSupportedVibrate(0x0003),
    ActionRunning(0x0004),

    SendFail(0x1001),
    InvalidSendPacket(0x1002),
    ReceiveTimeout(0x1003),
    InvalidReceivePacket(0x1004),

    Unknown(0xFFFF);

    private final int mCode;

    ResultCode(int code) {
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }

    /**
     * A code with no entry, such as 0x1234, gives Unknown, and so does 0xFFFF itself; 0x0003 gives
     * NotSupportedVibrate.
     */
    public static ResultCode valueOf(int code) {
        for (ResultCode item : values()) {
            if (item.mCode == code) {
                return item;
            }
        }
        return Unknown;
    }
}
