package com.garrara.xz;

import java.io.IOException;
import java.io.InputStream;

/**
 * A {@link InputStream} with random access.
 */
public abstract class SeekableInputStream extends InputStream {

	/**
	 * Seeks to <code>pos</code> bytes from the beginning of the stream.
	 * 
	 * @param		pos 
	 * 					seek target position
	 * @exception	IOException 
	 *						an I/O error occurred
	 */
	public abstract void seek(long pos) throws IOException;

	/**
	 * Gets the current position.
	 *
	 * @return 
	 *				position in bytes from the beginning of the input
	 * @throws 		IOException 
	 *						an I/O error occurred
	 */
	public abstract long position() throws IOException;

	/**
	 * Gets the size of the input.
	 * 
	 * @return 
	 * 				size of the input in bytes
	 * @throws		IOException 
	 *						an I/O error occurred
	 */
	public abstract long length() throws IOException;

	/**
	 * Skips <code>n</code> bytes or less until the end of the input is reached.
	 * The number of bytes actually skipped is returned.
	 * Zero is returned only if the current position is at the end of the input
	 * or <code>n</code> is less than or equal to zero.
	 * Negative values of <code>n</code> are allowed; in such a case, zero
	 * is always returned and the position will not be changed.
	 * 
	 * @param		n 
	 * 					number of bytes to skip
	 * @return 
	 * 				number of bytes actually skipped
	 * @exception	IOException 
	 *						an I/O error occurred
	 */
	@Override
	public long skip(long n) throws IOException {
		if (n <= 0)
			return 0;

		// Clamps to the remaining bytes: size 100, pos 90, n 25 skips 10 and seeks to 100.
		long size = length();
		long pos = position();
		// At or past the end nothing is skipped, so the position is never moved back to size.
		if (pos >= size)
			return 0;

		if (size - pos < n)
			n = size - pos;

		// Seeks instead of reading, so the count returned is always the exact distance moved.
		seek(pos + n);
		return n;
	}
}
