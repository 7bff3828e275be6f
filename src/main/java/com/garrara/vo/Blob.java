package com.garrara.vo;

/**
 * 연결된 픽셀 영역: 경계 상자와 픽셀 수(mass)
 */
public class Blob {
	private int xMin;
	private int xMax;
	private int yMin;
	private int yMax;
	private int mass;
	
	/**
	 * Bounds are inclusive, so a one-pixel blob has xMin == xMax and yMin == yMax.
	 */
	public Blob(int xMin, int xMax, int yMin, int yMax, int mass) {
		this.xMin = xMin;
		this.xMax = xMax;
		this.yMin = yMin;
		this.yMax = yMax;
		this.mass = mass;
	}
	
	public int getxMin() {
		return xMin;
	}
	public int getxMax() {
		return xMax;
	}
	public int getyMin() {
		return yMin;
	}
	public int getyMax() {
		return yMax;
	}
	public int getMass() {
		return mass;
	}
	
	/**
	 * The mass as a percent of the bounding box's pixel count; 100 for a filled box.
	 */
	public double getMassPercent() {
		// A 3 by 2 box holding 4 pixels gives 4 * 100.0 / 6, about 66.7.
		return mass * 100.0 / ((xMax - xMin + 1) * (yMax - yMin + 1));
	}
}
