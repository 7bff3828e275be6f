/*
 * Holds two replacement strings; the setters accept null, and the getters return an empty string
 * in its place.
 */
package com.garrara.vo;

/**
 * 두 개의 치환 문자열을 담는 VO
 */
public class ReplaceVO {
	private String reStr1 = "";
	private String reStr2 = "";
	
	public String getReStr1() {
		return reStr1 == null ? "" : reStr1;
	}
	public String getReStr2() {
		return reStr2 == null ? "" : reStr2;
	}
	public void setReStr1(String reStr1) {
		this.reStr1 = reStr1;
	}
	public void setReStr2(String reStr2) {
		this.reStr2 = reStr2;
	}
}
