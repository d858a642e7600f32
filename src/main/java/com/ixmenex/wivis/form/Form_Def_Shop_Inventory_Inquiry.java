/*
 * Shop inventory inquiry form: it feeds the shop REST endpoints to the common inquiry form and
 * builds each request's filters from the form controls. The zone is sent as its display text. A
 * blank style is sent as "N".
 */
package com.ixmenex.wivis.form;

import android.view.View;

import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.AbstForm_Def_Cmn_Inventory_Inquiry;
import com.ixmenex.common.model.Info_InquiryQty;
import com.ixmenex.common.model.Inventory_Bill;
import com.ixmenex.common.model.Scs;
import com.ixmenex.wivis.webservice.Rest;

import java.io.IOException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Response;

public class Form_Def_Shop_Inventory_Inquiry
        extends AbstForm_Def_Cmn_Inventory_Inquiry<Info_InquiryQty> {

    @Override
    protected String getZoneType() {
        // Same zone type as the shop inventory form.
        return "SW";
    }

    @Override
    protected void restoreState(JsonObject inState) {
    }

    @Override
    protected boolean saveState(JsonObject outState) {
        return false;
    }

    @Override
    protected Response<List<Scs<Info_InquiryQty>>> getRestDetailSearch() throws IOException {
        // The stock radio maps to a code: all gives "1", over gives "2", and anything else gives
        // "3". A blank style becomes "N", so the parameter is never empty.
        return Rest.USUNG_SHP.shp_inquiry_detailSearch(
                mDvTack.getDateText(),
                mEtDegree.getCDS().getCode(),
                mSpnZone.getSelectedCDS().getDisplay(),
                mRgStock.getCheckedId() == R.id.rb_stock_all
                        ? "1"
                        : mRgStock.getCheckedId() == R.id.rb_stock_over
                        ? "2"
                        : "3",
                StringUtils.isBlank(mEtStyle.getText())
                        ? "N"
                        : mEtStyle.getText()
        ).execute();
    }

    @Override
    protected Response<List<Inventory_Bill>> getRestInquiryList(String selectedDate) throws IOException {
        // Lists the inquiry bills for the chosen date, synchronously.
        return Rest.USUNG_SHP.shp_inquiryList(selectedDate).execute();
    }

    @Override
    protected Response<List<Scs<Info_InquiryQty>>> getRestInquiryDet(String selectedDate, String cdCode, String stockType) throws IOException {
        // Unlike the detail search, the stock type arrives already encoded from the caller; the
        // zone and style filters are built the same way.
        return Rest.USUNG_SHP.shp_inquiryDetList(
                selectedDate,
                cdCode,
                mSpnZone.getSelectedCDS().getDisplay(),
                stockType,
                StringUtils.isBlank(mEtStyle.getText())
                        ? "N"
                        : mEtStyle.getText()
        ).execute();
    }

    @Override
    protected void onBillButtonClick(View v) {
        super.onBillButtonClick(v);
    }
}
