/*
 * Runs the shop return delivery work against local tables. The target popup lists order lines;
 * setTarget loads one line's products with their ordered quantities, plus its saved pouch and
 * pieces; scans add pieces only to those products; and saveBill replaces the pouch's rows in
 * SHOP_RT_DELIVERY_MST and SHOP_RT_DELIVERY_DET. The LocalWork methods create those tables, delete
 * old rows, and list, send or delete saved pouches from the transfer screen. mTarget, the pouch
 * held as mEtBill's CDS and the barcode or RFID radio choice gate every scan and save through
 * checkScan. Subclasses supply the popup title and the queries for an order line and its products.
 */
package com.ixmenex.common.form;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.AbstSubMenuFragment;
import com.ixmenex.common.app.annotation.LayoutById;
import com.ixmenex.common.app.annotation.ViewById;
import com.ixmenex.common.database.DefStaticQueryService;
import com.ixmenex.common.database.SelectExecuter;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.domain.ProductConvertException;
import com.ixmenex.common.domain.ProductList;
import com.ixmenex.common.domain.RowList;
import com.ixmenex.common.domain.TpWork;
import com.ixmenex.common.domain.WorkType;
import com.ixmenex.common.model.Bill;
import com.ixmenex.common.model.Info_InventoryQty;
import com.ixmenex.common.model.Info_TransProducts;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.project.listener.OnFormListener;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.utils.code.DefBarcodeSpec;
import com.ixmenex.common.views.UsCountView;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.UsRadioGroup;
import com.ixmenex.common.views.listview.Properties;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.DefRest;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Response;

/**
 * Shop return delivery, a local-work form: a head-office order line (the target, from the downloaded
 * SHOP_RT_TARGET rows) gives the products to return with their ordered quantity (INFO.QTY); the pieces are
 * scanned into a pouch (CD_BILL) by barcode or RFID as the order says, saved in SHOP_RT_DELIVERY_MST / _DET
 * and sent later through the data-send screen. A saved order line reloads its pouch and pieces.
 */
@LayoutById(R.layout.form_def_shop_rt_delivery)
public abstract class Form_Def_Shop_Rt_Delivery extends AbstSubMenuFragment implements LocalWork {

    /** Project hooks of the return delivery form. */
    public interface FormListener extends OnFormListener {
        /**
         * Checks one product before the save (already: the order line was saved before). A message refuses
         * the save; a null return means the save may proceed. By default every product may be saved.
         */
        default String onSaveValidate(Context context, boolean already, WorkType workType, Product<Info_InventoryQty> product) {
            return null;
        }
    }

    @ViewById(R.id.et_target) protected UsEditText mEtTarget;
    @ViewById(R.id.et_bill) protected UsEditText mEtBill;
    @ViewById(R.id.rg_work) protected UsRadioGroup mRgWork;
    @ViewById(R.id.listView) protected UsListView mListView;
    @ViewById(R.id.countView) protected UsCountView mCountView;

    /**
     * Holds the order line's products: INFO.QTY is the ordered quantity and qty the pieces
     * delivered so far.
     */
    protected final ProductList<Info_InventoryQty> mProductList = new ProductList<>();
    /**
     * The work type is fixed at ORDER; it is passed to onSaveValidate and stored as TP_WORK in the
     * master row.
     */
    protected final WorkType mWorkType = new WorkType(TpWork.ORDER);
    /** The chosen order line (getTarget row: DT_TARGET, CD_TARGET, TP_TARGET, CD_TSHOP, NO_LINE, YN_RFID, YN_SAVE, CD_BILL, YN_TRANS). */
    protected JsonObject mTarget;

    /** Title text of the target popup. */
    protected abstract String getPopupTargetTitleRes();

    /** The order line of a popup row; called with the row's DT_TARGET, CD_TARGET and TP_TARGET. */
    protected abstract SelectExecuter.RetObject getTarget(JsonObject subData, String dtTarget, String cdTarget, String tpTarget);

    /** The products of the order line; called with its DT_TARGET, CD_TARGET and TP_TARGET. */
    protected abstract SelectExecuter.RetArray getTargetDetail(JsonObject target, String dtTarget, String cdTarget, String tpTarget);

    /**
     * Uses the project's registered FormListener, or an empty one whose default onSaveValidate
     * accepts every product.
     */
    private FormListener onDefault() {
        FormListener listener = ProjectManager.getFormListener(FormListener.class);
        return listener != null ? listener : new FormListener() {};
    }

    @Override
    protected void onAfterViews(View view) {
        mEtTarget.setTitle(R.string.cmn_target);
        // The target field cannot be typed into; its side button opens the order line popup.
        mEtTarget.setEditEnable(false);
        mEtTarget.useSideButton(true);
        mEtTarget.setOnButtonClickListener(v -> showTargets());
        mEtBill.setTitle(R.string.common_pouch_num);
        // Enter in the pouch field trims the text and hands it to setPouch.
        mEtBill.setOnKeyEnterDownListener(code -> setPouch(code.trim()));
        mRgWork.check(R.id.rb_work_barcode);
        // The user cannot change the work kind; setTarget checks barcode or RFID from the order
        // line's YN_RFID.
        mRgWork.setEnabled(false);
        // Every product the list creates itself gets a fresh Info_InventoryQty, so INFO is set on
        // it.
        mProductList.setOnProductInfoCreateListener(product -> product.INFO = new Info_InventoryQty());
        // Only products of the order take scans.
        mProductList.addValidater((list, type, product, exists) -> false);
        mListView.setAdapter(new UsListView.OnProductAdapterInitialize<Info_InventoryQty>(mProductList) {
            @Override
            public void onInitialize(UsListAdapter adapter) {
                adapter.addHeader(DefHeader.CD_PROD).addHeader(DefHeader.QT_TARGET, R.string.header_qt_order)
                        .addHeader(DefHeader.QT, R.string.header_qt_delivery).isHaveFooter(true);
            }

            @Override
            public void displayProduct(UsListAdapter adapter, Product<Info_InventoryQty> product) {
                // A product's row is made once, with its code and ordered quantity; later calls
                // refresh the delivered quantity and the count view's inspected total.
                Row row = adapter.row(product);
                if (row == null) {
                    row = adapter.newRow();
                    row.setTag(product);
                    row.cell(DefHeader.CD_PROD).setText(ProjectManager.onScannerSettingListener().displayProduct(Product.Field.PRODUCT_CODE, product));
                    row.cell(DefHeader.QT_TARGET).setIntText(product.INFO.QTY);
                }
                row.cell(DefHeader.QT).setIntText(product.qty);
                mCountView.setInsp(mProductList.sizeOfQty());
            }
        });
        // The clear button's condition is whether an order line is loaded; save resets the form
        // only when saveBill returns true.
        setBottomButtonToClear(() -> mTarget != null);
        setBottomButton(R.string.btn_save, v -> {
            if (saveBill()) {
                UsToast.show(root, R.string.msg_save_success);
                onCustomerDepartChanged();
            }
        });
        setBottomButtonToClose(mProductList);
    }

    @Override
    protected void onCustomerDepartChanged() {
        // Drops the order line, products, rows, counts, target text and pouch; setTarget calls
        // this before loading a new line.
        super.onCustomerDepartChanged();
        mTarget = null;
        mProductList.clear();
        mListView.reDraw();
        mCountView.clear();
        mEtTarget.setText("");
        mEtBill.setCDS(null);
        mEtBill.setText("");
    }

    /** Lists the order lines; the chosen one is loaded (after a confirmation when scans would be dropped). */
    protected void showTargets() {
        // Reads the order lines from the local data; a null or empty result shows "empty found"
        // and no popup opens.
        JsonArray targets = DefStaticQueryService.SHOP_RT_DELIVERY.getTargetList().execute();
        if (targets == null || targets.size() == 0) {
            UsToast.show(root, R.string.msg_empty_found);
            return;
        }
        UsDlgListView.build(root, new UsDlgListView.OnLayoutInflateListener() {
            @Override
            public void onLayoutInflated(UsDlgListView dialog, UsListView listView) {
                listView.setAdapter(adapter -> adapter.addHeader(DefHeader.DT_BILL, Properties.build().setTitleRes(R.string.header_dt_order))
                        .addHeader(DefHeader.CD_BILL).addHeader(DefHeader.TEMP0, R.string.header_cd_tshop, 90)
                        .addHeader(DefHeader.QT_TARGET, R.string.header_qt_order).addHeader(DefHeader.YN_TRANS).isSelectRow(true));
                for (JsonElement o : targets) {
                    Row row = listView.newRow();
                    row.setTag(o);
                    row.cell(DefHeader.DT_BILL).setText(o, "DT_TARGET");
                    row.cell(DefHeader.CD_BILL).setText(o, "CD_TARGET");
                    // The shop column shows DS_TSHOP when present, else CD_TSHOP; setTarget uses
                    // the same choice for the target text.
                    row.cell(DefHeader.TEMP0).setText(DefRest.getString(o, "DS_TSHOP") != null ? DefRest.getString(o, "DS_TSHOP") : DefRest.getString(o, "CD_TSHOP"));
                    row.cell(DefHeader.QT_TARGET).setText(o, "QTY");
                    row.cell(DefHeader.YN_TRANS).setText(o, "YN_TRANS");
                }
                listView.notifyDataSetChanged();
            }

            @Override
            public void onPositiveBtnClick(UsListView listView) {
                Row row = listView.getSelectedRow();
                // With nothing scanned, the chosen line loads at once; otherwise a confirmation
                // warns that the unsaved scans will be replaced.
                if (row == null) UsToast.show(root, R.string.msg_no_selected);
                else if (mProductList.sizeOfQty() == 0) setTarget((JsonObject) row.getTag());
                else UsDlgSimple.build(root, () -> setTarget((JsonObject) row.getTag()))
                        .setMsg(R.string.msg_not_saved_work).setNegativeButton().show();
            }
        }).setTitle(getPopupTargetTitleRes()).show();
    }

    /** Loads an order line: its products with the ordered quantity and, for a saved line, its pouch and pieces. */
    protected void setTarget(JsonObject subData) {
        String dtTarget = DefRest.getString(subData, "DT_TARGET");
        String cdTarget = DefRest.getString(subData, "CD_TARGET");
        String tpTarget = DefRest.getString(subData, "TP_TARGET");
        // The full line is read before anything on screen changes, so a missing line leaves the
        // current form as it was.
        JsonObject target = getTarget(subData, dtTarget, cdTarget, tpTarget).execute();
        if (target == null) {
            UsToast.show(root, R.string.msg_empty_found);
            return;
        }
        // The detail rows are read before onCustomerDepartChanged clears the form, and the loop
        // below refills it from them.
        JsonArray rows = getTargetDetail(target, dtTarget, cdTarget, tpTarget).execute();
        onCustomerDepartChanged();
        mTarget = target;
        mEtTarget.setText(cdTarget + " / " + (DefRest.getString(target, "DS_TSHOP") != null ? DefRest.getString(target, "DS_TSHOP") : DefRest.getString(target, "CD_TSHOP")));
        // YN_RFID decides whether this line takes barcode or RFID pieces.
        mRgWork.check(DefRest.getBool(target, "YN_RFID") ? R.id.rb_work_rfid : R.id.rb_work_barcode);
        // A saved line brings back its pouch; an unsaved one leaves the pouch empty, so checkScan
        // asks for one before the first scan.
        if (DefRest.getBool(target, "YN_SAVE")) {
            String cdBill = DefRest.getString(target, "CD_BILL");
            mEtBill.setCDS(new CDS(cdBill, cdBill));
        }
        // Detail rows can repeat a product (one per UID plus one barcode row, as saveBill writes
        // them), so a product is created and its QT_ORDER added to the ordered total on its first
        // row only.
        int ordered = 0;
        for (JsonElement o : rows) {
            Product<Info_InventoryQty> product = mProductList.find(Product.Field.PRODUCT_CODE, Product.get(Product.Field.PRODUCT_CODE, o));
            if (product == null) {
                product = new Product<>(o);
                product.INFO = new Info_InventoryQty();
                product.INFO.QTY = DefRest.getInt(o, "QT_ORDER");
                ordered += product.INFO.QTY;
                mProductList.add(product);
            }
            String uid = DefRest.getString(o, "CD_UID");
            // A UID row adds one piece when the code is new to the product; a row without UID adds
            // its QTY. Example: rows (A, uid1), (A, uid2), (A, no UID, QTY 3) give product A qty 5
            // with two codes, and its QT_ORDER counted once.
            if (uid != null) {
                if (product.addCode(uid)) product.qty++;
            } else {
                product.qty += DefRest.getInt(o, "QTY");
            }
        }
        mListView.reDraw();
        // The desired count is the summed ordered quantity and the inspected count the loaded
        // pieces.
        mCountView.setDesired(ordered);
        mCountView.setInsp(mProductList.sizeOfQty());
        // A sent line still loads for viewing, but checkScan and setPouch refuse any change to it.
        if (DefRest.getBool(target, "YN_TRANS")) UsToast.show(root, R.string.msg_cant_modify_transed);
    }

    /** Null when pieces may be scanned now, else the message why not. */
    protected String checkScan() {
        // Checks run in order: a line is chosen, the line was not sent, a pouch is set; the first
        // failing check gives the message.
        if (mTarget == null) return getString(R.string.msg_select_target);
        if (DefRest.getBool(mTarget, "YN_TRANS")) return getString(R.string.msg_cant_modify_transed);
        if (mEtBill.getCDS() == null) return getString(R.string.msg_input_pouch_num);
        return null;
    }

    /** Sets the pouch the pieces go into (not once the order line was sent). */
    protected void setPouch(String pouch) {
        // With no line loaded a pouch is still accepted; only a sent line blocks it.
        if (pouch.isEmpty()) UsToast.show(root, R.string.msg_input_pouch_num);
        else if (mTarget != null && DefRest.getBool(mTarget, "YN_TRANS")) UsToast.show(root, R.string.msg_cant_modify_transed);
        else mEtBill.setCDS(new CDS(pouch, pouch));
    }

    private boolean fail(String msg) {
        UsToast.show(root, msg);
        ScannerHelper.playSound(SoundHelper.Type.FAIL);
        return false;
    }

    /** A pouch-number code that is no product barcode sets the pouch; other barcodes add a piece in barcode work. */
    @Override
    public void onScannerBarcode(String barcode) {
        // A barcode matching the return delivery box spec that is no known product barcode becomes
        // the pouch, before checkScan runs, so a pouch can be scanned before a line is chosen; a
        // code matching both is treated as a product.
        if (ProjectManager.onScannerSettingListener().discernDefBarcodeSpec(DefBarcodeSpec.BOX_NUMBER_RT_DELIVERY, barcode)
                && DefStaticQueryService.CMN.getProductByBarcode(barcode).execute() == null) {
            setPouch(barcode);
            return;
        }
        String error = checkScan();
        // Barcode pieces are accepted only in barcode work.
        if (error == null && mRgWork.getCheckedId() != R.id.rb_work_barcode) error = getString(R.string.msg_barcode_product_cant_scan_at_rfid_work);
        if (error != null) {
            fail(error);
            return;
        }
        try {
            // A null from add means the product is not in the order line, which gives the message
            // naming the order's CD_TARGET; a conversion failure arrives as
            // ProductConvertException.
            Product<Info_InventoryQty> product = mProductList.add(Product.Type.BARCODE, Product.Field.PRODUCT_CODE, barcode);
            if (product == null) fail(getString(R.string.msg_is_not_target_product_at, barcode, DefRest.getString(mTarget, "CD_TARGET")));
            else {
                ScannerHelper.playSound(SoundHelper.Type.BEEP_BARCODE);
                mListView.displayObject(product);
            }
        } catch (ProductConvertException e) {
            fail(e.getMessage());
        }
    }

    /** In RFID work a tag adds a piece of an ordered product; tags of other products are dropped. */
    @Override
    public boolean onScannerRfidcode(String code) {
        String error = checkScan();
        if (error == null && mRgWork.getCheckedId() != R.id.rb_work_rfid) error = getString(R.string.msg_rfid_cant_use_at_barcode_work);
        if (error != null) {
            // Unlike a refused barcode, a refused tag also stops the reader.
            ScannerHelper.Stop();
            return fail(error);
        }
        Product<Info_InventoryQty> product = mProductList.add(Product.Type.RFID, Product.Field.PRODUCT_CODE, code);
        // Tags the list refuses are dropped here without a message or fail sound.
        if (product == null) return false;
        mListView.displayObject(product);
        return true;
    }

    /** Checks every product with the project's onSaveValidate, then rewrites the pouch of the order line locally. */
    protected boolean saveBill() {
        // The save passes the scan checks, needs at least one piece, then asks onSaveValidate
        // about each product; the first message is shown with that product's code and stops the
        // save.
        String error = checkScan();
        if (error != null) return fail(error);
        if (mProductList.sizeOfQty() == 0) return fail(getString(R.string.msg_nothing_inspected));
        // already is true when the order line was saved before, that is YN_SAVE is set.
        boolean already = DefRest.getBool(mTarget, "YN_SAVE");
        for (Product<Info_InventoryQty> product : mProductList) {
            String msg = onDefault().onSaveValidate(root, already, mWorkType, product);
            if (msg != null) {
                UsDlgSimple.build(root).setMsg(ProjectManager.onScannerSettingListener().displayProduct(Product.Field.PRODUCT_CODE, product) + "\n" + msg).show();
                return false;
            }
        }
        // Example: re-saving a line into its own saved pouch skips the check below; moving it to
        // pouch P2 is refused when P2 already has detail rows.
        String cdBill = mEtBill.getCDS().getCode();
        // A pouch holds one order line: a pouch saved for another line is refused.
        if (!(already && cdBill.equals(DefRest.getString(mTarget, "CD_BILL"))) && DefStaticQueryService.SHOP_RT_DELIVERY.getDetail(cdBill).execute().size() > 0)
            return fail(getString(R.string.msg_already_save, cdBill));
        // The bill date is today as yyyyMMdd, formatted with Locale.US so the digits are ASCII.
        String dtBill = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        // A re-save first deletes the line's old pouch, so a line moved to a new pouch leaves no
        // rows behind; the target pouch is then cleared so the inserts replace its rows rather
        // than add to them.
        if (already) DefStaticQueryService.SHOP_RT_DELIVERY.delete(DefRest.getString(mTarget, "CD_BILL")).execute();
        DefStaticQueryService.SHOP_RT_DELIVERY.delete(cdBill).execute();
        // One master row per pouch with the order line's keys, YN_RFID stored as Y or N, and
        // TP_WORK from mWorkType.
        DefStaticQueryService.SHOP_RT_DELIVERY.insertMaster(params -> params.newRow().add("DT_BILL", dtBill).add("CD_BILL", cdBill)
                .add("DT_TARGET", DefRest.getString(mTarget, "DT_TARGET")).add("CD_TARGET", DefRest.getString(mTarget, "CD_TARGET"))
                .add("TP_TARGET", DefRest.getString(mTarget, "TP_TARGET")).add("CD_TSHOP", DefRest.getString(mTarget, "CD_TSHOP"))
                .add("NO_LINE", DefRest.getString(mTarget, "NO_LINE")).add("YN_RFID", DefRest.getBool(mTarget, "YN_RFID") ? "Y" : "N")
                .add("TP_WORK", mWorkType.TP_WORK.name()).insert()).execute();
        DefStaticQueryService.SHOP_RT_DELIVERY.insertDetail(params -> {
            for (Product<Info_InventoryQty> product : mProductList) {
                // RFID pieces: one row per UID; barcode pieces: one row with their count.
                for (String uid : product.getCodes())
                    params.newRow().add("DT_BILL", dtBill).add("CD_BILL", cdBill).add("CD_STYLE", product.style).add("CD_COLOR", product.color)
                            .add("CD_SIZE", product.size).add("QT_ORDER", product.INFO.QTY).add("QTY", 1).add("CD_UID", uid).insert();
                // Example: qty 5 with two UIDs writes two QTY 1 rows carrying the UIDs and one QTY
                // 3 row without UID, which setTarget reads back as qty 5 with two codes.
                if (product.qty > product.sizeCodes())
                    params.newRow().add("DT_BILL", dtBill).add("CD_BILL", cdBill).add("CD_STYLE", product.style).add("CD_COLOR", product.color)
                            .add("CD_SIZE", product.size).add("QT_ORDER", product.INFO.QTY).add("QTY", product.qty - product.sizeCodes()).insert();
            }
        }).execute();
        return true;
    }

    // ---- LocalWork ----

    @Override
    public void onCreateTable(SQLiteDatabase db) {
        // Both tables start with the same key columns; the indexes use them, and detail rows tie
        // to their master through CD_BILL.
        String key = " CD_COMPANY TEXT, CD_DEPART TEXT, CD_CUSTOMER TEXT, CD_USER TEXT, DS_MACHINE TEXT, DT_BILL TEXT, CD_BILL TEXT, ";
        // YN_TRANS defaults to 'N', so a new pouch counts as unsent until updateTrans marks it.
        db.execSQL("CREATE TABLE IF NOT EXISTS SHOP_RT_DELIVERY_MST (" + key + "DT_TARGET TEXT, CD_TARGET TEXT, TP_TARGET TEXT, CD_TSHOP TEXT,"
                + " NO_LINE TEXT, YN_RFID TEXT, TP_WORK TEXT, YN_TRANS TEXT DEFAULT 'N', DT_TRANS TEXT, DS_TRANS TEXT)");
        db.execSQL("CREATE INDEX IF NOT EXISTS IDX_SHOP_RT_DELIVERY_MST_01 ON SHOP_RT_DELIVERY_MST (CD_COMPANY, CD_DEPART, CD_CUSTOMER, DT_BILL, CD_BILL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS SHOP_RT_DELIVERY_DET (" + key
                + "CD_STYLE TEXT, CD_COLOR TEXT, CD_SIZE TEXT, QT_ORDER INTEGER, QTY INTEGER, CD_UID TEXT)");
        db.execSQL("CREATE INDEX IF NOT EXISTS IDX_SHOP_RT_DELIVERY_DET_01 ON SHOP_RT_DELIVERY_DET (CD_COMPANY, CD_DEPART, CD_CUSTOMER, DT_BILL, CD_BILL)");
    }

    @Override
    public void onDeleteLocalOldDatas(Context context, SQLiteDatabase db, String header_dt_bill, Boolean header_yn_trans) {
        // A null header_yn_trans becomes '%', so LIKE matches any transfer state; otherwise only Y
        // or N rows go. Rows with DT_BILL up to header_dt_bill are removed.
        Object[] args = {header_yn_trans == null ? "%" : header_yn_trans ? "Y" : "N", header_dt_bill};
        // Detail rows are deleted first, while the master rows that select their CD_BILL still
        // exist.
        db.execSQL("DELETE FROM SHOP_RT_DELIVERY_DET WHERE CD_BILL IN (SELECT CD_BILL FROM SHOP_RT_DELIVERY_MST WHERE YN_TRANS LIKE ? AND DT_BILL <= ?)", args);
        db.execSQL("DELETE FROM SHOP_RT_DELIVERY_MST WHERE YN_TRANS LIKE ? AND DT_BILL <= ?", args);
        // Each cleanup is logged with the cutoff date and the table names.
        db.execSQL("INSERT INTO LOCAL_WORK_DELETE_LOG VALUES (?, 'SHOP_RT_DELIVERY_MST | SHOP_RT_DELIVERY_DET', CURRENT_TIMESTAMP)", new Object[]{header_dt_bill});
    }

    @Override
    public JsonObject getTransStatus(String dt_from, String dt_to) {
        return DefStaticQueryService.SHOP_RT_DELIVERY.getTransStatus(dt_from, dt_to).execute();
    }

    @Override
    public void onTransPopupListAdapterInitialize(Context context, UsListAdapter adapter) {
        adapter.addHeader(DefHeader.Check).addHeader(DefHeader.YN_TRANS).addHeader(DefHeader.DT_BILL)
                .addHeader(DefHeader.CD_BILL, Properties.build().setTitleRes(R.string.common_pouch_num))
                .addHeader(DefHeader.TEMP0, R.string.header_cd_tshop, 90)
                .addHeader(DefHeader.QT, R.string.header_qt_delivery).addHeader(DefHeader.DT_TRANS).addHeader(DefHeader.DS_TRANS).isHaveFooter(true);
    }

    /** Saved pouches between the dates (yn_trans null: sent and unsent); each row keeps its master row as tag for sending. */
    @Override
    public boolean onTransPopupRequestReDraw(Context context, UsListView listView, String dt_from, String dt_to, Boolean yn_trans) {
        // Each saved pouch becomes a row whose tag is the master row; onTransSendButtonClicked
        // reads it back from that tag.
        for (JsonElement o : DefStaticQueryService.SHOP_RT_DELIVERY.getTransList(dt_from, dt_to, yn_trans).execute()) {
            Row row = listView.newRow();
            row.setTag(o);
            row.cell(DefHeader.YN_TRANS).setText(o, "YN_TRANS");
            row.cell(DefHeader.DT_BILL).setText(o, "DT_BILL");
            row.cell(DefHeader.CD_BILL).setText(o, "CD_BILL");
            row.cell(DefHeader.TEMP0).setText(o, "CD_TSHOP");
            row.cell(DefHeader.QT).setText(o, "QTY");
            row.cell(DefHeader.DT_TRANS).setText(o, "DT_TRANS");
            row.cell(DefHeader.DS_TRANS).setText(o, "DS_TRANS");
        }
        return true;
    }

    /** Sends the selected pouches with their pieces; true only when the server applied every one. */
    @Override
    public boolean onTransSendButtonClicked(Context context, RowList rows) throws IOException {
        JsonArray bills = new JsonArray();
        for (Row row : rows) {
            // deepCopy lets PRODUCTS be added to the sent object without changing the row's tag.
            JsonObject bill = ((JsonElement) row.getTag()).getAsJsonObject().deepCopy();
            JsonArray products = new JsonArray();
            for (JsonElement o : DefStaticQueryService.SHOP_RT_DELIVERY.getDetail(bill.get("CD_BILL").getAsString()).execute()) {
                JsonObject product = new JsonObject();
                // Each detail row sends style, color, size, QTY and CD_UID; QT_ORDER stays local.
                for (String key : new String[]{"CD_STYLE", "CD_COLOR", "CD_SIZE", "QTY", "CD_UID"}) product.add(key, o.getAsJsonObject().get(key));
                products.add(product);
            }
            bill.add("PRODUCTS", products);
            bills.add(bill);
        }
        Response<List<Bill<Info_TransProducts>>> response = DefRest.SHOP.postRtDeliveryTrans(bills).execute();
        // An unsuccessful HTTP answer shows its error body and leaves every pouch's transfer state
        // unchanged.
        if (!response.isSuccessful()) {
            UsDlgSimple.build(context).setMsg(response.errorBody().string()).show();
            return false;
        }
        StringBuilder rejected = new StringBuilder();
        for (Bill<Info_TransProducts> bill : response.body()) {
            // Each answered bill updates its pouch's transfer flag, date (blank when refused) and
            // remark; refused pouches are gathered into one dialog.
            DefStaticQueryService.SHOP_RT_DELIVERY.updateTrans(bill.INFO.YN_APPLY, bill.INFO.YN_APPLY ? bill.DT_TRANS : "", bill.INFO.DS_REMARK, bill.CD_BILL).execute();
            if (!bill.INFO.YN_APPLY) rejected.append(bill.CD_BILL).append(" : ").append(bill.INFO.DS_REMARK).append('\n');
        }
        // True only when no pouch in the answer was refused.
        if (rejected.length() == 0) return true;
        UsDlgSimple.build(context).setTitle(R.string.dlg_title_trans_result).setMsg(rejected.toString().trim()).show();
        return false;
    }

    @Override
    public boolean onTransDeleteButtonClicked(Context context, RowList rows) {
        // Each selected pouch is deleted by the CD_BILL shown in its row.
        for (Row row : rows) DefStaticQueryService.SHOP_RT_DELIVERY.delete(row.cell(DefHeader.CD_BILL).getText()).execute();
        return true;
    }
}
