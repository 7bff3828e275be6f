package com.garrara.config;

import com.garrara.RXHDBarCode;
import com.garrara.exception.RXHDBException;

import java.util.HashMap;
import java.util.Map;

/**
 * Session 클래스<br>
 * 전역제어<br>
 */
public class Session {

	private static Session instance = null;
	private static boolean isInit = false;
	private Map<String, Object> map = new HashMap<String, Object>();
	
	/**
	 * Runs once. isInit is set only after the DLL load and database setup succeed, so a failure
	 * lets a later call retry.
	 */
	public static void init() throws RXHDBException{
		
		if(!isInit){
			// Must come before Load.loadDll, which reads this flag to pick the library. It is true
			// only when the JVM reports a 32-bit data model.
			getInstance().setObject(RXHDBarCode.IS_X86	, ("32".equals(System.getProperty("sun.arch.data.model"))));
			getInstance().setObject(RXHDBarCode.PAGE_INDEX	, "");
			
			Load.loadDll();				//x86or64에 실행파일이 달라서...
			
			DBManager.setting();		//Database 생성
			
			isInit = true;
		}
		
	}
	
	/**
	 * 싱글톤패턴으로 Session 인스턴스 생성<br>
	 * @return Session
	 */
	public static Session getInstance(){
		if(instance == null){
			instance = new Session();
		}
		return instance;
	}
	
	/**
	 * version 설정<br>
	 * 
	 * @param value
	 */
	public void setReplaceVersion(Object value){
		// A null value is stored as 0.
		float vFloat = 0;
		if(value != null){
			// Strips the word "version" before parsing. For example, "version 1.2" becomes 1.2.
			// Text that is still not numeric throws NumberFormatException.
			vFloat = Float.parseFloat(String.valueOf(value).replace("version", "").trim());
		}
		map.put("repVersion", vFloat);
	}
	
	/**
	 * version 조회<br>
	 * 
	 * @return float
	 */
	public float getReplaceVersion(){
		return getFloat("repVersion");
	}
	
	/**
	 * 멤버 Map에 Object값을 저장<br>
	 * 
	 * @param key 	저장될 키값
	 * @param value	저장될 데이터
	 */
	public void setObject(String key, Object value){
		map.put(key, value);
	}
	
	/**
	 * 멤버 Map의 key값으로 Object값을 리턴<br>
	 * 
	 * @param key
	 * @return key로 넘긴 Object 
	 */
	public Object getObject(String key){
		return map.get(key);
	}
	
	/**
	 * 멤버 Map의 key값으로 String값을 리턴<br>
	 * 
	 * @param key
	 * @return key로 넘긴 String 
	 */
	public String getString(String key){
		// A missing key or a null value yields an empty string, never the text "null".
		return String.valueOf(map.get(key) == null ? "" : map.get(key));
	}
	
	/**
	 * 멤버 Map의 key값으로 float값을 리턴<br>
	 * 
	 * @param key
	 * @return key로 넘긴 float 
	 */
	public float getFloat(String key){
		// A missing key gives 0. A non-numeric value throws NumberFormatException.
		return Float.parseFloat("".equals(getString(key)) ? "0" : getString(key));
	}
	
	/**
	 * 멤버 Map의 key값으로 int값을 리턴<br>
	 * 
	 * @param key
	 * @return key로 넘긴 int 
	 */
	public int getInt(String key){
		return Integer.parseInt("".equals(getString(key)) ? "0" : getString(key));
	}
	
	/**
	 * 멤버 Map의 key값으로 boolean값을 리턴<br>
	 * 
	 * @param key
	 * @return key로 넘긴 boolean 
	 */
	public boolean getBoolean(String key){
		// True only for the text "true", ignoring case. Missing keys give false.
		return Boolean.parseBoolean(getString(key));
	}
	
}
