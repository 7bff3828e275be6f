/*
 * Describes a barcode header of 20 positions as {start, end} pairs for the header, UID, barcode,
 * page, total page and document type. Both constructors and setVersion store the version number
 * and then rebuild the pairs through settingVersion, so no array is null after construction.
 */
package com.garrara.config;

/**
 * 표준버전 또는 Extends버전을 선택해서 쓰기 위한 클래스<br>
 */
public class Version {
	
	private int version				= 0;
	private int headerLen			= 20;
	
	/*
	 * 사용자 정의 정보 위치 (validation check가 가능한 영역)
	 */
	private int[] headerPoint		= null;
	private int[] uidPoint			= null;
	private int[] barcodePoint 		= null;
	private int[] pagePoint			= null;
	private int[] totalPagePoint	= null;
	private int[] docTypePoint		= null;
	/*
	 * 사용자 정의 정보 위치 끝
	 */
	
	public Version(){
		version = 0;
		settingVersion();
	}
	
	public Version(int ver){
		version = ver;
		settingVersion();
	}
	
	public int getVersion() {
		return version;
	}
	public int getHeaderLen(){
		return headerLen;
	}
	public int[] getHeaderPoint(){
		return headerPoint;
	}
	public int[] getUidPoint(){
		return uidPoint;
	}
	public int[] getBarcodePoint(){
		return barcodePoint;
	}
	public int[] getPagePoint(){
		return pagePoint;
	}
	public int[] getTotalPagePoint(){
		return totalPagePoint;
	}
	public int[] getdocTypePoint(){
		return docTypePoint;
	}
	
	public void setVersion(int ver) {
		this.version = ver;
		settingVersion();
	}
	
	// 각 위치는 {start, end}
	private void settingVersion(){
		if(version == 0){
			headerLen			= 20;

			// The ranges run end to start: 1–2, 2–15, 15–17, 17–18, 18–19 and 19–20. Each field
			// begins where the previous one ends, and the last ends at headerLen, which is 20.
			headerPoint			= new int[]{1,2};
			uidPoint			= new int[]{2,15};
			barcodePoint 		= new int[]{15,17};
			pagePoint			= new int[]{17,18};
			totalPagePoint		= new int[]{18,19};
			docTypePoint		= new int[]{19,20};
		}else{
			headerLen = 20;

			headerPoint			= new int[]{1,2};
			uidPoint			= new int[]{2,15};
			barcodePoint 		= new int[]{15,17};
			pagePoint			= new int[]{17,18};
			totalPagePoint		= new int[]{18,19};
			docTypePoint		= new int[]{19,20};
			
		}
	}
}
