package com.garrara.util.compare;

import com.garrara.vo.Blob;

import java.util.Comparator;

/**
 * Ascending by yMin; equal values return 0, so a stable sort keeps their input order.
 */
public class CompareBlobY implements Comparator<Blob> {
	// int의 값을 오름차순으로 비교한다. -1 이면 앞의 값이 작으므로 그대로,
    // 1이면 앞의 값이 더 크므로 자리 바꿈, 0이면 같다.
	@Override
	public int compare(Blob s1, Blob s2) {
		return (s1.getyMin() < s2.getyMin()) ? -1 : (s1.getyMin() > s2.getyMin()) ? 1:0 ;
	}
}
