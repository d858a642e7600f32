/*
 * Holds an assort code and a waybill code, plus a typed INFO payload.
 */
package com.ixmenex.wivis.webservice.model;

/**
 * 정리 > 정리.
 * 
 */
public class AssortWaybill<T> {
	public String CD_ASSORT;
	public String CD_WAYBILL;
	/**
	 * Neither constructor sets it.
	 */
	public T INFO;

	public AssortWaybill() {
	}

	public AssortWaybill(String CD_ASSORT, String CD_WAYBILL) {
		this.CD_ASSORT = CD_ASSORT;
		this.CD_WAYBILL = CD_WAYBILL;
	}
}
