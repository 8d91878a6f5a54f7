/*
 * Wraps an int bit mask of notification methods; getMethod(1) on 0x02 is true, and toString()
 * prints it as "0x02".
 */
package com.ellevio.lib.reader.params;

import java.util.Locale;

/**
 * A set of notification methods, one bit each (bit 1 is vibration).
 */
public class NotifyMethod {

    private final int mValue;

    public NotifyMethod(int value) {
        mValue = value;
    }

    public boolean getMethod(int bit) {
        // Java masks the shift count to five bits, so bit 32 tests the same bit as bit 0.
        return (mValue & (1 << bit)) != 0;
    }

    public int getValue() {
        return mValue;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "0x%02X", mValue);
    }
}
