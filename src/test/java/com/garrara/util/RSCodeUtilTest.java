/*
 * Encodes a block of random 12-bit symbols, damages it, and checks that RSCodeUtil.decode corrects
 * errors up to its limit and throws E5 beyond it; a second test checks bytes above 127 and header
 * symbols.
 */
package com.garrara.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.garrara.exception.RXHDBException;

import java.util.Random;

import org.junit.Test;

/**
 * Reed-Solomon over GF(4096): 3000 data and 1050 check symbols a block.
 */
public class RSCodeUtilTest {

	@Test
	public void correctsDamagedSymbolsAndGivesE5PastItsReach() throws Exception {
		// A fixed seed makes the symbols and the damage the same on every run.
		Random random = new Random(1);
		int[] data = new int[3000];
		StringBuilder expected = new StringBuilder();
		for(int i = 0; i < data.length; i++) {
			data[i] = random.nextInt(4096);
			expected.append((char) data[i]);
		}
		int[] block = RSCodeUtil.encode(data);
		assertEquals(4050, block.length);

		for(int i = 0; i < 500; i++) {
			// XOR with 1 to 4095 always changes the symbol and keeps it under 4096; 500 errors are
			// within the 525 that 1050 check symbols can correct.
			block[i * 8] ^= 1 + random.nextInt(4095);
		}
		// decode gets a clone, so block keeps its 500 errors for the next step.
		assertEquals(expected.toString(), RSCodeUtil.decode(block.clone()));

		for(int i = 0; i < 600; i++) {
			// These 600 odd positions never meet the even ones above, so 1100 symbols are wrong,
			// past 525.
			block[i * 6 + 1] ^= 1 + random.nextInt(4095);
		}
		try {
			RSCodeUtil.decode(block);
			fail();
		} catch(RXHDBException e) {
			assertEquals("E5", e.getCode());
		}
	}

	@Test
	public void bytesWithTheHighBitSetEncodeAsTheirUnsignedValue() throws Exception {
		// Each UTF-8 byte of this Korean text has its high bit set, so read as a signed byte it
		// would be negative.
		byte[] bytes = "바코드".getBytes("UTF-8");
		StringBuilder expected = new StringBuilder();
		for(byte b : bytes) {
			expected.append((char) (b & 0xFF));
		}
		assertEquals(expected.toString(), RSCodeUtil.decode(RSCodeUtil.encode(bytes)).substring(0, bytes.length));
		// 4095 is the largest 12-bit symbol; the header symbols are expected before the data.
		int[] header = { 7, 4095 };
		assertEquals((char) 7 + "" + (char) 4095 + expected,
				RSCodeUtil.decode(RSCodeUtil.encode(bytes, header)).substring(0, bytes.length + 2));
	}
}
