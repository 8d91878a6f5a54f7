/*
 * Receives packets from the protocol that answer no request; ATx88Reader and the ATx88 devices are
 * built around it.
 */
package com.ellevio.lib.protocol;

public interface IProtocolEventListener {

    /**
     * A packet that no request waits for: an action, an event or a battery report.
     *
     * @param cmd  The command code of the packet
     * @param sub  The sub code of the packet
     * @param data The payload, without framing
     */
    void onEvent(int cmd, int sub, byte[] data);
}
