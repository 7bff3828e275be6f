package com.garrara.xz.rangecoder;

import java.io.IOException;

/**
 * Base of the range decoders: the range and code state that a subclass refills in normalize().
 */
public abstract class RangeDecoder {
	/**
	 * These fields are package-private: only subclasses in this package reach range and code.
	 */
	int range = 0;
	int code = 0;

	public abstract void normalize() throws IOException;
}
