package com.garrara.xz;

import java.io.InputStream;

/**
 * Raw decoder from which the XZ input stream reads decompressed data.
 */
interface FilterDecoder extends FilterCoder {
	/**
	 * Gets the size of the decompressor state in bytes.
	 */
	int getMemoryUsage();

	/**
	 * Returns the input stream which is used as the source for decoded data.
	 * 
	 * @param in
	 *            input stream to which the decoder is connected
	 * @return input stream from which decompressed data can be read
	 */
	InputStream getInputStream(InputStream in);
}
