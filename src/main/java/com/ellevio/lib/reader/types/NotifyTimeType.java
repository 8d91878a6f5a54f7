/*
 * Notify time codes; valueOf(0) gives No, and any other code gives null, which callers must check.
 */
package com.ellevio.lib.reader.types;

public enum NotifyTimeType {

    No(0);

    private final int mCode;

    NotifyTimeType(int code) {
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }

    /**
     * Returns null for a code that names no type.
     */
    public static NotifyTimeType valueOf(int code) {
        for (NotifyTimeType item : values()) {
            if (item.mCode == code) {
                return item;
            }
        }
        return null;
    }
}
