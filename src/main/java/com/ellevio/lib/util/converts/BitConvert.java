/*
 * Converts between bytes and text in US-ASCII.
 */
package com.ellevio.lib.util.converts;

import java.nio.charset.StandardCharsets;

public class BitConvert {

    public static String toString(byte[] data) {
        // null gives an empty string, and bytes above 0x7F decode to the replacement character.
        return data == null ? "" : new String(data, StandardCharsets.US_ASCII);
    }

    public static byte[] toBytes(String source) {
        // null stays null. Characters outside ASCII are replaced, so they do not survive a round
        // trip.
        return source == null ? null : source.getBytes(StandardCharsets.US_ASCII);
    }
}
