/*
 * Reads a barcode whose pages arrive in different scans, relying on the SQLite file rxcode.db in
 * the working directory to keep pages between reads. A read that lacks pages is expected to throw
 * A1 and keep what it read; laterStart() then repeats the steps of a fresh start of the caller
 * before the rest arrive. Other tests cover the day-based clean-up of stored pages, dropping a
 * repeated page, page-number checks with A2, and the statistics DBManager.main prints.
 */
package com.garrara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garrara.config.DBManager;
import com.garrara.config.RXHDBarProperties;
import com.garrara.config.Session;
import com.garrara.exception.RXHDBException;
import com.garrara.read.Data;
import com.garrara.util.CryptographyUtil;
import com.garrara.vo.BarCodeVO;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.PrintScan;

/**
 * Reads across scans through rxcode.db (made in target/): storing, listing, re-reading, statistics.
 */
public class StoredReadTest {

	private static final String TEXT = "세 장짜리 처방전입니다. 나머지 장은 다음 스캔에서 읽습니다.";

	private static RXHDBarCode barcode;

	@BeforeClass
	public static void settings() {
		// Deleting rxcode.db first means no pages from an earlier run can be found.
		new File("rxcode.db").delete();
		RXHDBarProperties prop = new RXHDBarProperties();
		prop.setDllPath("native");
		barcode = new RXHDBarCode(prop);
	}

	@Test
	public void readLackingPagesCompletesAtALaterStartAndIsListedAndReadFromStorage() throws Exception {
		List<BufferedImage> pages = barcode.makeBuffer(TEXT, 0, 0, 3);
		String message = lackingPagesMessage(Arrays.asList(PrintScan.scan(pages.get(0)), PrintScan.scan(pages.get(2))));
		// The message gives the total and the pages read so far, filled into the A1 text as
		// CodeMapTest shows.
		assertTrue(message, message.startsWith("총 3장의 이미지중 [1, 3]번째"));

		laterStart();
		// Page 2 alone gives the whole text only if pages 1 and 3 were kept from the earlier read.
		assertEquals(TEXT, barcode.read(Arrays.asList(PrintScan.scan(pages.get(1)))));

		List<BarCodeVO> completed = barcode.complateList();
		assertEquals(1, completed.size());
		assertEquals(3, completed.get(0).getTOTAL_PAGE());
		// dbRead by the listed UID is expected to return the text from storage, with no image.
		assertEquals(TEXT, barcode.dbRead(completed.get(0).getUID()));
	}

	@Test
	public void pagesStoredOnAnEarlierDayAreDeletedAtTheNextStart() throws Exception {
		List<BufferedImage> pages = barcode.makeBuffer(TEXT, 0, 0, 2);
		lackingPagesMessage(Arrays.asList(PrintScan.scan(pages.get(0))));
		try(Connection conn = DriverManager.getConnection("jdbc:sqlite:rxcode.db")) {
			// Setting INPUT_DT to a day long past on the unfinished rows makes the stored page
			// look as if it came from an earlier day.
			conn.createStatement().executeUpdate("UPDATE TB_BARCODE SET INPUT_DT = '2000-01-01' WHERE COMPLATE_YN = 0");
		}
		laterStart();
		String message = lackingPagesMessage(Arrays.asList(PrintScan.scan(pages.get(1))));
		// Only page 2 is listed as read, so page 1 is expected to have been deleted at the
		// restart.
		assertTrue(message, message.startsWith("총 2장의 이미지중 [2]번째"));
	}

	@Test
	public void pagesStoredTodayAreKeptWhereTheLocalDayIsNotUtcs() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// Etc/GMT-14 is UTC+14 and Etc/GMT+12 is UTC−12, as these zone names invert the sign; at
		// 15:00 UTC, for example, the local time is 05:00 the next day.
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// UTC+14 is a day ahead of UTC from 10:00 UTC on, UTC-12 a day behind before 12:00 UTC
		TimeZone.setDefault(TimeZone.getTimeZone(utcHour >= 12 ? "Etc/GMT-14" : "Etc/GMT+12"));
		try {
			List<BufferedImage> pages = barcode.makeBuffer(TEXT, 0, 0, 2);
			lackingPagesMessage(Arrays.asList(PrintScan.scan(pages.get(0))));
			laterStart();
			assertEquals(TEXT, barcode.read(Arrays.asList(PrintScan.scan(pages.get(1)))));
		} finally {
			// The default zone is restored even if the read fails, so later tests run in the
			// machine's own zone.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void repeatedPageIsDroppedAndWrongPageNumbersGiveA2() throws Exception {
		CryptographyUtil util = new CryptographyUtil();
		// Pages are encoded with no image between; 31 × 4 × 49 = 6076 is passed as the size and 2
		// as the page count.
		List<List<Integer>> pages = util.encoding(TEXT, 31 * 4 * 49, 2);
		Data data = new Data();
		data.addData(util.decoding(pages.get(1)));
		data.addData(util.decoding(pages.get(0)));
		// Page 2 is added twice, around page 1; the repeat is expected to be dropped and the text
		// still decoded.
		data.addData(util.decoding(pages.get(1)));
		assertEquals(TEXT, data.getConvertData());

		Data first = util.decoding(pages.get(0));
		// The header is edited through its string form and set on a new Data that holds only a
		// header.
		char[] header = first.getHeader().toString().toCharArray();
		header[17] = 3; // page 3 of 2
		Data third = new Data();
		third.setHeader(new String(header));
		data = new Data();
		data.addData(first);
		// Page 1 together with the edited "page 3 of 2" is expected to fail with A2.
		data.addData(third);
		try {
			data.getConvertData();
			fail();
		} catch(RXHDBException e) {
			assertEquals("A2", e.getCode());
		}
	}

	@Test
	public void dbManagerMainPrintsTheStatistics() throws Exception {
		barcode.complateList(); // makes rxcode.db
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Printing goes to a buffer in UTF-8 and is decoded with the same charset before the
		// check.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			DBManager.main(new String[0]);
		} finally {
			// System.out is restored in finally, even if main throws.
			System.setOut(out);
		}
		assertTrue(printed.toString("UTF-8"), printed.toString("UTF-8").contains("TB_VERSION   null   1"));
	}

	/** Reads scans that lack pages of their barcode: A1, whose message it returns. */
	private static String lackingPagesMessage(List<?> scans) {
		// A normal return from read() means no pages were lacking, which fails the test with an
		// AssertionError.
		try {
			barcode.read(scans);
		} catch(RXHDBException e) {
			assertEquals("A1", e.getCode());
			return e.getMessage();
		}
		throw new AssertionError("the read did not lack pages");
	}

	/** What a new start of the caller does: a new day's check, then DBManager.setting(). */
	private static void laterStart() throws RXHDBException {
		// toDate is cleared before DBManager.setting(), the two steps a new start of the caller
		// takes.
		Session.getInstance().setObject("toDate", "");
		DBManager.setting();
	}
}
