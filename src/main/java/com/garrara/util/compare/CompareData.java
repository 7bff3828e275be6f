package com.garrara.util.compare;

import com.garrara.read.Data;

import java.util.Comparator;

/**
 * Orders Data by header page number, e.g. pages 3, 1, 2 sort to 1, 2, 3. Every Data needs a
 * non-null header.
 */
public class CompareData implements Comparator<Data> {
	
	// int의 값을 오름차순으로 비교한다. -1 이면 앞의 값이 작으므로 그대로,
    // 1이면 앞의 값이 더 크므로 자리 바꿈, 0이면 같다.
    @Override
    public int compare(Data d1, Data d2) {
    	return (d1.getHeader().getPage() < d2.getHeader().getPage()) ? -1 : (d1.getHeader().getPage() > d2.getHeader().getPage()) ? 1:0 ;
    }
}
