package com.ellevio.lib.util.collections;

import com.ellevio.lib.util.diagnotics.ATLog;

/**
 * Circular byte buffer. mFront == mTail means empty, so one slot always stays unused and at most
 * mData.length - 1 bytes are held. Positions are indexes into mData, not offsets from the front.
 */
public class ByteQueue {

	/************************************************************************************************/
	// Properties
	/************************************************************************************************/

	/**
	 * Default Queue Size
	 */
	
	private static final int DEFAULT_QUEUE_SIZE = 8192;

	/**
	 * Tag String
	 */

	private static final String TAG = ByteQueue.class.getSimpleName();

	/**
	 * Debug logging
	 */

	private static final int DEBUG = 2;
	private static final int INFO = 9;
	
	/************************************************************************************************/
	// Fields
	/************************************************************************************************/
	
	/**
	 * Data Queue
	 */
	
	private byte[] mData;
	
	/**
	 * Front pointer
	 */
	
	private int mFront;
	
	/**
	 * Tail pointer
	 */
	
	private int mTail;
	
	/************************************************************************************************/
	// Constructors
	/************************************************************************************************/

	/**
	 * Constructors
	 */

	public ByteQueue() {
		mData = new byte[DEFAULT_QUEUE_SIZE];
		mFront = 0;
		mTail = 0;
	}
	
	/************************************************************************************************/
	// Methods
	/************************************************************************************************/

	/**
	 * 큐 크기를 반환
	 * @return 큐 크기
	 */
	
	public synchronized int getQueueSize() {
		return mData.length;
	}

	/**
	 * 포인터 위치를 반환
	 * @return 포인터 위치
	 */
	
	public synchronized int getPos(int pos) {
		// Wraps any position into the buffer range. It does not check whether the position holds
		// queued data.
		return pos % mData.length;
	}
	
	/**
	 * Front 포인터 위치를 반환
	 * @return front 포인터 위치
	 */
	
	public synchronized int getFront() {
		return mFront;
	}
	
	/**
	 * front 포인터 위치를 지정
	 * @param pos 포인터 위치
	 */
	
	public synchronized void setFront(int pos) {
		// Only reduced modulo the length; no check against mTail is made.
		mFront = pos % mData.length;
	}
	
	/**
	 * Tail 포인터 위치를 반환
	 * @return tail 포인터 위치
	 */
	
	public synchronized int getTail() {
		return mTail;
	}
	
	/**
	 * tail 포인터 위치를 지정
	 * @param pos 포인터 위치
	 */
	
	public synchronized void setTail(int pos) {
		mTail = pos % mData.length;
	}
	
	/**
	 * Front ~ Tail 까지의 큐 데이터 길이를 반환
	 * @return 큐 데이터 길이
	 */
	
	public synchronized int getSize() {
		return getSize(mFront, mTail);
	}
	
	/**
	 * Front ~ Tail 까지의 큐 데이터 길이를 반환
	 * @param front Front 위치
	 * @return 큐 데이터 길이
	 */
	
	public synchronized int getSize(int front) {
		return getSize(front, mTail);
	}

	/**
	 * Front ~ Tail 까지의 큐 데이터 길이를 반환 (Front ~ End 부분과 Start ~ Tail 부분의 합)
	 * @param front Front 위치
	 * @param tail Tail 위치
	 * @return 큐 데이터 길이
	 */
	
	public synchronized int getSize(int front, int tail) {
		// Wrapped case example: length 8192, front 8190 and tail 2 give 8192 + 2 - 8190 = 4 bytes.
		return (front <= tail) ? (tail - front) : (mData.length + tail - front);
	}
	
	/**
	 * 큐의 남은 크기를 반환
	 * @return 큐의 남은 크기
	 */
	
	private synchronized int getFreeSize() {
		// The minus one is the reserved slot that keeps a full queue distinct from an empty one.
		return mData.length - getSize() - 1;
	}

	/**
	 * 큐를 초기화
	 */
	
	public synchronized void clear() {
		mFront = 0;
		mTail = 0;
	}

	/**
	 * 큐에 데이터를 삽입
	 * @param data 삽입할 데이터
	 * @return 삽입된 데이터의 크기
	 */
	
	public synchronized int enqueue(byte[] data) throws Exception {
		return enqueue(data, 0, data.length);
	}

	/**
	 * 큐에 데이터를 삽입
	 * @param data 삽입할 데이터
	 * @param len 삽입될 데이터의 길이
	 * @return 삽입된 데이터의 크기
	 */
	
	public synchronized int enqueue(byte[] data, int len) throws Exception {
		return enqueue(data, 0, len);
	}
	
	/**
	 * 큐에 데이터를 삽입
	 * @param data 삽입할 데이터
	 * @param offset 데이터 오프셋
	 * @param len 삽입될 데이터의 길이
	 * @return 삽입된 데이터의 크기
	 */
	
	public synchronized int enqueue(byte[] data, int offset, int len) throws Exception {
		try {
			int free = getFreeSize();
			
			if( (free < len) ) {
				// Growing happens before any copy, so the write below never overwrites unread
				// bytes.
				resize(len);
			}
			
			if( mFront <= mTail ) {
				if( (mTail + len) < mData.length ) {
					System.arraycopy(data, offset, mData, mTail, len);
				} else {
					int part = mData.length - mTail;
					
					System.arraycopy(data, offset, mData, mTail, part);
					System.arraycopy(data, offset+part, mData, 0, len-part);
				}
			} else {
				// With front past tail, the free space is one contiguous run from mTail to mFront,
				// and the check above guarantees it fits len.
				System.arraycopy(data, offset, mData, mTail, len);
			}
			
			mTail = (mTail + len) % mData.length;
		} catch( Exception e ) {
			ATLog.e(TAG, e, "ERROR. enqueue(%d, %d) - Fialed to enqueue data [%d, %d, %d]", 
				offset, len, mFront, mTail, getSize());
			throw e;
		}
		
		// Returns the total bytes now queued, not len.
		if( mFront <= mTail ) {
			return (mTail - mFront);
		} else {
			return (mData.length + mTail - mFront);
		}
	}
	
	/**
	 * 큐로부터 데이터를 읽음
	 * @param data 읽은 데이터
	 * @return 읽은 데이터의 크기
	 */
	
	public synchronized int dequeue(byte[] data) throws Exception {
		return dequeue(data, 0, data.length);
	}
	
	/**
	 * 큐로부터 데이터를 읽음
	 * @param data 읽은 데이터
	 * @param len 읽을 데이터 크기
	 * @return 읽은 데이터의 크기
	 */
	
	public synchronized int dequeue(byte[] data, int len) throws Exception {
		return dequeue(data, 0, len);
	}
	
	/**
	 * 큐로부터 데이터를 읽음
	 * @param data 읽은 데이터
	 * @param offset 데이터 오프셋
	 * @param len 읽을 데이터 크기
	 * @return 읽은 데이터의 크기
	 */
	
	public synchronized int dequeue(byte[] data, int offset, int len) throws Exception {
		if( mFront == mTail ) {
			return 0;
		}
		
		// Never reads more than is queued; the return value may be less than len.
		int count = Math.min(getSize(), len);
		
		try {
			if( mFront < mTail ) {
				System.arraycopy(mData, mFront, data, offset, count);
			} else if( mFront > mTail ) {
				if( (mFront + count) <= mData.length ) {
					System.arraycopy(mData, mFront, data, offset, count);
				} else {
					int part = mData.length - mFront;

					System.arraycopy(mData, mFront, data, offset, part);
					System.arraycopy(mData, 0, data, offset+part, count-part);
				}
			}
		} catch( Exception e ) {
			ATLog.e(TAG, e, "ERROR. dequeue(%d, %d) - Failed to dequeue data [%d, %d, %d]", 
				offset, len, mFront, mTail, getSize());
			throw e;
		}
		
		// The front advances only after the copy succeeded, so a thrown copy leaves the queue
		// contents unchanged.
		mFront = (mFront + count) % mData.length;
				
		return count;
	}
	
	/**
	 * Front 위치의 데이터를 반환
	 * @return 읽은 데이터
	 */
	
	public synchronized int peek() {
		return peek(mFront);
	}

	/**
	 * 지정된 위치의 데이터를 반환
	 * @return 읽은 데이터
	 */
	
	public synchronized int peek(int pos) {
		// The byte is sign-extended, so 0xFF reads back as -1.
		return mData[pos % mData.length];
	}
	
	/**
	 * 지정된 위치의 데이터를 반환
	 * @return 읽은 데이터
	 */
	
	public synchronized byte[] peek(int front, int tail) {
		// Returns null for an empty queue, and also when front equals tail after wrapping, since
		// neither branch below runs.
		if( mFront == mTail ) {
			return null;
		}
		
		byte[] data = null;
		
		front = front % mData.length;
		tail = tail % mData.length;
		
		int len = getSize();
		int size = getSize(front, tail);
		
		try {
			if( front < tail ) {
				// The copy is capped at the current queue size even if the requested span is
				// longer.
				data = new byte[Math.min(len, size)];
				System.arraycopy(mData, front, data, 0, data.length);
			} else if( front > tail ) {
				data = new byte[Math.min(len, size)];
				
				if( (front + data.length) <= mData.length ) {
					System.arraycopy(mData, front, data, 0, data.length);
				} else {
					int part = mData.length - front;

					System.arraycopy(mData, front, data, 0, part);
					System.arraycopy(mData, 0, data, part, data.length-part);
				}
			}
		} catch( Exception e ) {
			ATLog.e(TAG, e, "ERROR. peek(%d, %d) - Failed to dequeue data [%d, %d, %d]", 
				front, tail, mFront, mTail, getSize());
			data = null;
		}
		
		return data; 
	}
	
	/***
	 * Front 포인터를 이동
	 */
	
	public synchronized void remove() {
		if( mFront == mTail ) {
			return;
		}
		
		mFront = (mFront + 1) % mData.length;
	}
	
	/***
	 * 큐에서 단일 키 값을 찾음
	 * @param key 찾을 데이터
	 * @return 찾은 데이터의 위치
	 */
	
	public synchronized int findKey(int key) {
		return findKey(mFront, key);
	}
	
	/***
	 * 큐에서 단일 키 값을 찾음
	 * @param pos 시작 위치
	 * @param key 찾을 데이터
	 * @return 찾은 데이터의 위치
	 */
	
	public synchronized int findKey(int pos, int key) {
		if( mFront == mTail ) {
			return -1;
		}
		
		int start = (pos % mData.length);
		int tail = mTail;
		
		// A start at or past mTail means the search wraps. The tail is extended by one buffer
		// length so i runs unwrapped and is reduced only when indexing.
		if( start >= mTail ) {
			tail += mData.length;
		}
		
		for( int i=start; i<tail; i++ ) {
			// The key is compared with a signed byte, so keys must be given in -128..127 (0xFF as
			// -1).
			if( mData[i % mData.length] == key ) {
				return (i % mData.length);
			}
		}
		
		return -1;
	}
	
	/***
	 * 큐에서 지정된 패턴을 찾음
	 * @param pattern 찾을 패턴
	 * @return 찾은 패턴의 위치
	 */

	public synchronized int findPattern(byte[] pattern) {
		return findPattern(mFront, pattern);
	}
	
	/***
	 * 큐에서 지정된 패턴을 찾음
	 * @param pos 시작 위치
	 * @param pattern 찾을 패턴
	 * @return 찾은 패턴의 위치
	 */

	public synchronized int findPattern(int pos, byte[] pattern) {
		if( mFront == mTail ) {
			return -1;
		}
		
		int start = (pos % mData.length);
		int tail = mTail;
		
		if( start >= mTail ) {
			tail += mData.length;
		}
		
		// Only starts where the whole pattern fits before the tail are tried. The result is the
		// buffer index of the first pattern byte.
		for( int i=start; i<(tail-pattern.length+1); i++ ) {
			boolean found = true;
			
			for( int j=0; j<pattern.length; j++ ) {
				if( mData[(i+j) % mData.length] != pattern[j] ) {
					found = false;
					break;
				}
			}
			
			if( found ) {
				return (i % mData.length);
			}
		}
		
		return -1;
	}
	
	/***
	 * 큐에서 단일 키 값이 나타날 때까지의 길이를 반환
	 * @param key 확인할 단일 키 값
	 * @return 데이터의 길이
	 */
	
	public synchronized int findKeyLength(int key) {
		return findKeyLength(mFront, key);
	}

	/***
	 * 큐에서 단일 키 값이 나타날 때까지의 길이를 반환
	 * @param pos 시작 위치
	 * @param key 확인할 단일 키 값
	 * @return 데이터의 길이
	 */
	
	public synchronized int findKeyLength(int pos, int key) {
		if( mFront == mTail ) {
			return -1;
		}
		
		int len = 0;
		int start = (pos % mData.length);
		int tail = mTail;
		
		if( start >= mTail ) {
			tail += mData.length;
		}
		
		for( int i=start; i<tail; i++ ) {
			len++;

			if( mData[i % mData.length] == key ) {
				// The count includes the key byte: queued 01 02 0D with key 0x0D gives 3.
				return len;
			}
		}
		
		return -1;
	}
	
	/***
	 * 큐에서 지정된 패턴이 나타날 때까지의 길이를 반환
	 * @param pattern 확인할 패턴
	 * @return 데이터의 길이
	 */

	public synchronized int findPatternLength(byte[] pattern) {
		return findPatternLength(mFront, pattern);
	}
	
	/***
	 * 큐에서 지정된 패턴이 나타날 때까지의 길이를 반환
	 * @param pos 시작 위치
	 * @param pattern 확인할 패턴
	 * @return 데이터의 길이
	 */

	public synchronized int findPatternLength(int pos, byte[] pattern) {
		if( mFront == mTail ) {
			return -1;
		}

		int len = 0;
		int start = (pos % mData.length);
		int tail = mTail;
		
		if( start >= mTail ) {
			tail += mData.length;
		}
		
		for( int i=start; i<(tail-pattern.length+1); i++ ) {
			boolean found = true;
			
			for( int j=0; j<pattern.length; j++ ) {
				if( mData[(i+j) % mData.length] != pattern[j] ) {
					found = false;
					break;
				}
			}

			// Counts start positions tried, so a match returns the bytes before the pattern plus
			// one. For example, 01 02 0D 0A with pattern {0D, 0A} gives 3.
			len++;
			
			if( found ) {
				return len;
			}
		}
		
		return -1;
	}
	
	private synchronized void resize(int len) throws Exception {
		// A full queue has no free space; avoid dividing by zero
		int size =  (len / Math.max(getFreeSize(), 1)) + 1;
		// Adds size old lengths, which is always more than len. Example: an empty 8192 queue (free
		// 8191) with len 10000 gives size 2 and a new length of 24576.
		byte[] data = new byte[size * mData.length + mData.length];
		
		try {
			if( mFront < mTail ) {
				System.arraycopy(mData, mFront, data, mFront, mTail - mFront);
			} else if( mFront > mTail ) {
				// In the wrapped case the start segment stays at index 0 and the front segment
				// moves to the end of the new array. The front is shifted by the growth, and the
				// tail is unchanged.
				System.arraycopy(mData, 0, data, 0, mTail);
				System.arraycopy(
					mData, mFront, 
					data, mFront + (data.length - mData.length),
					mData.length - mFront);
				
				mFront += (data.length - mData.length);
			}
		} catch( Exception e ) {
			ATLog.e(TAG, e, "ERROR. resize(%d) - Failed to resize queue [%d, %d, %d]", 
				len, mFront, mTail, getSize());
			throw e;
		}
		
		mData = data;
	}
}
