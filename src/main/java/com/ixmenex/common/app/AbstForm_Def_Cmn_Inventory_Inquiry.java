/*
 * Lists a date's stock-taking degrees from the server in a dialog, and loads the lines of the
 * degree the user picks. Each line shows its stock, its counted quantity and the difference
 * between them, and rows where these differ are marked. The subclass supplies the zone type and
 * the three REST calls. Each call runs in the background through UsAsync, and a failed response is
 * shown as a toast instead of rows. Every search needs a chosen degree first, and the degree can
 * only come from the dialog.
 */
package com.ixmenex.common.app;

import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.ixmenex.R;
import com.ixmenex.common.app.annotation.LayoutById;
import com.ixmenex.common.app.annotation.ViewById;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.model.Inventory_Bill;
import com.ixmenex.common.model.Scs;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.UsRadioGroup;
import com.ixmenex.common.views.UsSpinner;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.TextProperties;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.DefRest;

import java.io.IOException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Response;

/**
 * Base of the stock taking inquiry forms: the degrees of a date are listed from the server; the chosen
 * degree's lines (stock, counted, difference per style / color / size) are shown, filtered by stock kind
 * (all, over, short) and style. T is the INFO of the lines (read for QT_STOCK and QTY).
 */
@LayoutById(R.layout.abst_form_def_cmn_inventory_inquiry)
public abstract class AbstForm_Def_Cmn_Inventory_Inquiry<T> extends AbstSubMenuFragment {
    /**
     * One shared instance turns each line's generic INFO into a JSON tree, so QT_STOCK and QTY can
     * be read without knowing T.
     */
    private static final Gson GSON = new Gson();

    @ViewById(R.id.dv_tack)
    protected UsDateView mDvTack;
    @ViewById(R.id.et_degree)
    protected UsEditText mEtDegree;
    @ViewById(R.id.spn_zone)
    protected UsSpinner mSpnZone;
    @ViewById(R.id.rg_stock)
    protected UsRadioGroup mRgStock;
    @ViewById(R.id.et_style)
    protected UsEditText mEtStyle;
    @ViewById(R.id.listView)
    protected UsListView mListView;

    protected abstract String getZoneType();

    /** The lines of the degree on screen with the form's filters. */
    protected abstract Response<List<Scs<T>>> getRestDetailSearch() throws IOException;

    /** The degrees of a date. */
    protected abstract Response<List<Inventory_Bill>> getRestInquiryList(String date) throws IOException;

    /** The lines of a degree of the date, of the stock kind ("1" all, "2" over, "3" short). */
    protected abstract Response<List<Scs<T>>> getRestInquiryDet(String date, String cdCode, String stockType) throws IOException;

    @Override
    protected void onAfterViews(View view) {
        mDvTack.setToday();
        AbstForm_Def_Cmn_Inventory.loadZones(mSpnZone, getZoneType());
        mEtDegree.useSideButton(true);
        // The degree field cannot be typed into, so its CDS is only ever set by chooseBill from a
        // row of the server's degree list.
        mEtDegree.setEditEnable(false);
        mEtDegree.setOnButtonClickListener(this::onBillButtonClick);
        mRgStock.check(R.id.rb_stock_all);
        mRgStock.setOnCheckedChangeListener((group, checkedId) -> {
            // The guard keeps a radio change made before any degree is chosen from running a
            // search that would only toast the missing-degree message.
            if (mEtDegree.getCDS() != null) search(true);
        });
        mEtStyle.useSideButton(true);
        mEtStyle.setOnButtonClickListener(v -> search(true));
        mEtStyle.setOnKeyEnterDownListener(text -> search(true));
        // TEMP0 is reused as the difference column (counted minus stock), 60 wide.
        mListView.setAdapter(adapter -> adapter.addHeader(DefHeader.Index)
                .addHeader(DefHeader.CD_PROD)
                .addHeader(DefHeader.QT_TARGET, R.string.header_qt_stock)
                .addHeader(DefHeader.QTY, R.string.header_qt_inven)
                .addHeader(DefHeader.TEMP0, R.string.c_header_qt_diff, 60)
                .isHaveFooter(true));
        setBottomButton(R.string.btn_search, v -> search(true));
        setBottomButton(R.string.btn_close, v -> root.replaceInitFragment());
    }

    /** "1" all, "2" over, "3" short. */
    private String stockType() {
        int id = mRgStock.getCheckedId();
        // Any checked id other than all or over maps to "3"; for example rb_stock_over gives "2".
        return id == R.id.rb_stock_all ? "1" : id == R.id.rb_stock_over ? "2" : "3";
    }

    /** The degree button: the degrees of the date; choosing one shows its lines. */
    protected void onBillButtonClick(View v) {
        // The date is read once, when the button is pressed, and that value is the one sent with
        // the degree-list request.
        final String date = mDvTack.getDateText();
        UsDlgListView.build(root, new UsDlgListView.OnLayoutInflateListener() {
            @Override
            public void onLayoutInflated(UsDlgListView dlg, UsListView listView) {
                // CD_BILL is shown through LocalSeq. TP_PRODUCT "Y" shows the RFID label, any
                // other non-blank value the barcode label, and a blank value null.
                listView.setAdapter(adapter -> adapter.addHeader(DefHeader.CD_BILL, TextProperties.build().setTitleRes(R.string.common_tacking_degree)
                                .setReplace(new TextProperties.OnReplaceListener.LocalSeq()))
                        .addHeader(DefHeader.TEMP0, R.string.c_header_ds_zone, 90)
                        .addHeader(DefHeader.TP_INVENTORY)
                        .addHeader(DefHeader.TP_PRODUCT, TextProperties.build().setReplace(s -> StringUtils.isBlank(s) ? null
                                : getString("Y".equals(s) ? R.string.common_rfid : R.string.common_barcode_loc)))
                        .addHeader(DefHeader.QT)
                        .setOnRowLongClickListener(row -> {
                            // A long click picks the degree at once and closes the dialog; the
                            // positive button instead takes the selected row.
                            dlg.dismiss();
                            chooseBill((Inventory_Bill) row.getTag());
                            return true;
                        }).isSelectRow(true));
                UsAsync.execute(root, new UsAsync.OnExecuteCallback<List<Inventory_Bill>>() {
                    @Override
                    public List<Inventory_Bill> doInBackground() throws IOException {
                        Response<List<Inventory_Bill>> response = getRestInquiryList(date);
                        // On failure the error body is toasted and null is returned, so
                        // onPostExecute adds no rows.
                        if (response.isSuccessful()) return response.body();
                        UsToast.showErrorBody(root, response);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(List<Inventory_Bill> bills) {
                        if (bills == null) return;
                        for (Inventory_Bill b : bills) {
                            Row row = listView.newRow();
                            row.cell(DefHeader.CD_BILL).setText(b.CD_BILL);
                            row.cell(DefHeader.TEMP0).setText(b.DS_ZONE);
                            row.cell(DefHeader.TP_INVENTORY).setText(b.TP_INVENTORY);
                            row.cell(DefHeader.TP_PRODUCT).setText(b.TP_PRODUCT);
                            row.cell(DefHeader.QT).setIntText(b.QTY);
                            // The whole bill is kept as the tag, because chooseBill also needs
                            // CD_ZONE, which no column holds.
                            row.setTag(b);
                        }
                        listView.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onPositiveBtnClick(UsListView listView) {
                Row row = listView.getSelectedRow();
                // With no row selected, a toast asks for a selection and nothing is chosen.
                if (row == null) UsToast.show(root, R.string.msg_no_selected);
                else chooseBill((Inventory_Bill) row.getTag());
            }
        }).setTitle(R.string.common_tacking_degree).show();
    }

    private void chooseBill(Inventory_Bill bill) {
        // The code keeps the full CD_BILL, and only its last 8 characters are displayed. For
        // example, "AB0012345678" shows as "12345678"; a shorter code is shown whole.
        mEtDegree.setCDS(new CDS(bill.CD_BILL, StringUtils.right(bill.CD_BILL, 8)));
        mSpnZone.setTempCds(new CDS(bill.CD_ZONE, bill.DS_ZONE));
        // The first load after choosing a degree uses the degree's own detail call (date, degree,
        // stock kind), not the form's detail search.
        search(false);
    }

    /** The lines of the chosen degree: through the detail search (filters of the form) or the degree's detail. */
    private void search(boolean detailSearch) {
        // Every search path ends here without a chosen degree, so no request is made.
        if (mEtDegree.getCDS() == null) {
            UsToast.show(root, R.string.msg_cant_found_degree_info);
            return;
        }
        // Date, degree and stock kind are read on the UI thread before the background call, which
        // then uses these captured values.
        final String date = mDvTack.getDateText();
        final String degree = mEtDegree.getCDS().getCode();
        final String stockType = stockType();
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<List<Scs<T>>>() {
            @Override
            protected void onPreExecute() {
                // The list is emptied before the request, so a failed or empty answer leaves it
                // empty and not stale.
                mListView.clear();
            }

            @Override
            public List<Scs<T>> doInBackground() throws IOException {
                // detailSearch is true for the search button, the style field and the radio group;
                // only chooseBill passes false.
                Response<List<Scs<T>>> response = detailSearch ? getRestDetailSearch() : getRestInquiryDet(date, degree, stockType);
                if (response.isSuccessful()) return response.body();
                UsToast.showErrorBody(root, response);
                return null;
            }

            @Override
            protected void onPostExecute(List<Scs<T>> lines) {
                if (lines == null) return;
                for (Scs<T> line : lines) {
                    JsonElement info = GSON.toJsonTree(line.INFO);
                    int stock = DefRest.getInt(info, "QT_STOCK");
                    int qty = DefRest.getInt(info, "QTY");
                    Product<T> product = new Product<>(line);
                    // Without a registered scanner setting listener, or when it returns null, the
                    // raw product code from the Product is shown.
                    String text = ProjectManager.onScannerSettingListener() == null ? null
                            : ProjectManager.onScannerSettingListener().displayProduct(Product.Field.PRODUCT_CODE, product);
                    Row row = mListView.newRow();
                    row.cell(DefHeader.CD_PROD).setText(text != null ? text : product.get(Product.Field.PRODUCT_CODE));
                    row.cell(DefHeader.QT_TARGET).setIntText(stock);
                    row.cell(DefHeader.QTY).setIntText(qty);
                    // A line with stock 10 and counted 7 shows -3 and gets the error background;
                    // equal quantities show 0 and keep the normal background.
                    row.cell(DefHeader.TEMP0).setIntText(qty - stock);
                    if (qty != stock) row.setErrorBackgroundColor();
                    // The line itself is kept as the row's tag.
                    row.setTag(line);
                }
                mListView.notifyDataSetChanged();
            }
        });
    }
}
