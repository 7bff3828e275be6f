/*
 * STAND-IN for a printer and a scanner, which this project has none of: it does not print or
 * scan anything. It draws a barcode image as a 300-dpi print scanned at 600 dpi would come back,
 * at twice its size on a white page with a margin on every side, with a scanner's slight blur
 * (3x3) and grey paper noise from a fixed seed, so runs repeat.
 *
 *   java stubs/PrintScan.java BARCODE.png PAGE.png
 */
package stubs;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.io.File;
import java.util.Arrays;
import java.util.Random;

import javax.imageio.ImageIO;

public class PrintScan {

	private static final int MARGIN = 200;

	public static void main(String[] args) throws Exception {
		ImageIO.write(scan(ImageIO.read(new File(args[0]))), "png", new File(args[1]));
	}

	/**
	 * The scanned page of a barcode image.
	 */
	public static BufferedImage scan(BufferedImage barcode) {
		int width = barcode.getWidth() * 2 + MARGIN * 2;
		int height = barcode.getHeight() * 2 + MARGIN * 2;
		BufferedImage page = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
		Graphics2D g = page.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, width, height);
		g.drawImage(barcode, MARGIN, MARGIN, barcode.getWidth() * 2, barcode.getHeight() * 2, null);
		g.dispose();

		float[] box = new float[9];
		Arrays.fill(box, 1f / 9);
		BufferedImage blurred = new ConvolveOp(new Kernel(3, 3, box), ConvolveOp.EDGE_NO_OP, null).filter(page, null);

		Random noise = new Random(42);
		for(int y = 0; y < height; y++) {
			for(int x = 0; x < width; x++) {
				int grey = blurred.getRaster().getSample(x, y, 0) + (int) Math.round(noise.nextGaussian() * 4);
				blurred.getRaster().setSample(x, y, 0, Math.max(0, Math.min(255, grey)));
			}
		}
		return blurred;
	}
}
