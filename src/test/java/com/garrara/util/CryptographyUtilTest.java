/*
 * Encodes short text into two pages and decodes each back to its header, with no image between.
 */
package com.garrara.util;

import static org.junit.Assert.assertEquals;

import com.garrara.head.Header;
import com.garrara.read.Data;

import java.util.List;

import org.junit.Test;

/**
 * The page format: header, Reed-Solomon, bit packing and interleaving, without images.
 */
public class CryptographyUtilTest {

	@Test
	public void headerKeepsLengthPageAndTotalThroughEncodeAndDecode() throws Exception {
		CryptographyUtil util = new CryptographyUtil();
		List<List<Integer>> pages = util.encoding("머리글 시험", 31 * 4 * 49, 2);
		assertEquals(2, pages.size());

		Header first = util.decoding(pages.get(0)).getHeader();
		Data second = util.decoding(pages.get(1));
		// 4050 matches the block length RSCodeUtilTest asserts, 3000 data plus 1050 check symbols,
		// even for this short text.
		assertEquals(4050, second.getHeader().getBarCodeLen());
		assertEquals(2, second.getHeader().getPage());
		assertEquals(2, second.getHeader().getTotalPage());
		assertEquals(1, first.getPage());
		// Both pages must carry the same UID.
		assertEquals(first.getUid(), second.getHeader().getUid());
	}
}
