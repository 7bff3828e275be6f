/*
 * Orders BlockCount objects by ascending getPoint() value, returning -1, 1 or 0 for less, greater,
 * equal.
 */
package com.garrara.util.compare;

import com.garrara.vo.BlockCount;

import java.util.Comparator;

public class CompareBlockCount implements Comparator<BlockCount>{
	@Override
	public int compare(BlockCount s1, BlockCount s2) {		
		
		// 오름차순
		return (s1.getPoint() < s2.getPoint()) ? -1 : (s1.getPoint() > s2.getPoint()) ? 1:0 ;
	}

	
}
