package com.ixmenex.common.app;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.annotation.LayoutById;
import com.ixmenex.common.app.annotation.ViewById;
import com.ixmenex.common.database.DefStaticQueryService;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.domain.OnConvertListener;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.domain.ProductList;
import com.ixmenex.common.domain.RowList;
import com.ixmenex.common.domain.UsList;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.form.LocalWork;
import com.ixmenex.common.model.Bill;
import com.ixmenex.common.model.Info_Null;
import com.ixmenex.common.model.Info_TransProducts;
import com.ixmenex.common.model.Sdcs;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.project.listener.OnFormListener;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.views.UsCountView;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.listview.Properties;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.TextProperties;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.DefRest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Response;

/**
 * Common base of the factory delivery inspection forms (by local sequence and by box number). A bill
 * (DT_BILL, CD_BILL) holds the target SDCS rows chosen for it and the RFID tags scanned against them;
 * only tags of a target product are kept. Bills are saved in the local FACT_DELIVERY_INSP_MST / _DET and
 * FACT_DELIVERY_TARGET_DET tables and sent later through the data-send screen.
 */
@LayoutById(R.layout.form_def_fact_deliveryinsp)
public abstract class AbstForm_Def_Fact_DeliveryInsp extends AbstSubMenuFragment implements LocalWork {

    /** Project hooks of the delivery inspection forms (registered with addDefaultFormListener). */
    public interface FormListener extends OnFormListener {
        /** True lets a bill hold several target SDCS; false keeps only the last one chosen. */
        default boolean useMultiTargetSdcs() {
            return false;
        }

        /** Runs before a bill is saved. Returning false stops the caller from saving now. */
        default boolean onBeforeSave(Context context, ProductList<Info_Null> productList, UsCountView countView, String dtBill, String cdBill, UsList<Sdcs> targets) {
            if (productList.size() > 0) return true;
            UsToast.show(context, R.string.msg_nothing_inspected);
            return false;
        }

        /** Runs for every bill the server applied; by default it tells which bill was sent. */
        default void onAferSave(Context context, String dtBill, String cdBill, String prodText, int qty) {
            UsToast.show(context, R.string.msg_fact_delivery_sent, cdBill, prodText, qty);
        }
    }

    @ViewById(R.id.dv_bill) protected UsDateView mDvBill;
    @ViewById(R.id.et_bill) protected UsEditText mEtBill;
    @ViewById(R.id.et_target) protected UsEditText mEtTarget;
    @ViewById(R.id.tv_target) protected TextView mTvTarget;
    @ViewById(R.id.listView) protected UsListView mListView;
    @ViewById(R.id.countView) protected UsCountView mCountView;

    protected final ProductList<Info_Null> mProductList = new ProductList<>();
    protected final UsList<Sdcs> mTargetSdcsList = new UsList<>();
    /** The stored master row of the loaded bill; null while the bill is new. */
    protected JsonObject mMaster;

    /** The registered FormListener, or one with the default behaviour. */
    protected FormListener onDefault() {
        FormListener listener = ProjectManager.getFormListener(FormListener.class);
        return listener != null ? listener : new FormListener() {};
    }

    /** Display of CD_BILL in lists. */
    protected abstract TextProperties.OnReplaceListener getDsBillReplaceListener();

    /** Saves the bill; true when it was written. */
    protected abstract boolean save();

    /**
     * Null when a tag may be scanned now, else the message why not. Scanning needs a target, and a bill that
     * was already sent cannot be changed.
     */
    protected String checkBeforeScan(Context context) {
        if (mTargetSdcsList.isEmpty()) return context.getString(R.string.msg_select_target);
        if (mMaster != null && DefRest.getBool(mMaster, "YN_TRANS")) return context.getString(R.string.msg_cant_modify_transed);
        return null;
    }

    @Override
    protected void onAfterViews(View view) {
        mDvBill.setToday();
        mEtTarget.setTitle(R.string.cmn_target);
        mEtTarget.useSideButton(true);
        mEtTarget.setOnButtonClickListener(v -> searchTarget(mEtTarget.getText()));
        mEtTarget.setOnKeyEnterDownListener(this::searchTarget);
        // An RFID read is kept only when its product is one of the targets.
        mProductList.setOnConvertListener(new OnConvertListener<Info_Null>() {
            @Override
            public Product<Info_Null> onConvertRfid(String rfid, Product<Info_Null> product) {
                return mTargetSdcsList.contains(sdcs -> sdcs.isTarget(product)) ? product : null;
            }

            @Override
            public Product<Info_Null> onConvertBarcode(String barcode, JsonObject object, Product<Info_Null> product) {
                return product;
            }
        });
        mListView.setAdapter(new UsListView.OnProductAdapterInitialize<Info_Null>(mProductList) {
            @Override
            public void onInitialize(UsListAdapter adapter) {
                adapter.addHeader(DefHeader.CD_PROD).addHeader(DefHeader.QT, R.string.header_qt_insp).isHaveFooter(true);
            }

            @Override
            public void displayProduct(UsListAdapter adapter, Product<Info_Null> product) {
                Row row = adapter.row(product);
                if (row == null) {
                    row = adapter.newRow();
                    row.setTag(product);
                    row.cell(DefHeader.CD_PROD).setText(ProjectManager.onScannerSettingListener().displayProduct(Product.Field.PRODUCT_DEGREE_CODE, product));
                }
                row.cell(DefHeader.QT).setIntText(product.qty);
            }
        });
        setBottomButton(R.string.btn_clear, v -> {
            if (mProductList.size() == 0) onCustomerDepartChanged();
            else UsDlgSimple.build(root, this::onCustomerDepartChanged)
                    .setMsg(R.string.msg_confirm_clear).setNegativeButton().show();
        });
        setBottomButton(R.string.btn_save, v -> {
            if (save()) {
                UsToast.show(root, R.string.msg_save_success);
                clear();
                onClearButtonClick();
            }
        });
        setBottomButtonToClose(mProductList);
    }

    /** Resets the scanned tags, the count and the bill; the targets stay. */
    protected void clear() {
        mProductList.clear();
        mListView.reDraw();
        mCountView.clear();
        mMaster = null;
        mEtBill.setText("");
    }

    /** Removes every target. */
    protected void clearTarget() {
        mTargetSdcsList.clear();
        showTargets();
    }

    /** Frees what the scans locked and forgets the tags read so far, so they can be read again. */
    protected void onClearButtonClick() {
        mDvBill.setEnabled(true);
        mEtTarget.setEnabled(true);
        ScannerHelper.Clear();
    }

    /** Locks what may not change once tags are scanned into the bill: here the bill date. */
    protected void lockWoringState() {
        mDvBill.setEnabled(false);
    }

    /** Runs after a bill was loaded (master: the stored or the server's bill, may be null); a sent bill is only shown. */
    protected void onAfterBillSetting(Context context, JsonObject master, JsonArray target, JsonArray product) {
        if (DefRest.getBool(master, "YN_TRANS")) UsToast.show(context, R.string.msg_cant_modify_transed);
    }

    @Override
    protected void onCustomerDepartChanged() {
        super.onCustomerDepartChanged();
        clear();
        clearTarget();
        onClearButtonClick();
    }

    /**
     * Shows the bill (DT_BILL, CD_BILL): a stored bill brings back its targets and tags, otherwise the given
     * targets (a server answer, may be null) replace the current ones.
     */
    protected void setBill(String dtBill, String cdBill, JsonObject billMaster, JsonArray targets) {
        clear();
        mEtBill.setCDS(new CDS(cdBill, cdBill));
        JsonObject stored = DefStaticQueryService.FACT_DELIVERY_INSP.getMaster(cdBill).execute();
        JsonArray product = stored == null ? new JsonArray() : DefStaticQueryService.FACT_DELIVERY_INSP.getDetail(cdBill).execute();
        if (stored != null) targets = DefStaticQueryService.FACT_DELIVERY_INSP.getTargetDetail(cdBill).execute();
        mMaster = stored;
        mEtTarget.setEnabled(stored == null);
        if (targets != null) {
            mTargetSdcsList.clear();
            for (JsonElement o : targets) addTarget(o, false);
            showTargets();
        }
        for (JsonElement o : product) {
            Product<Info_Null> p = mProductList.add(Product.Type.RFID, Product.Field.PRODUCT_DEGREE_CODE, DefRest.getString(o, "CD_UID"));
            if (p != null) mListView.displayObject(p);
        }
        mCountView.setInsp(mProductList.sizeOfQty());
        if (mProductList.size() > 0) lockWoringState();
        onAfterBillSetting(root, stored != null ? stored : billMaster, targets == null ? new JsonArray() : targets, product);
    }

    /** Adds the target of a row with CD_STYLE, DS_DEGREE, CD_COLOR, CD_SIZE ("*" or missing: any). */
    protected void addTarget(JsonElement o, boolean show) {
        Sdcs sdcs = new Sdcs();
        sdcs.CD_STYLE = DefRest.getString(o, "CD_STYLE");
        sdcs.DS_DEGREE = DefRest.getString(o, "DS_DEGREE");
        sdcs.CD_COLOR = DefRest.getString(o, "CD_COLOR") == null ? "*" : DefRest.getString(o, "CD_COLOR");
        sdcs.CD_SIZE = DefRest.getString(o, "CD_SIZE") == null ? "*" : DefRest.getString(o, "CD_SIZE");
        if (mTargetSdcsList.contains(t -> Objects.equals(t.CD_STYLE, sdcs.CD_STYLE) && Objects.equals(t.DS_DEGREE, sdcs.DS_DEGREE)
                && Objects.equals(t.CD_COLOR, sdcs.CD_COLOR) && Objects.equals(t.CD_SIZE, sdcs.CD_SIZE))) return;
        if (!onDefault().useMultiTargetSdcs()) mTargetSdcsList.clear();
        mTargetSdcsList.add(sdcs);
        if (show) showTargets();
    }

    private void showTargets() {
        StringBuilder text = new StringBuilder();
        for (Sdcs sdcs : mTargetSdcsList)
            text.append(text.length() == 0 ? "" : ", ").append(sdcs.CD_STYLE).append('(').append(sdcs.DS_DEGREE).append(")-")
                    .append(sdcs.CD_COLOR).append('-').append(sdcs.CD_SIZE);
        mTvTarget.setText(text);
    }

    /** Lists the style/degree pairs of the product master whose style contains the text; the checked ones become targets. */
    protected void searchTarget(String text) {
        if (!mEtTarget.isEnabled()) return;
        JsonArray found = DefStaticQueryService.FACT_DELIVERY_INSP.getStyleDegree(text == null ? "" : text.trim()).execute();
        if (found == null || found.size() == 0) {
            UsToast.show(root, R.string.msg_empty_found);
            return;
        }
        UsDlgListView.build(root, new UsDlgListView.OnLayoutInflateListener() {
            @Override
            public void onLayoutInflated(UsDlgListView dialog, UsListView listView) {
                listView.setAdapter(adapter -> adapter.addHeader(DefHeader.Check).addHeader(DefHeader.CD_PROD, R.string.cmn_style_code)
                        .addHeader(DefHeader.TEMP0, Properties.build().setTitleRes(R.string.common_degree).setWidth(60)));
                for (JsonElement o : found) {
                    Row row = listView.newRow();
                    row.setTag(o);
                    row.cell(DefHeader.CD_PROD).setText(o, "CD_STYLE");
                    row.cell(DefHeader.TEMP0).setText(o, "DS_DEGREE");
                }
                listView.notifyDataSetChanged();
            }

            @Override
            public void onPositiveBtnClick(UsListView listView) {
                for (Row row : listView.getCheckedRow()) addTarget((JsonElement) row.getTag(), false);
                showTargets();
                mEtTarget.setText("");
            }
        }).setTitle(getString(R.string.cmn_target)).show();
    }

    @Override
    public void onScannerBarcode(String barcode) {
        // A product barcode adds that product's style, degree, color and size as a target.
        JsonObject product = mEtTarget.isEnabled() ? DefStaticQueryService.CMN.getProductByBarcode(barcode).execute() : null;
        if (product == null) {
            ScannerHelper.playSound(SoundHelper.Type.FAIL);
            UsToast.show(root, mEtTarget.isEnabled() ? R.string.msg_empty_found : R.string.msg_not_saved_work);
            return;
        }
        ScannerHelper.playSound(SoundHelper.Type.BEEP_BARCODE);
        addTarget(product, true);
    }

    @Override
    public boolean onScannerRfidcode(String code) {
        String error = checkBeforeScan(root);
        if (error != null) {
            UsToast.show(root, error);
            ScannerHelper.playSound(SoundHelper.Type.FAIL);
            ScannerHelper.Stop();
            return false;
        }
        // Tags of products outside the targets are dropped by the convert listener (null result).
        Product<Info_Null> product = mProductList.add(Product.Type.RFID, Product.Field.PRODUCT_DEGREE_CODE, code);
        if (product == null) return false;
        mListView.displayObject(product);
        mCountView.setInsp(mProductList.sizeOfQty());
        mEtTarget.setEnabled(false);
        lockWoringState();
        return true;
    }

    /**
     * The common save: the checks run in order and stop at the first failure (scan state, project hook,
     * tags already saved in another bill); then the bill is rewritten locally with the given TP_BILL.
     */
    protected boolean saveBill(String dtBill, String cdBill, String tpBill) {
        String error = checkBeforeScan(root);
        if (error != null) {
            UsToast.show(root, error);
            return false;
        }
        if (!onDefault().onBeforeSave(root, mProductList, mCountView, dtBill, cdBill, mTargetSdcsList)) return false;
        JsonArray used = DefStaticQueryService.FACT_DELIVERY_INSP.checkIsUsedUids(dtBill, cdBill, mProductList.codes()).execute();
        if (used != null && used.size() > 0) {
            UsToast.show(root, getString(R.string.msg_already_save, DefRest.getString(used.get(0), "CD_UID")));
            return false;
        }
        DefStaticQueryService.FACT_DELIVERY_INSP.delete(cdBill).execute();
        DefStaticQueryService.FACT_DELIVERY_INSP.insertMaster(params -> params.newRow()
                .add("DT_BILL", dtBill).add("CD_BILL", cdBill).add("TP_BILL", tpBill).insert()).execute();
        DefStaticQueryService.FACT_DELIVERY_INSP.insertDetail(params -> {
            for (Product<Info_Null> product : mProductList)
                for (String code : product.getCodes())
                    params.newRow().add("DT_BILL", dtBill).add("CD_BILL", cdBill).add("CD_STYLE", product.style).add("CD_COLOR", product.color)
                            .add("CD_SIZE", product.size).add("DS_DEGREE", product.degree).add("CD_UID", code).insert();
        }).execute();
        DefStaticQueryService.FACT_DELIVERY_INSP.insertTargetDetail(params -> {
            for (Sdcs sdcs : mTargetSdcsList)
                params.newRow().add("DT_BILL", dtBill).add("CD_BILL", cdBill).add("CD_STYLE", sdcs.CD_STYLE).add("DS_DEGREE", sdcs.DS_DEGREE)
                        .add("CD_COLOR", sdcs.CD_COLOR).add("CD_SIZE", sdcs.CD_SIZE).insert();
        }).execute();
        return true;
    }

    // ---- LocalWork ----

    /**
     * Master (one row per bill, TP_BILL may be null), detail (one row per UID) and target detail (one row per
     * target SDCS). This is the layout UsApp.onUpgrade copies old rows into.
     */
    @Override
    public void onCreateTable(SQLiteDatabase db) {
        String key = " CD_COMPANY TEXT NOT NULL, CD_DEPART TEXT NOT NULL, CD_CUSTOMER TEXT NOT NULL, CD_USER TEXT NOT NULL,"
                + " DS_MACHINE TEXT NOT NULL, DT_BILL TEXT NOT NULL, CD_BILL TEXT NOT NULL, ";
        db.execSQL("CREATE TABLE IF NOT EXISTS FACT_DELIVERY_INSP_MST (" + key
                + "TP_BILL TEXT, DT_TRANS TEXT, YN_TRANS TEXT NOT NULL DEFAULT 'N', DS_TRANS TEXT)");
        db.execSQL("CREATE INDEX IF NOT EXISTS IDX_FACT_DELIVERY_INSP_MST_01 ON FACT_DELIVERY_INSP_MST (CD_COMPANY, CD_DEPART, CD_CUSTOMER, CD_USER, DS_MACHINE, DT_BILL, CD_BILL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS FACT_DELIVERY_INSP_DET (" + key
                + "CD_STYLE TEXT NOT NULL, DS_DEGREE TEXT NOT NULL, CD_COLOR TEXT NOT NULL, CD_SIZE TEXT NOT NULL, CD_UID TEXT NOT NULL)");
        db.execSQL("CREATE INDEX IF NOT EXISTS IDX_FACT_DELIVERY_INSP_DET_01 ON FACT_DELIVERY_INSP_DET (CD_COMPANY, CD_DEPART, CD_CUSTOMER, CD_USER, DS_MACHINE, DT_BILL, CD_BILL, CD_UID)");
        db.execSQL("CREATE TABLE IF NOT EXISTS FACT_DELIVERY_TARGET_DET (" + key
                + "CD_STYLE TEXT NOT NULL, DS_DEGREE TEXT NOT NULL, CD_COLOR TEXT NOT NULL, CD_SIZE TEXT NOT NULL)");
        db.execSQL("CREATE INDEX IF NOT EXISTS IDX_FACT_DELIVERY_TARGET_DET_01 ON FACT_DELIVERY_TARGET_DET (CD_COMPANY, CD_DEPART, CD_CUSTOMER, CD_USER, DS_MACHINE, DT_BILL, CD_BILL, CD_STYLE, DS_DEGREE, CD_COLOR, CD_SIZE)");
    }

    /** Deletes the bills dated up to header_dt_bill (null flag: sent and unsent), details first, and logs the cutoff. */
    @Override
    public void onDeleteLocalOldDatas(Context context, SQLiteDatabase db, String header_dt_bill, Boolean header_yn_trans) {
        String ynTrans = header_yn_trans == null ? "%" : header_yn_trans ? "Y" : "N";
        Object[] args = {ynTrans, header_dt_bill};
        String bills = " WHERE CD_BILL IN (SELECT CD_BILL FROM FACT_DELIVERY_INSP_MST WHERE YN_TRANS LIKE ? AND DT_BILL <= ?)";
        db.execSQL("DELETE FROM FACT_DELIVERY_INSP_DET" + bills, args);
        db.execSQL("DELETE FROM FACT_DELIVERY_TARGET_DET" + bills, args);
        db.execSQL("DELETE FROM FACT_DELIVERY_INSP_MST WHERE YN_TRANS LIKE ? AND DT_BILL <= ?", args);
        db.execSQL("INSERT INTO LOCAL_WORK_DELETE_LOG VALUES (?, 'FACT_DELIVERY_INSP_MST | FACT_DELIVERY_INSP_DET | FACT_DELIVERY_TARGET_DET', CURRENT_TIMESTAMP)",
                new Object[]{header_dt_bill});
    }

    @Override
    public JsonObject getTransStatus(String dt_from, String dt_to) {
        return DefStaticQueryService.FACT_DELIVERY_INSP.getTransStatus(dt_from, dt_to).execute();
    }

    /** Check, YN_TRANS, the bill, its quantity and styles, then DT_TRANS and DS_TRANS; TEMP0 keeps TP_BILL for sending. */
    @Override
    public void onTransPopupListAdapterInitialize(Context context, UsListAdapter adapter) {
        adapter.addHeader(DefHeader.Check).addHeader(DefHeader.YN_TRANS).addHeader(DefHeader.DT_BILL)
                .addHeader(DefHeader.CD_BILL, TextProperties.build().setReplace(getDsBillReplaceListener()))
                .addHeader(DefHeader.TEMP0, Properties.build().setVisible(false))
                .addHeader(DefHeader.QT, R.string.header_qt_insp).addHeader(DefHeader.CD_PROD)
                .addHeader(DefHeader.DT_TRANS).addHeader(DefHeader.DS_TRANS).isHaveFooter(true);
    }

    @Override
    public boolean onTransPopupRequestReDraw(Context context, UsListView listView, String dt_from, String dt_to, Boolean yn_trans) throws IOException {
        for (JsonElement o : DefStaticQueryService.FACT_DELIVERY_INSP.getTransList(dt_from, dt_to, yn_trans).execute()) {
            Row row = listView.newRow();
            row.cell(DefHeader.YN_TRANS).setText(o, "YN_TRANS");
            row.cell(DefHeader.DT_BILL).setText(o, "DT_BILL");
            row.cell(DefHeader.CD_BILL).setText(o, "CD_BILL");
            row.cell(DefHeader.TEMP0).setText(o, "TP_BILL");
            row.cell(DefHeader.QT).setText(o, "QTY");
            row.cell(DefHeader.CD_PROD).setText(o, "DS_STYLE");
            row.cell(DefHeader.DT_TRANS).setText(o, "DT_TRANS");
            row.cell(DefHeader.DS_TRANS).setText(o, "DS_TRANS");
        }
        return true;
    }

    /** Sends one bill per row (INFO = its stored UIDs); true only when the server applied every bill. */
    @Override
    public boolean onTransSendButtonClicked(Context context, RowList rows) throws IOException {
        List<Bill<List<String>>> bills = new ArrayList<>();
        for (Row row : rows) {
            Bill<List<String>> bill = new Bill<>(new ArrayList<>());
            bill.DT_BILL = row.cell(DefHeader.DT_BILL).getText();
            bill.CD_BILL = row.cell(DefHeader.CD_BILL).getText();
            bill.TP_BILL = row.cell(DefHeader.TEMP0).getText();
            for (JsonElement o : DefStaticQueryService.FACT_DELIVERY_INSP.getDetail(bill.CD_BILL).execute())
                bill.INFO.add(DefRest.getString(o, "CD_UID"));
            bills.add(bill);
        }
        Response<List<Bill<Info_TransProducts>>> response = DefRest.FACT_DELIVERY_INSP.postTrans(bills).execute();
        if (!response.isSuccessful()) {
            UsDlgSimple.build(context).setMsg(response.errorBody().string()).show();
            return false;
        }
        StringBuilder rejected = new StringBuilder();
        for (Bill<Info_TransProducts> bill : response.body()) {
            DefStaticQueryService.FACT_DELIVERY_INSP.updateTrans(bill.INFO.YN_APPLY, bill.INFO.YN_APPLY ? bill.DT_TRANS : "", bill.INFO.DS_REMARK, bill.CD_BILL).execute();
            if (bill.INFO.YN_APPLY) {
                Row row = rows.row(r -> r.cell(DefHeader.CD_BILL).getText().equals(bill.CD_BILL));
                onDefault().onAferSave(context, bill.DT_BILL, bill.CD_BILL, row == null ? "" : row.cell(DefHeader.CD_PROD).getText(), row == null ? 0 : row.cell(DefHeader.QT).getAsInt());
            } else {
                rejected.append(bill.CD_BILL).append(" : ").append(bill.INFO.DS_REMARK).append('\n');
            }
        }
        if (rejected.length() == 0) return true;
        UsDlgSimple.build(context).setTitle(R.string.dlg_title_trans_result).setMsg(rejected.toString().trim()).show();
        return false;
    }

    @Override
    public boolean onTransDeleteButtonClicked(Context context, RowList rows) {
        for (Row row : rows) DefStaticQueryService.FACT_DELIVERY_INSP.delete(row.cell(DefHeader.CD_BILL).getText()).execute();
        return true;
    }
}
