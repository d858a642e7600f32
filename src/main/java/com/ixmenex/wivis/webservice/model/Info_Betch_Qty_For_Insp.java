package com.ixmenex.wivis.webservice.model;

import com.google.gson.JsonElement;
import com.ixmenex.common.model.Info;
import com.ixmenex.wivis.webservice.Rest;

/**
 * 입고 > 검수 / 반품 - 상품 등록(수량 입력).
 *
 */
public class Info_Betch_Qty_For_Insp implements Info {

	public String TP_BETCH; 		// 구분(BA:입고, BB : 불량, BS : 반품, BP : 피킹출고, BU : 사용출고, BC : 폐기출고).
	public int QT_STOCK; 			// 수량.
	public int QT_TARGET; 			// 예정 수량.
	public String TP_MACHINEGBN; 	// 기기 구분 (TI:검수, TR:검수(RFID), TB:박스피킹, TP:피킹, TT:이송).
	public String TP_MACHINE; 		// 기기 일련 번호.
	public String CD_YEAR; 			// 연식.
	public String CD_ITEM; 			// 아이템.
	public String TP_WAREHOUSEGBN; 	// 창고 구분.

	/**
	 * The constructor never reads YN_RFID, so it stays null until set, and toString then prints
	 * null.
	 */
	public Boolean YN_RFID;

	/**
	 * Fills every field except YN_RFID from the JSON keys that share the field names.
	 */
	public Info_Betch_Qty_For_Insp(JsonElement o) {
		this.QT_STOCK = Rest.getInt(o, "QT_STOCK");
		this.QT_TARGET = Rest.getInt(o, "QT_TARGET");
		this.TP_BETCH = Rest.getString(o, "TP_BETCH");
		this.TP_MACHINEGBN = Rest.getString(o, "TP_MACHINEGBN");
		this.TP_MACHINE = Rest.getString(o, "TP_MACHINE");
		this.CD_YEAR = Rest.getString(o, "CD_YEAR");
		this.CD_ITEM = Rest.getString(o, "CD_ITEM");
		this.TP_WAREHOUSEGBN = Rest.getString(o, "TP_WAREHOUSEGBN");
	}

	/**
	 * JSON 요소에서 '-' 로 연결된 라인 번호를 만든다.
	 *
	 * @see Info_Betch_Qty_For_Insp#getNoLine()
	 */
	public static String getNoLine(JsonElement o) {
		// Must join the same keys in the same order as getNoLine(), so a line key built from JSON
		// matches one built from a parsed object.
		return Rest.getString(o, "TP_BETCH") +
				"-" +
				Rest.getString(o, "TP_MACHINEGBN") +
				"-" +
				Rest.getString(o, "TP_MACHINE") +
				"-" +
				Rest.getString(o, "CD_YEAR") +
				"-" +
				Rest.getString(o, "CD_ITEM") +
				"-" +
				Rest.getString(o, "TP_WAREHOUSEGBN");
	}

	/**
	 * 필드 값을 '-' 로 연결한 라인 번호.
	 *
	 * @see Info_Betch_Qty_For_Insp#getNoLine(JsonElement)
	 */
	public String getNoLine() {
		// A null field appears as the text "null" inside the key, e.g. "BA-TI-null-...".
		return TP_BETCH +
				"-" +
				TP_MACHINEGBN +
				"-" +
				TP_MACHINE +
				"-" +
				CD_YEAR +
				"-" +
				CD_ITEM +
				"-" +
				TP_WAREHOUSEGBN;
	}

	/**
	 * The same key without the leading TP_BETCH, so lines that differ only in 구분 give equal keys.
	 */
	public String getNoLineExcludeTpBetch() {
		return TP_MACHINEGBN +
				"-" +
				TP_MACHINE +
				"-" +
				CD_YEAR +
				"-" +
				CD_ITEM +
				"-" +
				TP_WAREHOUSEGBN;
	}

	@Override
	public String toString() {
		return "{ TP_BETCH='" + TP_BETCH + '\'' +
				", QT_STOCK=" + QT_STOCK +
				", QT_TARGET=" + QT_TARGET +
				", TP_MACHINEGBN='" + TP_MACHINEGBN + '\'' +
				", TP_MACHINE='" + TP_MACHINE + '\'' +
				", CD_YEAR='" + CD_YEAR + '\'' +
				", CD_ITEM='" + CD_ITEM + '\'' +
				", TP_WAREHOUSEGBN='" + TP_WAREHOUSEGBN + '\'' +
				", YN_RFID=" + YN_RFID +
				'}';
	}
}
