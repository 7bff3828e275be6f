/*
 * Holds the configured paths as a process-wide Properties singleton: getInstance lazily creates an
 * empty instance, setProperties replaces it, and the getters read two keys, returning an empty
 * string when a key is unset.
 */
package com.garrara.config;

import java.util.Properties;

/**
 * Properties 설정<br>
 */
public class RXHDBarProperties extends Properties{
	private static final long serialVersionUID = -7039498714083762578L;

	private static RXHDBarProperties prop = null;
	
	public static RXHDBarProperties getInstance(){
		
		if(prop == null){
			prop = new RXHDBarProperties();
		}
		
		return prop;
	}
	
	/**
	 * The replacement is seen by every later getInstance call, including the DLL loader that reads
	 * getDllPath.
	 */
	public static void setProperties(RXHDBarProperties rxProp){
		prop = rxProp;
	}
	
	public final String DLL_PATH 				= "com.garrara.rx.barcode.dll.path";					//DLL Path
	public final String FORM_ENCODE_PATH 		= "com.garrara.rx.barcode.form.encode.path";			//Form Encode Path
	
	public String getDllPath(){
		return get(DLL_PATH) == null ? "" : get(DLL_PATH).toString();
	}
	
	public void setDllPath(String value){
		put(DLL_PATH, value);
	}
	
	public String getFormEncodePath(){
		return get(FORM_ENCODE_PATH) == null ? "" : get(FORM_ENCODE_PATH).toString();
	}
	
	public void setFormEncodePath(String value){
		put(FORM_ENCODE_PATH, value);
	}
	
}
