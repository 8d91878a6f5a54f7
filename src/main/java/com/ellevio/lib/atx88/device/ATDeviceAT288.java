/*
 * An ATx88 device built with a null event listener and its own log tag.
 */
package com.ellevio.lib.atx88.device;

import com.ellevio.lib.transport.ATransport;

/**
 * The AT288 device: the ATx88 commands, with no event listener.
 */
public class ATDeviceAT288 extends ATDeviceATx88 {

    public ATDeviceAT288(ATransport transport) {
        super(transport, null);
        TAG = "ATDeviceAT288";
    }
}
