package com.ixmenex.common.form;

import android.view.View;

import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.AbstAnnotationSubMenuFragment;
import com.ixmenex.common.app.annotation.LayoutById;
import com.ixmenex.common.app.annotation.ViewById;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.utils.code.RfidCodeUtils;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.DefRest;

import org.apache.commons.lang3.StringUtils;

/**
 * Product inspection: a scanned (or typed) barcode or a read RFID tag shows its product from the
 * local product master, newest on top. The menu opens it without the server version check.
 */
@LayoutById(R.layout.form_def_cmn_product)
public class Form_Def_Cmn_ProductInsp extends AbstAnnotationSubMenuFragment {
    @ViewById(R.id.et_product)
    UsEditText mEtProduct;

    @ViewById(R.id.listView)
    UsListView mListView;

    @Override
    protected void onAfterViews(View view) {
        mEtProduct.setTitle(R.string.header_ds_barcode);
        mEtProduct.useSideButton(true);
        mEtProduct.setOnButtonClickListener(v -> onScannerBarcode(mEtProduct.getText()));
        mEtProduct.setOnKeyEnterDownListener(this::onScannerBarcode);
        mListView.setAdapter(adapter -> adapter.addHeader(DefHeader.CD_PROD)
                .addHeader(DefHeader.DS_STYLE)
                .addHeader(DefHeader.DS_DEGREE)
                .addHeader(DefHeader.DS_BARCODE)
                .addHeader(DefHeader.CD_RFIDUID)
                .addHeader(DefHeader.DS_SUPPLIER)
                .isSelectRow(true));
        setBottomButtonToClear(() -> mListView.getCount() > 0);
        setBottomButtonToClose(null);
    }

    @Override
    public void onScannerBarcode(String barcode) {
        show(barcode, false);
    }

    @Override
    public boolean onScannerRfidcode(String code) {
        return show(code, true);
    }

    /** Shows the product of the code on top of the list (a code shown before moves up); false when none. */
    private boolean show(String code, boolean rfid) {
        JsonObject p = null;
        String error = getString(R.string.msg_there_is_no_specified_product);
        try {
            if (!StringUtils.isBlank(code)) p = product(code, rfid);
        } catch (RuntimeException e) {
            // No product data or no RFID mapping downloaded: the message asks for a download.
            error = e.getMessage();
        }
        if (p == null) {
            UsToast.show(root, error);
            ScannerHelper.playSound(SoundHelper.Type.FAIL);
            return false;
        }
        Row row = mListView.row(code);
        if (row != null) mListView.removeRow(row);
        row = mListView.getAdapter().newRow(0);
        row.setTag(code);
        row.cell(DefHeader.CD_PROD).setText(ProjectManager.onScannerSettingListener().displayProduct(Product.Field.PRODUCT_CODE, new Product<>(p)));
        row.cell(DefHeader.DS_STYLE).setText(p, "DS_STYLE");
        row.cell(DefHeader.DS_DEGREE).setText(p, "DS_DEGREE");
        row.cell(DefHeader.DS_BARCODE).setText(p, "BARCODE");
        row.cell(DefHeader.CD_RFIDUID).setText(rfid ? code : "");
        row.cell(DefHeader.DS_SUPPLIER).setText(p, "DS_SUPPLIER");
        mListView.setSelectedRow(row);
        mListView.notifyDataSetChanged();
        mEtProduct.setText(rfid ? "" : code);
        ScannerHelper.playSound(SoundHelper.Type.BEEP_BARCODE);
        return true;
    }

    /**
     * The local product row of a barcode (through the app's onConvertBarcodeToProduct) or of an RFID
     * UID (through the code mapping); null when the master holds no such product. Throws with a
     * message when the product data or the mapping is not downloaded.
     */
    static JsonObject product(String code, boolean rfid) {
        JsonObject p = rfid ? RfidCodeUtils.getProductOfUid(code) : ProjectManager.onScannerSettingListener().onConvertBarcodeToProduct(code);
        return DefRest.getString(p, "BARCODE") == null ? null : p;
    }

    @Override
    protected void onCustomerDepartChanged() {
        mListView.clear();
        mEtProduct.setText("");
        ScannerHelper.Clear();
    }
}
