package com.garrara.config;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * @project 	: rxhdbarcode 
 * @Class name	: com.garrara.config.CodeMap.java
 * @desc		: 메시지 출력을 위한 코드맵
 */
public class CodeMap {
	private Map<String, String> map = new HashMap<String, String>();
	private static CodeMap codemap = null;
	
	public CodeMap() {
	}
	
	public static CodeMap getInstance() {
		// The shared map is created and filled on first use; later calls reuse it.
		if(codemap == null) {
			codemap = new CodeMap();
			codemap.set();
		}
		return codemap;
	}
	
	private void set() {
		map.put("E0", "알수 없는 오류.");
		map.put("E1", "바코드 생성을 실패하였습니다.");
		map.put("E2", "바코드 인식을 실패하였습니다.");
		map.put("E3", "DLL 로드에 실패하였습니다.");
		map.put("E4", "UID 정보가 다릅니다.");
		map.put("E5", "오류정정코드 복호화에 실패하였습니다.({0} Page)");
		map.put("E6", "바코드 변환이 실패하였습니다.({0} Page)");
		map.put("E7", "Properties 파일 읽기에 실패하였습니다.");
		map.put("E8", "Data 압축에 실패하였습니다.");
		map.put("E9", "Data 내용이 없습니다.");
		
		map.put("A1", "총 {0}장의 이미지중 {1}번째 이미지를 해석 했습니다.\n다음 이미지를 넣어주세요.");
		map.put("A2", "다시 한번 실행해 주세요.({0})");
		map.put("A3", "다른 문서가 포함되어 있습니다. 문서를 학인해주세요.({0} Page)");
		map.put("A4", "바코드 생성에 실패하였습니다.\n시스템 관리자에게 문의해 주세요.");
		map.put("A5", "해상도(5330 * 7670 또는 7670 * 5330)이상은\n\n해석할 수 없습니다. 권장 dpi는 600dpi 입니다.");
		
		map.put("F1", "바코드 기준점을 찾지 못했습니다.({0} Page)");
		map.put("F2", "fail RScode decoding");
		map.put("F3", "fail Compress decoding");
		map.put("F4", "바코드 기울기 보정이 실패하였습니다.({0} Page)");
	}
	
	/**
	 * 메시지코드로 데이터 가져오는 함수
	 * @param code
	 * @return
	 */
	public String get(String code) {
		// An unknown code returns null.
		return map.get(code);
	}
	
	/**
	 * 메시지코드로 데이터 가져오는 함수
	 * {n} 자리는 args[n]으로, 인자가 없으면 빈 문자열로 치환한다
	 * @param code
	 * @return
	 */
	public String get(String code, String[] args) {
		// An unknown code gives null and makes the loop throw a NullPointerException.
		String message = map.get(code);
		// Placeholders are replaced in order from {0} and stop at the first index not found. Each
		// replace covers all copies of that index. For example, "{0}/{1}" with {"2"} gives "2/".
		for(int cnt = 0; message.indexOf("{" + cnt + "}") != -1; cnt ++) {
			if(args.length > cnt) {
				message = message.replace("{" + cnt + "}", args[cnt]);
			}else{
				message = message.replace("{" + cnt + "}", "");
			}
		}
		return message;
	}
	
	/**
	 * 메시지의 줄바꿈 앞에 페이지 표시를 넣고 {n} 자리를 args[n]으로 치환하는 함수
	 * @param message
	 * @param args
	 * @return
	 */
	public String getMessage(String message, String[] args) {
		// A "({0} Page)" marker is inserted before each newline so args[0] also fills it. For
		// example, "a\nb" with {"3"} gives "a(3 Page)\nb".
		message = message.replace("\n", "({0} Page)\n");
		for(int cnt = 0; message.indexOf("{" + cnt + "}") != -1; cnt ++) {
			if(args.length > cnt) {
				message = message.replace("{" + cnt + "}", args[cnt]);
			}else{
				message = message.replace("{" + cnt + "}", "");
			}
		}
		return message;
	}
}
