package com.garrara.config;

import com.garrara.RXHDBarCode;
import com.garrara.exception.RXHDBException;

import java.io.File;

/**
 * load 관련 클래스<br>
 * x86(32bit)인지 x64(64bit)인지에 따라서 dll을 로드해준다.<br>
 */
public class Load {
	
	/**
	 * x86(32bit)인지 x64(64bit)인지에 따라서 dll을 로드해주는 함수<br>
	 * 
	 * @throws RXHDBException
	 */
	public static void loadDll() throws RXHDBException{
		
		try{
			String dllName = null;
			// "isX86" must already be in the session. Session.init sets it before calling this;
			// when the key is missing, getBoolean returns false and the x64 library is chosen.
			if(Session.getInstance().getBoolean(RXHDBarCode.IS_X86)){
				dllName = "opencv_java248_x86.dll";
			}else{
				dllName = "opencv_java248_x64.dll";
			}
			
			System.load(new File(RXHDBarProperties.getInstance().getDllPath()+"/"+dllName).getAbsolutePath());
		}catch(Exception | UnsatisfiedLinkError e){
			// Every load failure, a missing or unloadable library among them, is reported with
			// code E3.
			throw new RXHDBException(e, "E3");
		}
	}
}
