/*
 * Builds request frames for a reader, sends them over an ATransport, and parses the replies and
 * events that come back on the same stream. Every frame is the byte 0x7E, a command byte, a
 * sub-code byte, an optional payload and CR LF. A ParseThread reads the transport into the
 * circular queue mRecvData, finds each frame and hands it to a parse method chosen by its command
 * byte. Replies are matched to the request that send() registered in mPackets; events go to an
 * EventThread, which calls the listener on its own looper. start() must run before any reply can
 * arrive, and stop() ends both threads and drops pending requests.
 */
package com.ellevio.lib.atx88.protocol;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.ellevio.lib.protocol.IProtocolEventListener;
import com.ellevio.lib.protocol.Response;
import com.ellevio.lib.reader.protocol.ATProtocol;
import com.ellevio.lib.transport.ATransport;
import com.ellevio.lib.transport.types.ConnectType;
import com.ellevio.lib.types.ActionType;
import com.ellevio.lib.types.ResultCode;
import com.ellevio.lib.util.SysUtil;
import com.ellevio.lib.util.collections.ByteQueue;
import com.ellevio.lib.util.diagnotics.ATLog;
import com.ellevio.lib.util.diagnotics.Dump;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class ATProtocolATx88 extends ATProtocol {

	/*******************************************************************************
	 * Internal Constant
	 ******************************************************************************/

	private static final int CMD_LENGTH					= 1;
	private static final int SUB_CMD_LENGTH				= 1;
	/**
	 * Every reply payload must hold at least this many bytes before the suffix; a shorter one
	 * makes the parse methods return 0, which leaves the frame in the queue.
	 */
	private static final int RES_CODE_LENGTH			= 4;
	private static final int PREFIX_LENGTH				= 1;
	private static final int BARCODE_PARAM_LENGTH		= 1;

	// Must be check for exist of prefix in the data of next receive 
	private static final boolean CHECK_BARCODE_MIX_DATA_FOR_PARSING	= true;

	/**
	 * The smallest possible frame: prefix 1 + command 1 + sub-code 1 + suffix 2 = 5 bytes, with an
	 * empty payload.
	 */
	private static final int MIN_PACK_LENGTH			= 5;
	private static final int MIN_RES_PACK_LENGTH		= 5;
	/**
	 * A command-82 reply must also carry the 4-byte result code: 5 + 4 = 9 bytes.
	 */
	private static final int MIN_RES_PARAM_PACK_LENGTH	= 9;

	/**
	 * Size of the read buffer, 4096 bytes, so a single transport read never returns more than
	 * this.
	 */
	private static final int MAX_BUFFER					= 0x1000;
	private static final byte PACK_PREFIX				= 0x7E;
	private static final byte PACK_SUFFIX1				= 0x0D;
	private static final byte PACK_SUFFIX2				= 0x0A;
	private static final byte[] PACK_SUFFIX				= new byte[] { PACK_SUFFIX1, PACK_SUFFIX2 };
	
	
	/*******************************************************************************
	 * Internal Class
	 ******************************************************************************/

	private class Packet {
		
		/**
		 * One outgoing request, kept in mPackets while send() waits. The parse thread finds it by
		 * command and sub-code and stores the reply payload in mRes.
		 */
		private int mCmd, mSub;
		private byte[] mData;
		private byte[] mRes;
		
		private Packet(int cmd, int sub, byte[] data ) {
			mCmd = cmd;
			mSub = sub;
			mData = data;
			mRes = null;
		}
		
		public int getCommand() { return mCmd; }
		public int getSubCode() { return mSub; }
		public byte[] getData() { return mData; }
		
		/**
		 * These accessors are synchronized because mRes is written on the parse thread and polled
		 * on the thread blocked in send().
		 */
		public synchronized boolean isResponse() { return ( mRes != null ); }
		public synchronized void setResponse( byte[] data ) { mRes = data; }
		public synchronized byte[] getResponse() { return mRes; }
		
		public byte[] toBytes() { 
			return build( mCmd, mSub, mData );
		}
		
		@Override
		public String toString() {
	        return String.format(Locale.US, "[%c], [%c], [%s]", mCmd, mSub, Dump.dump(mData) );
		}
	}

	/**
	 * Reads the transport until it is stopped or a read fails. It appends the bytes to mRecvData
	 * and then consumes as many complete frames as the queue holds. A frame that is not yet
	 * complete stays at the front of the queue, and parsing is retried after the next read.
	 */
	private class ParseThread extends Thread {

		/*******************************************************************************
		 * Internal Field
		 ******************************************************************************/
		
		private String TAG; 
		/**
		 * Cleared by cancel() to end both loops. It is volatile so the flag written by the
		 * stopping thread is seen here.
		 */
		private volatile boolean mIsAlive;
		
		/*******************************************************************************
		 * Constructor
		 ******************************************************************************/
		
		public ParseThread() {
			TAG = getClass().getName();
			mIsAlive = false;
		}
		
		/*******************************************************************************
		 * Public method [Override]
		 ******************************************************************************/

		@Override
		public void run() {
			
			int size;
			int count;
			byte[] buffer;
			
			buffer = new byte[ MAX_BUFFER ];
			mIsAlive = true;
			count = 0;

			ATLog.debug(TAG, 7, "() +++" );
			
			while ( mIsAlive ) {

				if ( Thread.currentThread().isInterrupted() == true ) {
					break;
				}

				// A return of 0 means nothing arrived and the loop reads again. A negative return
				// ends the thread for good, and only a new start() brings parsing back.
				size = mTransport.read( buffer );
				if ( size == 0 ) {
					continue;
				}

				if ( size < 0 ) {
					ATLog.e(TAG, "ERROR. %s() - Failed to read data the transport", ATLog.getMethodName() );
					break;
				}
			
				if ( ATLog.isLogging( 8 ) ) { 
					ATLog.debug(TAG, 8, "() >>> RECV.[%s,<%s>] [%4d], [%s]", mTransport.getDeviceType(), mTransport.getAddress(), size, Dump.dump( buffer, size ) );
				}

				try {
					// The return value is compared with MIN_PACK_LENGTH. When the queue cannot yet
					// hold even an empty frame, the thread just reads more.
					if ( mRecvData.enqueue( buffer, 0, size ) < MIN_PACK_LENGTH ) {
						continue;
					}
				}
				catch( Exception ex) { 
					ATLog.e(TAG,  ex, "ERROR. %s() - Failed to enqueue receive data", ATLog.getMethodName() );
					continue;
				}
				
				int prefixPosition;
				int packLength;
				int cmdPosition;
				int cmd;
				int subPosition;
				int sub;
				int pos;


				// Only the first prefix byte is located here. Bytes before it are not yet dropped;
				// setFront() later moves the front past each parsed frame.
				prefixPosition = mRecvData.findKey( PACK_PREFIX );
				if ( prefixPosition < 0 ) {
					continue;
				}
					
				packLength = mRecvData.getSize( prefixPosition );
				if ( packLength < MIN_PACK_LENGTH ) {
					continue;
				}

				// count adds up the lengths seen while a frame stays incomplete across reads. It
				// becomes parseEvent's total and is reset to 0 after each parsed frame, so only
				// the first frame after a read gets a nonzero total.
				count += packLength;
				
				// Consumes the frames in the queue one by one. It leaves the loop when a parse
				// method reports an incomplete frame or when no further frame start is found.
				while( mIsAlive ) {
					
					// During an inventory over BLE or classic Bluetooth, a frame can be cut off
					// and followed by a new prefix. In that case parsing jumps to the later
					// prefix, provided it comes before any CR LF.
					if ( mIsRfidInventory && ( mIsBleInterface || mIsBluetoothInterface ) ) {
						pos = checkDoublePrefix( prefixPosition + 1 );
						if ( pos >= 0 ) {
							packLength = mRecvData.getSize( pos );
							if ( packLength < MIN_PACK_LENGTH ) {
								if ( ATLog.isLogging( 9 ) ) {
									ATLog.debug(TAG, 9, "() - Not enough packet length [%d]", packLength );
								}
								break;
	                        }

							// Starts parsing at the later prefix. The bytes of the cut-off frame
							// ahead of it are dropped when setFront() advances past the new frame.
							prefixPosition = pos;
                        }
                    }
					
					// Positions wrap modulo the queue size because the queue is circular. A frame
					// can therefore straddle the end of the backing array.
					cmdPosition = ( prefixPosition + 1 ) % mRecvData.getQueueSize(); 
					cmd = ( mRecvData.peek( cmdPosition ) & 0x0FF );
					subPosition = ( cmdPosition + 1 )% mRecvData.getQueueSize(); 
					sub = ( mRecvData.peek( subPosition ) & 0x0FF );
						
					// pos now points at the first payload byte. Each parse method returns the
					// position just past the frame's suffix, or 0 if the frame is incomplete.
					pos = ( subPosition + 1 ) % mRecvData.getQueueSize(); 
					
					switch( cmd ) {
					
					// The parse result is checked before the flag changes, so an incomplete action
					// frame never toggles mIsRfidInventory. The Inventory and Stop sub-codes
					// switch the double-prefix check in the inner loop on and off.
					case ATx88Command.CMD_ACTION_RESPONSE:							pos = parseAction( pos, sub );													
														if ( ( mIsBleInterface || mIsBluetoothInterface ) && pos > 0 ) {
															if ( ActionType.valueOf( sub ) == ActionType.Inventory ) {
																mIsRfidInventory = true;
															}
															else if ( ActionType.valueOf( sub ) == ActionType.Stop ) {
																mIsRfidInventory = false;
	                                                        }
                                                        }
														break;

					case 87:	
					// A command-82 frame shorter than 9 bytes is left in the queue (pos = -1)
					// until more bytes arrive. A command-87 frame skips this length check.
					case 82:							if ( cmd == 82 && packLength < MIN_RES_PARAM_PACK_LENGTH ) {
															ATLog.e(TAG, "ERROR. %s() -  [%c] not enough packet length [%d]", ATLog.getMethodName(), cmd, packLength );
															pos = -1;
														}
														else {
															pos = parseParam( pos, cmd, sub ); 
														}
														break;

					// count is passed so that parseEvent can tell whether more bytes follow this
					// frame in the same batch.
					case ATx88Command.CMD_EVENT:							pos = parseEvent( pos, sub, count );
														break;
														
					case 68:	
														pos = parseDebug( pos, sub );
														break;
														
					case 72:
														pos = parseSetDevice( pos, cmd, sub );
														break;
														
					case ATx88Command.CMD_ERROR:							pos = parseError( pos, sub );
														break;
														
					// pos is left at the payload start. An unknown frame then loses only its 3
					// header bytes, and the scan resumes at the next prefix.
					default:
														ATLog.e(TAG, "ERROR. %s() - Unknown [0x%02X] %d", ATLog.getMethodName(), cmd, pos );
														break;
					}
					
					// A result of 0 or less means the frame is incomplete. The front is not moved,
					// so the same bytes are parsed again after the next read.
					if ( pos <= 0 ) {
						break;
					}
					
					// Moves the queue front just past the parsed frame's suffix.
					mRecvData.setFront( pos );
					
					prefixPosition = mRecvData.findKey( PACK_PREFIX );
					if ( prefixPosition < 0 ) {
						count = 0;
						break;
					}
					
					packLength = mRecvData.getSize( prefixPosition );
					if ( packLength < MIN_PACK_LENGTH ) {
						count = 0;
						break;
					}
				
					// At least one frame has been consumed, so the following frames get a total of
					// 0.
					count = 0;
				}
			}
			
			ATLog.debug(TAG, 7, "() ---" );
		}
		
		/*******************************************************************************
		 * Private method
		 ******************************************************************************/
		
		private void cancel() {
			
			// Only a started thread is stopped. The join makes the caller wait until run() has
			// left its loops, so mRecvData is no longer touched afterwards.
			if ( isAlive() == true ) {
				mIsAlive = false;
				try { join(); }
				catch( InterruptedException ex ) { ATLog.e(TAG, ex, "ERROR. %s() - Failed to wait thread termination", ATLog.getMethodName() ); }
			}
		}
	}
	
	/**
	 * A looper thread that delivers events to mListener. Listener callbacks therefore run one at a
	 * time, in the order they were posted, and never on the parse thread.
	 */
	private class EventThread extends HandlerThread implements Handler.Callback {

		/*******************************************************************************
		 * Constant
		 ******************************************************************************/

		private static final String THREAD_NAME = "EventThread";
		private static final int PROTOCOL_EVENT	= 1000;

		/*******************************************************************************
		 * Members
		 ******************************************************************************/

		private Handler mHandler = null;

		/*******************************************************************************
		 * Constructor / Destructor
		 ******************************************************************************/

		public EventThread() {
			super( THREAD_NAME );
		}

		/*******************************************************************************
		 * Public methods
		 ******************************************************************************/

		public synchronized void postEvent( int cmd, int sub, byte[] data ) {
			// An event parsed right after start can come before run has made the handler, so it
			// waits for it.
			while ( mHandler == null ) {
				try {
					wait();
				} catch ( InterruptedException e ) {
					// When the waiting thread is interrupted, the event is dropped rather than
					// queued.
					return;
				}
			}
			// msg.arg1 and msg.arg2 carry the command and sub-code, and obj carries the payload,
			// which handleMessage unpacks in the same order.
			mHandler.sendMessage( mHandler.obtainMessage( PROTOCOL_EVENT, cmd, sub, data ) );
		}
		
		/**
		 * Quitting the looper makes run() return. Messages still in the queue are not delivered.
		 */
		public void cancel() {
			mHandler.getLooper().quit();
		}

		@Override
		public void run() {
			Looper.prepare();
			// mHandler exists only once run has started, so postEvent waits for it and cancel
			// requires the thread to be running.
			synchronized ( this ) {
				mHandler = new Handler( this );
				notifyAll();
			}
			Looper.loop();
		}

		/*******************************************************************************
		 * Override methods [Handler.Callback]
		 ******************************************************************************/

		@Override
		public boolean handleMessage(Message msg) {
			
			// Any other message is reported as unhandled by returning false.
			if ( msg.what == PROTOCOL_EVENT ) {
				if ( mListener != null ) {
					mListener.onEvent( msg.arg1, msg.arg2, (byte[] )msg.obj );
				}
				return true;
			}
		
			return false;
		}
	}
		
	/*******************************************************************************
	 * Field
	 ******************************************************************************/

	private final Object syncThread = new Object();

	/**
	 * Receives the events; it may be null, in which case action and event frames are not posted.
	 */
	private IProtocolEventListener mListener;
	/**
	 * Circular receive buffer. It is written and consumed only on the parse thread, which enqueues
	 * bytes and advances the front past parsed frames.
	 */
	private ByteQueue mRecvData;
	/**
	 * Pending requests. Every access is synchronized on the list itself. Only send() adds to it,
	 * and send() is synchronized on this object, so the list holds at most one request at a time.
	 */
	private ArrayList<Packet> mPackets;
	/**
	 * Non-null exactly while the protocol is started; start() and stop() check it to decide
	 * whether to act.
	 */
	private volatile ParseThread mRecvThread;
	private EventThread mEventThread;
	
	/**
	 * Both link-type flags are fixed at construction from the transport's connect type.
	 */
	private volatile boolean mIsBleInterface;
	private volatile boolean mIsBluetoothInterface;
	/**
	 * True while an inventory reported by an action frame is running. It enables checkDoublePrefix
	 * in the parse loop.
	 */
	private volatile boolean mIsRfidInventory;

	/*******************************************************************************
	 * Constructor
	 ******************************************************************************/
	
    public ATProtocolATx88( ATransport transport, IProtocolEventListener listener ) {
		super( transport );
		
		TAG = getClass().getName();
		mListener = listener;
		mRecvThread = null;
		mRecvData = new ByteQueue();
		mPackets = new ArrayList<Packet>();
		mIsBleInterface = ( transport.getConnectType() == ConnectType.BluetoothLe );
		mIsBluetoothInterface = ( transport.getConnectType() == ConnectType.Bluetooth );
		mIsRfidInventory = false;
		mEventThread = null;
    }

	/*******************************************************************************
	 * Public method [ATProtocol]
	 ******************************************************************************/

    @Override
    public boolean start() {
    	
    	// A second start() is a no-op. The existing threads keep running, and the method still
    	// reports success.
    	if ( mRecvThread != null ) {
        	ATLog.debug(TAG, 7, "() - Already starting." );
        	return true;
        }
		
    	synchronized( mPackets ) {
    		mPackets.clear();
    	}
    	
        // The parse thread starts before the event thread exists. postEvent() covers the window
        // until the event thread's handler is ready.
        synchronized( syncThread ) {
        	mIsRfidInventory = false;
        	mRecvThread = new ParseThread();
        	mRecvThread.start();
        	mEventThread = new EventThread();
        	mEventThread.start();
        }
        
    	ATLog.debug(TAG, 7, "()" );
   		return true;
   	}

    @Override
    public void stop() {
    	
    	// Calling stop() when not started does nothing.
    	if ( mRecvThread == null ) {
        	return;
        }
    	
    	synchronized( syncThread ) {
    		// The interrupt is seen at the top of the read loop, and cancel() clears mIsAlive and
    		// then waits for the thread to end.
    		mRecvThread.interrupt();
    		mRecvThread.cancel();
    		mRecvThread = null;
    		
    		// The event thread is quit only if it is running, because cancel() needs the handler
    		// that run() creates.
    		if ( mEventThread.isAlive() == true ) {
    			mEventThread.cancel();
    			
    			try { mEventThread.join(); } 
    			catch(InterruptedException e) {
    				ATLog.e(TAG, e, "ERROR. %s() - Failed to wait thread " ,  ATLog.getMethodName() );
    			}
    		}
    		
    		mEventThread = null;
    	}
    	
    	// Clearing pending requests means a send() still waiting cannot find its packet here; it
    	// ends with ReceiveTimeout.
    	synchronized( mPackets ) {
    		mPackets.clear();
    	}

    	ATLog.debug(TAG, 7, "()" );
    }

    /**
     * Writes the bytes exactly as given, with no prefix or suffix added. Because the method is
     * synchronized on this object, it waits while a send() on another thread is blocked for its
     * reply.
     */
    @Override
    public synchronized ResultCode post( byte[] data ) {
    	
    	if ( data == null ) {
    		ATLog.e(TAG, "ERROR. %s() - Parameter is null ",  ATLog.getMethodName() );
    		return ResultCode.SendFail;
    	}

        // A write result of 0 or less counts as a failed send.
        if ( mTransport.write( data ) <= 0 ) {
			ATLog.e(TAG, "ERROR. %s([%s]) - Failed to send packet" , ATLog.getMethodName(), Dump.dump(data) );
			return ResultCode.SendFail;
		}

		if ( ATLog.isLogging( 8 ) ) { 
			ATLog.debug(TAG, 8, "() <<< SEND. [%4d], [%s]", data.length, Dump.dump( data ) );
		}
		
    	return ResultCode.NoError;
    }

    /**
     * Frames cmd, sub and data and writes them without waiting for a reply. Any reply that arrives
     * is not matched to a pending request and is only logged.
     */
    @Override
    public synchronized ResultCode post( byte cmd, byte sub, byte[] data ) {

		byte[] req;
		
		req = build( cmd, sub, data );
		if ( req == null ) {
			ATLog.e(TAG, "ERROR. %s([%c], [%c], [%s]) - Failed to build send packet", ATLog.getMethodName(), cmd, sub, Dump.dump(data) );
			return ResultCode.InvalidSendPacket;
		}

		if ( mTransport.write( req ) <= 0 ) {
			ATLog.e(TAG, "ERROR. %s([%c], [%c], [%s]) - Failed to send packet", ATLog.getMethodName(), cmd, sub, Dump.dump(data) );
			return ResultCode.SendFail;
		}

		if ( ATLog.isLogging( 8 ) ) { 
			ATLog.debug(TAG, 8, "() <<< SEND. [%4d], [%s]", req.length, Dump.dump( req ) );
		}
		
		return ResultCode.NoError;
    }
    
    /**
     * Sends a framed request and polls every 10 ms until the parse thread stores the reply or
     * timeout milliseconds pass. With timeout 1000, that is about 100 polls. The method is
     * synchronized, so at most one request waits at a time.
     */
    @Override
    public synchronized Response send( byte cmd, byte sub, byte[] data, int timeout ) {
		
		Packet packet;
		Response response;
		byte[] req;
		long startTime;
			
		packet = new Packet( cmd, sub, data );
		
		req = packet.toBytes();
		if ( req == null ) {
			ATLog.e(TAG, "ERROR. %s([%c], [%c], [%s], %d) - Failed to build send packet", ATLog.getMethodName(), cmd, sub, Dump.dump( data ), timeout );
			return new Response( ResultCode.InvalidSendPacket );
		}
		
		// The packet is registered before the write, so a reply that arrives at once can still be
		// matched to it.
		synchronized(mPackets) {
			mPackets.add( packet );
		}
		
		if ( mTransport.write( req ) <= 0 ) {
			ATLog.e(TAG, "ERROR. %s([%c], [%c], [%s], %d) - Failed to send packet", ATLog.getMethodName(), cmd, sub, Dump.dump( data ), timeout );
			synchronized(mPackets) {
				mPackets.remove( packet );
			}
			return new Response( ResultCode.SendFail );
		}

		if ( ATLog.isLogging( 8 ) ) { 
			ATLog.debug(TAG, 8, "() <<< SEND. [%4d], [%s]", req.length, Dump.dump( req ) );
		}
		
		startTime = System.currentTimeMillis();
		// The loop polls instead of waiting on a lock. setResponse() does not notify, so the 10 ms
		// sleep bounds how late the reply is seen.
		while (packet.isResponse() == false) {

			if ( System.currentTimeMillis() - startTime > timeout ){
				ATLog.e(TAG, "ERROR. %s([%c], [%c], [%s], %d) - Failed to response timeout", ATLog.getMethodName(), cmd, sub, Dump.dump( data ), timeout );
				synchronized(mPackets) {
					mPackets.remove( packet );
				}
				return new Response( ResultCode.ReceiveTimeout );
			}

			SysUtil.sleep( 10 );
		}
		
		// The Response is built from the raw payload, which starts with the result code. A payload
		// it cannot parse becomes InvalidReceivePacket.
		try { response = new Response( packet.getResponse() ); }
		catch( Exception ex ) {
			ATLog.e(TAG, "ERROR. %s([%c], [%c], [%s], %d) - Failed to invalid response", ATLog.getMethodName(), cmd, sub, Dump.dump( data ), timeout );
			synchronized(mPackets) {
				mPackets.remove( packet );
			}
			return new Response( ResultCode.InvalidReceivePacket );
		}
		
		// Removing the packet on every exit path keeps mPackets from holding requests that no one
		// waits for.
		synchronized(mPackets) {
			mPackets.remove( packet );
		}
		
		return response;
    }

    @Override
    public void post( short cmd, byte sub, byte[] data, int timeout ) {
    	
    	// No operation.
    }

	/*******************************************************************************
	 * Internal method
	 ******************************************************************************/
	
	private byte[] build( int cmd, int sub, byte[] data ) {
		
		int pos, len;
		byte[] buffer;
		
		// Frame length is payload + 5. For a 3-byte payload it is 8 bytes: 7E, cmd, sub, d0, d1,
		// d2, 0D, 0A. A null or empty payload gives 5 bytes. Only the low 8 bits of cmd and sub
		// are kept.
		len = ( ( data == null ) ? 0 : data.length ) + ( PREFIX_LENGTH + CMD_LENGTH + SUB_CMD_LENGTH + PACK_SUFFIX.length );
		buffer = new byte[ len ];
		
		pos = 0;
		
		try {
			buffer[ pos++ ] = PACK_PREFIX;
			buffer[ pos++ ] = (byte)cmd;
			buffer[ pos++ ] = (byte)sub;
			
			if ( data != null && data.length > 0 ) {
				System.arraycopy( data, 0, buffer, pos, data.length );
				pos += data.length;
			}
			
			buffer[ pos++ ] = PACK_SUFFIX1;
			buffer[ pos++ ] = PACK_SUFFIX2;
		}
		catch( Exception ex ) {
			ATLog.e(TAG, ex, "ERROR. %s() - Fail", ATLog.getMethodName() );
			return null;
		}
		
		return buffer;
	}
	
	/**
	 * Returns the first pending request with that command and sub-code, or null. Callers pass the
	 * reply's command plus RESPONSE_OFFSET, so a reply with command c matches a request sent with
	 * command c + RESPONSE_OFFSET.
	 */
	private Packet findPacket( int cmd, int sub ) {
		synchronized(mPackets) {

			Iterator<Packet> itor;
			Packet packet;

			itor = mPackets.iterator();
			while (itor.hasNext()) {

				packet = itor.next();
				if ( packet.getCommand() == cmd && packet.getSubCode() == sub ) {
					return packet;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Returns the queue position of a prefix found after fromPos that appears before any CR LF, or
	 * -1. Such a prefix means the frame before it was cut off without its suffix.
	 */
	private int checkDoublePrefix( int fromPos ) {
    	int prefixPos = -1;
    	int findSuffixPos = 0;
    	int findPrefixPos;
    	
    	findPrefixPos = mRecvData.findKeyLength( fromPos, PACK_PREFIX );
    	
    	// Only a positive distance to the next prefix counts; otherwise the method returns -1.
    	if ( findPrefixPos > 0 ) {
    		
    		if ( CHECK_BARCODE_MIX_DATA_FOR_PARSING ) {
	            findSuffixPos = mRecvData.findPatternLength( fromPos, PACK_SUFFIX );
	            
	            // With no suffix after fromPos, or with the prefix ahead of the first suffix, the
	            // frame that starts at the later prefix is taken. A suffix that comes first means
	            // the current frame is whole.
	            if ( findSuffixPos < 0 ) {
		            prefixPos = mRecvData.findKey( fromPos, PACK_PREFIX );
                }
	            else if ( findPrefixPos < findSuffixPos ) {
		            prefixPos = mRecvData.findKey( fromPos, PACK_PREFIX );
                }
		    }
    	
		    if ( ATLog.isLogging( 9 ) ) {
	            if (prefixPos != -1) {
		            ATLog.debug(TAG, 7, "(%d) - changed prefix position[%d] , prefix length[%d] suffix length[%d] Front[%d], Tail[%d]", fromPos, prefixPos, findPrefixPos, findSuffixPos, mRecvData.getFront(), mRecvData.getTail() );
                }
		    }
    	}
    	return prefixPos;
    }


	/**
	 * Handles replies with command 82 or 87. It stores the payload, which runs from the result
	 * code up to the suffix, in the matching request, and returns the position just past the
	 * suffix. It returns 0 while the frame is incomplete.
	 */
	private int parseParam( int pos, int cmd, int sub ) {
		
		byte[] data;
		Packet packet;
		int end, last, suffixFrom, rcvLength = 0;
		
		suffixFrom = pos;
		
		if ( cmd == 82 && sub == 72 ) {
			// The length byte is unsigned: 0x80 and above are lengths 128 to 255.
			rcvLength = mRecvData.peek( pos + RES_CODE_LENGTH ) & 0xFF;
			
			// The suffix is searched after the variable length barcode data
			suffixFrom = mRecvData.getPos( pos + ( RES_CODE_LENGTH + BARCODE_PARAM_LENGTH + rcvLength ) );
		}
		
		if ( cmd == 82 && sub == 72 ) {
			int compBufLen;
			int currentbufferLen = mRecvData.getSize();
			
			// For example, a barcode length of 12 needs 1+1+1+4+1+12+2 = 22 queued bytes. With
			// fewer, the frame is left in the queue and 0 is returned.
			compBufLen = ( PREFIX_LENGTH + CMD_LENGTH + SUB_CMD_LENGTH + RES_CODE_LENGTH + BARCODE_PARAM_LENGTH + rcvLength ) + PACK_SUFFIX.length;
			
			if ( currentbufferLen < compBufLen ) {
				ATLog.e(TAG, "ERROR. %s(%d, [%c], [%c]) - Not enough receive packet length [%d] , [%d]", ATLog.getMethodName(), pos, cmd, sub , currentbufferLen, compBufLen );
				return 0;
			}
		}
		
		// Starting the search after the barcode data keeps CR LF bytes inside the barcode from
		// ending the frame early.
		last = mRecvData.findPattern( suffixFrom, PACK_SUFFIX );
		if ( last < 0 ) {
			ATLog.e(TAG, "ERROR. %s(%d, [%c], [%c]) - Failed to find suffix [%d]", ATLog.getMethodName(), pos, cmd, sub, last );
			return 0;
		}
		
		if ( mRecvData.getSize( pos, last ) < RES_CODE_LENGTH ) {
			ATLog.e(TAG, "ERROR. %s(%d, [%c], [%c]) - Not enough receive packet length", ATLog.getMethodName(), pos, cmd, sub );
			return 0;
		}
		
		end = last;
		packet = findPacket( cmd + ATx88Command.RESPONSE_OFFSET, sub );
		
		// An unmatched reply is still consumed: the returned position skips it even when it is
		// only logged.
		if ( packet == null ) {
			
			// Unrequested battery notifications are forwarded as events
			if ( cmd == 82 && ( sub == 101 || sub == 94 || sub == 95 ) ) {
				data = mRecvData.peek( pos, last );
				if ( data == null ) {
					ATLog.e(TAG, "ERROR. %s(%d, [%c], [%c]) - Failed to get battery data ", ATLog.getMethodName(), pos, cmd, sub );
                }
				else {
					mEventThread.postEvent( 82, sub, data );
                }
            }
			else {
				ATLog.e(TAG, "ERROR. %s(%d, [%c], [%c]) - Failed to find sub command", ATLog.getMethodName(), pos, cmd, sub );
            }
        }
		else {

			// Find suffix
			data = mRecvData.peek( pos, last );
			if ( data == null ) {
				ATLog.e(TAG, "ERROR. %s(%d, [%c], [%c]) - Failed to find suffix", ATLog.getMethodName(), pos, cmd, sub );
            }
			else {
				// Storing the payload is what ends the polling loop in send().
				packet.setResponse( data );
				if ( ATLog.isLogging( 7 ) ) {
					 ATLog.debug(TAG, 7, "(%d, [%c], [%c]) - [%d]", pos, cmd, sub, end + PACK_SUFFIX.length );
                }
            }
        }
		
		return end + PACK_SUFFIX.length;
	}

	/**
	 * Parsing of action responses such as inventory starting
	 * @param pos Front position of actual data of action response packet
	 * @param sub Event action of action response packet
	 * @return The position after the suffix, or 0 if the packet is not complete
	 */
	private int parseAction( int pos, int sub ) {
		
		byte[] data;
		int end;
		
		// An action frame is reported only as an event. It never completes a pending request.
		end = mRecvData.findPattern( pos, PACK_SUFFIX );
		if ( end < 0 ) {
			ATLog.e(TAG, "ERROR. %s(%d, [%c]) - Failed to find suffix", ATLog.getMethodName(), pos, sub );
			return 0;
		}
		
		if ( mRecvData.getSize( pos, end ) < RES_CODE_LENGTH ) {
			ATLog.e(TAG, "ERROR. %s(%d, [%c]) - Not enough receive packet length", ATLog.getMethodName(), pos, sub );
			return 0;
		}
		
		data = mRecvData.peek( pos, end );
		if ( data == null ) {
			ATLog.e(TAG, "ERROR. %s(%d, [%c]) - Failed to find suffix", ATLog.getMethodName(), pos, sub );
		}
		else {
			if (mListener != null && mEventThread != null) {
				mEventThread.postEvent( ATx88Command.CMD_ACTION_RESPONSE, sub, data );
            }
			
			if ( ATLog.isLogging( 7 ) ) {
				ATLog.debug(TAG, 7, "(%d, [%c]) - [%d]", pos, sub, end + PACK_SUFFIX.length );
            }
        }
		
		// The frame is consumed even when its payload cannot be peeked.
		return end + PACK_SUFFIX.length;
	}

	/**
	 * Parsing of event packets such as Trigger and Battery change when starting, ending
	 * @param pos Front position of actual data of event packet
	 * @param sub Event code of event packet
	 * @param total The summary length of all of actual data of event packet and suffix
	 * @return The position after the suffix, or 0 if the packet is not complete
	 */
	private int parseEvent( int pos, int sub, int total ) {
		
		byte[] data;
		byte[] peekData;
		long startTime = 0;
		int end;
		boolean isTimeOut = false;
		
		// Takes the first CR LF as the end of the frame; for sub-code 67, the check below may move
		// that end further on.
		end = mRecvData.findPattern( pos, PACK_SUFFIX );
		if ( end < 0 ) {
			ATLog.debug(TAG, 7, "(%d, [%c], %d) - suffix not found", pos, sub, total );
			return 0;
		}
		
		data = mRecvData.peek( pos, end );
		if ( data == null ) {
			ATLog.e(TAG, "ERROR. %s(%d, [%c], %d) - Failed to peek data", ATLog.getMethodName(), pos, sub, total );
			// When the payload cannot be peeked, the frame is skipped and no event is posted.
			return end + PACK_SUFFIX.length;
		}

		if ( CHECK_BARCODE_MIX_DATA_FOR_PARSING ) {
			if ( sub == 67 ) {
				// For sub-code 67, a CR LF inside the data can end the frame too early. For
				// example, with total 30 and a 10-byte payload, 10+2+3 = 15 < 30, so the bytes
				// after the suffix are checked.
				if ( ( data.length + PACK_SUFFIX.length + MIN_PACK_LENGTH - 2 ) < total ) {
					startTime = System.currentTimeMillis();
									
					while ( isTimeOut == false && ( System.currentTimeMillis() - startTime ) < 500 ) {
						if ( ( data.length + PACK_SUFFIX.length ) < total ) {
							peekData = mRecvData.peek( end + PACK_SUFFIX.length, end + PACK_SUFFIX.length + 1 );
							// If the byte after the suffix is not a prefix, that CR LF was part of
							// the data, so the end moves to the next suffix. If the payload grows
							// to 20 and a prefix follows, 20+5 = 25 < 30 ends the loop, and 20
							// bytes are posted.
							if ( peekData[0] != PACK_PREFIX ) {
								end = mRecvData.findPattern( end + 1, PACK_SUFFIX );
								if ( end < 0 ) {
									ATLog.debug(TAG, 7, "(%d, [%c], %d) - suffix not found for Mixed suffix data checking", pos, sub, total );
									return 0;
								}

								data = mRecvData.peek( pos, end );
								if ( data == null ) {
									ATLog.e(TAG, "ERROR. %s(%d, [%c], %d) - Failed to peek data", ATLog.getMethodName(), pos, sub, total );
									return end + PACK_SUFFIX.length;
								}
							} else if ( ( data.length + PACK_SUFFIX.length + MIN_PACK_LENGTH - 2 ) < total ) {
								isTimeOut = true;
							}
						} else {
							isTimeOut = true;
						}
					}
				}
			}
		}

		// The event is posted with the payload as it stands after any extension above.
		if (mListener != null && mEventThread != null) {
			mEventThread.postEvent( ATx88Command.CMD_EVENT, sub, data );
        }
		
		if ( ATLog.isLogging( 7 ) ) { 
			ATLog.debug(TAG, 7, "(%d, [%c], %d) - [%d]", pos, sub, total, end + PACK_SUFFIX.length );
		}
		
		return end + PACK_SUFFIX.length;
	}


	/**
	 * Handles command-72 replies the same way parseParam handles plain replies. It matches them by
	 * command plus RESPONSE_OFFSET and consumes the frame whether or not a request matched.
	 */
	private int parseSetDevice( int pos, int cmd, int sub ) {
		
		byte[] data;
		Packet packet;
		int end;

		end = mRecvData.findPattern( pos, PACK_SUFFIX );
    	if ( end < 0 ) {
    		ATLog.e(TAG, "ERROR. %s(%d, [%c], [%c]) - Failed to find suffix [%d]", ATLog.getMethodName(), pos, cmd, sub, end );
			return 0;
    	}
    	
    	if ( mRecvData.getSize( pos, end ) < RES_CODE_LENGTH ) {
    		ATLog.e(TAG, "ERROR. %s(%d, [%c], [%c]) - Not enough receive packet length", ATLog.getMethodName(), pos, cmd, sub );
			return 0;
    	}
    	
    	packet = findPacket( cmd + ATx88Command.RESPONSE_OFFSET, sub );
    	if ( packet == null ) {
			ATLog.e(TAG, "ERROR. %s(%d, [%c], [%c]) - Failed to find sub command", ATLog.getMethodName(), pos, cmd, sub );
    	}
    	else {
			
			// Find suffix
			data = mRecvData.peek( pos, end );
	    	if ( data == null ) {
	    		ATLog.e(TAG, "ERROR. %s(%d, [%c], [%c]) - Failed to find suffix", ATLog.getMethodName(), pos, cmd, sub );
	    	}
	    	else {
				packet.setResponse( data );
				if ( ATLog.isLogging( 7 ) ) {
					ATLog.debug(TAG, 7, "(%d, [%c], [%c]) - [%d]", pos, cmd, sub, end + PACK_SUFFIX.length );
                }
	    	}
    	}
		
		return end + PACK_SUFFIX.length;
	}

	/**
	 * 
	 * @param pos Front of event packet
	 * @param sub Debugging option
	 * @return For the continue reading, the position of next packet is returned. For the fail of reading to pack, '0' is returned.
	 */
	private int parseDebug( int pos, int sub ) {
		
		byte[] data;
		Packet packet;
		int end;
		
		end = mRecvData.findPattern( pos, PACK_SUFFIX );
    	if ( end < 0 ) {
    		ATLog.e(TAG, "ERROR. %s(%d, [%c]) - Failed to find suffix", ATLog.getMethodName(), pos, sub );
			return 0;
    	}
    	
    	if ( mRecvData.getSize( pos, end ) < RES_CODE_LENGTH ) {
    		ATLog.e(TAG, "ERROR. %s(%d, [%c]) - Not enough receive packet length", ATLog.getMethodName(), pos, sub );
			return 0;
    	}
    	
    	// Debug replies are matched against a request sent with command 100, whatever the reply's
    	// own command byte is.
    	packet = findPacket( 100, sub );
    	if ( packet == null ) {
			ATLog.e(TAG, "ERROR. %s(%d, [%c]) - Failed to find sub command", ATLog.getMethodName(), pos, sub );
    	}
    	else {
			
    		// Find suffix
			data = mRecvData.peek( pos, end );
	    	if ( data == null ) {
	    		ATLog.e(TAG, "ERROR. %s(%d, [%c]) - Failed to find suffix", ATLog.getMethodName(), pos, sub );
	    	}
	    	else {
				packet.setResponse( data );
				if ( ATLog.isLogging( 7 ) ) {
					ATLog.debug(TAG, 7, "(%d, [%c]) - [%d]", pos, sub, end + PACK_SUFFIX.length );
                }
	    	}
    	}
		
		return end + PACK_SUFFIX.length;
	}
	
	/**
	 * An error frame only has its payload logged. It completes no pending request, so a send()
	 * waiting on the failed request runs until its timeout.
	 */
	private int parseError( int pos, int sub ) {
		
		byte[] data;
		int end;
		
		end = mRecvData.findPattern( pos, PACK_SUFFIX );
		if ( end < 0 ) {
			ATLog.e(TAG, "ERROR. %s(%d, [%c]) - Failed to find suffix", ATLog.getMethodName(), pos, sub );
			return 0;
		}
		
		// Find suffix
		data = mRecvData.peek( pos, end );
    	if ( data == null ) {
    		ATLog.e(TAG, "ERROR. %s(%d, [%c]) - Failed to find suffix", ATLog.getMethodName(), pos, sub );
    	}
    	else {
			
    		// The payload is read as ASCII text only for the log line, and nothing else uses it.
    		String msg = new String( data, Charset.forName( "ASCII" ) );
			
    		if ( ATLog.isLogging( 7 ) ) {
				ATLog.debug(TAG, 7, "(%d, [%c]) - [%s]", pos, sub, msg );
			}
		}
		
		return end + PACK_SUFFIX.length;
	}
}
