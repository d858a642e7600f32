/*
 * Runs the range query through bills() on a background task and fills one row per bill, each
 * tagged with its CD_BILL; showDetail reads that tag back to fetch the bill's product lines
 * through detail(). Both the bill list and the detail dialog get their target, counted and
 * difference cells from setQty, so the two show the same columns and their footers sum them.
 * Overriding bills(), detail() and qtyTitle() points the same screen at another bill kind.
 */
package com.ixmenex.common.form;

import android.view.View;

import com.ixmenex.R;
import com.ixmenex.common.app.AbstAnnotationSubMenuFragment;
import com.ixmenex.common.app.annotation.LayoutById;
import com.ixmenex.common.app.annotation.ViewById;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.model.Cmn_Info_Insp_Qty;
import com.ixmenex.common.model.Insp_Bill;
import com.ixmenex.common.model.Sdcs;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.common.views.listview.AbstHeader;
import com.ixmenex.common.views.listview.Properties;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.DefRest;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;

import retrofit2.Call;

/**
 * Inquiry of the shop's enter bills (boxes) in a date range, from the back end; Detail (or a long
 * press) shows the chosen bill's products. The return inquiry is the same screen on the return bills.
 */
@LayoutById(R.layout.form_def_shop_inquiry)
public class Form_Def_Shop_Enter_Inquiry extends AbstAnnotationSubMenuFragment {
    @ViewById(R.id.dv_bill)
    UsDateView mDvBill;

    @ViewById(R.id.listView)
    UsListView mListView;

    /** The difference column: counted minus target. */
    private static final Properties DIFF = Properties.build(R.string.c_header_qt_diff, 45, AbstHeader.Type.SUM);

    /**
     * Only builds the call for the range of the date view; search executes it in its background
     * step, so an override must return it unexecuted.
     */
    protected Call<List<Insp_Bill<Cmn_Info_Insp_Qty>>> bills(String from, String to) {
        return DefRest.SHOP.getEnterBills(from, to);
    }

    /**
     * Builds, without executing, the call for one bill's lines; cdBill is the tag that search put
     * on the row.
     */
    protected Call<List<Sdcs<Cmn_Info_Insp_Qty>>> detail(String cdBill) {
        return DefRest.SHOP.getEnterDetail(cdBill);
    }

    /** Title of the counted quantity. */
    protected int qtyTitle() {
        return R.string.header_qt_enter;
    }

    @Override
    protected void onAfterViews(View view) {
        mDvBill.setTitle(R.string.common_dt);
        mDvBill.setSelectionMode(UsDateView.SELECTION_MODE_RANGE);
        // The range starts a week before today.
        mDvBill.setToday(Calendar.DATE, -7);
        mDvBill.useSideButton(true);
        mDvBill.setOnButtonClickListener(v -> search());
        // TEMP1 holds the difference column with the DIFF properties, and the footer sums all
        // three quantity columns.
        mListView.setAdapter(adapter -> adapter.addHeader(DefHeader.DT_BILL)
                .addHeader(DefHeader.DS_BOXNUM, R.string.common_no_box, 130)
                .addHeader(DefHeader.DISPLAY, R.string.header_ds_shop, 120)
                .addHeader(DefHeader.QT_TARGET)
                .addHeader(DefHeader.QTY, qtyTitle())
                .addHeader(DefHeader.TEMP1, DIFF)
                .isSelectRow(true)
                .isHaveFooter(true)
                .setOnRowLongClickListener(row -> {
                    showDetail(row);
                    return true;
                }));
        setBottomButton(R.string.btn_search, v -> search());
        // Uses the selected row; with no row selected, showDetail only shows a message.
        setBottomButton(R.string.btn_detail, v -> showDetail(mListView.getSelectedRow()));
        setBottomButtonToClose(null);
    }

    private void search() {
        String from = mDvBill.getFromDateText(), to = mDvBill.getToDateText();
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<List<Insp_Bill<Cmn_Info_Insp_Qty>>>() {
            @Override
            public List<Insp_Bill<Cmn_Info_Insp_Qty>> doInBackground() throws IOException {
                return Form_Def_Cmn_Download.body(bills(from, to));
            }

            @Override
            protected void onPostExecute(List<Insp_Bill<Cmn_Info_Insp_Qty>> result) {
                // A null result keeps the rows already shown, while an empty list clears them and
                // then reports that nothing was found.
                if (result == null) return;
                mListView.clear();
                for (Insp_Bill<Cmn_Info_Insp_Qty> bill : result) {
                    Row row = mListView.newRow();
                    // The tag carries CD_BILL, which showDetail casts back to a String to request
                    // the lines.
                    row.setTag(bill.CD_BILL);
                    // The date column shows the bill's DT_WORK.
                    row.cell(DefHeader.DT_BILL).setText(bill.DT_WORK);
                    row.cell(DefHeader.DS_BOXNUM).setText(bill.CD_BILL);
                    row.cell(DefHeader.DISPLAY).setText(bill.DS_CUSTOMER);
                    setQty(row, bill.INFO);
                }
                mListView.notifyDataSetChanged();
                if (result.isEmpty()) UsToast.show(root, R.string.msg_empty_found);
            }
        });
    }

    private static void setQty(Row row, Cmn_Info_Insp_Qty qty) {
        // A bill or line without INFO is shown through a fresh Cmn_Info_Insp_Qty, so the cells
        // below need no null check.
        Cmn_Info_Insp_Qty q = qty != null ? qty : new Cmn_Info_Insp_Qty();
        row.cell(DefHeader.QT_TARGET).setIntText(q.QT_TARGET);
        row.cell(DefHeader.QTY).setIntText(q.QTY);
        // The difference is counted minus target: with a target of 10 and 7 counted, the cell
        // shows -3.
        row.cell(DefHeader.TEMP1).setIntText(q.QTY - q.QT_TARGET);
    }

    /** The products of the bill of the row, in a dialog. */
    private void showDetail(Row selected) {
        if (selected == null) {
            UsToast.show(root, R.string.msg_no_selected);
            return;
        }
        // This cast only works because search sets a String tag on every row it adds.
        String cdBill = (String) selected.getTag();
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<List<Sdcs<Cmn_Info_Insp_Qty>>>() {
            @Override
            public List<Sdcs<Cmn_Info_Insp_Qty>> doInBackground() throws IOException {
                return Form_Def_Cmn_Download.body(detail(cdBill));
            }

            @Override
            protected void onPostExecute(List<Sdcs<Cmn_Info_Insp_Qty>> result) {
                // With a null result no dialog is opened.
                if (result == null) return;
                // The dialog is titled with the bill number, and its only button is the negative
                // one, labelled OK.
                UsDlgListView.build(root, (dlg, listView) -> {
                    listView.setAdapter(adapter -> adapter.addHeader(DefHeader.Index)
                            .addHeader(DefHeader.CD_STYLE)
                            .addHeader(DefHeader.DS_DEGREE)
                            .addHeader(DefHeader.CD_COLOR)
                            .addHeader(DefHeader.CD_SIZE)
                            .addHeader(DefHeader.QT_TARGET)
                            .addHeader(DefHeader.QTY, qtyTitle())
                            .addHeader(DefHeader.TEMP1, DIFF)
                            .isHaveFooter(true));
                    // Rows are added in the order the back end returns them.
                    for (Sdcs<Cmn_Info_Insp_Qty> s : result) {
                        Row row = listView.newRow();
                        row.cell(DefHeader.CD_STYLE).setText(s.CD_STYLE);
                        row.cell(DefHeader.DS_DEGREE).setText(s.DS_DEGREE);
                        row.cell(DefHeader.CD_COLOR).setText(s.CD_COLOR);
                        row.cell(DefHeader.CD_SIZE).setText(s.CD_SIZE);
                        setQty(row, s.INFO);
                    }
                    listView.notifyDataSetChanged();
                }).setTitle(cdBill).setNegativeButton(R.string.common_ok).removePositiveButton().show();
            }
        });
    }

    @Override
    protected void onCustomerDepartChanged() {
        // A change of customer or department drops the rows of the previous one, so nothing is
        // shown until search runs again.
        mListView.clear();
    }
}
