package com.ixmenex.wivis.webservice.model;

import com.ixmenex.common.model.Info_QtyTarget;

/**
 * 반품 > 재고 반품 > 상품 등록(수량 입력).
 *
 */
public class Info_Rt_Qty extends Info_QtyTarget {
	/**
	 * QT_DIFF is stored as given; nothing here computes it from other quantities.
	 */
	public int QT_DIFF;
}
