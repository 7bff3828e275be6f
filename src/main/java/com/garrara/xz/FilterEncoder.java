package com.garrara.xz;

/**
 * Raw encoder to which the XZ output stream writes uncompressed data.
 */
interface FilterEncoder extends FilterCoder {
	/**
	 * Gets the Filter ID.
	 */
	long getFilterID();

	/**
	 * Gets the Filter Properties.
	 * 
	 * @return Filter Properties as a byte array
	 */
	byte[] getFilterProps();

	/**
	 * Tells if the encoder supports flushing the output stream.
	 */
	boolean supportsFlushing();

	/**
	 * Returns a new output stream connected to the given output stream. 
	 * 
	 * @param out 
	 * 				output stream to connect to
	 * @return finishable output stream connected to the given output stream.
	 */
	FinishableOutputStream getOutputStream(FinishableOutputStream out);
}
