/*
 * Base class for reader devices that hands start, stop and transport access to the protocol object
 * in mProtocol and logs the outcome under TAG. Subclasses supply the protocol and the version
 * string.
 */
package com.ellevio.lib.reader.device;

import com.ellevio.lib.reader.protocol.ATProtocol;
import com.ellevio.lib.transport.ATransport;
import com.ellevio.lib.util.diagnotics.ATLog;

public abstract class ATDevice {

	//
	// Internal Constants
	//
	
	protected static final int INFO = 7;

	//
	// Member Variables
	//

    protected String TAG = "ATDevice";

    /**
     * Stays null unless a subclass assigns it; getTransport, start and stop all dereference it, so
     * it must be set before any of them is called.
     */
    protected ATProtocol mProtocol = null;

	//
	// Constructor & Destructor
	//

    public ATDevice(ATransport transport) {
    	
    }
    
    //
    // Public Methods
    //
    
    public ATransport getTransport() {
    	return mProtocol.getTransport();
    }

    public ATProtocol getProtocol() {
    	return mProtocol;
    }
    
	public boolean start() {
    	
		try {
			
			// A protocol start failure is logged and reported as false; the info line below is
			// written only on success.
			if( !mProtocol.start() ) {
				
				ATLog.e( TAG, "ERROR. start() - Failed to start protocol" );
				return false;
			}

			ATLog.i( TAG, INFO, "INFO, start()" );

			return true;
		}
		
		finally {
			
		}
    }
    
    public void stop() {
    	
		try {
			
        	mProtocol.stop();

			// Written only when the protocol's stop returns normally; an exception from it skips
			// this log and reaches the caller, since the finally block catches nothing.
			ATLog.i( TAG, INFO, "INFO, stop()" );
		}
		
		finally {

		}
		
    }
    
    //
    // Public Methods (ATDevice)
    //

    // Retrieve version of device.
    public abstract String getVersion();

}
