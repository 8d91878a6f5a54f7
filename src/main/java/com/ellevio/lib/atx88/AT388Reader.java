/*
 * Gives ATn88Reader its own log tag and adds no other behaviour of its own.
 */
package com.ellevio.lib.atx88;

import com.ellevio.lib.transport.ATransport;

/**
 *      RFID reader module class
 */
public class AT388Reader extends ATn88Reader {

    public AT388Reader(int lastError, ATransport transport) {
        super(lastError, transport);
        // Assigned after super() so this name replaces the tag ATn88Reader set.
        TAG = "AT388Reader";
    }

    public AT388Reader(ATransport transport) {
        super(transport);
        TAG = "AT388Reader";
    }
}
