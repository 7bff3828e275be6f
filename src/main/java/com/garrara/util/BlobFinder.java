package com.garrara.util;

import com.garrara.vo.Blob;

import java.util.List;

/**
 * 한 픽셀에 한 바이트인 이미지에서 같은 값의 8방향 연결 영역(Blob)을 찾는 클래스
 */
public class BlobFinder {
	private int width;
	private int height;
	
	public BlobFinder(int width, int height) {
		this.width = width;
		this.height = height;
	}
	
	/**
	 * Adds to out the 8-connected regions of pixels equal to matchVal, in raster order of their
	 * first pixel, whose mass is at least minMass and, unless maxMass is -1, at most maxMass.
	 */
	public void detectBlobs(byte[] data, int minMass, int maxMass, byte matchVal, List<Blob> out) {
		// A pixel is marked seen when it is pushed, so it enters the stack at most once and
		// width*height slots always suffice.
		boolean[] seen = new boolean[width * height];
		int[] stack = new int[width * height];
		
		// data must hold width*height bytes, one row after another.
		for(int start = 0; start < data.length; start++) {
			if(seen[start] || data[start] != matchVal) {
				continue;
			}
			int xMin = width, xMax = -1, yMin = height, yMax = -1, mass = 0;
			int top = 0;
			stack[top++] = start;
			seen[start] = true;
			// An explicit stack keeps a large region off the call stack.
			while(top > 0) {
				int p = stack[--top];
				int x = p % width;
				int y = p / width;
				mass++;
				xMin = Math.min(xMin, x);
				xMax = Math.max(xMax, x);
				yMin = Math.min(yMin, y);
				yMax = Math.max(yMax, y);
				// The 3x3 window includes p itself, which is already seen, and is clipped at the
				// image edges.
				for(int ny = Math.max(y - 1, 0); ny <= Math.min(y + 1, height - 1); ny++) {
					for(int nx = Math.max(x - 1, 0); nx <= Math.min(x + 1, width - 1); nx++) {
						int n = ny * width + nx;
						if(!seen[n] && data[n] == matchVal) {
							seen[n] = true;
							stack[top++] = n;
						}
					}
				}
			}
			// The region stays marked seen, so a blob outside the mass range is not visited again.
			if(mass >= minMass && (maxMass == -1 || mass <= maxMass)) {
				out.add(new Blob(xMin, xMax, yMin, yMax, mass));
			}
		}
	}
}
