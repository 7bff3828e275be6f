/*
 * Reads range-decoder input from a stream: the first byte must be zero, the next four big-endian
 * bytes set code, and range starts at all ones.
 */
package com.garrara.xz.rangecoder;

import org.tukaani.xz.CorruptedInputException;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Range decoder reading from an input stream
 */
public final class RangeDecoderFromStream extends RangeDecoder {
	private final DataInputStream inData;

	public RangeDecoderFromStream(InputStream in) throws IOException {
		inData = new DataInputStream(in);

		if (inData.readUnsignedByte() != 0x00)
			throw new CorruptedInputException();

		code = inData.readInt();
		range = 0xFFFFFFFF;
	}

	public boolean isFinished() {
		return code == 0;
	}

	@Override
	public void normalize() throws IOException {
		// Once the top byte of range is zero, one more input byte is shifted into code.
		if ((range & 0xFF000000) == 0) {
			code = (code << 8) | inData.readUnsignedByte();
			range <<= 8;
		}
	}
}
