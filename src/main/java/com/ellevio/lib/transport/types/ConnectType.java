/*
 * Kind of link, given to a transport and to ReaderManager.getReader.
 */
package com.ellevio.lib.transport.types;

public enum ConnectType {
    Bluetooth,
    BluetoothLe
}
