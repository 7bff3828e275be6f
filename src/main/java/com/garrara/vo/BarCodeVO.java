/*
 * Holds one barcode record: its data string, header, page number, total page count, completion
 * flag and two date strings, read and written through plain getters and setters. The string
 * getters turn a stored null into an empty string, so neither callers nor toString ever see null.
 */
package com.garrara.vo;

/**
 * 바코드 데이터와 헤더, 페이지 및 완료 정보를 담는 VO
 */
public class BarCodeVO {
	private String UID = "";
	private String DATA = "";
	private String HEADER = "";
	/**
	 * PAGE and TOTAL_PAGE start at -1 and COMPLATE_YN at 0, and keep those values until a setter
	 * assigns them.
	 */
	private int PAGE = -1;
	private int TOTAL_PAGE = -1;
	private int COMPLATE_YN = 0;
	private String COMPLATE_DT = "";
	private String INPUT_DT = "";
	
	public String getUID() {
		// Setters accept null, and each string getter returns an empty string in its place, so
		// callers need no null check.
		return UID == null ? "" : UID;
	}
	public String getDATA() {
		return DATA == null ? "" : DATA;
	}
	public String getHEADER() {
		return HEADER == null ? "" : HEADER;
	}
	public int getPAGE() {
		return PAGE;
	}
	public int getTOTAL_PAGE() {
		return TOTAL_PAGE;
	}
	public int getCOMPLATE_YN() {
		return COMPLATE_YN;
	}
	public String getCOMPLATE_DT() {
		return COMPLATE_DT == null ? "" : COMPLATE_DT;
	}
	public String getINPUT_DT() {
		return INPUT_DT == null ? "" : INPUT_DT;
	}
	public void setUID(String uID) {
		UID = uID;
	}
	public void setDATA(String dATA) {
		DATA = dATA;
	}
	public void setHEADER(String hEADER) {
		HEADER = hEADER;
	}
	public void setPAGE(int pAGE) {
		PAGE = pAGE;
	}
	public void setTOTAL_PAGE(int tOTAL_PAGE) {
		TOTAL_PAGE = tOTAL_PAGE;
	}
	public void setCOMPLATE_YN(int cOMPLATE_YN) {
		COMPLATE_YN = cOMPLATE_YN;
	}
	public void setCOMPLATE_DT(String cOMPLATE_DT) {
		COMPLATE_DT = cOMPLATE_DT;
	}
	public void setINPUT_DT(String iNPUT_DT) {
		INPUT_DT = iNPUT_DT;
	}
	
	@Override
	public String toString() {
		// toString reads through the getters, so a null string prints as empty; each field gets
		// its own line.
		StringBuffer sb = new StringBuffer();
		sb.append("UID : ").append(getUID()).append("\n");
		sb.append("DATA : ").append(getDATA()).append("\n");
		sb.append("HEADER : ").append(getHEADER()).append("\n");
		sb.append("PAGE : ").append(getPAGE()).append("\n");
		sb.append("TOTAL_PAGE : ").append(getTOTAL_PAGE()).append("\n");
		sb.append("COMPLATE_YN : ").append(getCOMPLATE_YN()).append("\n");
		sb.append("COMPLATE_DT : ").append(getCOMPLATE_DT()).append("\n");
		sb.append("INPUT_DT : ").append(getINPUT_DT()).append("\n");
		return sb.toString();
	}
}
