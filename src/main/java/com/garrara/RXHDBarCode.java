/*
 * Entry point that sets up shared configuration and hands barcode work to the generating and
 * reading classes. The constructors either install a given RXHDBarProperties through a static call
 * or load the singleton's settings from a properties file, reporting any load failure under code
 * "E7". The make methods reject empty input and then pass it to a new Maker. The read,
 * complateList and dbRead methods all call Session.init() first, then delegate to Reader,
 * DBManager or Data.
 */
package com.garrara;

import com.garrara.config.CodeMap;
import com.garrara.config.DBManager;
import com.garrara.config.RXHDBarProperties;
import com.garrara.config.Session;
import com.garrara.exception.RXHDBException;
import com.garrara.make.Maker;
import com.garrara.read.Data;
import com.garrara.read.Reader;
import com.garrara.vo.BarCodeVO;

import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class RXHDBarCode {
	 
    public final static int DOTSIZE			= 3;
    public final static int ALIGNWIDTH		= 7;
    public final static int ALIGNHEIGHT		= 7;
    public final static int DATABLOCKWIDTH	= 21;
    public final static int DATABLOCKHEIGHT	= 21;
    public final static int BLOCKWIDTH		= 22;
    public final static int BLOCKHEIGHT		= 22;
    public final static int BORDERSIZE		= 1;
    public final static int DRAWBITSIZE		= 8;
    public final static int HEADERSIZE		= 20;
    public final static String RSCODELEVEL	= "M";
    public final static boolean ISDEBUG		= false;
    public final static boolean ISDRAWING	= false;
    public final static int BLOCKPERDATA	= 49; //데이터블록이 차지하는 공간
    
    public final static String PAGE_INDEX 	= "pageIndex";
    public final static String TO_DATE		= "toDate";
    public final static String IS_X86		= "isX86";
	
	public RXHDBarCode() {
		
	}
	
	/**
	 * 주어진 프로퍼티로 설정하는 생성자
	 */
	public RXHDBarCode(RXHDBarProperties prop) {
		// The setter is static, so the properties are not held by this instance and apply to
		// whatever reads RXHDBarProperties afterwards.
		RXHDBarProperties.setProperties(prop);
	}
	
	/**
	 * 프로퍼티파일 경로로 설정을 읽는 생성자
	 */
	public RXHDBarCode(String str) throws RXHDBException {
		// Try-with-resources closes the stream even when load fails; a missing file or a bad read
		// both end up as code "E7".
		try (FileInputStream in = new FileInputStream(str)) {
			RXHDBarProperties.getInstance().load(in);
		}catch(Exception e) {
			throw new RXHDBException(e, "E7");
		}
	}
	
	/**
	 * 데이터로 바코드 이미지를 생성하는 함수
	 */
	public List<BufferedImage> makeBuffer(String data, int width, int height, int page) throws RXHDBException {
		// The null test runs first so the equals call never sees null; a blank string such as " "
		// is not rejected here.
		if(data == null || "".equals(data)) {
			throw new RXHDBException(new Exception(CodeMap.getInstance().get("E9")), "A4");
		}else{
			// A fresh Maker is built per call, so no generator state carries over between calls.
			Maker maker = new Maker();
			return maker.makeBuffer(data, width, height, page);
		}
	}

	/**
	 * 데이터로 바코드 이미지 파일을 생성하는 함수
	 */
	public List<String> makeFile(String data, int width, int height, int page, String filePath) throws RXHDBException {
		if(data == null || "".equals(data)) {
			throw new RXHDBException(new Exception(CodeMap.getInstance().get("E9")), "A4");
		}else{
			Maker maker = new Maker();
			return maker.makeFile(data, width, height, page, filePath);
		}
	}
	
	/**
	 * 복호화 함수
	 */
	public String read(String fileName) throws RXHDBException {
		// A single name becomes a one-element array so it takes the same path as the multi-file
		// read.
		return read(new String[]{fileName});
	}
	
	/**
	 * 여러 파일을 복호화하는 함수
	 */
	public String read(String[] fileName) throws RXHDBException {
		try {
			Session.init();
			Reader reader = new Reader();
			List<String> list = new ArrayList<>();
			// A null array throws NullPointerException here, which the generic catch below wraps
			// into RXHDBException; null entries are copied as they are.
			int len = fileName.length;
			for(int i=0; i<len; i++) {
				list.add(fileName[i]);
			}
			return reader.read(list);
		}catch(RXHDBException re) {
			throw re;
		}catch(Exception e) {
			throw new RXHDBException(e);
		}
	}
	
	/**
	 * 파일 목록을 복호화하는 함수
	 */
	public String read(List list) throws RXHDBException {
		try {
			Session.init();
			@SuppressWarnings({ "rawtypes", "unchecked" })
			Reader reader = new Reader();
			return reader.read(list);
		}catch(RXHDBException re) {
			throw re;
		}catch(Exception e) {
			throw new RXHDBException(e);
		}
	}
	
	/**
	 * 처리가 완료된 바코드 목록을 DB에서 가져오는 함수
	 */
	public List<BarCodeVO> complateList() throws RXHDBException {
		// No try block here, so unchecked exceptions from DBManager reach the caller unwrapped,
		// unlike the read methods.
		Session.init();
		DBManager dbManager = new DBManager();
		return dbManager.getComplateBarCodeList();
	}	
	
	/**
	 * DB저장형식으로 해석만 하는 함수
	 */
	public String dbRead(String uid) throws RXHDBException {
		Session.init();
		Data data = new Data();
		return data.getDBDataConvert(uid);
	}	
}
