/*
 * Link states a transport reports through its state changes.
 */
package com.ellevio.lib.transport.types;

public enum ConnectState {
    Disconnected,
    Connecting,
    Connected
}
