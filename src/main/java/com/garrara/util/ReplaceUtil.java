package com.garrara.util;

import com.garrara.config.RXHDBarProperties;
import com.garrara.config.Session;
import com.garrara.exception.RXHDBException;
import com.garrara.vo.ReplaceVO;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @project 	: rxhdbarcode 
 * @Class name	: com.garrara.util.ReplaceUtil.java
 * @desc		: 서식 인코딩 표(com.garrara.rx.barcode.form.encode.path)로 문자열을 치환
 *				첫 줄은 버전(version 1.0), 이후 한 줄에 한 쌍(원문<TAB>코드)
 */
public class ReplaceUtil {
	private List<ReplaceVO> list = new ArrayList<ReplaceVO>();
	/**
	 * The table is loaded once for the process, so a later change of the path setting is not read.
	 */
	private static ReplaceUtil replaceUtil = null;
	
	public static ReplaceUtil getInstance() throws RXHDBException {
		// The shared table is read on first use; a table that can't be read is not kept, so the
		// next call tries again.
		if(replaceUtil == null) {
			ReplaceUtil util = new ReplaceUtil();
			util.set();
			replaceUtil = util;
		}
		return replaceUtil;
	}
	
	private void set() throws RXHDBException {
		String path = RXHDBarProperties.getInstance().getFormEncodePath();
		// Without the setting the list stays empty and text passes unchanged.
		if("".equals(path)) {
			return;
		}
		try {
			List<String> lines = Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8);
			// The first line is the version, not a pair. An empty file fails here and the load
			// throws.
			Session.getInstance().setReplaceVersion(lines.get(0));
			for(int i = 1; i < lines.size(); i++) {
				// A line without a tab, a blank one included, throws at pair[1] and the whole load
				// fails. Text after a second tab is dropped.
				String[] pair = lines.get(i).split("\t");
				ReplaceVO vo = new ReplaceVO();
				vo.setReStr1(pair[0]);
				vo.setReStr2(pair[1]);
				list.add(vo);
			}
		} catch(Exception e) {
			throw new RXHDBException(e);
		}
	}
	
	/**
	 * 원문을 코드로 치환 (표의 순서대로)
	 */
	public String replaceEncoding(String str) {
		// Each pair works on the output of those before it, so a pair's text may contain an
		// earlier pair's code.
		for(ReplaceVO vo : list) {
			str = str.replace(vo.getReStr1(), vo.getReStr2());
		}
		return str;
	}
	
	/**
	 * 코드를 원문으로 복원 (표의 역순으로)
	 */
	public String replaceDecoding(String str) {
		// Reverse order undoes such chains: the later code expands first into text that holds the
		// earlier code. Text that already contains a code may not come back unchanged.
		for(int i = list.size() - 1; i >= 0; i--) {
			str = str.replace(list.get(i).getReStr2(), list.get(i).getReStr1());
		}
		return str;
	}
}
