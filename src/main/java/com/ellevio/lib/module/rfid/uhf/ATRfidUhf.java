/*
 * Base of a reader's RFID UHF module. Subclasses supply the device commands, and notifyReadTag()
 * hands each tag read to the newest listener. Adding and removing listeners and looking one up all
 * share the object's lock.
 */
package com.ellevio.lib.module.rfid.uhf;

import com.ellevio.lib.diagnostics.ATException;
import com.ellevio.lib.module.rfid.uhf.event.IATRfidUhfEventListener;
import com.ellevio.lib.types.ResultCode;
import com.ellevio.lib.util.diagnotics.ATLog;

import java.util.ArrayList;

/**
 * The RFID UHF module of a reader. Like the reader's events, a tag read goes to the most recently
 * added listener only.
 */
public abstract class ATRfidUhf {

    protected String TAG = "ATRfidUhf";

    /**
     * Kept in order of registration; only the last entry is ever notified.
     */
    private final ArrayList<IATRfidUhfEventListener> mListeners = new ArrayList<IATRfidUhfEventListener>();

    public synchronized void addListener(IATRfidUhfEventListener listener) {
        mListeners.add(listener);
    }

    public synchronized void removeListener(IATRfidUhfEventListener listener) {
        mListeners.remove(listener);
    }

    /**
     * With continuous mode on, an inventory goes on until it is stopped.
     */
    public abstract void setContinuousMode(boolean enabled) throws ATException;

    public abstract void setPower(int power) throws ATException;

    /**
     * Stops the running action.
     */
    public abstract ResultCode stop();

    /**
     * Hands a tag read to the listener. Call it on the main thread.
     */
    protected void notifyReadTag(String tag, Object params) {
        IATRfidUhfEventListener listener;

        // The listener is picked under the lock but called outside it, so the callback runs
        // without holding the lock, even if it adds or removes listeners.
        synchronized (this) {
            // With no listener, the tag is dropped.
            if (mListeners.isEmpty()) {
                return;
            }
            listener = mListeners.get(mListeners.size() - 1);
        }
        try {
            listener.onRfidUhfReadTag(this, tag, params);
        } catch (Exception e) {
            // A listener that throws is logged, so the exception never reaches the caller's
            // thread.
            ATLog.e(TAG, e, "ERROR. onRfidUhfReadTag([%s])", tag);
        }
    }
}
