package com.ixmenex.wivis.webservice.model;

/**
 * 정리 > 정리, 배송 출고.
 * 
 */
public class AssortDeliBill {
	/**
	 * The box count is held as text and must be parsed before any arithmetic.
	 */
	public String CD_BILL;
	public String DT_BILL;
	public String QT_BOX;
}
