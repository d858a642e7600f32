/*
 * Adds a style, shop code, shop name and integer quantity to the Info_Apply fields.
 */
package com.ixmenex.wivis.webservice.model;

import com.ixmenex.common.model.Info_Apply;

public class Info_Apply_ShopStyleQty extends Info_Apply {
	public String CD_STYLE;
	public String CD_SHOP;
	public String DS_SHOP;
	public int QTY;
}
