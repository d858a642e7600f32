/*
 * Holds picking header fields and a typed INFO payload given to the constructor.
 */
package com.ixmenex.wivis.webservice.model;

public class WmsPickingBill<T> {
	public String DS_SEQ;			// 일련번호.
	public String TP_MACHINEGBN;	// 기기구분.
	public String DT_PICKING;		// 피킹일자(현재일자).
	public String DT_TRANS;			// 이송일자.
	public String CD_YEAR;			// 연식번호.
	public String CD_ITEM;			// 물품번호.
	public String TP_WAREHOUSEGBN;	// 창고구분.
	/**
	 * A boxed Integer, so it may be left null.
	 */
	public Integer TP_MACHINE;		// 기기번호.

	public T INFO;

	public WmsPickingBill(T INFO) {
		this.INFO = INFO;
	}
}
