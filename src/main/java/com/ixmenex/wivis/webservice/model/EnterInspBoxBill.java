package com.ixmenex.wivis.webservice.model;

/**
 * 입고 > 전표 입고 > 검수(반품) - approve.
 */
public class EnterInspBoxBill {
	/**
	 * All three fields start null, and nothing here checks that they are set.
	 */
	public String CD_CUSTOMER; // 고객 코드.
	public String CD_PREENTBILL; // 전표 번호.
	public String DS_CUSTOMER; // 고객 명.
}
