/*
 * A warehouse inventory inquiry form that supplies the REST calls behind its base class. It
 * fetches the list of inventory bills for a date and the detail rows for a chosen bill. The detail
 * search takes the stock-type choice and an optional style filter from the screen.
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

public class Form_Def_Wms_Inventory_Inquiry
        extends AbstForm_Def_Cmn_Inventory_Inquiry<Info_InquiryQty> {

    @Override
    protected void onAfterViews(View view) {
        super.onAfterViews(view);
    }

    @Override
    protected Response<List<Inventory_Bill>> getRestInquiryList(String date) throws IOException {
        return Rest.USUNG_WMS.wms_inquiryList(date).execute();
    }

    @Override
    protected Response<List<Scs<Info_InquiryQty>>> getRestInquiryDet(String date, String code, String stockType) throws IOException {
        // A blank style field is sent as "N", which means no style filter.
        return Rest.USUNG_WMS.wms_inquiryDetList(date, code, stockType, StringUtils.isBlank(mEtStyle.getText()) ? "N" : mEtStyle.getText()).execute();
    }

    @Override
    protected void onBillButtonClick(View view) {
        super.onBillButtonClick(view);
    }

    @Override
    protected Response<List<Scs<Info_InquiryQty>>> getRestDetailSearch() throws IOException {
        // The stock group maps as follows: all sends "1", over sends "2", and any other choice
        // sends "3". The style rule is the same as in getRestInquiryDet.
        return Rest.USUNG_WMS.wms_inquiry_detailSearch(mDvTack.getDateText(), mEtDegree.getCDS().getCode(),
                mRgStock.getCheckedId() == R.id.rb_stock_all ? "1" :
                        mRgStock.getCheckedId() == R.id.rb_stock_over ? "2" : "3",
                StringUtils.isBlank(mEtStyle.getText()) ? "N" : mEtStyle.getText()).execute();
    }

    @Override
    protected String getZoneType() {
        // The value "WH" limits zones to warehouses.
        return "WH";
    }

    @Override
    protected void restoreState(JsonObject state) {

    }

    @Override
    protected boolean saveState(JsonObject state) {
        // No state is kept, so false is returned.
        return false;
    }

}
