/*
 * Checks RXHDBException.toString: without a cause it gives the class name, message and code; with
 * a cause it starts with the cause's class name, fills "2" into the E5 text and appends the
 * cause's message in brackets.
 */
package com.garrara.exception;

import static org.junit.Assert.assertEquals;

import java.io.IOException;

import org.junit.Test;

public class RXHDBExceptionTest {

	@Test
	public void toStringWithAndWithoutACause() {
		assertEquals("com.garrara.exception.RXHDBException: Data 내용이 없습니다.[Code : E9]",
				new RXHDBException("E9").toString());
		assertEquals("java.io.IOException: 오류정정코드 복호화에 실패하였습니다.(2 Page)[Code : E5][disk gone]",
				new RXHDBException(new IOException("disk gone"), "E5", new String[] { "2" }).toString());
	}
}
