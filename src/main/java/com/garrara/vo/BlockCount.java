package com.garrara.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * 같은 열 또는 행으로 묶인 Blob 그룹: 기준 좌표(point), 허용 간격(gab), 개수와 Blob 목록
 */
public class BlockCount {
	private int point = 0;
	private int gab = 0;
	private int count = 0;
	private List<Blob> list = new ArrayList<Blob>();
	
	public int getPoint() {
		return point;
	}
	public void setPoint(int point) {
		this.point = point;
	}
	public int getGab() {
		return gab;
	}
	public void setGab(int gab) {
		this.gab = gab;
	}
	public void plusCount() {
		this.count++;
	}
	/**
	 * Returns the list itself, not a copy, so callers fill the group through it.
	 */
	public List<Blob> getList() {
		return list;
	}
}
