/*
 * Extends the shared constant holder with this app's table names, adding them to the inherited
 * Table class so shared and app names are reached through one type.
 */
package com.ixmenex.wivis.utils;

import com.ixmenex.common.utils.DefConst;

public class Const extends DefConst {
	private static final String TAG = Const.class.getSimpleName();

	public static class Table extends DefConst.Table {
        public static final String CODE_MAPPING = "CODE_MAPPING";
		public static final String PREENTER_BILL = "PREENTER_BILL";

		public static final String WMS_PICKING_INSP_MST = "WMS_PICKING_INSP_MST";
		public static final String WMS_PICKING_INSP_DET = "WMS_PICKING_INSP_DET";
		
		
	}


}
