/*
 * Reuses the shop enter inquiry screen for returns by overriding its three hooks. The bill list
 * and the box detail calls go to the shop return endpoints, and the quantity column gets the
 * return title in place of the enter one.
 */
package com.ixmenex.common.form;

import com.ixmenex.R;
import com.ixmenex.common.model.Cmn_Info_Insp_Qty;
import com.ixmenex.common.model.Insp_Bill;
import com.ixmenex.common.model.Sdcs;
import com.ixmenex.common.webservice.DefRest;

import java.util.List;

import retrofit2.Call;

/** Inquiry of the shop's return boxes in a date range and of one box's products. */
public class Form_Def_Shop_Return_Inquiry extends Form_Def_Shop_Enter_Inquiry {
    @Override
    protected Call<List<Insp_Bill<Cmn_Info_Insp_Qty>>> bills(String from, String to) {
        return DefRest.SHOP.getReturnBills(from, to);
    }

    @Override
    protected Call<List<Sdcs<Cmn_Info_Insp_Qty>>> detail(String cdBill) {
        return DefRest.SHOP.getReturnDetail(cdBill);
    }

    @Override
    protected int qtyTitle() {
        return R.string.header_qt_return;
    }
}
