/*
 * Callbacks for reader-level events, delivered through ATEAReaderEventManager. In the code here,
 * onReaderStateChanged comes from ATEAReader.onStateChanged() and onReaderActionChanged from
 * ATx88Reader.onEvent(), both on the main thread.
 */
package com.ellevio.lib.reader.event;

import com.ellevio.lib.reader.ATEAReader;
import com.ellevio.lib.reader.types.KeyState;
import com.ellevio.lib.reader.types.KeyType;
import com.ellevio.lib.reader.types.OperationMode;
import com.ellevio.lib.reader.types.UsbChargerState;
import com.ellevio.lib.reader.types.UsbChargerType;
import com.ellevio.lib.transport.types.ConnectState;
import com.ellevio.lib.types.ActionState;
import com.ellevio.lib.types.ResultCode;

/**
 * Reader events, called on the main thread.
 */
public interface IATEAReaderEventListener {

    void onReaderStateChanged(ATEAReader reader, ConnectState state, Object params);

    void onReaderActionChanged(ATEAReader reader, ResultCode code, ActionState action, Object params);

    void onReaderOperationModeChanged(ATEAReader reader, OperationMode mode, Object params);

    void onReaderBatteryState(ATEAReader reader, int batteryState, Object params);

    void onReaderKeyChanged(ATEAReader reader, KeyType type, KeyState state, Object params);

    void onReaderUsbChargerChanged(ATEAReader reader, UsbChargerType type, UsbChargerState state, Object params);
}
