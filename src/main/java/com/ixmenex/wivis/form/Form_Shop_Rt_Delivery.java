/*
 * Supplies the target lookups for a shop return delivery. Header data comes from
 * StaticQueryService, filtered by the shop, line and RFID flag taken from subData.
 */
package com.ixmenex.wivis.form;

import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.database.DefStaticQueryService;
import com.ixmenex.common.database.SelectExecuter;
import com.ixmenex.common.form.Form_Def_Shop_Rt_Delivery;
import com.ixmenex.common.webservice.DefRest;
import com.ixmenex.wivis.database.StaticQueryService;

public class Form_Shop_Rt_Delivery extends Form_Def_Shop_Rt_Delivery {

	@Override
	protected String getPopupTargetTitleRes() {
		return getString(R.string.common_order_hq);
	}

	@Override
	protected SelectExecuter.RetObject getTarget(JsonObject subData, String dtTarget, String cdTarget, String tpTarget) {
		return StaticQueryService.SHOP_RT_DELIVERY.getTarget(dtTarget, cdTarget, tpTarget, DefRest.getString(subData, "CD_TSHOP"), DefRest.getString(subData, "NO_LINE"), DefRest.getBool(subData, "YN_RFID"));
	}

	@Override
	protected SelectExecuter.RetArray getTargetDetail(JsonObject target, String dtTarget, String cdTarget, String tpTarget) {
		// A target marked YN_SAVE is reloaded from saved local rows by its CD_BILL. Any other
		// target queries its detail by shop and RFID flag.
		return DefRest.getBool(target, "YN_SAVE") ?
				DefStaticQueryService.SHOP_RT_DELIVERY.getTargetDetailSaved(DefRest.getString(target, "CD_BILL")) :
				StaticQueryService.SHOP_RT_DELIVERY.getTargetDetail(dtTarget, cdTarget, tpTarget, DefRest.getString(target, "CD_TSHOP"), DefRest.getBool(target, "YN_RFID"));
	}

}
