package com.ixmenex.wivis.webservice.model;

/**
 * 입고 > 재고 입고 > 전표 입고 - approve.
 *
 */
public class RtEnterBill<T> {

	public String CD_RTBILL; // 전표 번호.
	public String DT_DELIVERY; // 반품 출고 일자.
	public String CD_FSHOP; // 출발 매장.
	public String CD_TSHOP; // 도착 매장.
	public String DT_ENTER; // 입고 일자.

	public T INFO;

	/**
	 * Only INFO is set here; the bill fields start null.
	 */
	public RtEnterBill(T INFO) {
		this.INFO = INFO;
	}
}
