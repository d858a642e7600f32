package com.ixmenex.common.form;

import android.content.Context;
import android.view.View;

import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.AbstAnnotationSubMenuFragment;
import com.ixmenex.common.app.annotation.LayoutById;
import com.ixmenex.common.app.annotation.ViewById;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.domain.UsList;
import com.ixmenex.common.model.Bill;
import com.ixmenex.common.model.Cmn_Info_Insp_Qty;
import com.ixmenex.common.model.Cmn_Insp_Bill;
import com.ixmenex.common.model.Info_Remark;
import com.ixmenex.common.model.Info_TransProducts;
import com.ixmenex.common.model.Insp_Bill;
import com.ixmenex.common.model.ProductBill;
import com.ixmenex.common.model.Sdcs;
import com.ixmenex.common.model.Uid;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.utils.code.DefBarcodeSpec;
import com.ixmenex.common.views.UsCountView;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.DefRest;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Shop enter inspection. A scanned (or typed) box number loads the box's expected products and tags
 * from the back end; read tags are counted against the product that expects them (tags no box
 * expects count as errors) and product barcodes as barcode pieces of their product; Save sends the
 * pieces of every box and shows the back end's result.
 * This form works on one box at a time; the multi form keeps several.
 */
@LayoutById(R.layout.form_def_shop_box)
public class Form_Def_Shop_Enter_Inspection extends AbstAnnotationSubMenuFragment {

    /** A box: the back end's target lines as products (INFO.CODES expected tags, getCodes() the read ones). */
    static class Box extends ProductBill<Info_TransProducts<Uid<Info_Remark>>, Cmn_Info_Insp_Qty> {
    }

    @ViewById(R.id.et_bill)
    UsEditText mEtBill;

    @ViewById(R.id.countView)
    UsCountView mCountView;

    @ViewById(R.id.listView)
    UsListView mListView;

    final UsList<Box> mBoxes = new UsList<>();

    /** Tags read that no loaded box expects. */
    final List<String> mErrors = new ArrayList<>();

    /** The barcode scanned for the barcode pieces of a line (pieces beyond its read tags). */
    final Map<Product<?>, String> mBarcodes = new HashMap<>();

    @Override
    public boolean initializeScanner(boolean isResume) {
        super.initializeScanner(isResume);
        // A box holds many tags: one trigger reads them all, each tag once.
        ScannerHelper.SetContinousReading(true);
        ScannerHelper.SetOnlyNewTag(true);
        return true;
    }

    @Override
    protected void onAfterViews(View view) {
        mEtBill.setTitle(R.string.common_no_box);
        mEtBill.setAllCaps(true);
        mEtBill.useSideButton(true);
        mEtBill.setOnButtonClickListener(v -> onScannerBarcode(mEtBill.getText()));
        mEtBill.setOnKeyEnterDownListener(this::onScannerBarcode);
        mCountView.setDesiredTitle(R.string.views_header_qt_target);
        mListView.setAdapter(new UsListView.OnCollectionAdapterInitialize<Box>(mBoxes) {
            @Override
            public void onInitialize(UsListAdapter adapter) {
                adapter.addHeader(DefHeader.DS_BOXNUM, R.string.common_no_box, 130)
                        .addHeader(DefHeader.CD_PROD)
                        .addHeader(DefHeader.DS_DEGREE)
                        .addHeader(DefHeader.QT_TARGET)
                        .addHeader(DefHeader.QTY, R.string.header_qt_insp)
                        .isHaveFooter(true)
                        .setOnRowLongClickListener(row -> {
                            // A long press removes the row's box after a confirmation.
                            Box box = mBoxes.find(b -> b.PRODUCTS.contains(row.getTag()));
                            UsDlgSimple.build(root, () -> {
                                mBoxes.remove(box);
                                if (mBoxes.isEmpty()) mErrors.clear();
                                ScannerHelper.Clear();
                                redraw();
                            }).setMsg(R.string.msg_confirm_delete_selected_line).setNegativeButton().show();
                            return true;
                        });
            }

            @Override
            public void displayObject(UsListAdapter adapter, Box box) {
                for (Product<Cmn_Info_Insp_Qty> p : box.PRODUCTS) {
                    Row row = adapter.row(p);
                    if (row == null) {
                        row = adapter.newRow();
                        row.setTag(p);
                        row.cell(DefHeader.DS_BOXNUM).setText(box.CD_BILL);
                        row.cell(DefHeader.CD_PROD).setText(ProjectManager.onScannerSettingListener().displayProduct(Product.Field.PRODUCT_CODE, p));
                        row.cell(DefHeader.DS_DEGREE).setText(p.degree);
                        row.cell(DefHeader.QT_TARGET).setIntText(p.INFO.QT_TARGET);
                    }
                    row.cell(DefHeader.QTY).setIntText(p.qty);
                    if (p.qty >= p.INFO.QT_TARGET) row.setSuccessBackgroundColor();
                    else row.setNormalBackgroundColor();
                }
            }
        });
        setBottomButtonToClear(() -> !mBoxes.isEmpty());
        setBottomButton(R.string.btn_save, v -> save());
        setBottomButtonToClose(mBoxes);
    }

    /** Whether the code is a box number of this form. */
    protected boolean isBoxNumber(String code) {
        return ProjectManager.onScannerSettingListener().discernDefBarcodeSpec(DefBarcodeSpec.BOX_NUMBER_ENTER, code);
    }

    /** true: a new box joins the loaded ones; false: it replaces them. */
    protected boolean isMulti() {
        return false;
    }

    /**
     * A barcode of a product in the local master is one barcode piece of a loaded box; any other
     * barcode is a box number, whose box is loaded.
     */
    @Override
    public void onScannerBarcode(String barcode) {
        String code = StringUtils.trimToEmpty(barcode);
        JsonObject product = null;
        try {
            if (!code.isEmpty()) product = Form_Def_Cmn_ProductInsp.product(code, false);
        } catch (RuntimeException e) {
            // Not a product of the master, so a box number.
        }
        String error = null;
        if (product != null) {
            if (addBarcode(code, new Product<>(product))) return;
            error = mBoxes.isEmpty() ? getString(R.string.msg_plz_scan_box_barcode) : getString(R.string.screens_msg_not_in_box, code);
        } else if (code.isEmpty()) error = getString(R.string.msg_input_box_num);
        else if (!isBoxNumber(code)) error = getString(R.string.screens_msg_not_box_number, code);
        else if (mBoxes.contains(b -> b.CD_BILL.equals(code))) error = getString(R.string.msg_already_added_box_it, code);
        if (error != null) {
            UsToast.show(root, error);
            ScannerHelper.playSound(SoundHelper.Type.FAIL);
        } else if (!isMulti() && mBoxes.sum(b -> b.PRODUCTS.sizeOfQty()) > 0) {
            // Replacing a box with counted pieces drops them, so it is confirmed first.
            UsDlgSimple.build(root, () -> searchBox(code))
                    .setMsg(R.string.msg_working_data_exist_confirm_search, code)
                    .setNegativeButton()
                    .show();
        } else {
            searchBox(code);
        }
    }

    /** Counts one barcode piece for the first loaded line of the product that still expects one; false when none does. */
    private boolean addBarcode(String code, Product<?> scanned) {
        String key = scanned.get(Product.Field.PRODUCT_CODE);
        for (Box box : mBoxes) {
            Product<Cmn_Info_Insp_Qty> p = box.PRODUCTS.find(o -> o.get(Product.Field.PRODUCT_CODE).equals(key)
                    && o.qty - o.sizeCodes() < o.INFO.QT_TARGET - o.INFO.CODES.size());
            if (p != null) {
                p.qty++;
                mBarcodes.put(p, code);
                mListView.displayObject(box);
                count();
                ScannerHelper.playSound(SoundHelper.Type.BEEP_BARCODE);
                return true;
            }
        }
        return false;
    }

    private void searchBox(String code) {
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<Insp_Bill<List<Sdcs<Cmn_Info_Insp_Qty>>>>() {
            @Override
            public Insp_Bill<List<Sdcs<Cmn_Info_Insp_Qty>>> doInBackground() throws IOException {
                return Form_Def_Cmn_Download.body(DefRest.SHOP.getEnterBox(code));
            }

            @Override
            protected void onPostExecute(Insp_Bill<List<Sdcs<Cmn_Info_Insp_Qty>>> bill) {
                if (bill == null || "Y".equals(bill.YN_WAYBILL_USED)) {
                    // A box that was sent already cannot be inspected again.
                    if (bill != null) UsToast.show(root, R.string.msg_already_save, code);
                    ScannerHelper.playSound(SoundHelper.Type.FAIL);
                    return;
                }
                if (!isMulti()) {
                    mBoxes.clear();
                    mErrors.clear();
                    mBarcodes.clear();
                    ScannerHelper.Clear();
                }
                Box box = new Box();
                box.CD_BILL = StringUtils.defaultIfEmpty(bill.CD_BILL, code);
                box.DT_BILL = bill.DT_WORK;
                box.CD_CUSTOMER = bill.CD_CUSTOMER;
                box.DS_CUSTOMER = bill.DS_CUSTOMER;
                for (Sdcs<Cmn_Info_Insp_Qty> s : bill.INFO) {
                    Product<Cmn_Info_Insp_Qty> p = new Product<>(s.CD_STYLE, s.CD_COLOR, s.CD_SIZE);
                    p.degree = s.DS_DEGREE;
                    p.INFO = s.INFO != null ? s.INFO : new Cmn_Info_Insp_Qty();
                    box.PRODUCTS.add(p);
                }
                mBoxes.add(box);
                mEtBill.setText(isMulti() ? "" : box.CD_BILL);
                redraw();
                ScannerHelper.playSound(SoundHelper.Type.BEEP_BARCODE);
            }
        });
    }

    /** A tag is counted for the product that expects it; a tag no box expects is an error. */
    @Override
    public boolean onScannerRfidcode(String uid) {
        if (mBoxes.isEmpty()) {
            UsToast.show(root, R.string.msg_plz_scan_box_barcode);
            ScannerHelper.Stop();
            ScannerHelper.playSound(SoundHelper.Type.FAIL);
            return false;
        }
        for (Box box : mBoxes) {
            Product<Cmn_Info_Insp_Qty> p = box.PRODUCTS.find(o -> o.INFO.CODES.contains(uid));
            if (p != null) {
                if (!p.addCode(uid)) return false;
                p.qty++;
                mListView.displayObject(box);
                count();
                return true;
            }
        }
        if (!mErrors.contains(uid)) mErrors.add(uid);
        count();
        ScannerHelper.playSound(SoundHelper.Type.FAIL);
        return true;
    }

    private void redraw() {
        mListView.reDraw();
        count();
    }

    private void count() {
        mCountView.setDesired(mBoxes.sum(b -> b.PRODUCTS.size(p -> p.INFO.QT_TARGET)));
        mCountView.setInsp(mBoxes.sum(b -> b.PRODUCTS.sizeOfQty()));
        mCountView.setError(mErrors.size());
    }

    /** Confirms (telling when products are short of their target) and sends. */
    private void save() {
        if (mBoxes.sum(b -> b.PRODUCTS.sizeOfQty()) == 0) {
            UsToast.show(root, R.string.msg_nothing_inspected);
            return;
        }
        boolean isShort = mBoxes.contains(b -> b.PRODUCTS.contains(p -> p.qty < p.INFO.QT_TARGET));
        UsDlgSimple.build(root, this::send)
                .setMsg(isShort ? R.string.screens_msg_short_save : R.string.msg_confirm_save)
                .setNegativeButton()
                .show();
    }

    /** Sends every box with its read tags; applied boxes leave the form, rejected ones stay with the result shown. */
    private void send() {
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<List<Bill<Info_TransProducts<Uid<Info_Remark>>>>>() {
            @Override
            public List<Bill<Info_TransProducts<Uid<Info_Remark>>>> doInBackground() throws IOException {
                List<Cmn_Insp_Bill<List<String>>> bills = new ArrayList<>();
                for (Box box : mBoxes) {
                    Cmn_Insp_Bill<List<String>> bill = new Cmn_Insp_Bill<>(new ArrayList<String>());
                    bill.CD_BILL = box.CD_BILL;
                    bill.DT_WORK = box.DT_BILL;
                    bill.CD_CUSTOMER = box.CD_CUSTOMER;
                    bill.DT_RFID = now();
                    bill.YN_AUTO = true;
                    for (Product<Cmn_Info_Insp_Qty> p : box.PRODUCTS) {
                        bill.INFO.addAll(p.getCodes());
                        for (int i = p.sizeCodes(); i < p.qty; i++) bill.INFO.add(mBarcodes.get(p));
                    }
                    bills.add(bill);
                }
                return Form_Def_Cmn_Download.body(DefRest.SHOP.postEnterTrans(bills));
            }

            @Override
            protected void onPostExecute(List<Bill<Info_TransProducts<Uid<Info_Remark>>>> result) {
                if (result == null) return;
                for (Bill<Info_TransProducts<Uid<Info_Remark>>> r : result) {
                    Box box = mBoxes.find(b -> b.CD_BILL.equals(r.CD_BILL));
                    if (box != null) box.INFO = r.INFO;
                }
                mBoxes.removeIf(b -> b.INFO != null && b.INFO.YN_APPLY);
                if (mBoxes.isEmpty()) {
                    onCustomerDepartChanged();
                    UsToast.show(root, R.string.msg_save_success);
                } else {
                    redraw();
                    showResult(root, result);
                }
            }
        });
    }

    /** The current time as sent in DT_RFID. */
    static String now() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }

    /** The back end's answer per box: its remark, then each tag it remarks on. */
    static void showResult(Context context, List<Bill<Info_TransProducts<Uid<Info_Remark>>>> result) {
        UsDlgListView.build(context, (dlg, listView) -> {
            listView.setAdapter(adapter -> adapter.addHeader(DefHeader.DS_BOXNUM, R.string.common_no_box, 130)
                    .addHeader(DefHeader.CD_RFIDUID)
                    .addHeader(DefHeader.DS_REMARK));
            for (Bill<Info_TransProducts<Uid<Info_Remark>>> bill : result) {
                Row row = listView.newRow();
                row.cell(DefHeader.DS_BOXNUM).setText(bill.CD_BILL);
                row.cell(DefHeader.DS_REMARK).setText(bill.INFO.DS_REMARK);
                if (bill.INFO.YN_APPLY) row.setSuccessBackgroundColor();
                else row.setErrorBackgroundColor();
                for (Uid<Info_Remark> uid : bill.INFO.PRODUCTS) {
                    Row r = listView.newRow();
                    r.cell(DefHeader.DS_BOXNUM).setText(bill.CD_BILL);
                    r.cell(DefHeader.CD_RFIDUID).setText(uid.CD_UID);
                    r.cell(DefHeader.DS_REMARK).setText(uid.INFO == null ? "" : uid.INFO.DS_REMARK);
                }
            }
            listView.notifyDataSetChanged();
        }).setTitle(R.string.dlg_title_trans_result).removeNegativeButton().show();
    }

    @Override
    protected void onCustomerDepartChanged() {
        mBoxes.clear();
        mErrors.clear();
        mBarcodes.clear();
        mEtBill.setText("");
        mListView.clear();
        mCountView.clear();
        ScannerHelper.Clear();
    }
}
