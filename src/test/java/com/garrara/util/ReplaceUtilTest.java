/*
 * Writes a form-encode table, points the properties at it, and checks that text is shortened by
 * the table, reads back unchanged from a barcode, and is restored by undoing the pairs in reverse
 * order. ReplaceUtil keeps the first table it reads in a static field, so this table must be set
 * before the first getInstance() call in the run.
 */
package com.garrara.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garrara.RXHDBarCode;
import com.garrara.config.RXHDBarProperties;
import com.garrara.config.Session;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.PrintScan;

/**
 * The form-encode table, with a table of its own (made in target/).
 */
public class ReplaceUtilTest {

	private static final String PHRASE = "본 처방전은 발행일로부터 7일 이내에 약국에 제출하여야 합니다.";

	private static final String TEXT = "환자: 홍길동\n" + PHRASE + " 끝\n" + PHRASE;

	private static RXHDBarCode barcode;

	/**
	 * The table's first line gives the version 1.2, and each later line is one tab-separated pair.
	 */
	@BeforeClass
	public static void settings() throws Exception {
		// the second pair's text holds the first pair's code
		Files.write(Paths.get("form-test.txt"), ("version 1.2\n" + PHRASE + "\t§1\n§1 끝\t§2\n").getBytes(StandardCharsets.UTF_8));
		RXHDBarProperties prop = new RXHDBarProperties();
		prop.setDllPath("native");
		prop.setFormEncodePath("form-test.txt");
		barcode = new RXHDBarCode(prop);
	}

	@Test
	public void textThroughTheTableMakesABarcodeThatReadsBack() throws Exception {
		// Both copies of the phrase become a short code, so the encoded text is shorter.
		assertTrue(ReplaceUtil.getInstance().replaceEncoding(TEXT).length() < TEXT.length());
		assertEquals(TEXT, barcode.read(Arrays.asList(PrintScan.scan(barcode.makeBuffer(TEXT, 0, 0, 1).get(0)))));
	}

	@Test
	public void pairsAreUndoneInReverseOrderAndTheVersionReachesTheSession() throws Exception {
		ReplaceUtil table = ReplaceUtil.getInstance();
		// In table order the phrase becomes §1, giving "§1 끝" and a trailing §1, and then "§1 끝"
		// becomes §2.
		assertEquals("환자: 홍길동\n§2\n§1", table.replaceEncoding(TEXT));
		// Undoing §2 first brings back "§1 끝" before §1 is replaced; in table order the §1 brought
		// back from §2 would be left in the text.
		assertEquals(TEXT, table.replaceDecoding("환자: 홍길동\n§2\n§1"));
		// The version from the table's first line is expected in the Session as 1.2.
		assertEquals(1.2f, Session.getInstance().getReplaceVersion(), 0f);
	}
}
