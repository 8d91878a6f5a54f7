/*
 * Moves reader events from any calling thread onto the Android main thread and hands each one to a
 * single listener. Each generate method builds an args object with final fields and posts it to
 * mHandler under a what code. mEventCallback runs on the main looper, switches on that code and
 * calls the matching private handler. The handlers that call a listener fetch only the most
 * recently added one, and log rather than rethrow what it throws. The listener list is guarded by
 * the object's monitor, and destroy sets it to null, after which every public method returns at
 * once.
 */
package com.ellevio.lib.reader.event;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ellevio.lib.reader.ATEAReader;
import com.ellevio.lib.reader.types.KeyState;
import com.ellevio.lib.reader.types.KeyType;
import com.ellevio.lib.reader.types.NotificationState;
import com.ellevio.lib.reader.types.OperationMode;
import com.ellevio.lib.reader.types.UsbChargerState;
import com.ellevio.lib.reader.types.UsbChargerType;
import com.ellevio.lib.transport.types.ConnectState;
import com.ellevio.lib.types.ActionState;
import com.ellevio.lib.types.ResultCode;
import com.ellevio.lib.util.diagnotics.ATLog;

import java.util.ArrayList;
import java.util.Locale;

public class ATEAReaderEventManager {

    //
    // Event Constants
    //

    // String Constants

    private static final String TAG = "ATEAReaderEventManager";

    /**
     * Message what codes; the callback casts msg.obj without checking, so each code must be unique
     * and must match the args class posted with it.
     */
    private static final int EVENT_STATE_CHANGED            = 1000;
    private static final int EVENT_ACTION_CHANGED           = 1001;
    private static final int EVENT_OPERATION_MODE_CHANGED   = 1002;
    private static final int EVENT_BATTERY_STATE            = 1003;
    private static final int EVENT_KEY_CHANGED              = 1004;
    private static final int EVENT_USB_CHARGER_CHANGED      = 1005;
    private static final int EVENT_NOTIFICATION_STATE       = 1006;

    //
    // Member Variables
    //

    private Handler.Callback mEventCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            // Returning true marks the message handled; an unknown code returns false, so the
            // Handler falls back to its own handleMessage.
            switch( msg.what ) {
                case EVENT_STATE_CHANGED: onStateChanged( (StateChangedEventArgs)msg.obj ); return true;
                case EVENT_ACTION_CHANGED: onActionChanged( (ActionChangedEventArgs)msg.obj ); return true;
                case EVENT_OPERATION_MODE_CHANGED: onOperationModeChanged( (OperationModeChangedEventArgs)msg.obj ); return true;
                case EVENT_BATTERY_STATE: onBatteryState( (BatteryStateEventArgs)msg.obj ); return true;
                case EVENT_KEY_CHANGED: onKeyChanged( (KeyChangedEventArgs)msg.obj ); return true;
                case EVENT_USB_CHARGER_CHANGED: onUsbChargerChanged( (UsbChargerChangedEventArgs)msg.obj ); return true;
                case EVENT_NOTIFICATION_STATE: onNotificationState( (NotificationStateEventArgs)msg.obj ); return true;
            }

            return false;
        }
    };

    /**
     * Null only after destroy(); every method checks for that. Order matters, because dispatch
     * goes to the last element only.
     */
    private ArrayList<IATEAReaderEventListener> mListeners = new ArrayList<IATEAReaderEventListener>();

    /**
     * Bound to the main looper, so listener callbacks run on the UI thread whichever thread
     * generated the event; mEventCallback must be declared above for this initializer to see it.
     */
    private Handler mHandler = new Handler( Looper.getMainLooper(), mEventCallback );

    //
    // Constructor & Destructor
    //

    public synchronized void destroy() {

    	if( mListeners == null ) return;
    	
        if( mListeners != null ) {
            mListeners.clear();
            // Setting null rather than only clearing makes the manager permanently inert; a later
            // addListener has no effect.
            mListeners = null;
        }
    }

    //
    // Public Methods
    //

    public synchronized void addListener(IATEAReaderEventListener listener) {

    	if( mListeners == null ) return;
    	
        // Duplicates are not rejected; a listener added twice needs two removeListener calls,
        // because ArrayList.remove(Object) removes only the first occurrence.
        mListeners.add( listener );
    }

    public synchronized void removeListener(IATEAReaderEventListener listener) {

    	if( mListeners == null ) return;
    	
        mListeners.remove( listener );
    }

    public synchronized void clear() {
    	
    	if( mListeners == null ) return;
    	
    	mListeners.clear();
    }
    
    public synchronized void generateReaderStateChanged(ATEAReader reader, ConnectState state, Object params) {

    	if( mListeners == null ) return;
    	// Skipping when nobody listens avoids allocating args and messages; a listener added later
    	// never sees this event.
    	if( mListeners.isEmpty() ) return;
    	
        StateChangedEventArgs args = new StateChangedEventArgs( reader, state, params );
        // obtainMessage takes a pooled Message, and sendMessage only queues it, so this returns
        // before the listener runs.
        mHandler.sendMessage( mHandler.obtainMessage( EVENT_STATE_CHANGED, args ) );
    }

    public synchronized void generateReaderActionChanged(ATEAReader reader, ResultCode code, ActionState state, Object params) {

    	if( mListeners == null ) return;
    	if( mListeners.isEmpty() ) return;
    	
        ActionChangedEventArgs args = new ActionChangedEventArgs( reader, code, state, params );
        mHandler.sendMessage( mHandler.obtainMessage( EVENT_ACTION_CHANGED, args ) );
    }

    public synchronized void generateReaderOperationModeChanged(ATEAReader reader, OperationMode mode, Object params) {

    	if( mListeners == null ) return;
    	if( mListeners.isEmpty() ) return;

    	// Check passed over params.
    	
    	if( mode == OperationMode.Normal ) {

    		// Check usable RFID UHF module.
    		if( reader.getRfidUhf() == null ) {
    			// A change to Normal is dropped silently when the reader reports no UHF module;
    			// for Normal and Barcode the reader must be non-null, unlike the other generate
    			// methods, which only pass it along.
    			return;
    		}
    	}
    	else if( mode == OperationMode.Barcode ) {

    		// Check usable barcode scanner.
    		if( reader.getBarcode() == null ) {
    			// A change to Barcode is likewise dropped when there is no barcode scanner; any
    			// other mode passes through unchecked.
    			return;
    		}
    	}
    	
        OperationModeChangedEventArgs args = new OperationModeChangedEventArgs( reader, mode, params );
        mHandler.sendMessage( mHandler.obtainMessage( EVENT_OPERATION_MODE_CHANGED, args ) );
    }

    public synchronized void generateReaderBatteryState(ATEAReader reader, int batteryState, Object params) {

    	if( mListeners == null ) return;
    	if( mListeners.isEmpty() ) return;
    	
        BatteryStateEventArgs args = new BatteryStateEventArgs( reader, batteryState, params );
        mHandler.sendMessage( mHandler.obtainMessage( EVENT_BATTERY_STATE, args ) );
    }

    public synchronized void generateReaderKeyChanged(ATEAReader reader, KeyType type, KeyState state, Object params) {

    	if( mListeners == null ) return;
    	if( mListeners.isEmpty() ) return;
    	
        KeyChangedEventArgs args = new KeyChangedEventArgs( reader, type, state, params );
        mHandler.sendMessage( mHandler.obtainMessage( EVENT_KEY_CHANGED, args ) );
    }

    public synchronized void generateReaderUsbChargerChanged(ATEAReader reader, UsbChargerType type, UsbChargerState state, Object params) {

    	if( mListeners == null ) return;
    	if( mListeners.isEmpty() ) return;
    	
    	UsbChargerChangedEventArgs args = new UsbChargerChangedEventArgs( reader, type, state, params );
        mHandler.sendMessage( mHandler.obtainMessage( EVENT_USB_CHARGER_CHANGED, args ) );
    }


    public synchronized void generateReaderNotificationState(ATEAReader reader, NotificationState state, Object params) {

    	if( mListeners == null ) return;
    	if( mListeners.isEmpty() ) return;
    	
    	NotificationStateEventArgs args = new NotificationStateEventArgs( reader, state, params );
        mHandler.sendMessage( mHandler.obtainMessage( EVENT_NOTIFICATION_STATE, args ) );
    }
    
    //
    // Private Methods
    //

    private synchronized IATEAReaderEventListener getLastListener() {

    	// Synchronized because it runs on the main thread while add, remove and generate calls may
    	// come from other threads.
    	if( mListeners == null ) return null;
    	
        int idx = mListeners.size() - 1;
        
        // An empty list gives idx -1; returning null lets handlers drop events whose listeners
        // were all removed after posting.
        if( idx < 0 ) {
            return null;
        }

        // Only the newest listener receives events. After add(A) then add(B), events go to B;
        // after remove(B) they go to A again.
        return mListeners.get( idx );
    }

    private void onStateChanged(StateChangedEventArgs args) {

        // The listener is read at dispatch time, not when the event was posted, so it may differ
        // from the one present when the event was generated.
        IATEAReaderEventListener listener = getLastListener();

        if( listener == null ) {
            return;
        }

        // The listener runs outside the monitor, so it may call addListener or removeListener
        // without blocking. Its exceptions are caught and logged so they do not propagate into the
        // main looper.
        try {
            listener.onReaderStateChanged( args.Reader, args.State, args.Params );
        }
        catch(Exception e) {
            ATLog.e( TAG, e, "ERROR. onReaderStateChange([%s])", args );
        }
    }

    private void onActionChanged(ActionChangedEventArgs args) {

        IATEAReaderEventListener listener = getLastListener();

        if( listener == null ) {
            return;
        }

        try {
            // The Action field holds the ActionState that was passed as state to the args
            // constructor.
            listener.onReaderActionChanged( args.Reader, args.Code, args.Action, args.Params );
        }
        catch(Exception e) {
            ATLog.e( TAG, e, "ERROR. onReaderActionChanged([%s])", args );
        }

    }

    private void onOperationModeChanged(OperationModeChangedEventArgs args) {

        IATEAReaderEventListener listener = getLastListener();

        if( listener == null ) {
            return;
        }

        try {
            listener.onReaderOperationModeChanged( args.Reader, args.Mode, args.Params );
        }
        catch(Exception e) {
            ATLog.e( TAG, e, "ERROR. onOperationModeChanged([%s])", args );
        }
    }

    private void onBatteryState(BatteryStateEventArgs args) {

        IATEAReaderEventListener listener = getLastListener();

        if( listener == null ) {
            return;
        }

        try {
            // The int battery value is passed through unchanged; its range is not checked anywhere
            // here.
            listener.onReaderBatteryState( args.Reader, args.BatteryState, args.Params );
        }
        catch(Exception e) {
            ATLog.e( TAG, e, "ERROR. onBatteryState([%s])", args );
        }
    }

    private void onKeyChanged(KeyChangedEventArgs args) {

        IATEAReaderEventListener listener = getLastListener();

        if( listener == null ) {
            return;
        }

        try {
            listener.onReaderKeyChanged( args.Reader, args.Type, args.State, args.Params );
        }
        catch(Exception e) {
            ATLog.e( TAG, e, "ERROR. onKeyChanged([%s])", args );
        }
    }

    private void onUsbChargerChanged(UsbChargerChangedEventArgs args) {

    	IATEAReaderEventListener listener = getLastListener();

        if( listener == null ) {
            return;
        }

        try {
            listener.onReaderUsbChargerChanged( args.Reader, args.Type, args.State, args.Params );
        }
        catch(Exception e) {
            ATLog.e( TAG, e, "ERROR. onKeyChanged([%s])", args );
        }
    }
    
    private void onNotificationState(NotificationStateEventArgs args) {
    	
    }
    
    //
    // Internal Classes
    //

    private class StateChangedEventArgs {
        /**
         * A non-static inner class, so each instance also holds a reference to the manager. Its
         * final fields keep the payload unchanged between post and dispatch.
         */
        private final ATEAReader Reader;
        private final ConnectState State;
        private final Object Params;

        protected StateChangedEventArgs(ATEAReader reader, ConnectState state, Object params) {
            Reader = reader;
            State = state;
            Params = params;
        }

        @Override
        public String toString() {
            // Supplies the %s text in the error log of onStateChanged; Params is left out of it.
            return String.format( Locale.US, "[%s], %s", Reader, State );
        }
    }

    private class ActionChangedEventArgs {
        private final ATEAReader Reader;
        private final ResultCode Code;
        private final ActionState Action;
        private final Object Params;

        protected ActionChangedEventArgs(ATEAReader reader, ResultCode code, ActionState state, Object params) {
            Reader = reader;
            Code = code;
            Action = state;
            Params = params;
        }

        @Override
        public String toString() {
            return String.format( Locale.US, "[%s], %s, %s", Reader, Code, Action );
        }
    }

    private class OperationModeChangedEventArgs {
        private final ATEAReader Reader;
        private final OperationMode Mode;
        private final Object Params;

        protected OperationModeChangedEventArgs(ATEAReader reader, OperationMode mode, Object params) {
            Reader = reader;
            Mode = mode;
            Params = params;
        }

        @Override
        public String toString() {
            // A null Params prints as NULL instead of the lowercase null that String.format would
            // give.
            return String.format( Locale.US, "[%s], %s, [%s]", Reader, Mode, ( Params == null ) ? "NULL" : Params );
        }
    }

    private class BatteryStateEventArgs {
        private final ATEAReader Reader;
        private final int BatteryState;
        private final Object Params;

        protected BatteryStateEventArgs(ATEAReader reader, int batteryState, Object params) {
            Reader = reader;
            BatteryState = batteryState;
            Params = params;
        }

        @Override
        public String toString() {
            // For example, a battery value of 80 with no params formats as "[<reader>], 80,
            // [NULL]".
            return String.format( Locale.US, "[%s], %d, [%s]", Reader, BatteryState, ( Params == null ) ? "NULL" : Params );
        }
    }

    /**
     * No toString override, so error logs for key events show the default Object text.
     */
    private class KeyChangedEventArgs {
        private final ATEAReader Reader;
        private final KeyType Type;
        private final KeyState State;
        private final Object Params;

        protected KeyChangedEventArgs(ATEAReader reader, KeyType type, KeyState state, Object params) {
            Reader = reader;
            Type = type;
            State = state;
            Params = params;
        }
    }

    /**
     * Also has no toString, so the error log for charger events prints the default Object text.
     */
    private class UsbChargerChangedEventArgs {
        private final ATEAReader Reader;
        private final UsbChargerType Type;
        private final UsbChargerState State;
        private final Object Params;

        protected UsbChargerChangedEventArgs(ATEAReader reader, UsbChargerType type, UsbChargerState state, Object params) {
            Reader = reader;
            Type = type;
            State = state;
            Params = params;
        }
    }

    private class NotificationStateEventArgs {
        private final ATEAReader Reader;
        private final NotificationState State;
        private final Object Params;

        protected NotificationStateEventArgs(ATEAReader reader, NotificationState state, Object params) {
            Reader = reader;
            State = state;
            Params = params;
        }
    }


}
