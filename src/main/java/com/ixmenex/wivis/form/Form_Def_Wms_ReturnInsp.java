/*
 * A return-inspection form for shop returns. Scanning a barcode looks up a box bill, and RFID tags
 * scanned afterwards are added to the product list by product code. A bill can load its expected
 * UIDs into each product's INFO.CODES, and a row turns red when it holds a scanned code outside
 * that set. The auto/manual radio decides whether the bill's customer and product list are loaded
 * or only the box number is set. An already-used bill is shown read-only with only delete enabled.
 * Saving sends every scanned code in one flat list.
 */
package com.ixmenex.wivis.form;

import android.content.Context;
import android.view.View;

import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.AbstForm_Def_Wms_Insp;
import com.ixmenex.common.dialog.AbstDialog;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.model.Cmn_Info_Insp_Qty;
import com.ixmenex.common.model.Cmn_Insp_Bill;
import com.ixmenex.common.model.Info_Codes;
import com.ixmenex.common.model.Info_Remark;
import com.ixmenex.common.model.Info_TransProducts;
import com.ixmenex.common.model.Insp_Bill;
import com.ixmenex.common.model.Sdcs;
import com.ixmenex.common.model.Uid;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.wivis.webservice.Rest;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;

public class Form_Def_Wms_ReturnInsp
        extends AbstForm_Def_Wms_Insp<Info_Codes, Insp_Bill<List<Sdcs<List<Uid<Cmn_Info_Insp_Qty>>>>>> {

    @Override
    protected Product.Field getProductField() {
        return Product.Field.PRODUCT_CODE;
    }

    @Override
    protected void onAfterViews(View view) {
        super.onAfterViews(view);
        // Every new product gets an Info_Codes, so INFO.CODES exists before setProductList and
        // onAfterDisplayProduct read it.
        mProductList.setOnProductInfoCreateListener(item -> item.INFO = new Info_Codes());
        // The bill and customer fields cannot be typed into. They are filled from the scanned bill
        // search.
        mEtBill.setEditEnable(false);
        mEtCustomer.setEditEnable(false);
        mBtnSave.setEnabled(true);
    }

    @Override
    protected Call<Insp_Bill<List<Sdcs<List<Uid<Cmn_Info_Insp_Qty>>>>>> getCallSearchBill(String billCode) {
        return Rest.USUNG_WMS.wms_return_searchBill(billCode);
    }

    @Override
    protected Call<String> getCallDelete() {
        return Rest.USUNG_WMS.deleteReturnBill(DT_TARGET, mEtBill.getText(), mEtCustomer.getCDS().getCode());
    }

    @Override
    protected Call<List<Insp_Bill<Cmn_Info_Insp_Qty>>> getSearchBillList(String dtBill) {
        return Rest.USUNG_WMS.wms_return_searchBillList(dtBill);
    }

    @Override
    protected Call<Cmn_Insp_Bill<Info_TransProducts<Uid<Info_Remark>>>> getCallTrans() {
        // The codes of every product go into one flat list.
        final Cmn_Insp_Bill<List<String>> data = new Cmn_Insp_Bill<>(new ArrayList<String>());
        data.DT_RFID = mDvBill.getDateText();
        data.YN_AUTO = mRgTpAuto.getCheckedId() == R.id.rb_auto_auto;
        // An empty string is sent when the bill CDS has a blank code; otherwise the displayed bill
        // text is sent.
        data.CD_BILL = StringUtils.isBlank(mEtBill.getCDS().getCode()) ? "" : mEtBill.getText();
        // A missing customer is sent as an empty code.
        data.CD_CUSTOMER = mEtCustomer.getCDS() != null ? mEtCustomer.getCDS().getCode() : "";
        for (Product<Info_Codes> product : mProductList) {
            data.INFO.addAll(product.getCodes());
        }
        return Rest.USUNG_WMS.wms_return_trans(data);
    }

    @Override
    protected void onSearchBillRequestSuccess(Insp_Bill<List<Sdcs<List<Uid<Cmn_Info_Insp_Qty>>>>> searchBillResponse) {
        // A blank YN_WAYBILL_USED in manual mode means no waybill data, so the form warns and
        // resets. "Y" opens the bill read-only. Manual mode with INFO present asks whether to work
        // in auto mode. Every other case sets the bill directly.
        if (StringUtils.isBlank(searchBillResponse.YN_WAYBILL_USED) && mRgTpAuto.getCheckedId() == R.id.rb_auto_manual) {
            UsDlgSimple.build(root)
                    .setMsg(R.string.msg_not_exist_waybill)
                    .show();
            onCustomerDepartChanged();
        } else if (StringUtils.equals(searchBillResponse.YN_WAYBILL_USED, "Y")) {
            setExistBill(searchBillResponse.CD_BILL, searchBillResponse);
        } else if (mRgTpAuto.getCheckedId() == R.id.rb_auto_manual && searchBillResponse.INFO != null) {
            UsDlgSimple.build(root, new AbstDialog.OnDialogListener() {

                @Override
                public void onPositiveBtnClick() {
                    setBill(searchBillResponse.CD_BILL, searchBillResponse);
                }

                @Override
                public void onNegativeBtnClick() {
                    // Choosing manual marks the response as manual, so setBill sets only the box
                    // number. The customer and product list are then filled here explicitly.
                    searchBillResponse.YN_AUTO = false;
                    setBill(searchBillResponse.CD_BILL, searchBillResponse);
                    mEtCustomer.setCDS(new CDS(searchBillResponse.CD_CUSTOMER, searchBillResponse.DS_CUSTOMER));
                    setProductList(searchBillResponse);
                }
            })
                    .setMsg(R.string.msg_waybill_data_exist_at_do_you_work_auto, searchBillResponse.CD_BILL)
                    .setPositiveButtonListener(R.string.common_auto)
                    .setNegativeButton(R.string.common_manual)
                    .show();

        } else {
            setBill(searchBillResponse.CD_BILL, searchBillResponse);
        }
    }

    @Override
    protected void onSetExistBill(String billCode, Insp_Bill<List<Sdcs<List<Uid<Cmn_Info_Insp_Qty>>>>> searchBillResponse) {
        // The form is reset first, then the radio is pinned to the bill's stored mode by disabling
        // the other option.
        onCustomerDepartChanged();
        if (searchBillResponse.YN_AUTO) {
            mRgTpAuto.check(R.id.rb_auto_auto);
            mRgTpAuto.setEnabled(false, R.id.rb_auto_manual);
        } else {
            mRgTpAuto.check(R.id.rb_auto_manual);
            mRgTpAuto.setEnabled(false, R.id.rb_auto_auto);
        }

        mDvBill.setDate(searchBillResponse.DT_WORK);
        mDvBill.setEnabled(false);
        mEtBill.setCDS(new CDS(billCode, billCode));
        mEtCustomer.setCDS(new CDS(searchBillResponse.CD_CUSTOMER, searchBillResponse.DS_CUSTOMER));
        mEtCustomer.setEnabled(false);
        setProductList(searchBillResponse);
        // An existing bill can only be deleted, not saved again.
        mBtnSave.setEnabled(false);
        mBtnDelete.setEnabled(true);
    }

    @Override
    protected void setBill(String billCode, Insp_Bill<List<Sdcs<List<Uid<Cmn_Info_Insp_Qty>>>>> searchBillResponse) {
        // In manual mode only the box number and mode change. In auto mode the form is reset, the
        // customer is fixed and the bill's products are loaded.
        if (!searchBillResponse.YN_AUTO) {
            mEtBill.setCDS(new CDS(billCode, billCode));
            mRgTpAuto.check(R.id.rb_auto_manual);
            mRgTpAuto.setEnabled(false, R.id.rb_auto_auto);
        } else {
            onCustomerDepartChanged();
            mEtCustomer.setCDS(new CDS(searchBillResponse.CD_CUSTOMER, searchBillResponse.DS_CUSTOMER));
            mEtCustomer.setEnabled(false);
            mEtBill.setCDS(new CDS(billCode, billCode));
            mRgTpAuto.check(R.id.rb_auto_auto);
            mRgTpAuto.setEnabled(false, R.id.rb_auto_manual);
            setProductList(searchBillResponse);
        }
        mBtnSave.setEnabled(true);
    }

    @Override
    protected void setProductList(Insp_Bill<List<Sdcs<List<Uid<Cmn_Info_Insp_Qty>>>>> searchBillResponse) {
        // For each UID, a non-zero QTY records the code in its product's INFO.CODES, and a
        // non-zero QT_TARGET adds it through mProductList.add. For example, QTY 1 with QT_TARGET 0
        // records the code without adding it that way.
        for (Sdcs<List<Uid<Cmn_Info_Insp_Qty>>> sdcs : searchBillResponse.INFO) {
            for (Uid<Cmn_Info_Insp_Qty> uid : sdcs.INFO) {
                if (uid.INFO.QTY != 0) {
                    Product<Info_Codes> newProduct = mProductList.convert(Product.Type.RFID, uid.CD_UID);
                    // The lookup uses the converted product's code, so UIDs of the same product
                    // merge into one row, and a code is appended only if absent.
                    Product<Info_Codes> product = mProductList.find(getProductField(), newProduct.get(getProductField()));
                    if (product == null) {
                        newProduct.INFO.CODES.add(uid.CD_UID);
                        mProductList.add(newProduct);
                    } else {
                        if (!product.INFO.CODES.contains(uid.CD_UID))
                            product.INFO.CODES.add(uid.CD_UID);
                    }
                }

                if (uid.INFO.QT_TARGET != 0) {
                    mProductList.add(Product.Type.RFID, getProductField(), uid.CD_UID);
                }
            }
        }
        // The list is redrawn once, after all UIDs are merged.
        mListView.reDraw();
    }

    @Override
    protected void onAfterDisplayProduct(Context context, Row row, Product<Info_Codes> item) {
        super.onAfterDisplayProduct(context, row, item);
        // Any code from getCodes that is missing from INFO.CODES marks the row with the error
        // color.
        for (String code : item.getCodes()) {
            if (!item.INFO.CODES.contains(code)) {
                row.setErrorBackgroundColor();
            }
        }
    }

    @Override
    public void onScannerBarcode(String code) {
        // When products are already listed, the user must confirm before a new bill search.
        if (mProductList.size() != 0) {
            UsDlgSimple.build(root, () -> searchBill(code))
                    .setMsg(R.string.msg_init_yn2)
                    .setNegativeButton()
                    .show();
        } else {
            searchBill(code);
        }
    }

    @Override
    public boolean onScannerRfidcode(String code) {
        // RFID scans need a box number first. Otherwise the reader stops and false is returned.
        if (StringUtils.isEmpty(mEtBill.getText())) {
            UsDlgSimple.build(root).setMsg(R.string.msg_input_box_num).show();
            ScannerHelper.Stop();
            return false;
        }

        return mListView.displayObject(mProductList.add(Product.Type.RFID, Product.Field.PRODUCT_CODE, code));
    }

    @Override
    protected void onAfterSave() {
        // This resets through the base method and then re-enables save, matching this class's
        // onCustomerDepartChanged.
        super.onCustomerDepartChanged();
        mBtnSave.setEnabled(true);
    }

    @Override
    protected void onCustomerDepartChanged() {
        super.onCustomerDepartChanged();
        // Save is re-enabled after every reset.
        mBtnSave.setEnabled(true);
    }

    @Override
    protected int getCountViewTargetTitle() {
        return R.string.common_return;
    }

    @Override
    protected int getEditTextBillTextRes() {
        return R.string.common_no_box;
    }

    @Override
    protected int getEditTextCustomerTextRes() {
        return R.string.common_shop;
    }

    @Override
    protected int getQtHeaderColumnTitleRes() {
        return R.string.header_qt_insp;
    }

    @Override
    protected int getQtTargetHeaderColumnTitleRes() {
        return R.string.header_qt_return;
    }

    @Override
    protected String getTpGubun() {
        // The value "SHOP" marks this form as shop-side inspection.
        return "SHOP";
    }

    @Override
    protected boolean onValidateSave() {
        // Save validation always passes here.
        return true;
    }

    @Override
    protected void restoreState(JsonObject state) {

    }

    @Override
    protected boolean saveState(JsonObject state) {
        // No state is kept, so false is returned.
        return false;
    }
}
