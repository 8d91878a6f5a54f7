/*
 * Gives ATn88Reader its own log tag; all device behaviour comes from ATn88Reader unchanged.
 */
package com.ellevio.lib.atx88;

import com.ellevio.lib.transport.ATransport;

public class AT188Reader extends ATn88Reader {

    public AT188Reader(int lastError, ATransport transport) {
        super(lastError, transport);
        // Set after super() so it replaces the ATn88Reader tag.
        TAG = "AT188Reader";
    }

    public AT188Reader(ATransport transport) {
        super(transport);
        TAG = "AT188Reader";
    }
}
