/*
 * Bill date plus products, each an Sdcs holding an Info_Betch_Qty_For_Insp.
 */
package com.ixmenex.wivis.webservice.model;

import com.ixmenex.common.model.Sdcs;

import java.util.List;

public class PickingBill {
	public String DT_BILL;
	public List<Sdcs<Info_Betch_Qty_For_Insp>> PRODUCTS;
}
