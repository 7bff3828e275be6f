package com.garrara.xz;

/**
 * Filter encoder or decoder.
 */
interface FilterCoder {
	/**
	 * Returns true if the filter may change the size of the data.
	 */
	boolean changesSize();

	/**
	 * Returns true if the filter may be used as the last filter in the chain.
	 */
	boolean lastOK();

	/**
	 * Returns true if the filter may be used as a non-last filter in the
	 * chain.
	 */
	boolean nonLastOK();
}
