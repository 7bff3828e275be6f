package com.garrara.xz;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The default finish() writes nothing and does not close the stream.
 */
public abstract class FinishableOutputStream extends OutputStream {

	/**
	 * Tells the output stream that all data has been written to it.
	 * Does nothing by default.
	 * 
	 * @throws IOException 
	 *             Unspecified exception occurred.
	 */
	public void finish() throws IOException {
	}
}
