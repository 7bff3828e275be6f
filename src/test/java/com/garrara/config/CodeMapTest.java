/*
 * Checks that CodeMap.get fills the A1 message's placeholders in order from the array and leaves a
 * placeholder with no value blank.
 */
package com.garrara.config;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CodeMapTest {

	@Test
	public void fillsPlaceholdersAndBlanksTheMissingOnes() {
		assertEquals("총 3장의 이미지중 [1, 2]번째 이미지를 해석 했습니다.\n다음 이미지를 넣어주세요.",
				CodeMap.getInstance().get("A1", new String[] { "3", "[1, 2]" }));
		assertEquals("총 3장의 이미지중 번째 이미지를 해석 했습니다.\n다음 이미지를 넣어주세요.",
				CodeMap.getInstance().get("A1", new String[] { "3" }));
	}
}
