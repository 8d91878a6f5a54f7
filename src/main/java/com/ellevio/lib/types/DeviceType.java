/*
 * Tells the device model from a device name by its prefix.
 */
package com.ellevio.lib.types;

/**
 * The device model, told by the beginning of the device name.
 */
public enum DeviceType {

    ATD100,
    ATS100,
    ATS200,
    Unknown;

    public static DeviceType fromName(String name) {
        for (DeviceType item : values()) {
            // Unknown is skipped, so a name such as "ATS100-01" gives ATS100, while null or "XYZ"
            // gives Unknown.
            if (name != null && item != Unknown && name.startsWith(item.name())) {
                return item;
            }
        }
        return Unknown;
    }
}
