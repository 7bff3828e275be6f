package com.garrara.xz.common;

/**
 * Stream Flags values
 */
public class StreamFlags {
	/**
	 * Both public fields start at -1 until assigned, and nothing validates them.
	 */
	public int checkType = -1;
	public long backwardSize = -1;
}
