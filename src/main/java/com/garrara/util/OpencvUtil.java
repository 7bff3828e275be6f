package com.garrara.util;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Size;

/**
 * OpenCV Mat 과 BufferedImage 변환 및 좌표 계산 도구
 */
public class OpencvUtil {

	private OpencvUtil() {
	}

	/**
	 * One byte a pixel: 0xFF where the channel average is over 128, else 0.
	 */
	public static byte[] getByteData(Mat mat) {
		// The Mat must be 8 bits a channel to be read into a byte array.
		int channels = mat.channels();
		byte[] pixels = new byte[(int) mat.total() * channels];
		mat.get(0, 0, pixels);
		byte[] byteData = new byte[(int) mat.total()];
		for(int i = 0; i < byteData.length; i++) {
			int sum = 0;
			for(int k = 0; k < channels; k++) {
				sum += pixels[i * channels + k] & 0xFF;
			}
			// Integer average, and exactly 128 gives 0. B,G,R of 200, 100 and 90 sum to 390 and
			// average 130, so 0xFF.
			byteData[i] = sum / channels > 128 ? (byte) 0xFF : (byte) 0x00;
		}
		return byteData;
	}

	/**
	 * BufferedImage 를 BGR 3채널(CV_8UC3) Mat 으로 변환
	 */
	public static Mat imgToMat(BufferedImage img) {
		// Drawing into TYPE_3BYTE_BGR turns any source type into B,G,R bytes, the layout CV_8UC3
		// takes, so the raster copies over as is.
		BufferedImage bgr = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_3BYTE_BGR);
		bgr.getGraphics().drawImage(img, 0, 0, null);
		Mat mat = new Mat(img.getHeight(), img.getWidth(), CvType.CV_8UC3);
		mat.put(0, 0, ((DataBufferByte) bgr.getRaster().getDataBuffer()).getData());
		return mat;
	}

	/**
	 * 1채널 Mat 은 회색조, 3채널 Mat 은 BGR BufferedImage 로 변환
	 */
	public static BufferedImage mat2Img(Mat mat) {
		int type = mat.channels() == 1 ? BufferedImage.TYPE_BYTE_GRAY : BufferedImage.TYPE_3BYTE_BGR;
		BufferedImage img = new BufferedImage(mat.cols(), mat.rows(), type);
		// The Mat's bytes go straight into the image's buffer, so it must be 8 bits a channel with
		// rows as long as the chosen type's.
		mat.get(0, 0, ((DataBufferByte) img.getRaster().getDataBuffer()).getData());
		return img;
	}

	/**
	 * The average of red, green and blue of a packed RGB value.
	 */
	public static int getRgb(int rgb) {
		// Alpha bits are ignored. 0x336699 gives (51 + 102 + 153) / 3 = 102.
		return (((rgb >> 16) & 0xFF) + ((rgb >> 8) & 0xFF) + (rgb & 0xFF)) / 3;
	}

	/**
	 * The mean point.
	 */
	public static Point getCenter(Point[] points) {
		Point center = new Point(0, 0);
		for(Point p : points) {
			// Dividing each point first gives the same mean. An empty array gives (0,0).
			center.x += p.x / points.length;
			center.y += p.y / points.length;
		}
		return center;
	}

	/**
	 * Orders four corners top-left, top-right, bottom-right, bottom-left, split on the centre's
	 * y. Null unless two points lie above the centre and two below.
	 */
	public static Point[] sortCorners(Point[] points, Point center) {
		List<Point> top = new ArrayList<Point>();
		List<Point> bottom = new ArrayList<Point>();
		for(Point p : points) {
			// A point level with the centre counts as below. A square turned 45 degrees has one
			// point above and three at or below, so it gives null.
			if(p.y < center.y) {
				top.add(p);
			} else {
				bottom.add(p);
			}
		}
		if(top.size() != 2 || bottom.size() != 2) {
			return null;
		}
		Comparator<Point> byX = Comparator.comparingDouble(p -> p.x);
		top.sort(byX);
		bottom.sort(byX);
		// Bottom sorted by x holds bottom-left first, so index 1 comes before index 0 to keep
		// going clockwise.
		return new Point[] { top.get(0), top.get(1), bottom.get(1), bottom.get(0) };
	}

	/**
	 * Width is the longer of the top and bottom edges, height the longer of the left and right.
	 */
	public static Size getRectSize(Point[] p) {
		// p must be in sortCorners order. For (0,0), (100,0), (98,50), (2,50) the top edge is 100
		// and the bottom 96, so width is 100. Both sides are about 50.04, so height is about
		// 50.04.
		double width = Math.max(distance(p[0], p[1]), distance(p[3], p[2]));
		double height = Math.max(distance(p[0], p[3]), distance(p[1], p[2]));
		return new Size(width, height);
	}

	private static double distance(Point a, Point b) {
		return Math.hypot(a.x - b.x, a.y - b.y);
	}
}
