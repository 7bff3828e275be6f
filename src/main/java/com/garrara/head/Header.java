/*
 * Creates a barcode header as an int array for writing, and reads a received header string back.
 * createHeader must run before getCreateHeader, because it allocates headerInt. setHeader must run
 * before the getters, which read chars at positions Version supplies. The written layout puts 0 at
 * index 0 and the header length at 1. A base-36 uid follows from index 2, then the data length as
 * two bytes at 15–16, the page at 17 and the total page count at 18.
 */
package com.garrara.head;

import com.garrara.config.Version;

import java.nio.ByteBuffer;
import java.util.UUID;

public class Header {
	private int[]	headerInt	= null;
	
	private String	headerStr	= "";
	
	private Version	v				= null;
	
	public Header() {}
	
	public void createHeader() {
		this.v = new Version(); // 본문에서 파싱할 때는 파라미터생성자
		int version = v.getVersion();

		// Both branches build the V0 layout, so every version value currently yields the same
		// header.
		switch(version) {
		case 0:
			createHeaderIntV0(v);
			break;
		default:
			createHeaderIntV0(v);
			break;
		}
	}
	
	private void createHeaderIntV0(Version v) {
		String uid = shortUid();
		
		headerInt = new int[v.getHeaderLen()];
		headerInt[0] = 0;
		headerInt[1] = v.getHeaderLen();
		
		// The uid is a positive long, so it has at most 13 base-36 digits and fills indexes 2 to
		// 14, just below the length bytes at 15.
		for(int i = 0; i < uid.length(); i++) {
			headerInt[i + 2] = uid.charAt(i);
		}
		
		headerInt[15] = 0;
		headerInt[16] = 0;
		headerInt[17] = 1;
		headerInt[18] = 1;
	}
	
	public int[] getCreateHeader(int len, int page, int totalPage) {
		// Example: len 300 is binary 100101100, padded to 0000000100101100. That gives 1 at index
		// 15 and 44 at index 16.
		String binaryLen = Integer.toBinaryString(len);
		while(binaryLen.length() < 16)
			binaryLen = "0" + binaryLen;
		headerInt[15] = Integer.parseInt(binaryLen.substring(0, 8), 2);
		headerInt[16] = Integer.parseInt(binaryLen.substring(8), 2);
		
		headerInt[17] = page;
		headerInt[18] = totalPage;
		
		return headerInt;
	}
	
	public String shortUid() {
		UUID uuid = UUID.randomUUID();
		// Reads the first 8 bytes of the UUID's text form as a big-endian long. These are ASCII
		// hex digits, so the value is positive.
		long l = ByteBuffer.wrap(uuid.toString().getBytes()).getLong();
		
		return Long.toString(l, 36);
	}
	
	public void setHeader(String header) {
		headerStr = header;
		// The first char of the header string selects the Version layout.
		v = new Version(header.charAt(0));
	}
	
	public int getVersion() {
		return v.getVersion();
	}
	
	public int getHeaderLen() {
		// Header numbers are stored as char codes, so the char itself is the value.
		return headerStr.charAt(v.getHeaderPoint()[0]);
	}
	
	public int getBarCodeLen() {
		// Reverses the length split in getCreateHeader. Each char from the last position down to
		// the first is padded to 8 bits and prepended, so chars 1 and 44 give 300.
		int len = v.getBarcodePoint()[1] - v.getBarcodePoint()[0];
		int idx = v.getBarcodePoint()[1] - 1;
		String lenStr = "";
		String sumLenStr = "";
		for(int i = 0; i < len; i++) {
			lenStr = Integer.toBinaryString(headerStr.charAt(idx));
			
			while(lenStr.length() < 8) {
				lenStr = "0" + lenStr;
			}
			sumLenStr = lenStr + sumLenStr;
			idx--;
		}
		return Integer.parseInt(sumLenStr, 2);
	}
	
	public int getPage() {
		return headerStr.charAt(v.getPagePoint()[0]);
	}
	
	public int getTotalPage() {
		return headerStr.charAt(v.getTotalPagePoint()[0]);
	}
	
	public String getUid() {
		return headerStr.substring(v.getUidPoint()[0], v.getUidPoint()[1]);
	}
	
	@Override
	public String toString() {
		return headerStr;
	}
}
