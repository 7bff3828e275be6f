/*
 * Builds a checked exception around a code, with the message chosen by the code's first letter.
 * Codes starting with "A" use text looked up through CodeMap. Any other code uses a fixed Korean
 * notice (barcode verification failed, check the scanned image) with the code appended. The cause
 * is kept in a field of its own rather than passed to the superclass. printStackTrace unwraps
 * nested instances of this class, and toString merges the cause's text with the looked-up message.
 */
package com.garrara.exception;

import com.garrara.config.CodeMap;

public class RXHDBException extends Exception {
	private static final long	serialVersionUID	= -7896351454921150694L;
	
	private String								code;
	
	private Throwable						throwable;
	
	private static final String	ERROR_MESSAGE			= "바코드 검증을 실패하였습니다.\n현재 스캔된 이미지 상태를 확인해주세요.";
	
	private String							message;
	
	public RXHDBException(Throwable t, String code, String[] errMap) {
		// Example: code "E0" takes the second branch and yields the fixed notice followed by "
		// [Code : E0]", passed through CodeMap.getMessage with errMap.
		super(code.startsWith("A") ? CodeMap.getInstance().get(code, errMap) :
				CodeMap.getInstance().getMessage(ERROR_MESSAGE + " [Code : " + code + "]", errMap));
		
		// The field is filled by a CodeMap lookup whatever the prefix, so toString can show
		// different text from getMessage for non-"A" codes.
		this.message = CodeMap.getInstance().get(code, errMap);
		this.code = code;
		this.throwable = t;
	}
	
	public RXHDBException(String code) {
		super(code.startsWith("A") ? CodeMap.getInstance().get(code) : ERROR_MESSAGE + " [Code : " + code + "]");
		
		this.message = CodeMap.getInstance().get(code);
		this.code = code;
	}
	
	public RXHDBException(Throwable t, String code) {
		this(code);
		this.throwable = t;
	}
	
	public RXHDBException(String code, String[] errMap) {
		this(null, code, errMap);
	}
	
	public RXHDBException(String code, String errMap) {
		this(null, code, new String[] { errMap });
	}
	
	public RXHDBException(Throwable t) {
		// A bare cause is reported under "E0", which takes the fixed-notice branch.
		this(t, "E0");
	}
	
	public String getCode() {
		return code;
	}
	
	public void printStackTrace() {
		if(throwable != null) {
			RXHDBException rxException = null;
			// 가장 안쪽의 원인 예외까지 따라감
			while(throwable instanceof RXHDBException) {
				rxException = (RXHDBException) throwable;
				if(rxException.throwable != null) {
					this.throwable = rxException.throwable;
				} else {
					break;
				}
			}
			// The printed trace is the cause's trace, not the place where this wrapper was built.
			setStackTrace(this.throwable.getStackTrace());
		}
		
		super.printStackTrace();
	}
	
	public String toString() {
		String errMesage = "";
		if(throwable != null) {
			String throwStr = throwable.toString();
			int idx = throwStr.indexOf(':');
			// Newlines are flattened so the result fits on one line.
			String msg = this.message.replaceAll("\n", " ") + "[Code : " + this.code + "]";
			
			if(idx > -1) {
				// Example: a cause printing "java.io.IOException: disk full" becomes
				// "java.io.IOException: " plus msg plus "[disk full]". The +2 assumes one space
				// after the colon.
				String sumThrowStr = throwStr.substring(0, idx + 2);
				sumThrowStr += msg;
				sumThrowStr += "[" + throwStr.substring(idx + 2) + "]";
				throwStr = sumThrowStr;
			} else {
				throwStr += ": " + msg;
			}
			
			errMesage = throwStr;
		} else {
			errMesage = super.toString();
			errMesage = errMesage.substring(0, errMesage.indexOf(':') + 2);
			errMesage += this.message.replaceAll("\n", " ") + "[Code : " + this.code + "]";
		}
		
		return errMesage;
	}
}
