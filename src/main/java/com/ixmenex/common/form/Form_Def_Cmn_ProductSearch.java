/*
 * Finds products in the local product master and lists them, optionally with back-end stock. Typed
 * input goes straight to search as a style prefix. A scanned barcode or tag first goes through
 * searchByCode, which resolves it to a product with Form_Def_Cmn_ProductInsp.product and then
 * searches that product's exact style. search queries master.db on a background thread and, when
 * stock inquiry is on, fetches stock for the same style string. On the UI thread it rebuilds the
 * list and attaches each product's stock by style, color and size. mListener is set in
 * onAfterViews before any scan or search can read it.
 */
package com.ixmenex.common.form;

import android.database.Cursor;
import android.view.View;

import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.AbstAnnotationSubMenuFragment;
import com.ixmenex.common.app.annotation.LayoutById;
import com.ixmenex.common.app.annotation.ViewById;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.model.Info_Qty;
import com.ixmenex.common.model.Scs;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.project.db.DbHelper;
import com.ixmenex.common.project.listener.OnFormListener;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.DefRest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Product search in the local product master: a typed style (at least DefConst.LENGTH_DEFAULT_SEARCH
 * characters) lists every product whose style starts with it; a scanned barcode or tag lists every
 * product of its style. With FormListener.useStockInquiry the back end's stock is shown as well.
 */
@LayoutById(R.layout.form_def_cmn_product)
public class Form_Def_Cmn_ProductSearch extends AbstAnnotationSubMenuFragment {

    /** App settings of the search (UsApp registers one). */
    public interface FormListener extends OnFormListener {
        /** true: products are found only by a read RFID tag; typed styles and barcodes are refused. */
        default boolean canOnlyTagSearch() {
            return false;
        }

        /** true: each product also shows its stock from the back end (DefRest.CMN.getStocks). */
        default boolean useStockInquiry() {
            return false;
        }
    }

    @ViewById(R.id.et_product)
    UsEditText mEtProduct;

    @ViewById(R.id.listView)
    UsListView mListView;

    private FormListener mListener;

    @Override
    protected void onAfterViews(View view) {
        FormListener l = ProjectManager.getFormListener(FormListener.class);
        // Without a registered listener, an anonymous one with both defaults (false) is used, so
        // mListener is never null afterwards.
        mListener = l != null ? l : new FormListener() { };
        mEtProduct.setTitle(R.string.cmn_style_code);
        mEtProduct.setAllCaps(true);
        mEtProduct.useSideButton(true);
        // Only typing is blocked here; the side button and Enter still call search with typed
        // true, which refuses tag-only mode itself.
        mEtProduct.setEditEnable(!mListener.canOnlyTagSearch());
        mEtProduct.setOnButtonClickListener(v -> search(mEtProduct.getText(), true));
        mEtProduct.setOnKeyEnterDownListener(text -> search(text, true));
        mListView.setAdapter(adapter -> {
            adapter.addHeader(DefHeader.Index)
                    .addHeader(DefHeader.CD_STYLE)
                    .addHeader(DefHeader.DS_STYLE)
                    .addHeader(DefHeader.CD_COLOR)
                    .addHeader(DefHeader.CD_SIZE)
                    .addHeader(DefHeader.DS_DEGREE)
                    .addHeader(DefHeader.DS_BARCODE)
                    .isHaveFooter(true);
            // The stock column comes last, after the barcode, and exists only with stock inquiry;
            // without it stocks stays empty, so no QT_STOCK cell is filled.
            if (mListener.useStockInquiry()) adapter.addHeader(DefHeader.QT_STOCK);
        });
        setBottomButtonToClear(() -> mListView.getCount() > 0);
        setBottomButtonToClose(null);
    }

    @Override
    public void onScannerBarcode(String barcode) {
        // In tag-only mode barcodes are refused, while onScannerRfidcode always searches.
        if (mListener.canOnlyTagSearch()) {
            UsToast.show(root, R.string.screens_msg_only_tag_search);
            ScannerHelper.playSound(SoundHelper.Type.FAIL);
        } else {
            searchByCode(barcode, false);
        }
    }

    @Override
    public boolean onScannerRfidcode(String code) {
        return searchByCode(code, true);
    }

    /** Lists the products of the style of a scanned code. */
    private boolean searchByCode(String code, boolean rfid) {
        JsonObject p;
        try {
            p = Form_Def_Cmn_ProductInsp.product(code, rfid);
        } catch (RuntimeException e) {
            UsToast.show(root, e.getMessage());
            return false;
        }
        if (p == null) {
            UsToast.show(root, R.string.msg_there_is_no_specified_product);
            ScannerHelper.playSound(SoundHelper.Type.FAIL);
            return false;
        }
        // The input shows the found style, so pressing the button afterwards repeats the search as
        // a typed prefix.
        mEtProduct.setText(DefRest.getString(p, "CD_STYLE"));
        // typed false skips the tag-only and minimum-length checks, so a scanned product is listed
        // even when its style is shorter than the minimum.
        search(DefRest.getString(p, "CD_STYLE"), false);
        return true;
    }

    /** typed: style prefix from the input; otherwise the exact style of a scanned product. */
    private void search(String style, boolean typed) {
        if (typed && mListener.canOnlyTagSearch()) {
            UsToast.show(root, R.string.screens_msg_only_tag_search);
            return;
        }
        // StringUtils.length counts null as 0, so a null or empty input is refused like any input
        // shorter than the minimum.
        if (typed && StringUtils.length(style) < DefConst.LENGTH_DEFAULT_SEARCH) {
            UsToast.show(root, R.string.screens_msg_min_search_length, DefConst.LENGTH_DEFAULT_SEARCH);
            return;
        }
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<List<JsonObject>>() {
            // Starts empty so that, when stock inquiry is off or nothing was found, the matching
            // loop in onPostExecute has nothing to do.
            List<Scs<Info_Qty>> stocks = new ArrayList<>();

            @Override
            public List<JsonObject> doInBackground() throws IOException {
                // A typed "AB" is bound as "AB%", so styles such as "AB12" match; a scan binds the
                // style for an exact match. The value is a bound argument, so % or _ typed by the
                // user act as LIKE wildcards.
                List<JsonObject> rows = query("master.db", "SELECT * FROM PRODUCT WHERE CD_STYLE " + (typed ? "LIKE ?" : "= ?")
                        + " ORDER BY CD_STYLE, CD_COLOR, CD_SIZE", typed ? style + "%" : style);
                if (!rows.isEmpty() && mListener.useStockInquiry()) {
                    // The stock request uses the same style string as the query: the prefix when
                    // typed, the exact style when scanned.
                    stocks = Form_Def_Cmn_Download.body(DefRest.CMN.getStocks(style));
                }
                return rows;
            }

            @Override
            protected void onPostExecute(List<JsonObject> rows) {
                // A null result leaves the previous list untouched.
                if (rows == null) return;
                mListView.clear();
                for (JsonObject o : rows) {
                    Row row = mListView.newRow();
                    // These header names equal the master's column names, so h.name() serves as
                    // the JSON key.
                    for (DefHeader h : new DefHeader[]{DefHeader.CD_STYLE, DefHeader.DS_STYLE, DefHeader.CD_COLOR, DefHeader.CD_SIZE, DefHeader.DS_DEGREE}) {
                        row.cell(h).setText(o, h.name());
                    }
                    row.cell(DefHeader.DS_BARCODE).setText(o, "BARCODE");
                    Product<?> p = new Product<>(o);
                    for (Scs<Info_Qty> s : stocks) {
                        // Compared null-safely; if several stock entries match one product, the
                        // last one's quantity is shown.
                        if (StringUtils.equals(s.CD_STYLE, p.style) && StringUtils.equals(s.CD_COLOR, p.color) && StringUtils.equals(s.CD_SIZE, p.size)) {
                            row.cell(DefHeader.QT_STOCK).setIntText(s.INFO.QTY);
                        }
                    }
                }
                mListView.notifyDataSetChanged();
                // An empty result still clears the list, then plays the fail sound.
                if (rows.isEmpty()) UsToast.show(root, R.string.msg_empty_found);
                ScannerHelper.playSound(rows.isEmpty() ? SoundHelper.Type.FAIL : SoundHelper.Type.BEEP_BARCODE);
            }
        });
    }

    /** The rows of a local query on the database file, each as a JSON object keyed by column name (values bound). */
    static List<JsonObject> query(String file, String sql, String... args) {
        List<JsonObject> ret = new ArrayList<>();
        try (Cursor c = DbHelper.getDatabase(file).rawQuery(sql, args)) {
            while (c.moveToNext()) {
                JsonObject o = new JsonObject();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    // Every non-null value is read as a string; NULL columns get no key, so
                    // readers see them as absent.
                    if (!c.isNull(i)) o.addProperty(c.getColumnName(i), c.getString(i));
                }
                ret.add(o);
            }
        }
        return ret;
    }

    @Override
    protected void onCustomerDepartChanged() {
        mListView.clear();
        mEtProduct.setText("");
        ScannerHelper.Clear();
    }
}
