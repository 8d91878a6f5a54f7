/*
 * Renders bytes as space-separated two-digit hex.
 */
package com.ellevio.lib.util.diagnotics;

import java.util.Locale;

public class Dump {

    public static String dump(byte[] data) {
        return data == null ? "" : dump(data, data.length);
    }

    public static String dump(byte[] data, int length) {
        if (data == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        // length is clipped to the array, so a larger count never overruns it, and a negative
        // count gives an empty string.
        for (int i = 0; i < length && i < data.length; i++) {
            // %02X prints a byte as unsigned, so {0x01, -1} gives "01 FF".
            builder.append(String.format(Locale.US, i == 0 ? "%02X" : " %02X", data[i]));
        }
        return builder.toString();
    }
}
