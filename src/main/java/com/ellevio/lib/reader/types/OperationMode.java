/*
 * Operation modes with device codes 0 and 1; valueOf(2) returns null, so
 * ATx88Reader.getOperationMode() can return null.
 */
package com.ellevio.lib.reader.types;

public enum OperationMode {

    Normal(0),
    Barcode(1);

    private final int mCode;

    OperationMode(int code) {
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }

    /**
     * Returns null for a code that names no mode.
     */
    public static OperationMode valueOf(int code) {
        for (OperationMode item : values()) {
            if (item.mCode == code) {
                return item;
            }
        }
        return null;
    }
}
