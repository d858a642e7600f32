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
import com.ixmenex.common.project.listener.OnFormListener;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.utils.DefSetting;
import com.ixmenex.common.utils.code.RfidCodeUtils;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.DefRest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Tag write. A product is chosen by its barcode (scanned or typed); Write builds its RFID UID by the
 * downloaded code mapping (the session's department, the product's brand, style, color and size and
 * the next serial) and writes it into the tag in front of the connected device. Every write is
 * listed with its result.
 */
@LayoutById(R.layout.form_def_cmn_rfiduidencode)
public class Form_Def_Cmn_RfiduidEncode extends AbstAnnotationSubMenuFragment {

    /** App settings of tag writing (UsApp registers one). */
    public interface FormListener extends OnFormListener {
        /** true: a Discard button overwrites the tag with zeros, so it no longer names a product. */
        default boolean useDiscard() {
            return false;
        }
    }

    @ViewById(R.id.et_product)
    UsEditText mEtProduct;

    @ViewById(R.id.et_info)
    UsEditText mEtInfo;

    @ViewById(R.id.listView)
    UsListView mListView;

    /** The chosen product's master row, or null. */
    private JsonObject mProduct;

    @Override
    protected void onAfterViews(View view) {
        mEtProduct.setTitle(R.string.header_ds_barcode);
        mEtProduct.useSideButton(true);
        mEtProduct.setOnButtonClickListener(v -> onScannerBarcode(mEtProduct.getText()));
        mEtProduct.setOnKeyEnterDownListener(this::onScannerBarcode);
        mEtInfo.setTitle(R.string.header_cd_prod);
        mEtInfo.setEditEnable(false);
        mListView.setAdapter(adapter -> adapter.addHeader(DefHeader.Index)
                .addHeader(DefHeader.CD_RFIDUID, R.string.header_cd_rfiduid, 210)
                .addHeader(DefHeader.CD_PROD)
                .addHeader(DefHeader.DS_REMARK)
                .isHaveFooter(true));
        setBottomButton(R.string.screens_btn_write, v -> write(false));
        FormListener l = ProjectManager.getFormListener(FormListener.class);
        if (l != null && l.useDiscard()) setBottomButton(R.string.screens_btn_discard, v -> write(true));
        setBottomButtonToClear(() -> mProduct != null || mListView.getCount() > 0);
        setBottomButtonToClose(null);
    }

    /** A barcode chooses the product to write; only RFID products (YN_RFID 'Y') can be chosen. */
    @Override
    public void onScannerBarcode(String barcode) {
        JsonObject p = null;
        String error = getString(R.string.msg_there_is_no_specified_product);
        try {
            if (!StringUtils.isBlank(barcode)) p = Form_Def_Cmn_ProductInsp.product(barcode, false);
        } catch (RuntimeException e) {
            error = e.getMessage();
        }
        if (p != null && !DefRest.getBool(p, "YN_RFID")) {
            p = null;
            error = getString(R.string.screens_msg_not_rfid_product, barcode);
        }
        if (p == null) {
            UsToast.show(root, error);
            ScannerHelper.playSound(SoundHelper.Type.FAIL);
            return;
        }
        mProduct = p;
        mEtProduct.setText(barcode);
        mEtInfo.setText(display(p) + " " + StringUtils.defaultString(DefRest.getString(p, "DS_STYLE")));
        ScannerHelper.playSound(SoundHelper.Type.BEEP_BARCODE);
    }

    private static String display(JsonObject p) {
        return ProjectManager.onScannerSettingListener().displayProduct(Product.Field.PRODUCT_CODE, new Product<>(p));
    }

    /** Writes the chosen product's new UID (or, discarding, a UID of zeros) and lists the result. */
    private void write(boolean discard) {
        if (!discard && mProduct == null) {
            UsToast.show(root, R.string.screens_msg_select_product);
            return;
        }
        String uid;
        try {
            if (discard) {
                List<JsonObject> rows = Form_Def_Cmn_ProductSearch.query("master.db", "SELECT MAX(NO_START + NO_LENGTH) AS NO_LENGTH FROM RFID_CODE_MAP");
                uid = StringUtils.repeat('0', DefRest.getInt(rows.get(0), "NO_LENGTH"));
            } else {
                Map<String, String> values = new HashMap<>();
                values.put("CD_DEPART", DefSetting.CD_DEPART);
                for (String option : new String[]{"CD_BRAND", "CD_STYLE", "CD_COLOR", "CD_SIZE"}) {
                    values.put(option, DefRest.getString(mProduct, option));
                }
                uid = RfidCodeUtils.encodeRfidUid(values);
            }
        } catch (RuntimeException e) {
            // No mapping downloaded, or a value longer than its place in the UID.
            UsToast.show(root, e.getMessage());
            return;
        }
        if (uid.isEmpty()) {
            UsToast.show(root, R.string.screens_msg_no_mapping);
            return;
        }
        boolean written = ScannerHelper.writeTag(uid);
        Row row = mListView.getAdapter().newRow(0);
        row.cell(DefHeader.CD_RFIDUID).setText(uid);
        row.cell(DefHeader.CD_PROD).setText(discard ? getString(R.string.screens_discarded) : display(mProduct));
        row.cell(DefHeader.DS_REMARK).setText(getString(written ? R.string.screens_written : R.string.screens_msg_write_failed));
        if (written) row.setSuccessBackgroundColor();
        else row.setErrorBackgroundColor();
        mListView.notifyDataSetChanged();
        if (!written) UsToast.show(root, R.string.screens_msg_write_failed);
        ScannerHelper.playSound(written ? SoundHelper.Type.BEEP_BARCODE : SoundHelper.Type.FAIL);
    }

    @Override
    protected void onCustomerDepartChanged() {
        mProduct = null;
        mEtProduct.setText("");
        mEtInfo.setText("");
        mListView.clear();
        ScannerHelper.Clear();
    }
}
