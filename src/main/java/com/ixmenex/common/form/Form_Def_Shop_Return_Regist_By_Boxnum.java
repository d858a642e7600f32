/*
 * Registers one shop return box at a time. onScannerBarcode fixes the box number on the first
 * valid barcode; after that, barcodes and RFID tags go through add into mProducts, whose convert
 * listener stores each product's barcode in INFO. Save checks that a box is set and at least one
 * piece was scanned, then asks for confirmation. send builds a bill on a background task, listing
 * one code per piece. An applied answer resets the form through onCustomerDepartChanged so the
 * next box can start; a refused one is shown in the enter inspection's result view.
 */
package com.ixmenex.common.form;

import android.view.View;

import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.AbstAnnotationSubMenuFragment;
import com.ixmenex.common.app.annotation.LayoutById;
import com.ixmenex.common.app.annotation.ViewById;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.OnConvertListener;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.domain.ProductList;
import com.ixmenex.common.model.Bill;
import com.ixmenex.common.model.Cmn_Insp_Bill;
import com.ixmenex.common.model.Info_Remark;
import com.ixmenex.common.model.Info_TransProducts;
import com.ixmenex.common.model.Uid;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.utils.DefSetting;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.utils.code.DefBarcodeSpec;
import com.ixmenex.common.utils.code.RfidCodeUtils;
import com.ixmenex.common.views.UsCountView;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.DefRest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Shop return registration by box. The first barcode (or the typed number) is the return box; then
 * scanned barcodes and read tags add products. Save sends the box with one code per piece (the tag,
 * or the product barcode for barcode pieces) and shows the back end's answer.
 */
@LayoutById(R.layout.form_def_shop_box)
public class Form_Def_Shop_Return_Regist_By_Boxnum extends AbstAnnotationSubMenuFragment {
    @ViewById(R.id.et_bill)
    UsEditText mEtBill;

    @ViewById(R.id.countView)
    UsCountView mCountView;

    @ViewById(R.id.listView)
    UsListView mListView;

    /** The scanned products; INFO is the product's barcode (null for a product only read by tag). */
    final ProductList<String> mProducts = new ProductList<>();

    /** The return box number, or null before it is scanned. */
    private String mBox;

    @Override
    protected void onAfterViews(View view) {
        mEtBill.setTitle(R.string.common_no_box);
        mEtBill.setAllCaps(true);
        mEtBill.setOnKeyEnterDownListener(this::onScannerBarcode);
        mCountView.setDesiredTitle(R.string.header_qt_return);
        // The convert listener fills INFO when mProducts creates a product; send later repeats
        // INFO once for each barcode piece, so every product kept in the list carries a barcode.
        mProducts.setOnConvertListener(new OnConvertListener<String>() {
            @Override
            public Product<String> onConvertBarcode(String code, JsonObject barcode, Product<String> convertTo) {
                // For a barcode scan, the scanned code itself becomes the barcode sent for that
                // product's pieces.
                convertTo.INFO = code;
                return convertTo;
            }

            @Override
            public Product<String> onConvertRfid(String code, Product<String> convertTo) {
                // The tag's product row gives the barcode; a tag of no known product is refused.
                convertTo.INFO = DefRest.getString(RfidCodeUtils.getProductOfUid(code), "BARCODE");
                return convertTo.INFO == null ? null : convertTo;
            }
        });
        // Rows are keyed by product: displayProduct creates a row with the code and degree on
        // first sight, then later scans of the same product only refresh its quantity cell.
        mListView.setAdapter(new UsListView.OnProductAdapterInitialize<String>(mProducts) {
            @Override
            public void onInitialize(UsListAdapter adapter) {
                adapter.addHeader(DefHeader.Index)
                        .addHeader(DefHeader.CD_PROD)
                        .addHeader(DefHeader.DS_DEGREE)
                        .addHeader(DefHeader.QT, R.string.header_qt_return)
                        .isHaveFooter(true)
                        .setOnRowLongClickListener(row -> {
                            // A long press removes the product (all its pieces) after a confirmation.
                            UsDlgSimple.build(root, () -> {
                                mProducts.remove(row.getTag());
                                ScannerHelper.Clear();
                                redraw();
                            }).setMsg(R.string.msg_confirm_delete_selected_line).setNegativeButton().show();
                            return true;
                        });
            }

            @Override
            public void displayProduct(UsListAdapter adapter, Product<String> p) {
                Row row = adapter.row(p);
                if (row == null) {
                    row = adapter.newRow();
                    row.setTag(p);
                    row.cell(DefHeader.CD_PROD).setText(ProjectManager.onScannerSettingListener().displayProduct(Product.Field.PRODUCT_CODE, p));
                    row.cell(DefHeader.DS_DEGREE).setText(p.degree);
                }
                row.cell(DefHeader.QT).setIntText(p.qty);
            }
        });
        // The clear button's condition is whether a box has been set; the close button is tied to
        // mProducts.
        setBottomButtonToClear(() -> mBox != null);
        setBottomButton(R.string.btn_save, v -> save());
        setBottomButtonToClose(mProducts);
    }

    /** The first barcode sets the box; later ones are product barcodes. */
    @Override
    public void onScannerBarcode(String barcode) {
        if (mBox != null) {
            add(Product.Type.BARCODE, barcode);
            return;
        }
        // trimToEmpty turns a null barcode into an empty string, so the checks below never see
        // null.
        String code = StringUtils.trimToEmpty(barcode);
        // A code outside the return box spec, or an empty one, is refused with the fail sound and
        // mBox stays null, so the next scan is again read as a box. The toast asks for a box
        // number when the code is empty (for example a blank enter) and otherwise names the
        // refused code.
        if (!ProjectManager.onScannerSettingListener().discernDefBarcodeSpec(DefBarcodeSpec.BOX_NUMBER_RETURN, code) || code.isEmpty()) {
            UsToast.show(root, code.isEmpty() ? getString(R.string.msg_input_box_num) : getString(R.string.screens_msg_not_box_number, code));
            ScannerHelper.playSound(SoundHelper.Type.FAIL);
            return;
        }
        mBox = code;
        mEtBill.setText(code);
        // The box is fixed until the form is cleared.
        mEtBill.setEditEnable(false);
        ScannerHelper.playSound(SoundHelper.Type.BEEP_BARCODE);
    }

    @Override
    public boolean onScannerRfidcode(String uid) {
        // Tags read before a box is set are refused, and the reader is stopped; returning false
        // reports the tag as not taken.
        if (mBox == null) {
            UsToast.show(root, R.string.msg_plz_scan_box_barcode);
            ScannerHelper.Stop();
            ScannerHelper.playSound(SoundHelper.Type.FAIL);
            return false;
        }
        return add(Product.Type.RFID, uid);
    }

    /** Adds one piece of the scanned product; false when it was refused (unknown product, tag already read). */
    private boolean add(Product.Type type, String code) {
        // The error starts as the "no such product" message, used when mProducts.add returns null;
        // a RuntimeException from add replaces it with the exception's message.
        Product<String> p = null;
        String error = getString(R.string.msg_there_is_no_specified_product);
        try {
            p = mProducts.add(type, Product.Field.PRODUCT_CODE, code);
        } catch (RuntimeException e) {
            error = e.getMessage();
        }
        if (p == null) {
            // Only barcode refusals show a toast, so refused tags during continuous RFID reading
            // produce just the fail sound.
            if (type == Product.Type.BARCODE) UsToast.show(root, error);
            ScannerHelper.playSound(SoundHelper.Type.FAIL);
            return false;
        }
        // displayObject adds or updates this product's row through displayProduct; the total is
        // the sum of piece quantities over all products.
        mListView.displayObject(p);
        mCountView.setTotal(mProducts.sizeOfQty());
        ScannerHelper.playSound(SoundHelper.Type.BEEP_BARCODE);
        return true;
    }

    /**
     * Redraws every row after a removal, since displayObject only touches one product.
     */
    private void redraw() {
        mListView.reDraw();
        mCountView.setTotal(mProducts.sizeOfQty());
    }

    /**
     * Save needs a box and at least one piece; send runs only after the user confirms.
     */
    private void save() {
        if (mBox == null) {
            UsToast.show(root, R.string.msg_plz_scan_box_barcode);
        } else if (mProducts.sizeOfQty() == 0) {
            UsToast.show(root, R.string.msg_no_work);
        } else {
            UsDlgSimple.build(root, this::send)
                    .setMsg(R.string.msg_confirm_save)
                    .setNegativeButton()
                    .show();
        }
    }

    private void send() {
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<Bill<Info_TransProducts<Uid<Info_Remark>>>>() {
            @Override
            public Bill<Info_TransProducts<Uid<Info_Remark>>> doInBackground() throws IOException {
                // The bill's INFO starts as an empty list of codes that the loop below fills.
                Cmn_Insp_Bill<List<String>> bill = new Cmn_Insp_Bill<>(new ArrayList<String>());
                bill.CD_BILL = mBox;
                // DT_RFID is the inspection form's current timestamp string, and DT_WORK takes its
                // first eight characters.
                bill.DT_RFID = Form_Def_Shop_Enter_Inspection.now();
                bill.DT_WORK = bill.DT_RFID.substring(0, 8);
                bill.CD_CUSTOMER = DefSetting.CD_CUSTOMER;
                bill.YN_AUTO = false;
                // For example, a product with qty 5 and two read tags contributes the two tags
                // followed by its barcode three times, five codes in all.
                for (Product<String> p : mProducts) {
                    bill.INFO.addAll(p.getCodes());
                    // Barcode pieces are the pieces beyond the read tags.
                    for (int i = p.sizeCodes(); i < p.qty; i++) bill.INFO.add(p.INFO);
                }
                // The response body is taken through Form_Def_Cmn_Download.body; onPostExecute
                // ignores a null result.
                return Form_Def_Cmn_Download.body(DefRest.SHOP.postReturnBox(bill));
            }

            @Override
            protected void onPostExecute(Bill<Info_TransProducts<Uid<Info_Remark>>> result) {
                if (result == null) return;
                // When the answer carries no CD_BILL, the scanned box number fills it so the
                // result view can name the box.
                if (result.CD_BILL == null) result.CD_BILL = mBox;
                // An applied box resets the form for the next one; a refused box keeps its scans
                // so the user can see the answer and try again.
                if (result.INFO.YN_APPLY) {
                    onCustomerDepartChanged();
                    UsToast.show(root, R.string.msg_save_success);
                } else {
                    Form_Def_Shop_Enter_Inspection.showResult(root, Collections.singletonList(result));
                }
            }
        });
    }

    @Override
    protected void onCustomerDepartChanged() {
        // Resets the box, products, input field (editable again), list, count and scanner state;
        // this same reset follows a successful save.
        mBox = null;
        mProducts.clear();
        mEtBill.setText("");
        mEtBill.setEditEnable(true);
        mListView.clear();
        mCountView.clear();
        ScannerHelper.Clear();
    }
}
