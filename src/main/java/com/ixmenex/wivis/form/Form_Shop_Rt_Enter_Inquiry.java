/*
 * Looks up return-entry bills by pouch number and shows the style, color and size breakdown of a
 * chosen bill. A number typed with Enter or scanned goes to search, which rejects an empty or
 * already-listed number. It then asks the shop inquiry service, off the UI thread, for the bill
 * under the chosen date type and date range, and appends the result to the collection behind the
 * main list. The Detail button, or a long press on a row, reads that row's cells back and fetches
 * per-item quantities into a dialog. Clearing, or changing the date type, empties the list and the
 * input field.
 */
package com.ixmenex.wivis.form;

import android.view.View;
import android.widget.Button;

import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.AbstAnnotationSubMenuFragment;
import com.ixmenex.common.app.annotation.LayoutById;
import com.ixmenex.common.app.annotation.ViewById;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.UsList;
import com.ixmenex.common.model.Scs;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.UsRadioGroup;
import com.ixmenex.common.views.listview.Properties;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.TextProperties;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.UsRetrofit;
import com.ixmenex.wivis.webservice.Rest;
import com.ixmenex.wivis.webservice.model.Info_Rt_Qty;
import com.ixmenex.wivis.webservice.model.RtEnterBill;

import java.io.IOException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Response;

@LayoutById(R.layout.form_shop_rt_enter_inquiry)
public class Form_Shop_Rt_Enter_Inquiry extends AbstAnnotationSubMenuFragment {

    /**
     * The four submenu buttons are not bound by annotation; onAfterViews assigns them from
     * setBtnTitle.
     */
    Button mBtnClose;

    Button mBtnSearch;

    Button mBtnDetail;

    Button mBtnClear;

    @ViewById(R.id.dv_bill)
    UsDateView mDvBill;

    @ViewById(R.id.rg_tp_date)
    UsRadioGroup mRgTpDate;

    @ViewById(R.id.et_bill)
    UsEditText mEtBill;

    @ViewById(R.id.listView)
    UsListView mListView;

    /**
     * Backing collection of mListView's adapter. Search appends to it and onCustomerDepartChanged
     * empties it, and a non-zero size makes Close ask for confirmation.
     */
    UsList<RtEnterBill<Info_Rt_Qty>> mRtEnterList = new UsList<>();

    @Override
    public boolean initializeScanner(boolean isResume) {
        super.initializeScanner(isResume);
        // The scanner is set up with the screen's option and the project's default filter after
        // the base setup, and the method always reports success.
        ScannerHelper.Initialize(this, getManutype().getOption(), ProjectManager.onScannerSettingListener().getDefaultFilter());
        return true;
    }

    @Override
    protected void onAfterViews(View rootView) {
        mEtBill.setAllCaps(true);
        // Clear reuses onCustomerDepartChanged, so it resets the list view, the collection and the
        // bill field together.
        mBtnClear = setBtnTitle(R.id.submenu_btn1, R.string.btn_clear, view -> onCustomerDepartChanged());
        mBtnSearch = setBtnTitle(R.id.submenu_btn2, R.string.btn_search, view -> search(mEtBill.getText()));
        // getSelectedRow may give null when nothing is selected; detailSearch then shows a "no
        // selection" toast.
        mBtnDetail = setBtnTitle(R.id.submenu_btn3, R.string.btn_detail, view -> detailSearch(mListView.getSelectedRow()));
        mBtnClose = setBtnTitle(R.id.submenu_btn4, R.string.btn_close, view -> {
            // Confirmation is asked only when at least one bill is listed; confirming, or an empty
            // list, replaces this screen with the initial fragment.
            if (mRtEnterList.size() != 0) {
                UsDlgSimple.build(root, ()-> root.replaceInitFragment())
                .setMsg(R.string.msg_close_yn)
                .setNegativeButton()
                .show();
            } else {
                root.replaceInitFragment();
            }
        });

        mEtBill.setOnKeyEnterDownListener(code -> search(code));
        // Changing the date type clears all results, so the list never mixes bills fetched under
        // different date types.
        mRgTpDate.setOnCheckedChangeListener((rg, id) -> onCustomerDepartChanged());
        mListView.setAdapter(new UsListView.OnCollectionAdapterInitialize<RtEnterBill<Info_Rt_Qty>>(mRtEnterList) {
            @Override
            public void onInitialize(UsListAdapter adapter) {
                // All five identity columns are 85 wide. TEMP0 carries the enter date under its
                // own title, and the pouch number column passes its text through a LocalSeq
                // replace listener.
                adapter.addHeader(Header.DT_BILL, Properties.build().setWidth(85).setTitleRes(R.string.header_delivery_dt))
                        .addHeader(Header.CD_FSHOP, Properties.build().setWidth(85))
                        .addHeader(Header.TEMP0, Properties.build().setWidth(85).setTitleRes(R.string.header_enter_dt))
                        .addHeader(Header.CD_TSHOP, Properties.build().setWidth(85))
                        .addHeader(Header.CD_BILL, TextProperties.build().setWidth(85).setTitleRes(R.string.common_pouch_num)
                                .setReplace(new TextProperties.OnReplaceListener.LocalSeq()))
                        .addHeader(Header.QT_DELIVERY)
                        .addHeader(Header.QT_ENTER)
                        .addHeader(Header.QT_DIFF)
                        .setOnRowLongClickListener((row)->{
                            // A long press opens the detail just like the Detail button, and
                            // returning true consumes the event.
                            detailSearch(row);
                            return true;
                        })
                        .isSelectRow(true)
                        .isHaveFooter(true);
            }
            @Override
            public void onReDrawAll(UsListAdapter adapter) {
                super.onReDrawAll(adapter);
            }
            @Override
            public void displayObject(UsListAdapter adapter, RtEnterBill<Info_Rt_Qty> item) {
                // Identity cells are written only when no row exists yet for this item. The three
                // quantity cells are refreshed on every call, so a redraw updates counts without
                // rebuilding rows.
                Row row = adapter.row(item);
                if (row == null) {
                    row = adapter.newRow();
                    row.setTag(item);
                    row.cell(Header.DT_BILL).setText(item.DT_DELIVERY);
                    row.cell(Header.CD_FSHOP).setText(item.CD_FSHOP);
                    row.cell(Header.TEMP0).setText(item.DT_ENTER);
                    row.cell(Header.CD_TSHOP).setText(item.CD_TSHOP);
                    row.cell(Header.CD_BILL).setText(item.CD_RTBILL);
                }
                row.cell(Header.QT_DELIVERY).setIntText(item.INFO.QT_TARGET);
                row.cell(Header.QT_ENTER).setIntText(item.INFO.QTY);
                row.cell(Header.QT_DIFF).setIntText(item.INFO.QT_DIFF);
            }
        });
    }

    /**
     * Only exact CD_RTBILL matches count as duplicates. For example, with "A100" listed, entering
     * "A100" again shows the already-exists message and plays the fail sound without calling the
     * service.
     */
    private void search(String cd_rtbill) {
        String errormsg = null;
        if (cd_rtbill.isEmpty()) {
            errormsg = getString(R.string.msg_plz_input_pouch_num);
        } else if (mRtEnterList.contains(bill -> StringUtils.equals(bill.CD_RTBILL, cd_rtbill))) {
            errormsg = getString(R.string.msg_error_already_exist_bill, cd_rtbill);
        }
        if (errormsg != null) {
            UsToast.show(root, errormsg);
            ScannerHelper.playSound(SoundHelper.Type.FAIL);
            return;
        }
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
            @Override
            public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                // The date type sent is "1" when the delivery-date radio is checked and "2" for
                // any other choice, together with the from and to dates of mDvBill. The call
                // executes synchronously inside the background step.
                Response<RtEnterBill<Info_Rt_Qty>> response =
                        Rest.USUNG_SHP.shp_rtInquiry_searchBill(cd_rtbill, mRgTpDate.getCheckedId() == R.id.rb_date_delivery ? "1" : "2", mDvBill.getFromDateText(), mDvBill.getToDateText()).execute();
                if (response.isSuccessful()) {
                    // The bill is added here in the background step, but the view is redrawn only
                    // in onPostExecute.
                    mRtEnterList.add(response.body());
                    return true;
                } else {
                    // On an unsuccessful response the error body text is shown, and false leads to
                    // the fail sound.
                    UsToast.show(root, response.errorBody().string());
                }
                return false;
            }
            @Override
            protected void onPostExecute(Boolean result) {
                // A null result is treated like false: no redraw, and the fail sound plays instead
                // of the barcode beep.
                if (result != null && result) {
                    mListView.reDraw();
                }
                ScannerHelper.playSound((result != null && result) ? SoundHelper.Type.BEEP_BARCODE : SoundHelper.Type.FAIL);
            }
        });
    }

    private void detailSearch(Row row) {
        if (row == null) UsToast.show(root, R.string.msg_no_selected);
        else {
            UsAsync.execute(root, new UsAsync.OnExecuteCallback<Response<List<Scs<Info_Rt_Qty>>>>() {
                // These fields copy the row's cell texts when the callback is built, before the
                // background call. The request is keyed by delivery date, enter date, pouch number
                // and from-shop exactly as the row displays them; the DT_BILL cell holds the
                // delivery date.
                String dt_bill = row.cell(Header.DT_BILL).getText();
                String dt_apply = row.cell(Header.TEMP0).getText();
                String cd_bill = row.cell(Header.CD_BILL).getText();
                String cd_fshop = row.cell(Header.CD_FSHOP).getText();
                @Override
                public Response<List<Scs<Info_Rt_Qty>>> doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                    return Rest.USUNG_SHP.shp_rtInquiry_detailBill(dt_bill, dt_apply, cd_bill, cd_fshop).execute();
                }
                @Override
                protected void onPostExecute(Response<List<Scs<Info_Rt_Qty>>> result) {
                    // For a null or unsuccessful result the error body is shown as a toast. Any
                    // exception while reading it, including the one a null result causes, is
                    // swallowed, so nothing appears.
                    if (result == null || !result.isSuccessful()) {
                        try {
                            UsToast.show(root, result.errorBody().string());
                        } catch (Exception ignored){}
                    } else UsDlgListView.build(root, new UsDlgListView.OnLayoutInflateListener() {
                        @Override
                        public void onLayoutInflated(UsDlgListView dialog, UsListView listView) {
                            listView.setAdapter(adapter -> {
                                adapter.addHeader(Header.Index)
                                        .addHeader(Header.CD_STYLE)
                                        .addHeader(Header.CD_COLOR)
                                        .addHeader(Header.CD_SIZE)
                                        .addHeader(Header.QT_DELIVERY)
                                        .addHeader(Header.QT_ENTER)
                                        .addHeader(Header.QT_DIFF);
                            });
                            // One row is added per returned item in response order, and the list
                            // is notified once after all rows are filled.
                            for (Scs<Info_Rt_Qty> scs : result.body()) {
                                Row row = listView.newRow();
                                row.cell(Header.CD_STYLE).setText(scs.CD_STYLE);
                                row.cell(Header.CD_COLOR).setText(scs.CD_COLOR);
                                row.cell(Header.CD_SIZE).setText(scs.CD_SIZE);
                                row.cell(Header.QT_DELIVERY).setIntText(scs.INFO.QT_TARGET);
                                row.cell(Header.QT_ENTER).setIntText(scs.INFO.QTY);
                                row.cell(Header.QT_DIFF).setIntText(scs.INFO.QT_DIFF);
                            }
                            listView.notifyDataSetChanged();
                        }
                    }).setNegativeButton(R.string.common_ok)
                            .removePositiveButton()
                            .show();
                }
            });
        }
    }

    @Override
    protected void onCustomerDepartChanged() {
        mListView.clear();
        mRtEnterList.clear();
        mEtBill.setText("");
    }
    @Override
    public void onScannerBarcode(String barcode) {
        // A scanned barcode is taken as a pouch number and goes through the same checks as typed
        // input.
        search(barcode);
    }
    @Override
    protected boolean saveState(JsonObject state) { return false; }
    @Override
    protected void restoreState(JsonObject state) { }
}
