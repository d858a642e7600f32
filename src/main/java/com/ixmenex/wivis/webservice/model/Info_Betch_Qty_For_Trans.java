/*
 * Builds a batch quantity record from one JSON element, reading each field through the Rest
 * getters.
 */
package com.ixmenex.wivis.webservice.model;

import com.google.gson.JsonElement;
import com.ixmenex.common.model.Info;
import com.ixmenex.wivis.webservice.Rest;

public class Info_Betch_Qty_For_Trans implements Info {
	public String TP_BETCH; // BA, BB, BS 등.
	public String TP_MACHINEGBN; // 기기 구분(TI, TR, TB, TP)
	public String TP_MACHINE; // 기기 일련번호.
	public String CD_YEAR; // 연식.
	public String CD_ITEM; // 아이템.
	public String TP_WAREHOUSEGBN; // 창고 구분.

	public int QT_STOCK; 	// 수량.
	public int QT_TARGET; 	// 예정 수량.
	/**
	 * Read from its own "QTY" key, apart from QT_STOCK and QT_TARGET.
	 */
	public int QTY;

	/**
	 * Each field is read by its own key, with strings via Rest.getString and quantities via
	 * Rest.getInt. What a missing key yields depends on those getters.
	 */
	public Info_Betch_Qty_For_Trans(JsonElement o) {
		this.TP_BETCH = Rest.getString(o, "TP_BETCH");
		this.TP_MACHINEGBN = Rest.getString(o, "TP_MACHINEGBN");
		this.TP_MACHINE = Rest.getString(o, "TP_MACHINE");
		this.CD_YEAR = Rest.getString(o, "CD_YEAR");
		this.CD_ITEM = Rest.getString(o, "CD_ITEM");
		this.TP_WAREHOUSEGBN = Rest.getString(o, "TP_WAREHOUSEGBN");
		this.QT_STOCK = Rest.getInt(o, "QT_STOCK");
		this.QT_TARGET = Rest.getInt(o, "QT_TARGET");
		this.QTY = Rest.getInt(o, "QTY");
	}
}
