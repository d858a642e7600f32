/*
 * A stock taking moves through one date and degree at a time. The degree popup merges the server's
 * degrees of the date with those saved on this device and offers a new number; picking one runs
 * searchInventory and applies its zone and setup. Scanned products enter mProductList only if its
 * two validaters pass: a target check for part stock takings and a stock lookup on the back end.
 * Save first refuses UIDs already saved under another degree, then replaces the local rows; send
 * also posts a bill and writes the server's answer back. mSent and mServerDegrees carry state
 * between the popup, save and delete.
 */
package com.ixmenex.common.app;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.Button;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.annotation.LayoutById;
import com.ixmenex.common.app.annotation.ViewById;
import com.ixmenex.common.database.DefStaticQueryService;
import com.ixmenex.common.dialog.DefStaticDlg;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsDlgModify;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.domain.ProductList;
import com.ixmenex.common.domain.UsList;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.model.Bill;
import com.ixmenex.common.model.Info_Apply;
import com.ixmenex.common.model.Info_Codes;
import com.ixmenex.common.model.Info_InventoryProducts;
import com.ixmenex.common.model.Info_InventoryQty;
import com.ixmenex.common.model.Info_Qty;
import com.ixmenex.common.model.Info_Remark;
import com.ixmenex.common.model.Info_TransProducts;
import com.ixmenex.common.model.Inventory_Bill;
import com.ixmenex.common.model.Scs;
import com.ixmenex.common.model.Sdcs;
import com.ixmenex.common.model.StyleColorSize;
import com.ixmenex.common.model.Uid;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.project.db.DbHelper;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.utils.DefSetting;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.UsRadioGroup;
import com.ixmenex.common.views.UsSpinner;
import com.ixmenex.common.views.listview.OnRfidUidReplaceListener;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.TextProperties;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.DefRest;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Response;

/**
 * Base of the stock taking forms. A stock taking is a degree of a work date: the degree popup lists the
 * server's degrees of the date, the degrees saved on this device and a new one. The zone comes from the
 * code master (CD_GROUP = getZoneType()), the setup is entire / part and RFID / barcode work. Scans are
 * counted per product (a barcode line's count is typed with a long click), saved locally
 * (CMN_INVENTORY_MST / _DET), sent to the server and deleted. T is the product INFO type.
 */
@LayoutById(R.layout.abst_form_def_cmn_inventory)
public abstract class AbstForm_Def_Cmn_Inventory<T> extends AbstSubMenuFragment {
    /**
     * Shown in the waybill column of the generated degree row, so it stands out from the rows of
     * existing degrees, whose waybill column repeats their code.
     */
    private static final String NEW = "(NEW)";

    /**
     * The scanned products. Its codes() feed the UID check in save, and its emptiness decides
     * whether save, clear and confirm go ahead.
     */
    protected final ProductList<T> mProductList = new ProductList<>();
    /** Style / color / size targets of a part stock taking (loaded with a saved degree). */
    protected final UsList<StyleColorSize> mTargetScsList = new UsList<>();
    @ViewById(R.id.listView)
    protected UsListView mListView;
    @ViewById(R.id.dv_work)
    protected UsDateView mDvWork;
    /**
     * Holds the chosen degree as a CDS; null means none is chosen, and scanCheck, delete and the
     * stock validater test for that.
     */
    @ViewById(R.id.et_degree)
    protected UsEditText mEtDegree;
    @ViewById(R.id.spn_zone)
    protected UsSpinner mSpnZone;
    @ViewById(R.id.rg_entire)
    protected UsRadioGroup mRgEntire;
    @ViewById(R.id.rg_work)
    protected UsRadioGroup mRgWork;
    @ViewById(R.id.et_barcode)
    protected UsEditText mEtBarcode;
    /**
     * Assigned by setBottomButton in onAfterViews, so they are null until that has run.
     */
    protected Button mBtnSave;
    protected Button mBtnDelete;
    protected Button mBtnSend;
    /** The degree on screen was sent; it can no longer be changed. */
    private boolean mSent;
    /** Degrees of the last degree popup that came from the server (a delete of one goes to the server too). */
    private final List<String> mServerDegrees = new ArrayList<>();

    /** Business of the form; sent as TP_BILL of the stock taking. */
    public abstract String getBusinessName();

    /** CD_GROUP of the zones in the code master. */
    protected abstract String getZoneType();

    /** The server's degrees between the two dates (the popup asks for one date: from = to). */
    protected abstract Response<List<Inventory_Bill>> getRestInventoryBills(String dateFrom, String dateTo) throws IOException;

    /**
     * save sends a single bill here. Each answered bill's INFO.YN_APPLY and DS_REMARK are written
     * to the local master row of the date and degree.
     */
    protected abstract Response<List<Bill<Info_TransProducts<Uid<Info_Remark>>>>> getRestInventoryTrans(List<Bill<Info_InventoryProducts<Sdcs<Info_InventoryQty<Info_Codes>>>>> bills) throws IOException;

    /**
     * delete sends one bill carrying the date, degree and business. Each answered bill is checked
     * for INFO.YN_APPLY before anything is deleted on this device.
     */
    @SuppressWarnings("rawtypes")
    protected abstract Response<List<Bill<Info_Apply>>> getTransDelete(List<Bill> bills) throws IOException;

    /** Rows (CD_RFIDUID, DT_INVENTORY, CD_INVENTORY) of the UIDs already saved on this device. */
    protected abstract JsonArray getQueryExistUid(List<String> uids);

    /** Gives a new product its INFO. */
    protected abstract void createProductInfoCls(Product<T> product);

    /** Loads the saved stock taking of the date and degree (resets the form first). */
    protected abstract void searchInventory(String date, CDS cds);

    /** Columns of the degree popup (CD_BILL, CD_WAYBILL, TP_INVENTORY, TP_PRODUCT, QT). */
    protected abstract UsListAdapter onInitializePopupListAdapter(Context context, UsListAdapter adapter);

    /** After the setup was locked by an accepted scan: save is on while products are listed. */
    protected void afterSettingInventory() {
        // The default hook only toggles save. confirm still refuses an empty list on its own.
        mBtnSave.setEnabled(!mProductList.isEmpty());
    }

    @Override
    protected void onAfterViews(View view) {
        // INFO of each new product is built by the subclass through createProductInfoCls.
        mProductList.setOnProductInfoCreateListener(this::createProductInfoCls);
        // A part stock taking with targets takes only products of its targets.
        mProductList.addValidater((list, type, product, exists) -> {
            // An entire stock taking, or a part one with no targets loaded, lets every product
            // through. Otherwise style, color and size must all equal one target's, with
            // Objects.equals treating two nulls as equal.
            if (mRgEntire.getCheckedId() != R.id.rb_entire_part || mTargetScsList.isEmpty()) return true;
            boolean target = mTargetScsList.contains(s -> Objects.equals(s.CD_STYLE, product.style)
                    && Objects.equals(s.CD_COLOR, product.color) && Objects.equals(s.CD_SIZE, product.size));
            // The toast names the refused product, using the same text as its list row, and the
            // degree text.
            if (!target) UsToast.show(root, R.string.msg_is_not_target_product_at, productText(product), mEtDegree.getText());
            return target;
        });
        // A product entering the list gets its stock: the back end's row of its style, color and size (none: 0).
        // A call that fails refuses it. A saved degree being loaded (no degree set yet) keeps its saved QT_STOCK.
        mProductList.addValidater((list, type, product, exists) -> {
            // The lookup is skipped while no degree is set, for a blank style, or when INFO is not
            // an Info_Qty, since stockOf reports 0 for such products anyway.
            if (mEtDegree.getCDS() == null || StringUtils.isBlank(product.style) || !(product.INFO instanceof Info_Qty)) return true;
            try {
                // Stocks are fetched by style only, and the filter below picks color and size.
                // Example: an answer of S1/RED/M qty 4 and S1/BLUE/M qty 2 gives a S1 RED M
                // product QTY 4, and a S1 GREEN M product 0. If rows repeat, the first match is
                // used.
                Response<List<Scs<Info_Qty>>> response = DefRest.CMN.getStocks(product.style).execute();
                // A non-2xx answer shows the server's error body and refuses the product.
                if (!response.isSuccessful()) {
                    UsToast.showErrorBody(root, response);
                    return false;
                }
                ((Info_Qty) product.INFO).QTY = response.body().stream().filter(s -> StringUtils.equals(s.CD_STYLE, product.style)
                        && StringUtils.equals(s.CD_COLOR, product.color) && StringUtils.equals(s.CD_SIZE, product.size))
                        .mapToInt(s -> s.INFO.QTY).findFirst().orElse(0);
                return true;
            } catch (IOException e) {
                // String.valueOf keeps a null exception message from breaking the toast; it shows
                // "null" instead.
                UsToast.show(root, String.valueOf(e.getMessage()));
                return false;
            }
        });
        // Defaults: today's date, an entire stock taking and RFID work.
        mDvWork.setToday();
        mEtDegree.useSideButton(true);
        // The degree cannot be typed. It is set only through the popup that the side button opens.
        mEtDegree.setEditEnable(false);
        mEtDegree.setOnButtonClickListener(v -> showDegrees());
        // Enter on the barcode field hands the text to the inherited scanner handler.
        mEtBarcode.setOnKeyEnterDownListener(this::onScannerBarcode);
        mRgEntire.check(R.id.rb_entire_entire);
        mRgWork.check(R.id.rb_work_rfid);
        loadZones(mSpnZone, getZoneType());

        mListView.setAdapter(new UsListView.OnProductAdapterInitialize<T>(mProductList) {
            @Override
            public void onInitialize(UsListAdapter adapter) {
                // The QT_TARGET column is relabelled to show the stock, and QTY shows the counted
                // quantity. A long click edits the count through modifyQty.
                adapter.addHeader(DefHeader.Index)
                        .addHeader(DefHeader.CD_PROD)
                        .addHeader(DefHeader.QT_TARGET, R.string.header_qt_stock)
                        .addHeader(DefHeader.QTY, R.string.header_qt_inven)
                        .setOnRowLongClickListener(row -> modifyQty(row))
                        .isHaveFooter(true);
            }

            @Override
            public void displayProduct(UsListAdapter adapter, Product<T> product) {
                // Finding the product's existing row makes a redisplay update it instead of adding
                // a second row. A new row is tagged with its product so modifyQty can get the
                // product back.
                Row row = adapter.row(product);
                if (row == null) {
                    row = adapter.newRow();
                    row.setTag(product);
                }
                row.cell(DefHeader.CD_PROD).setText(productText(product));
                row.cell(DefHeader.QT_TARGET).setIntText(stockOf(product));
                row.cell(DefHeader.QTY).setIntText(product.qty);
            }
        });

        setBottomButton(R.string.btn_clear, v -> {
            // With nothing scanned, the form resets at once; otherwise a confirmation comes first.
            if (mProductList.isEmpty()) onCustomerDepartChanged();
            else UsDlgSimple.build(root, this::onCustomerDepartChanged)
                    .setMsg(R.string.msg_confirm_clear).setNegativeButton().show();
        });
        // Save and send share confirm and save; only the send flag tells them apart.
        mBtnSave = setBottomButton(R.string.btn_save, v -> confirm(R.string.msg_confirm_save, false));
        mBtnSend = setBottomButton(R.string.bases1_btn_send, v -> confirm(R.string.bases1_msg_confirm_send, true));
        mBtnDelete = setBottomButton(R.string.btn_delete, v -> UsDlgSimple.build(root, this::delete)
                .setMsg(R.string.msg_confirm_delete).setNegativeButton().show());
        setBottomButtonToClose(mProductList);
        // Within this class, delete is turned on only after save gets a result.
        mBtnSave.setEnabled(false);
        mBtnDelete.setEnabled(false);
    }

    private String productText(Product<T> p) {
        // A scanner setting listener may format the product code. With no listener, or a null
        // result from it, the raw PRODUCT_CODE is shown.
        String s = ProjectManager.onScannerSettingListener() == null ? null
                : ProjectManager.onScannerSettingListener().displayProduct(Product.Field.PRODUCT_CODE, p);
        return s != null ? s : p.get(Product.Field.PRODUCT_CODE);
    }

    /** Stock quantity of a product (INFO.QTY of an Info_Qty). */
    private int stockOf(Product<T> p) {
        // Used for both the list's stock column and the QT_STOCK column saved in detail rows.
        return p.INFO instanceof Info_Qty ? ((Info_Qty) p.INFO).QTY : 0;
    }

    /** Fills the spinner with the zones of the code master (CD_GROUP = zoneType); the first is chosen. */
    static void loadZones(UsSpinner spinner, String zoneType) {
        // The zone spinner reads master.db on the calling thread. With no rows for the group
        // nothing is selected, and save then stores a null zone code and name.
        try (Cursor c = DbHelper.getDatabase("master.db").rawQuery(
                "SELECT CD_CODE, DS_CODE FROM CODE_MST WHERE CD_GROUP = ? ORDER BY CD_CODE", new String[]{zoneType})) {
            while (c.moveToNext()) spinner.add(new CDS(c.getString(0), c.getString(1)));
            if (c.getCount() > 0) spinner.set(0);
        }
    }

    /** -1 when a scan may be counted now, else the message resource telling why not. */
    protected int scanCheck(String code) {
        // The checks run in this order. confirm passes the degree text as the code, so a degree
        // whose text is blank fails with msg_empty_found, and a sent degree fails last.
        if (mEtDegree.getCDS() == null) return R.string.msg_cant_found_degree_info;
        if (StringUtils.isBlank(code)) return R.string.msg_empty_found;
        if (mSent) return R.string.msg_cant_modify_transed;
        return -1;
    }

    /** Locks the setup (date, degree, zone, entire / part, work) so that one stock taking keeps one setup. */
    protected void lockWorkingState() {
        // These stay locked until onCustomerDepartChanged turns them back on.
        mDvWork.setEnabled(false);
        mEtDegree.setButtonEnabled(false);
        mSpnZone.setEnabled(false);
        mRgEntire.setEnabled(false);
        mRgWork.setEnabled(false);
        // Lets subclasses react once the setup is fixed; the default only toggles save.
        afterSettingInventory();
    }

    /** Resets the work; the date, zone and setup choices stay. */
    @Override
    protected void onCustomerDepartChanged() {
        // The parent's reset runs first, then this form's own state is cleared.
        super.onCustomerDepartChanged();
        mProductList.clear();
        mTargetScsList.clear();
        mListView.clear();
        // With no degree, scanCheck refuses every scan until a degree is picked again.
        mEtDegree.setCDS(null);
        mEtDegree.setButtonEnabled(true);
        mEtBarcode.setText("");
        mDvWork.setEnabled(true);
        mSpnZone.setEnabled(true);
        mRgEntire.setEnabled(true);
        mRgWork.setEnabled(true);
        mBtnSave.setEnabled(false);
        mBtnDelete.setEnabled(false);
        // mServerDegrees is left as the last popup filled it. delete checks the degree code
        // against it.
        mSent = false;
    }

    /** The degrees of the date saved on this device (session), with their counted quantity. */
    private JsonArray localDegrees(String date) {
        JsonArray ret = new JsonArray();
        // Session values that are null become "", to match the IFNULL(...,'') tests. So a null
        // company finds rows stored with either NULL or ''.
        String[] args = {orEmpty(DefSetting.CD_COMPANY), orEmpty(DefSetting.CD_DEPART), orEmpty(DefSetting.CD_CUSTOMER), date};
        // The subquery sums detail QTY per degree, using IS so that NULL session columns still
        // pair up. IFNULL gives 0 for a degree with no details. Example: an RFID degree saved with
        // three tag rows of QTY 1 shows 3.
        try (Cursor c = DbHelper.getWorkDatabase().rawQuery("SELECT M.CD_INVENTORY, M.CD_ZONE, M.DS_ZONE, M.TP_STOCK, M.YN_RFID, M.YN_TRANS,"
                + " (SELECT IFNULL(SUM(D.QTY), 0) FROM CMN_INVENTORY_DET D WHERE D.CD_COMPANY IS M.CD_COMPANY AND D.CD_DEPART IS M.CD_DEPART"
                + " AND D.CD_CUSTOMER IS M.CD_CUSTOMER AND D.DT_INVENTORY = M.DT_INVENTORY AND D.CD_INVENTORY = M.CD_INVENTORY) AS QTY"
                + " FROM CMN_INVENTORY_MST M WHERE IFNULL(M.CD_COMPANY, '') = ? AND IFNULL(M.CD_DEPART, '') = ?"
                + " AND IFNULL(M.CD_CUSTOMER, '') = ? AND M.DT_INVENTORY = ? ORDER BY M.CD_INVENTORY", args)) {
            while (c.moveToNext()) {
                JsonObject o = new JsonObject();
                // Every column is copied as a string property named after the column; callers read
                // QTY and TP_STOCK back with DefRest.getInt.
                for (int i = 0; i < c.getColumnCount(); i++) o.addProperty(c.getColumnName(i), c.getString(i));
                ret.add(o);
            }
        }
        return ret;
    }

    private static String orEmpty(String v) {
        return v == null ? "" : v;
    }

    /** The degree popup of the work date: a new degree, the server's degrees and the ones saved here. */
    private void showDegrees() {
        // The date is read once, so the popup, its new number and chooseDegree all use the date
        // shown when the popup opened.
        final String date = mDvWork.getDateText();
        UsDlgListView.build(root, new UsDlgListView.OnLayoutInflateListener() {
            @Override
            public void onLayoutInflated(UsDlgListView dlg, UsListView listView) {
                // A long click picks the row and closes the popup. A single tap only selects the
                // row, for the OK button.
                listView.setAdapter(adapter -> onInitializePopupListAdapter(root, adapter)
                        .setOnRowLongClickListener(row -> {
                            dlg.dismiss();
                            chooseDegree(date, row);
                            return true;
                        }).isSelectRow(true));
                UsAsync.execute(root, new UsAsync.OnExecuteCallback<List<Inventory_Bill>>() {
                    @Override
                    public List<Inventory_Bill> doInBackground() throws IOException {
                        Response<List<Inventory_Bill>> response = getRestInventoryBills(date, date);
                        // A failed answer shows the error and returns null. onPostExecute treats
                        // that as no server degrees, so local degrees are still listed.
                        if (response.isSuccessful()) return response.body();
                        UsToast.showErrorBody(root, response);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(List<Inventory_Bill> bills) {
                        // A copy, so adding local and new rows leaves the response's own list
                        // untouched.
                        List<Inventory_Bill> all = new ArrayList<>(bills == null ? new ArrayList<>() : bills);
                        // Rebuilt from the server's bills only. delete uses it to decide whether
                        // the server must be asked.
                        mServerDegrees.clear();
                        for (Inventory_Bill b : all) mServerDegrees.add(b.CD_BILL);
                        for (JsonElement m : localDegrees(date)) {
                            String code = DefRest.getString(m, "CD_INVENTORY");
                            // A local degree whose code the server also returned is skipped, so
                            // the server's row is the one shown.
                            if (all.stream().anyMatch(b -> Objects.equals(b.CD_BILL, code))) continue;
                            Inventory_Bill b = new Inventory_Bill();
                            b.DT_BILL = date;
                            b.CD_BILL = code;
                            b.CD_WAYBILL = code;
                            b.CD_ZONE = DefRest.getString(m, "CD_ZONE");
                            b.DS_ZONE = DefRest.getString(m, "DS_ZONE");
                            b.TP_STOCK = DefRest.getInt(m, "TP_STOCK");
                            // Save stores 1 for entire and 2 for part. Any value other than 1 is
                            // shown as part.
                            b.TP_INVENTORY = root.getString(b.TP_STOCK == 1 ? R.string.bases1_entire : R.string.bases1_part);
                            // The product column carries YN_RFID ("Y" or "N"), which chooseDegree
                            // turns back into the work choice.
                            b.TP_PRODUCT = DefRest.getString(m, "YN_RFID");
                            b.QTY = DefRest.getInt(m, "QTY");
                            all.add(b);
                        }
                        Inventory_Bill fresh = new Inventory_Bill();
                        fresh.DT_BILL = date;
                        // Next to the highest degree number of the date (a deleted degree leaves a gap).
                        int last = all.stream().mapToInt(b -> b.CD_BILL != null && b.CD_BILL.matches(date + "-\\d+")
                                ? Integer.parseInt(b.CD_BILL.substring(date.length() + 1)) : 0).max().orElse(0);
                        // Taking the larger of the highest number and the row count keeps the new
                        // code from reusing a number. Example: codes D-001, D-002 and D-005 give
                        // last 5 and a size of 3, so the new code is D-006. Codes not of the form
                        // date-digits count as 0. %03d pads to three digits.
                        fresh.CD_BILL = String.format(Locale.US, "%s-%03d", date, Math.max(last, all.size()) + 1);
                        fresh.CD_WAYBILL = NEW;
                        // The new degree goes first, above the server and local rows.
                        all.add(0, fresh);
                        for (Inventory_Bill b : all) {
                            Row row = listView.newRow();
                            row.cell(DefHeader.CD_BILL).setText(b.CD_BILL);
                            row.cell(DefHeader.CD_WAYBILL).setText(b.CD_WAYBILL);
                            row.cell(DefHeader.TP_INVENTORY).setText(b.TP_INVENTORY);
                            row.cell(DefHeader.TP_PRODUCT).setText(b.TP_PRODUCT);
                            row.cell(DefHeader.QT).setIntText(b.QTY);
                            row.setTag(b);
                        }
                        listView.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onPositiveBtnClick(UsListView listView) {
                Row row = listView.getSelectedRow();
                // OK needs a selected row; without one, a toast asks for it.
                if (row == null) UsToast.show(root, R.string.msg_no_selected);
                else chooseDegree(date, row);
            }
        }).setTitle(R.string.common_tacking_degree).show();
    }

    private void chooseDegree(String date, Row row) {
        // The tag is the Inventory_Bill set when the popup row was built.
        Inventory_Bill b = (Inventory_Bill) row.getTag();
        // The degree's display text is the code's last 8 characters, or the whole code when it is
        // shorter.
        searchInventory(date, new CDS(b.CD_BILL, StringUtils.right(b.CD_BILL, 8)));
        // searchInventory has reset the form; a server degree brings its zone and setup (saved lines override them).
        for (JsonElement m : localDegrees(date)) {
            // mSent follows the local row's YN_TRANS; a degree with no local row leaves mSent as
            // searchInventory left it.
            if (b.CD_BILL.equals(DefRest.getString(m, "CD_INVENTORY"))) mSent = "Y".equals(DefRest.getString(m, "YN_TRANS"));
        }
        // A new degree has no zone, a TP_STOCK of 0 and a blank TP_PRODUCT, so the current zone
        // and setup choices stay as they are.
        if (b.CD_ZONE != null) mSpnZone.setTempCds(new CDS(b.CD_ZONE, b.DS_ZONE));
        if (b.TP_STOCK != 0) mRgEntire.check(b.TP_STOCK == 1 ? R.id.rb_entire_entire : R.id.rb_entire_part);
        if (StringUtils.isNotBlank(b.TP_PRODUCT)) mRgWork.check("Y".equals(b.TP_PRODUCT) ? R.id.rb_work_rfid : R.id.rb_work_barcode);
    }

    /** Long click on a barcode line: its counted quantity is typed. RFID lines count their tags. */
    private boolean modifyQty(Row row) {
        @SuppressWarnings("unchecked") Product<T> product = (Product<T>) row.getTag();
        // Returning false leaves the long click unhandled: in RFID work, for a row without a
        // product, or once the degree was sent.
        if (mRgWork.getCheckedId() != R.id.rb_work_barcode || product == null || mSent) return false;
        UsDlgModify.build(root, new UsDlgModify.OnModifyListener() {
            private UsEditText et;

            @Override
            public void onInitializeModifyViews(UsDlgModify dialog, Context c) {
                dialog.newDisplayView(row, DefHeader.CD_PROD);
                dialog.newDisplayView(row, DefHeader.QT_TARGET);
                et = dialog.addModifyView(UsEditText.class, row, DefHeader.QTY);
                // The count is bounded to zero and up.
                et.setMinMaxValue(0, Integer.MAX_VALUE);
            }

            @Override
            public void onShowingDailog(AlertDialog dialog, Button positiveButton, Button negativeButton) {
                et.setSelectAll();
                et.requestFocusText();
            }

            @Override
            public void onOkButtonClick(UsDlgModify dialog) {
                // The typed value replaces the count instead of adding to it. reDraw refreshes the
                // QTY cell.
                product.qty = Integer.parseInt(et.getText());
                mListView.reDraw();
            }
        }).setPositiveButtonTitle(R.string.common_modify).show();
        return true;
    }

    private void confirm(int msgRes, boolean send) {
        if (mProductList.isEmpty()) {
            UsToast.show(root, R.string.msg_no_work);
            return;
        }
        // scanCheck is reused with the degree text: a degree must be chosen, its text must not be
        // blank, and it must not be sent.
        int check = scanCheck(mEtDegree.getText());
        if (check != -1) {
            UsToast.show(root, check);
            return;
        }
        UsDlgSimple.build(root, () -> save(send)).setMsg(msgRes).setNegativeButton().show();
    }

    /** Saves the stock taking locally and, when send, sends it; UIDs saved in another degree stop it. */
    private void save(boolean send) {
        // The setup is read on the UI thread before the background work starts, so later changes
        // on screen cannot mix into this save.
        final String date = mDvWork.getDateText();
        final String degree = mEtDegree.getCDS().getCode();
        final CDS zone = mSpnZone.getSelectedCDS();
        final boolean entire = mRgEntire.getCheckedId() == R.id.rb_entire_entire;
        final boolean rfid = mRgWork.getCheckedId() == R.id.rb_work_rfid;
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<List<Bill<Info_TransProducts<Uid<Info_Remark>>>>>() {
            // Collects rows of UIDs saved under another date or degree; onPostExecute reads it
            // after doInBackground fills it.
            JsonArray used = new JsonArray();

            @Override
            public List<Bill<Info_TransProducts<Uid<Info_Remark>>>> doInBackground() throws IOException {
                List<String> uids = mProductList.codes();
                // UIDs are checked in chunks of 500. Example: 1200 codes are queried as 0–500,
                // 500–1000 and 1000–1200. Each subList is copied before it is handed over.
                for (int i = 0; i < uids.size(); i += 500) {
                    JsonArray rows = getQueryExistUid(new ArrayList<>(uids.subList(i, Math.min(uids.size(), i + 500))));
                    if (rows == null) continue;
                    for (JsonElement r : rows) {
                        // A row of this same date and degree is this degree's earlier save, not a
                        // conflict.
                        if (!(date.equals(DefRest.getString(r, "DT_INVENTORY")) && degree.equals(DefRest.getString(r, "CD_INVENTORY")))) used.add(r);
                    }
                }
                // Any conflict stops everything before a write. onPostExecute then lists the
                // conflicting UIDs.
                if (used.size() > 0) return null;
                // Delete then insert, so saving again replaces the degree's earlier rows instead
                // of adding to them.
                DefStaticQueryService.CMN_INVENTORY.delete(date, degree).execute();
                DefStaticQueryService.CMN_INVENTORY.insertMaster(p -> p.newRow().add("DT_INVENTORY", date).add("CD_INVENTORY", degree)
                        .add("CD_ZONE", zone == null ? null : zone.getCode()).add("DS_ZONE", zone == null ? null : zone.getDisplay()).add("TP_STOCK", entire ? 1 : 2)
                        .add("YN_RFID", rfid ? "Y" : "N").add("YN_TRANS", "N").insert()).execute();
                DefStaticQueryService.CMN_INVENTORY.insertDetail(p -> {
                    for (Product<T> product : mProductList) {
                        // RFID work writes one row per tag with QTY 1; barcode work writes one row
                        // per product with its counted qty. Example: an RFID product with 3 tags
                        // gives 3 rows, and a barcode product counted 7 gives one row of QTY 7.
                        List<String> codes = rfid ? product.getCodes() : Collections.singletonList(product.get(Product.Field.PRODUCT_CODE));
                        for (String code : codes) {
                            p.newRow().add("DT_INVENTORY", date).add("CD_INVENTORY", degree).add("CD_STYLE", product.style)
                                    .add("CD_COLOR", product.color).add("CD_SIZE", product.size).add("CD_CODE", code)
                                    .add("QTY", rfid ? 1 : product.qty).add("QT_STOCK", stockOf(product)).insert();
                        }
                    }
                }).execute();
                // Save-only returns an empty list, not null, so onPostExecute turns delete on and
                // reports success.
                if (!send) return new ArrayList<>();

                // Send builds one bill for the whole degree, with one Sdcs per product carrying
                // its count and all its codes.
                Info_InventoryProducts<Sdcs<Info_InventoryQty<Info_Codes>>> info = new Info_InventoryProducts<>();
                info.CD_ZONE = zone == null ? null : zone.getCode();
                info.TP_STOCK = entire ? 1 : 2;
                info.YN_RFID = rfid;
                for (Product<T> product : mProductList) {
                    Sdcs<Info_InventoryQty<Info_Codes>> sdcs = new Sdcs<>();
                    sdcs.CD_STYLE = product.style;
                    sdcs.DS_DEGREE = product.degree;
                    sdcs.CD_COLOR = product.color;
                    sdcs.CD_SIZE = product.size;
                    sdcs.INFO = new Info_InventoryQty<>();
                    sdcs.INFO.QTY = product.qty;
                    sdcs.INFO.INFO = new Info_Codes();
                    sdcs.INFO.INFO.CODES.addAll(product.getCodes());
                    info.PRODUCTS.add(sdcs);
                }
                Bill<Info_InventoryProducts<Sdcs<Info_InventoryQty<Info_Codes>>>> bill = new Bill<>(info);
                bill.DT_BILL = date;
                bill.CD_BILL = degree;
                bill.TP_BILL = getBusinessName();
                List<Bill<Info_InventoryProducts<Sdcs<Info_InventoryQty<Info_Codes>>>>> bills = new ArrayList<>();
                bills.add(bill);
                Response<List<Bill<Info_TransProducts<Uid<Info_Remark>>>>> response = getRestInventoryTrans(bills);
                if (!response.isSuccessful()) {
                    UsToast.showErrorBody(root, response);
                    return null;
                }
                // Each answered bill updates the local master of this date and degree. An applied
                // bill takes the server's DT_TRANS, or the device's time as yyyyMMddHHmmss when
                // that is missing; a refused one gets "".
                for (Bill<Info_TransProducts<Uid<Info_Remark>>> b : response.body()) {
                    boolean applied = b.INFO != null && b.INFO.YN_APPLY;
                    String dtTrans = applied ? (b.DT_TRANS != null ? b.DT_TRANS : new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date())) : "";
                    DefStaticQueryService.CMN_INVENTORY.updateTrans(applied, dtTrans, b.INFO == null ? null : b.INFO.DS_REMARK, date, degree).execute();
                }
                return response.body();
            }

            @Override
            protected void onPostExecute(List<Bill<Info_TransProducts<Uid<Info_Remark>>>> result) {
                // Checked before result, since a conflict also returns null.
                if (used.size() > 0) {
                    ScannerHelper.playSound(SoundHelper.Type.FAIL);
                    showUsed(used);
                    return;
                }
                // A null result is a failed send whose error body was already shown.
                if (result == null) return;
                Bill<Info_TransProducts<Uid<Info_Remark>>> refused = null;
                // When several bills are refused, the last one is the one reported.
                for (Bill<Info_TransProducts<Uid<Info_Remark>>> b : result) if (b.INFO == null || !b.INFO.YN_APPLY) refused = b;
                // Delete comes on even after a refusal, because the rows were already saved on
                // this device.
                mBtnDelete.setEnabled(true);
                if (refused != null) {
                    ScannerHelper.playSound(SoundHelper.Type.FAIL);
                    DefStaticDlg.showTransResult(root, refused.INFO);
                } else if (send) {
                    UsToast.show(root, R.string.bases1_msg_sent);
                    // A fully applied send resets the form for the next degree, which also clears
                    // mSent.
                    onCustomerDepartChanged();
                } else {
                    UsToast.show(root, R.string.msg_save_success);
                }
            }
        });
    }

    /**
     * Lists each conflicting UID with the date and degree it is saved under, on an error
     * background, with OK as the only button.
     */
    private void showUsed(JsonArray used) {
        UsDlgListView.build(root, (dlg, listView) -> {
            listView.setAdapter(adapter -> adapter.addHeader(DefHeader.CD_RFIDUID, TextProperties.build().setReplace(new OnRfidUidReplaceListener()))
                    .addHeader(DefHeader.DT_BILL).addHeader(DefHeader.CD_BILL, R.string.common_tacking_degree));
            for (JsonElement e : used) {
                Row row = listView.newRow();
                row.cell(DefHeader.CD_RFIDUID).setText(e, "CD_RFIDUID");
                row.cell(DefHeader.DT_BILL).setText(e, "DT_INVENTORY");
                row.cell(DefHeader.CD_BILL).setText(e, "CD_INVENTORY");
                row.setErrorBackgroundColor();
            }
            listView.notifyDataSetChanged();
        }).setTitle(R.string.msg_already_used).removeNegativeButton().show();
    }

    /** Deletes the degree on screen: on the server when it is known there, then here. */
    @SuppressWarnings("rawtypes")
    private void delete() {
        if (mEtDegree.getCDS() == null) {
            UsToast.show(root, R.string.msg_cant_found_degree_info);
            return;
        }
        final String date = mDvWork.getDateText();
        final String degree = mEtDegree.getCDS().getCode();
        // The server is asked when the last popup got this degree from it, or when its local copy
        // was sent.
        final boolean onServer = mServerDegrees.contains(degree) || mSent;
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<String>() {
            @Override
            public String doInBackground() throws IOException {
                if (onServer) {
                    Bill bill = new Bill();
                    bill.DT_BILL = date;
                    bill.CD_BILL = degree;
                    bill.TP_BILL = getBusinessName();
                    List<Bill> bills = new ArrayList<>();
                    bills.add(bill);
                    Response<List<Bill<Info_Apply>>> response = getTransDelete(bills);
                    if (!response.isSuccessful()) {
                        UsToast.showErrorBody(root, response);
                        return null;
                    }
                    // A refused bill returns before the local delete, so the rows saved on this
                    // device stay.
                    for (Bill<Info_Apply> b : response.body()) if (b.INFO == null || !b.INFO.YN_APPLY) return b.INFO == null ? "" : b.INFO.DS_MSG;
                }
                // Also the only step for a degree known only on this device.
                DefStaticQueryService.CMN_INVENTORY.delete(date, degree).execute();
                return "";
            }

            @Override
            protected void onPostExecute(String refused) {
                // null means the server call failed and its error was already shown. A non-empty
                // text is the server's refusal, and "" means deleted, which resets the form.
                if (refused == null) return;
                if (!refused.isEmpty()) {
                    UsDlgSimple.build(root).setMsg(refused).show();
                    return;
                }
                UsToast.show(root, R.string.msg_deleted);
                onCustomerDepartChanged();
            }
        });
    }
}
