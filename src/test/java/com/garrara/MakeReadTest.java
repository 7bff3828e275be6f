/*
 * Round-trips barcodes through making, the print-and-scan image drawn by PrintScan.scan, and
 * reading, and checks the error codes for bad input. One RXHDBarCode, built once in settings()
 * from properties that point at the "native" library folder, serves every test. Several tests call
 * complateList() first so that the native library is loaded before they use Reader or Filter
 * directly. Helpers build test images: brightWithStripes for filtering, quad for corner sets in
 * getBestPoint's order, and turn for rotated scans.
 */
package com.garrara;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.garrara.config.RXHDBarProperties;
import com.garrara.exception.RXHDBException;
import com.garrara.read.Filter;
import com.garrara.read.Reader;
import com.garrara.util.Compress;
import com.garrara.util.OpencvUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;

import stubs.PrintScan;

/**
 * Make, the stand-in's scan, read.
 */
public class MakeReadTest {

	/**
	 * Mixes Korean, a dash, digits, English and line breaks, so the round trip covers multi-byte
	 * UTF-8 characters and newlines.
	 */
	private static final String TEXT = "처방전 — 환자: 홍길동\n아목시실린 500mg 1일 3회, 식후 30분에 복용하십시오.\nThe quick brown fox.";

	private static RXHDBarCode barcode;

	@BeforeClass
	public static void settings() {
		RXHDBarProperties prop = new RXHDBarProperties();
		prop.setDllPath("native");
		barcode = new RXHDBarCode(prop);
	}

	@Test
	public void makeBufferGivesAtLeastTheAskedPagesAndRefusesEmptyText() throws Exception {
		List<BufferedImage> pages = barcode.makeBuffer(TEXT, 0, 0, 2);
		assertEquals(2, pages.size());
		// Each page is expected to be 2046 pixels wide (31 × 66 + 6) and 270 high (4 × 66 + 6),
		// even though 0, 0 is passed as width and height.
		assertEquals(31 * 66 + 6, pages.get(0).getWidth());
		assertEquals(4 * 66 + 6, pages.get(0).getHeight());
		// Both null and the empty string must throw with code A4 rather than make a page.
		for(String empty : new String[] { null, "" }) {
			try {
				barcode.makeBuffer(empty, 0, 0, 1);
				fail();
			} catch(RXHDBException e) {
				assertEquals("A4", e.getCode());
			}
		}
	}

	@Test
	public void madeFileReadsBackFromItsScan() throws Exception {
		File folder = new File("make-file");
		folder.mkdirs();
		// makeFile writes the pages into the folder and returns their file names, which are
		// resolved against that folder below.
		List<String> names = barcode.makeFile(TEXT, 0, 0, 1, folder.getPath());
		assertEquals(1, names.size());
		File scan = new File(folder, "scan.png");
		// The saved page is read back from disk, passed through PrintScan.scan and written as
		// scan.png, so read() gets a file path, as a caller with scanned files would.
		ImageIO.write(PrintScan.scan(ImageIO.read(new File(folder, names.get(0)))), "png", scan);
		assertEquals(TEXT, barcode.read(scan.getPath()));
	}

	@Test
	public void pagesReadInAnyOrderAndTurned() throws Exception {
		List<BufferedImage> pages = barcode.makeBuffer(TEXT, 0, 0, 3);
		List<Object> scans = new ArrayList<Object>();
		// Pages go in reverse order, page 3 turned a quarter and page 2 half a turn, so read()
		// must put them back in order and undo each rotation.
		scans.add(turn(PrintScan.scan(pages.get(2)), 1));
		scans.add(turn(PrintScan.scan(pages.get(1)), 2));
		scans.add(PrintScan.scan(pages.get(0)));
		assertEquals(TEXT, barcode.read(scans));
	}

	@Test
	public void pageOfAnotherBarcodeGivesA3() throws Exception {
		// Two separate makeBuffer calls give two barcodes; page 1 of one with page 2 of the other
		// is expected to fail with A3.
		List<Object> scans = Arrays.asList(PrintScan.scan(barcode.makeBuffer(TEXT, 0, 0, 2).get(0)),
				PrintScan.scan(barcode.makeBuffer(TEXT, 0, 0, 2).get(1)));
		assertCode("A3", scans);
	}

	@Test
	public void oversizedImageGivesA5AndBlankPageFails() throws Exception {
		File big = new File("big.png");
		// A 7000 × 6500 image (45.5 million pixels) is expected to be refused with A5.
		ImageIO.write(new BufferedImage(7000, 6500, BufferedImage.TYPE_BYTE_BINARY), "png", big);
		assertCode("A5", Arrays.asList(big.getPath()));
		BufferedImage blank = new BufferedImage(3000, 1000, BufferedImage.TYPE_BYTE_BINARY);
		Graphics g = blank.getGraphics();
		// A new binary image is all black, so it is painted white to give a page with no barcode;
		// any RXHDBException counts as the expected failure.
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 3000, 1000);
		try {
			barcode.read(Arrays.asList(blank));
			fail();
		} catch(RXHDBException expected) {
		}
	}

	@Test
	public void readerReadsOnePageOnAWorkerThread() throws Exception {
		List<BufferedImage> pages = barcode.makeBuffer(TEXT, 0, 0, 1);
		barcode.complateList(); // loads the library, as any first call does
		// Reader's fields are set directly before start(); join() waits for the worker, and a
		// failure is expected in reader.exception rather than thrown here.
		Reader reader = new Reader();
		reader.matImg = OpencvUtil.imgToMat(PrintScan.scan(pages.get(0)));
		reader.index = 0;
		reader.start();
		reader.join();
		assertNull(reader.exception);
		assertEquals(1, reader.d.getHeader().getPage());
		// The page's data is expected to be the XZ-compressed Base64 form of the text, so
		// unZipXZBase64 turns it back.
		assertEquals(TEXT, Compress.unZipXZBase64(reader.d.getData(), "UTF-8"));
	}

	/**
	 * The stripe patch is the same in both images and only the size differs; 4000 × 3000 pixels at
	 * 250 sum to 3,000,000,000 in one channel, past the int maximum of 2,147,483,647, and the test
	 * expects the same count of non-zero pixels after filtering.
	 */
	@Test
	public void largeBrightImageIsFilteredLikeASmallOne() throws Exception {
		barcode.complateList(); // loads the library
		// 12 million pixels near white: their brightness sum is past the int range
		assertEquals(Core.countNonZero(new Filter().filter(brightWithStripes(1000, 1000))),
				Core.countNonZero(new Filter().filter(brightWithStripes(4000, 3000))));
	}

	@Test
	public void barcodeCornersComeFromTheMostAgreedQuadAndNotFromOneOnTheBorder() throws Exception {
		barcode.complateList(); // loads the library
		Reader reader = new Reader();
		// The 400 × 200 size goes to getBestPoint with the quads; the border quad's corner at x =
		// 1 sits at its left edge.
		Size size = new Size(400, 200);
		// the first quad agrees with the two others, which do not agree with each other
		MatOfPoint2f agreed = quad(100, 50, 300, 150);
		// The other two quads are shifted 8 pixels from the first in opposite directions, so the
		// first is within 8 of both while they are 16 apart, and it is the one expected back.
		assertArrayEquals(agreed.toArray(), reader.getBestPoint(
				Arrays.asList(agreed, quad(92, 42, 292, 142), quad(108, 58, 308, 158)), size).toArray());
		// a quad whose bottom-left corner is on the left border, its corners from the top right, clockwise
		MatOfPoint2f border = new MatOfPoint2f(new Point(200, 20), new Point(200, 180), new Point(1, 180), new Point(20, 20));
		// Even against a single other quad, the one with a corner on the border is expected to
		// lose, and the corners come back in the first quad's order.
		assertArrayEquals(agreed.toArray(), reader.getBestPoint(Arrays.asList(agreed, border), size).toArray());
	}

	/**
	 * Fails the test if read() returns normally; otherwise the thrown code must match.
	 */
	private void assertCode(String code, List<?> scans) {
		try {
			barcode.read(scans);
			fail();
		} catch(RXHDBException e) {
			assertEquals(code, e.getCode());
		}
	}

	/** Near-white BGR image with a patch of dark grey stripes, 8 pixels wide. */
	private static Mat brightWithStripes(int width, int height) {
		// Scalar(250, 250, 250) fills every BGR channel near white.
		Mat mat = new Mat(height, width, CvType.CV_8UC3, new Scalar(250, 250, 250));
		for(int x = 100; x < 300; x += 8) {
			// Stripes alternate between grey 40 and 80 every 8 columns from x = 100 (100 / 8 = 12,
			// even, so 40) up to 300, over rows 100 to 300.
			int grey = (x / 8) % 2 == 0 ? 40 : 80;
			mat.submat(100, 300, x, x + 8).setTo(new Scalar(grey, grey, grey));
		}
		return mat;
	}

	/** A quad's corners in the order getBestPoint gives them: right-top, left-top, left-bottom, right-bottom. */
	private static MatOfPoint2f quad(int left, int top, int right, int bottom) {
		return new MatOfPoint2f(new Point(right, top), new Point(left, top), new Point(left, bottom), new Point(right, bottom));
	}

	/** The image turned clockwise by quarter turns, as a scan fed in sideways or upside down. */
	private static BufferedImage turn(BufferedImage img, int quarters) {
		for(int q = 0; q < quarters; q++) {
			// Each quarter turn swaps width and height.
			BufferedImage out = new BufferedImage(img.getHeight(), img.getWidth(), img.getType());
			for(int x = 0; x < img.getWidth(); x++) {
				for(int y = 0; y < img.getHeight(); y++) {
					// Pixel (x, y) goes to (height − 1 − y, x): the top-left corner (0, 0) lands
					// at the top right, which makes the turn clockwise.
					out.setRGB(img.getHeight() - 1 - y, x, img.getRGB(x, y));
				}
			}
			img = out;
		}
		return img;
	}
}
