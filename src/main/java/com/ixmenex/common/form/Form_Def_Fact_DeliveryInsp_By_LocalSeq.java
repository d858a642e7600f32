package com.ixmenex.common.form;

import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.ixmenex.R;
import com.ixmenex.common.app.AbstForm_Def_Fact_DeliveryInsp;
import com.ixmenex.common.database.DefStaticQueryService;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.TextProperties;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.DefRest;

/**
 * Factory delivery inspection by local sequence: a new bill gets the next number of its date on this
 * device, DT_BILL followed by a five-digit sequence (e.g. 2024010100003). Saved bills of the date can be
 * opened again from the bill field's button.
 */
public class Form_Def_Fact_DeliveryInsp_By_LocalSeq extends AbstForm_Def_Fact_DeliveryInsp {

    public Form_Def_Fact_DeliveryInsp_By_LocalSeq() {
    }

    @Override
    protected void onAfterViews(View view) {
        super.onAfterViews(view);
        mEtBill.setTitle(R.string.header_cd_bill);
        mEtBill.setEditEnable(false);
        mEtBill.useSideButton(true);
        mEtBill.setOnButtonClickListener(v -> showBills());
    }

    @Override
    protected TextProperties.OnReplaceListener getDsBillReplaceListener() {
        return new TextProperties.OnReplaceListener.LocalSeq();
    }

    /** Lists the bills saved for the chosen date; the selected one is opened. Unsaved tags must be saved or cleared first. */
    private void showBills() {
        if (mProductList.size() > 0) {
            UsToast.show(root, R.string.msg_not_saved_work);
            return;
        }
        String dtBill = mDvBill.getDateText();
        JsonArray bills = DefStaticQueryService.FACT_DELIVERY_INSP.getTransList(dtBill, dtBill, null).execute();
        if (bills.size() == 0) {
            UsToast.show(root, R.string.msg_empty_found);
            return;
        }
        UsDlgListView.build(root, new UsDlgListView.OnLayoutInflateListener() {
            @Override
            public void onLayoutInflated(UsDlgListView dialog, UsListView listView) {
                listView.setAdapter(adapter -> adapter.addHeader(DefHeader.CD_BILL, TextProperties.build().setReplace(getDsBillReplaceListener()))
                        .addHeader(DefHeader.QT, R.string.header_qt_insp).addHeader(DefHeader.CD_PROD).addHeader(DefHeader.YN_TRANS).isSelectRow(true));
                for (JsonElement o : bills) {
                    Row row = listView.newRow();
                    row.cell(DefHeader.CD_BILL).setText(o, "CD_BILL");
                    row.cell(DefHeader.QT).setText(o, "QTY");
                    row.cell(DefHeader.CD_PROD).setText(o, "DS_STYLE");
                    row.cell(DefHeader.YN_TRANS).setText(o, "YN_TRANS");
                }
                listView.notifyDataSetChanged();
            }

            @Override
            public void onPositiveBtnClick(UsListView listView) {
                Row row = listView.getSelectedRow();
                if (row == null) UsToast.show(root, R.string.msg_no_selected);
                else setBill(dtBill, row.cell(DefHeader.CD_BILL).getText(), null, null);
            }
        }).setTitle(getString(R.string.header_cd_bill)).show();
    }

    /** The next local number of the date: one more than the highest sequence saved for it. */
    private String nextBill(String dtBill) {
        String prefix = dtBill.replaceAll("\\D", "");
        String last = DefRest.getString(DefStaticQueryService.FACT_DELIVERY_INSP.getLastBill(dtBill).execute(), "CD_BILL");
        int seq = last != null && last.length() == prefix.length() + 5 && last.startsWith(prefix) ? Integer.parseInt(last.substring(prefix.length())) : 0;
        return prefix + String.format("%05d", seq + 1);
    }

    /** Saves the open bill, or a new one under the next local number. */
    protected boolean save() {
        String dtBill = mDvBill.getDateText();
        String cdBill = mEtBill.getCDS() == null ? nextBill(dtBill) : mEtBill.getCDS().getCode();
        return saveBill(dtBill, cdBill, DefRest.getString(mMaster, "TP_BILL"));
    }
}
