package com.garrara.util;

import java.util.Base64;

/**
 * Base64 for Compress, handed on to java.util.Base64.
 */
public class Base64Util {

	private Base64Util() {
	}

	/**
	 * wrap gives MIME lines of 76 characters; otherwise one line.
	 */
	public static byte[] encode(byte[] src, boolean wrap) {
		// The MIME form breaks lines with CRLF. The basic form adds no line breaks.
		return wrap ? Base64.getMimeEncoder().encode(src) : Base64.getEncoder().encode(src);
	}

	/**
	 * Reads both forms: the MIME decoder skips line breaks.
	 */
	public static byte[] decode(byte[] src) {
		return Base64.getMimeDecoder().decode(src);
	}
}
