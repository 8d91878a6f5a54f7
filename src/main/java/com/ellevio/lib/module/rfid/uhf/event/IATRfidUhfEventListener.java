/*
 * Callbacks for RFID module events; ATRfidUhf.notifyReadTag() calls onRfidUhfReadTag on the newest
 * listener and catches anything it throws.
 */
package com.ellevio.lib.module.rfid.uhf.event;

import com.ellevio.lib.module.rfid.uhf.ATRfidUhf;
import com.ellevio.lib.types.ActionState;
import com.ellevio.lib.types.ResultCode;

/**
 * RFID UHF module events, called on the main thread.
 */
public interface IATRfidUhfEventListener {

    void onRfidUhfPowerGainChanged(ATRfidUhf uhf, int power, Object params);

    /**
     * @param tag The tag as hex text: the PC word (4 digits), then the EPC
     */
    void onRfidUhfReadTag(ATRfidUhf uhf, String tag, Object params);

    void onRfidUhfAccessResult(ATRfidUhf uhf, ResultCode code, ActionState action, String epc, String data, Object params);
}
