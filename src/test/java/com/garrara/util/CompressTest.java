/*
 * Round-trips Korean and English text through each compress and uncompress pair of Compress, with
 * and without Base64, and checks how the XZ reader handles trailing bytes and input that is not
 * XZ.
 */
package com.garrara.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.Test;

/**
 * Each pair of Compress round-trips the text.
 */
public class CompressTest {

	private static final String TEXT = "바코드 압축 시험 문장입니다. Compress round trip. 다람쥐 헌 쳇바퀴에 타고파.";

	@Test
	public void gzipAndXzRoundTripWithAndWithoutBase64() throws IOException {
		// uncompress gives bytes and unzip gives a String from the same gzip output.
		assertEquals(TEXT, new String(Compress.uncompress(Compress.zip(TEXT)), "UTF-8"));
		assertEquals(TEXT, Compress.unzip(Compress.zip(TEXT)));
		// wrapped in MIME lines: the Base64 of this text is longer than one line
		byte[] base64 = Compress.zipBase64(TEXT.getBytes("UTF-8"), true).getBytes();
		assertEquals(TEXT, new String(Compress.unzipBase64(base64), "UTF-8"));
		assertEquals(TEXT, Compress.unZipXZ(Compress.zipXZ(TEXT), "UTF-8"));
		assertEquals(TEXT, Compress.unZipXZ(Compress.zipXZ(TEXT)));
		assertEquals(TEXT, Compress.unZipXZBase64(Compress.zipXZBase64(TEXT), "UTF-8"));
	}

	@Test
	public void xzStreamWithBytesAfterItsEndStillGivesTheText() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bytes.write(Compress.zipXZ(TEXT));
		// Bytes written after the XZ stream are expected to be ignored.
		bytes.write("filler symbols after the stream".getBytes("UTF-8"));
		assertEquals(TEXT, Compress.unZipXZ(bytes.toByteArray(), "UTF-8"));
	}

	@Test
	public void bytesThatAreNotXzFail() {
		try {
			// unZipXZ is expected to throw IOException on bytes that are not an XZ stream.
			Compress.unZipXZ("not an xz stream at all".getBytes());
			fail();
		} catch(IOException expected) {
		}
	}
}
