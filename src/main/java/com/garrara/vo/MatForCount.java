/*
 * Stores four corner points (left-top, right-top, left-bottom, right-bottom) as separate x and y
 * doubles, plus two counters per corner that the matching *Plus methods raise by one. Corners are
 * set either field by field or from an OpenCV Point. getMatOfPoint2f packs the four corners into a
 * MatOfPoint2f in a fixed order. The counters are not used when the mat is built.
 */
package com.garrara.vo;

import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;

public class MatForCount {

	/**
	 * For each corner, the *xc and *yc fields are counters starting at 0.0, while the plain x and
	 * y fields hold the coordinates.
	 */
	private double ltxc;
	private double ltyc;
	private double ltx;
	private double lty;

	private double rtxc;
	private double rtyc;
	private double rtx;
	private double rty;

	private double lbxc;
	private double lbyc;
	private double lbx;
	private double lby;

	private double rbxc;
	private double rbyc;
	private double rbx;
	private double rby;

	public double getLtxc() {
		return ltxc;
	}

	public void setLtxc(double ltxc) {
		this.ltxc = ltxc;
	}

	public double getLtyc() {
		return ltyc;
	}

	public void setLtyc(double ltyc) {
		this.ltyc = ltyc;
	}

	public double getLtx() {
		return ltx;
	}

	public void setLtx(double ltx) {
		this.ltx = ltx;
	}

	public double getLty() {
		return lty;
	}

	public void setLty(double lty) {
		this.lty = lty;
	}

	public double getRtxc() {
		return rtxc;
	}

	public void setRtxc(double rtxc) {
		this.rtxc = rtxc;
	}

	public double getRtyc() {
		return rtyc;
	}

	public void setRtyc(double rtyc) {
		this.rtyc = rtyc;
	}

	public double getRtx() {
		return rtx;
	}

	public void setRtx(double rtx) {
		this.rtx = rtx;
	}

	public double getRty() {
		return rty;
	}

	public void setRty(double rty) {
		this.rty = rty;
	}

	public double getLbxc() {
		return lbxc;
	}

	public void setLbxc(double lbxc) {
		this.lbxc = lbxc;
	}

	public double getLbyc() {
		return lbyc;
	}

	public void setLbyc(double lbyc) {
		this.lbyc = lbyc;
	}

	public double getLbx() {
		return lbx;
	}

	public void setLbx(double lbx) {
		this.lbx = lbx;
	}

	public double getLby() {
		return lby;
	}

	public void setLby(double lby) {
		this.lby = lby;
	}

	public double getRbxc() {
		return rbxc;
	}

	public void setRbxc(double rbxc) {
		this.rbxc = rbxc;
	}

	public double getRbyc() {
		return rbyc;
	}

	public void setRbyc(double rbyc) {
		this.rbyc = rbyc;
	}

	public double getRbx() {
		return rbx;
	}

	public void setRbx(double rbx) {
		this.rbx = rbx;
	}

	public double getRby() {
		return rby;
	}

	public void setRby(double rby) {
		this.rby = rby;
	}

	/**
	 * The corner setters copy x and y out of the Point, so later changes to the argument do not
	 * affect this object.
	 */
	public void setLeftTop(Point P) {
		ltx = P.x;
		lty = P.y;
	}

	public void setRightTop(Point P) {
		rtx = P.x;
		rty = P.y;
	}

	public void setLeftBottom(Point P) {
		lbx = P.x;
		lby = P.y;
	}

	public void setRightBottom(Point P) {
		rbx = P.x;
		rby = P.y;
	}

	/**
	 * Each call builds a new Point from the stored fields, so editing the returned Point leaves
	 * this object unchanged.
	 */
	public Point getLeftTop() {
		return new Point(ltx, lty);
	}

	public Point getRightTop() {
		return new Point(rtx, rty);
	}

	public Point getLeftBottom() {
		return new Point(lbx, lby);
	}

	public Point getRightBottom() {
		return new Point(rbx, rby);
	}

	/**
	 * Each *Plus method adds exactly 1.0 to one counter; the counters change only here or through
	 * their setters.
	 */
	public void ltxcPlus() {
		this.ltxc++;
	}

	public void ltycPlus() {
		this.ltyc++;
	}

	public void rtxcPlus() {
		this.rtxc++;
	}

	public void rtycPlus() {
		this.rtyc++;
	}

	public void lbxcPlus() {
		this.lbxc++;
	}

	public void lbycPlus() {
		this.lbyc++;
	}

	public void rbxcPlus() {
		this.rbxc++;
	}

	public void rbycPlus() {
		this.rbyc++;
	}

	public MatOfPoint2f getMatOfPoint2f() {

		// Corners count as present only when the eight coordinates sum to a positive value; a
		// fresh object has all of them at 0.0, so the sum is 0 and an empty mat is returned.
		if (ltx + lty + rtx + rty + lbx + lby + rbx + rby > 0) {
			
		// Points are added as right-top, left-top, left-bottom, right-bottom, which is not the
		// field order; code that reads the mat by index gets them in this order.
		return new MatOfPoint2f(getRightTop(), getLeftTop(), getLeftBottom(), getRightBottom());
		
		}
		
		return new MatOfPoint2f();
	}

	@Override
	public String toString() {
		// Prints each corner's two counters and two coordinates, with one corner per line.
		return "MatForCount [ltxc=" + ltxc + ", ltyc=" + ltyc + ", ltx=" + ltx + ", lty=" + lty + "\n"
				+ ", rtxc=" + rtxc + ", rtyc=" + rtyc + ", rtx=" + rtx + ", rty=" + rty + "\n" 
				+ ", lbxc=" + lbxc + ", lbyc=" + lbyc + ", lbx=" + lbx + ", lby=" + lby + "\n"
				+ ", rbxc=" + rbxc + ", rbyc=" + rbyc + ", rbx=" + rbx + ", rby=" + rby + "]";
	}

}
