/*
 * Keeps bytes in a circular array that grows on demand: enqueue writes at mTail, dequeue and
 * remove move mFront forward, and next wraps positions back into the array. findByte, findPattern
 * and peek work on absolute array indices, which callers pass back to dequeue or remove as a start
 * or an exclusive end. When a write would not fit, resize enlarges the array in DEFAULT_QUEUE_SIZE
 * blocks and keeps the indices valid. Methods that read or move the indices hold the instance
 * lock.
 */
package com.ellevio.lib.util;

import com.ellevio.lib.diagnostics.ATLog;

public class ByteQueue {
	// ===========================================================
	// 	Constants
	// ===========================================================
	private static final boolean DEBUG = true;
	private static final String TAG = ByteQueue.class.getSimpleName();
	/**
	 * Initial capacity, and also the block size that resize grows by.
	 */
	private static final int DEFAULT_QUEUE_SIZE = 8192;

	// ===========================================================
	// 	Member
	// ===========================================================
	private byte[] mData;
	/**
	 * mFront indexes the oldest stored byte and mTail the next free slot; equal values mean empty,
	 * and mFront above mTail means the data wraps past the array end.
	 */
	private int mTail, mFront;

	// ===========================================================
	// 	Constructors
	// ===========================================================
	public ByteQueue() {
		mData = new byte[DEFAULT_QUEUE_SIZE];
		mTail = mFront = 0;
	}

	// ===========================================================
	// 	Accessors
	// ===========================================================
	public synchronized int getSize() {
		return mData.length;
	}

	public synchronized int getFront() {
		return mFront;
	}

	public synchronized int getTail() {
		return mTail;
	}

	public synchronized int getCount() {
		return getCount(mFront, mTail);
	}

	/**
	 * With length 8192, front 8000 and tail 100 the data wraps, giving 8192 - 8000 + 100 = 292.
	 */
	public synchronized int getCount(int front, int tail) {
		if (front <= tail) {
			return tail - front;
		}
		return mData.length - front + tail;
	}

	public synchronized int getRemainSize() {
		return mData.length - getCount();
	}

	/**
	 * Maps an index below twice the length back into the array, e.g. 8300 becomes 108 with length
	 * 8192.
	 */
	public int next(int i) {
		return i % mData.length;
	}

	/**
	 * A stored byte lies in [mFront, mTail), or with wrap in [0, mTail) or [mFront, length); an
	 * empty queue accepts no position.
	 */
	public boolean isRange(int position) {
		boolean result;

		synchronized (this) {
			if (mFront <= mTail) {
				result = (position >= mFront && position < mTail);
			}
			else {
				result = (position >= 0 && position < mTail) || (position >= mFront && position < mData.length);
			}
		}

		return result;
	}

	/**
	 * An exclusive end must lie past mFront and at most at mTail: (mFront, mTail], or with wrap
	 * [0, mTail] or (mFront, length); an empty queue accepts none.
	 */
	public boolean isEnd(int end) {
		boolean result;

		synchronized (this) {
			if (mFront <= mTail) {
				result = (end > mFront && end <= mTail);
			}
			else {
				result = (end >= 0 && end <= mTail) || (end > mFront && end < mData.length);
			}
		}

		return result;
	}

	// ===========================================================
	// 	Methods - Queue
	// ===========================================================
	public synchronized void enqueue(byte[] data) {
		enqueue(data, 0, data.length);
	}

	public synchronized void enqueue(byte[] data, int offset, int length) {
		// Growing first guarantees that the copies below fit. One byte always stays free, as a
		// full array would leave mTail on mFront and read as empty.
		if (getRemainSize() <= length) {
			resize(length);
		}

		int end = mTail + length;
		// Unwrapped, free space runs from mTail to the array end and then from 0; with length 8192
		// and mTail 8100, 200 bytes split into 92 at the end and 108 at index 0.
		if (mFront <= mTail) {
			if (end < getSize()) {
				System.arraycopy(data, offset, mData, mTail, length);
			}
			else {
				int d = mData.length - mTail;
				System.arraycopy(data, offset, mData, mTail, d);
				System.arraycopy(data, offset + d, mData, 0, length - d);
			}
		}
		else {
			System.arraycopy(data, offset, mData, mTail, length);
		}

		// In that example mTail becomes next(8300) = 108.
		mTail = next(mTail + length);

		ATLog.i(TAG, "<-- enqueue(%d) - [%d, %d, %d]", length, mFront, mTail, getCount());
	}

	public synchronized byte[] dequeue(int end) {
		return dequeue(mFront, end);
	}

	/**
	 * end is an exclusive position, not a byte count, as isEnd checks. The number of bytes
	 * returned is getCount(start, end). Bytes before start are also dropped, because mFront
	 * moves past the copied block.
	 */
	public synchronized byte[] dequeue(int start, int end) {
		// A failed check returns null and leaves both indices unchanged.
		if (!isRange(start)) {
			ATLog.e(TAG, "ERROR. dequeue(%d, %d) - Failed to invalid position [%d, %d, %d]", start, end, mFront, mTail, getCount());
			return null;
		}

		if (!isEnd(end)) {
			ATLog.e(TAG, "ERROR. dequeue(%d, %d) - Failed to invalid length [%d, %d, %d]", start, end, mFront, mTail, getCount());
			return null;
		}

		int count = getCount(start, end);
		byte[] result = new byte[count];

		if (mFront <= mTail) {
			System.arraycopy(mData, start, result, 0, count);
		}
		else {
			if (start >= mFront && start < mData.length && end >= mFront && end < mData.length) {
				System.arraycopy(mData, start, result, 0, count);
			}
			else if (start >= mFront && start < mData.length && end >= 0 && end <= mTail) {
				// E.g. mFront 8000, mTail 100, start 8100, end 50: count is 142, with 92 bytes
				// from 8100 on and 50 from index 0.
				int d = mData.length - start;

				System.arraycopy(mData, start, result, 0, d);
				System.arraycopy(mData, 0, result, d, result.length - d);
			}
			else if (start >= 0 && start < mTail && end >= 0 && end <= mTail) {
				System.arraycopy(mData, start, result, 0, count);
			}
			else {
				ATLog.e(TAG, "ERROR. dequeue(%d, %d) - Failed to copy data [%d, %d, %d]", start, end, mFront, mTail, getCount());
				return null;
			}
		}

		// Here mFront becomes next(8242) = 50, which is the old end.
		mFront = next(start + count);

		ATLog.i(TAG, "--> dequeue(%d, %d) - [%d, %d, %d] - {%d}", start, end, mFront, mTail, getCount(), result.length);

		return result;
	}

	/**
	 * Discards the bytes before end without copying them; an invalid end returns false and changes
	 * nothing.
	 */
	public synchronized boolean remove(int end) {
		if (!isEnd(end)) {
			ATLog.e(TAG, "ERROR. remove(%d) - Failed to invalid length [%d, %d, %d]", end, mFront, mTail, getCount());
			return false;
		}

		mFront = next(end);
		ATLog.i(TAG, "--> remove(%d) - [%d, %d, %d]", end, mFront, mTail, getCount());

		return true;
	}

	/**
	 * Only the indices reset; the array keeps its size and old bytes, which later writes
	 * overwrite.
	 */
	public synchronized void clear() {
		mTail = mFront = 0;
	}

	// ===========================================================
	// 	Methods - Utility
	// ===========================================================
	public synchronized int findPattern(byte[] pattern) {
		return findPattern(pattern, mFront);
	}

	/**
	 * pattern[0] is read first, so pattern needs at least one byte. Each pass finds that byte from
	 * position to the array end and compares the rest at wrapped indices, failing if the compare
	 * reaches mTail; on a miss position steps on by one, so [0, mTail) is also reached after a
	 * wrap.
	 */
	public int findPattern(byte[] pattern, int position) {
		int result = -1;

		synchronized (this) {
			while (isRange(position)) {
				result = indexOf(mData, pattern[0], position);
				if (isRange(result)) {
					boolean contains = true;

					for (int i = 0; i < pattern.length; i++) {
						int p = next(result + i);
						
						if (p == mTail || pattern[i] != mData[p]) {
							contains = false;
							break;
						}
					}

					if (contains) {
						return result;
					}
				}

				// Stepping onto mTail or out of the stored range ends the search with -1.
				position = next(position + 1);
				if (!isRange(position)) {
					return -1;
				}
			}
		}

		return result;
	}

	public synchronized int peekFront() {
		return peek(mFront);
	}

	/**
	 * Gives 0 to 255; an out-of-range position also gives 0, which cannot be told apart from a
	 * stored zero byte.
	 */
	public synchronized int peek(int position) {
		return isRange(position) ? (mData[position] & 0xff) : 0;
	}

	public synchronized int findByte(byte item) {
		return findByte(item, mFront);
	}

	public synchronized int findByte(byte item, int position) {
		int result = -1;

		if (isRange(position)) {
			result = indexOf(mData, item, position);
			// indexOf stops at the array end. When the data wraps, the rest of it lies in [0, mTail).
			if (result == -1 && position > mTail) {
				result = indexOf(mData, item, 0);
				if (result >= mTail) result = -1;
			}
		}

		// Turns a hit in free space past mTail into -1.
		return isRange(result) ? result : -1;
	}

	// ===========================================================
	// 	Methods - Internal
	// ===========================================================
	private int indexOf(byte[] data, byte item, int position) {
		int result = -1;

		synchronized (this) {
			for (int i = position; i < data.length; i++) {
				if (data[i] == item) {
					result = i;
					break;
				}
			}
		}

		return result;
	}

	private synchronized void resize(int append) {
		// Adds enough whole blocks to exceed append: 100 adds 8192 bytes, 9000 adds 16384.
		int blocks = (append / DEFAULT_QUEUE_SIZE) + 1;

		byte[] result = new byte[mData.length + (blocks * DEFAULT_QUEUE_SIZE)];

		if (mFront <= mTail) {
			int n = mTail - mFront;
			if (n > 0) {
				System.arraycopy(mData, mFront, result, mFront, n);
			}
		}
		else {
			// Wrapped: [0, mTail) stays put and the end segment moves to the end of the larger
			// array, so the new space opens between mTail and mFront.
			System.arraycopy(mData, 0, result, 0, mTail);
			System.arraycopy(mData, mFront, result, mFront + (blocks * DEFAULT_QUEUE_SIZE), mData.length - mFront);
			mFront += (blocks * DEFAULT_QUEUE_SIZE);
		}

		mData = result;
	}
}
