/*
 * Drives a return-entry form in three steps: searchPouch and loadPouch fill mProductList from the
 * server, scans raise each product's entered count, and send posts those counts before resetting.
 * The pouch code stored as the bill field's CDS marks whether a pouch is loaded. Disabling the
 * bill field and the work group marks that pieces were entered. onCustomerDepartChanged is the
 * common reset: it runs on a department change, before each pouch load and after a successful
 * save. The count view's desired total comes from the load, and its inspected total from each row
 * redraw.
 */
package com.ixmenex.common.form;

import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.AbstSubMenuFragment;
import com.ixmenex.common.app.annotation.LayoutById;
import com.ixmenex.common.app.annotation.ViewById;
import com.ixmenex.common.database.DefStaticQueryService;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.domain.ProductConvertException;
import com.ixmenex.common.domain.ProductList;
import com.ixmenex.common.model.Bill;
import com.ixmenex.common.model.Info_ListQty;
import com.ixmenex.common.model.Info_TransProducts;
import com.ixmenex.common.model.Scs;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.utils.code.DefBarcodeSpec;
import com.ixmenex.common.views.UsCountView;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.UsRadioGroup;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.DefRest;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Response;

/**
 * Shop return enter, a server form: the pouch number (scanned or typed) loads the pouch's delivered products
 * from the server, each with the UIDs delivered in it (INFO.LIST) and its delivered count (INFO.QTY). Only
 * products of the pouch take scans: barcodes in barcode work, RFID tags in RFID work (the subclass checks
 * the tags against the lists). The entered pieces are sent to the server at once.
 */
@LayoutById(R.layout.form_def_shop_rt_enter)
public class Form_Def_Shop_Rt_Enter extends AbstSubMenuFragment {
    @ViewById(R.id.rg_work) protected UsRadioGroup mRgWork;
    @ViewById(R.id.et_bill) protected UsEditText mEtBill;
    @ViewById(R.id.listView) protected UsListView mListView;
    @ViewById(R.id.countView) protected UsCountView mCountView;

    /**
     * loadPouch fills this list. Each product's qty holds the pieces entered here, and INFO.QTY
     * holds the delivered count shown in the target column.
     */
    protected final ProductList<Info_ListQty<String>> mProductList = new ProductList<>();

    @Override
    protected void onAfterViews(View view) {
        // Work starts in RFID mode, so a product barcode scan is refused until barcode work is
        // chosen.
        mRgWork.check(R.id.rb_work_rfid);
        mEtBill.setTitle(R.string.common_pouch_num);
        mEtBill.useSideButton(true);
        // Both the side button and Enter trim the typed code before searching, so surrounding
        // blanks never reach the server.
        mEtBill.setOnButtonClickListener(v -> searchPouch(mEtBill.getText().trim()));
        mEtBill.setOnKeyEnterDownListener(code -> searchPouch(code.trim()));
        // Gives each product the list creates an empty INFO, so displayProduct can read INFO.QTY
        // without a null check.
        mProductList.setOnProductInfoCreateListener(product -> product.INFO = new Info_ListQty<>());
        // Products outside the pouch are never added.
        mProductList.addValidater((list, type, product, exists) -> false);
        mListView.setAdapter(new UsListView.OnProductAdapterInitialize<Info_ListQty<String>>(mProductList) {
            @Override
            public void onInitialize(UsListAdapter adapter) {
                adapter.addHeader(DefHeader.CD_PROD).addHeader(DefHeader.QT_TARGET, R.string.header_qt_delivery)
                        .addHeader(DefHeader.QT, R.string.header_qt_enter).isHaveFooter(true);
            }

            @Override
            public void displayProduct(UsListAdapter adapter, Product<Info_ListQty<String>> product) {
                // A row is built once per product, with its code and delivered count. Later calls
                // only refresh the entered count and the inspected total.
                if (product == null) return;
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
        // The clear button's condition holds only while a pouch is loaded.
        setBottomButtonToClear(() -> mEtBill.getCDS() != null);
        setBottomButton(R.string.btn_save, v -> send());
        setBottomButtonToClose(mProductList);
    }

    /** Locks the work mode and the pouch once pieces are entered. */
    protected void lockWorkingState() {
        mRgWork.setEnabled(false);
        mEtBill.setEnabled(false);
    }

    @Override
    protected void onCustomerDepartChanged() {
        // This is also the form's reset: loadPouch calls it before filling, and send calls it
        // after an applied bill. It must therefore leave no pouch, no products, and both controls
        // enabled.
        super.onCustomerDepartChanged();
        mProductList.clear();
        mListView.reDraw();
        mCountView.clear();
        mEtBill.setCDS(null);
        mEtBill.setText("");
        mEtBill.setEnabled(true);
        mRgWork.setEnabled(true);
    }

    /**
     * A code of the pouch spec that is no product barcode opens that pouch; in barcode work other barcodes
     * enter one piece of a pouch product.
     */
    @Override
    public void onScannerBarcode(String barcode) {
        // A code counts as a pouch only if it fits the pouch spec and is not a known product
        // barcode. For example, a code that fits the spec but is also a product barcode goes on as
        // a product scan once a pouch is loaded.
        boolean pouch = ProjectManager.onScannerSettingListener().discernDefBarcodeSpec(DefBarcodeSpec.BOX_NUMBER_RT_ENTER, barcode)
                && DefStaticQueryService.CMN.getProductByBarcode(barcode).execute() == null;
        // With no pouch loaded, every barcode is tried as a pouch number. Once pieces are entered
        // the bill field is disabled, so a new pouch is refused until the work is saved.
        if (pouch || mEtBill.getCDS() == null) {
            if (mEtBill.isEnabled()) searchPouch(barcode);
            else fail(getString(R.string.msg_not_saved_work));
            return;
        }
        // Any mode other than barcode work refuses product barcodes.
        if (mRgWork.getCheckedId() != R.id.rb_work_barcode) {
            fail(getString(R.string.msg_barcode_product_cant_scan_at_rfid_work));
            return;
        }
        Product<Info_ListQty<String>> product;
        try {
            product = mProductList.add(Product.Type.BARCODE, Product.Field.SEQ_PRODUCT_CODE, barcode);
        } catch (ProductConvertException e) {
            fail(e.getMessage());
            return;
        }
        // A null result means the barcode's product is not in the pouch, because the validator
        // refuses new products.
        if (product == null) {
            fail(getString(R.string.msg_is_not_target_product_at, barcode, mEtBill.getCDS().getCode()));
            return;
        }
        ScannerHelper.playSound(SoundHelper.Type.BEEP_BARCODE);
        mListView.displayObject(product);
        // Locking after the first accepted piece keeps later scans tied to this pouch and work
        // mode.
        lockWorkingState();
    }

    /**
     * Each rejection shows the message and plays the fail sound.
     */
    private void fail(String msg) {
        UsToast.show(root, msg);
        ScannerHelper.playSound(SoundHelper.Type.FAIL);
    }

    /** Loads the pouch from the server, after a confirmation when entered pieces would be dropped. */
    protected void searchPouch(String pouch) {
        if (pouch.isEmpty()) {
            UsToast.show(root, R.string.msg_input_pouch_num);
            return;
        }
        // The reset in loadPouch would drop entered pieces, so a nonzero count asks first. The
        // dialog's positive action runs loadPouch.
        if (mProductList.sizeOfQty() == 0) loadPouch(pouch);
        else UsDlgSimple.build(root, () -> loadPouch(pouch))
                .setMsg(getString(R.string.msg_working_data_exist_confirm_search, pouch)).setNegativeButton().show();
    }

    private void loadPouch(String pouch) {
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<Response<Bill<List<Scs<Info_ListQty<String>>>>>>() {
            @Override
            public Response<Bill<List<Scs<Info_ListQty<String>>>>> doInBackground() throws IOException {
                return DefRest.SHOP.getRtEnterPouch(pouch).execute();
            }

            @Override
            protected void onPostExecute(Response<Bill<List<Scs<Info_ListQty<String>>>>> response) {
                // A failed call leaves the current pouch and its entered pieces untouched.
                if (response == null || !response.isSuccessful() || response.body() == null) {
                    fail(errorText(response));
                    return;
                }
                // The reset runs before setCDS, because the reset itself sets the CDS to null.
                onCustomerDepartChanged();
                mEtBill.setCDS(new CDS(pouch, pouch));
                int delivered = 0;
                for (Scs<Info_ListQty<String>> scs : response.body().INFO) {
                    Product<Info_ListQty<String>> product = new Product<>(scs);
                    // Entered counts start at zero whatever the server sends. A null INFO becomes
                    // an empty one, so its QTY adds 0.
                    product.qty = 0;
                    product.INFO = scs.INFO != null ? scs.INFO : new Info_ListQty<>();
                    // For example, two products delivered 3 and 2 give a desired total of 5.
                    delivered += product.INFO.QTY;
                    mProductList.add(product);
                }
                mListView.reDraw();
                mCountView.setDesired(delivered);
                mCountView.setInsp(0);
                ScannerHelper.playSound(SoundHelper.Type.BEEP_BARCODE);
            }
        });
    }

    private String errorText(Response<?> response) {
        try {
            // Falls back on the empty-found message when there is no response, no error body, or
            // the body cannot be read.
            return response == null || response.errorBody() == null ? getString(R.string.msg_empty_found) : response.errorBody().string();
        } catch (IOException e) {
            return getString(R.string.msg_empty_found);
        }
    }

    /** Sends the entered pieces: one row per UID, and one row with the count of each product's barcode pieces. */
    private void send() {
        if (mEtBill.getCDS() == null) {
            UsToast.show(root, R.string.msg_input_pouch_num);
            return;
        }
        if (mProductList.sizeOfQty() == 0) {
            UsToast.show(root, R.string.msg_nothing_inspected);
            return;
        }
        JsonObject bill = new JsonObject();
        bill.addProperty("CD_BILL", mEtBill.getCDS().getCode());
        // Locale.US keeps the yyyyMMdd date in ASCII digits on any device locale.
        bill.addProperty("DT_BILL", new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()));
        JsonArray rows = new JsonArray();
        for (Product<Info_ListQty<String>> product : mProductList) {
            // Copying the codes lets the null marker below be added without touching the product's
            // own codes.
            List<String> codes = new ArrayList<>(product.getCodes());
            // Pieces beyond the UIDs get one extra row with no UID. For example, qty 5 with 3 UIDs
            // sends three rows of QTY 1 and one row whose QTY is 5 minus sizeCodes().
            if (product.qty > codes.size()) codes.add(null);
            for (String code : codes) {
                JsonObject row = new JsonObject();
                row.addProperty("CD_STYLE", product.style);
                row.addProperty("CD_COLOR", product.color);
                row.addProperty("CD_SIZE", product.size);
                row.addProperty("QTY", code == null ? product.qty - product.sizeCodes() : 1);
                row.addProperty("CD_UID", code);
                rows.add(row);
            }
        }
        bill.add("PRODUCTS", rows);
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<Response<Bill<Info_TransProducts>>>() {
            @Override
            public Response<Bill<Info_TransProducts>> doInBackground() throws IOException {
                return DefRest.SHOP.postRtEnterTrans(bill).execute();
            }

            @Override
            protected void onPostExecute(Response<Bill<Info_TransProducts>> response) {
                // A failed call or an unapplied bill only shows a dialog and keeps the entered
                // work for another try. Only an applied bill resets the form.
                if (response == null || !response.isSuccessful() || response.body() == null) {
                    UsDlgSimple.build(root).setMsg(errorText(response)).show();
                } else if (!response.body().INFO.YN_APPLY) {
                    UsDlgSimple.build(root).setTitle(R.string.dlg_title_trans_result).setMsg(response.body().INFO.DS_REMARK).show();
                } else {
                    UsToast.show(root, R.string.msg_save_success);
                    onCustomerDepartChanged();
                }
            }
        });
    }
}
