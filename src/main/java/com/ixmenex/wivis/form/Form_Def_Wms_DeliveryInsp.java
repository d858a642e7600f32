/*
 * Runs a delivery inspection form: a scanned box number loads a bill from the server, its lines
 * become products that carry a target quantity and scanned RFID codes, and on save every collected
 * code is sent back with the bill header. In auto mode a barcode goes straight to the bill search.
 * Manual mode first checks whether the waybill was already used and otherwise binds the shop for
 * that waybill. Search results pass through onSearchBillRequestSuccess to setExistBill or setBill,
 * and setProductList fills the shared mProductList that the counter and save checks read. The
 * auto/manual radio group is locked once a bill or shop is bound and reopened by onAfterSave.
 */
package com.ixmenex.wivis.form;

import android.content.Context;
import android.view.View;

import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.AbstForm_Def_Wms_Insp;
import com.ixmenex.common.dialog.AbstDialog;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.model.Cmn_Info_Insp_Qty;
import com.ixmenex.common.model.Cmn_Insp_Bill;
import com.ixmenex.common.model.Customer;
import com.ixmenex.common.model.Info_CodesQtyTarget;
import com.ixmenex.common.model.Info_Remark;
import com.ixmenex.common.model.Info_TransProducts;
import com.ixmenex.common.model.Insp_Bill;
import com.ixmenex.common.model.Sdcs;
import com.ixmenex.common.model.Uid;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.webservice.UsRetrofit;
import com.ixmenex.wivis.webservice.Rest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Response;

public class Form_Def_Wms_DeliveryInsp extends AbstForm_Def_Wms_Insp<Info_CodesQtyTarget, Insp_Bill<List<Sdcs<Cmn_Info_Insp_Qty>>>> {
    @Override
    protected void onAfterViews(View root) {
        super.onAfterViews(root);

        // Products created by the list get an Info_CodesQtyTarget so that notifyCountChange and
        // onValidateSave can read INFO.QT_TARGET without a null check.
        mProductList.setOnProductInfoCreateListener(product -> product.INFO = new Info_CodesQtyTarget());
        // The bill and shop fields are filled only by scans and search results, never by typing.
        mEtBill.setEditEnable(false);
        mEtCustomer.setEditEnable(false);
        mBtnSave.setEnabled(true);
    }

    @Override
    protected Call<Insp_Bill<List<Sdcs<Cmn_Info_Insp_Qty>>>> getCallSearchBill(String cd_bill) {
        return Rest.USUNG_WMS.wms_delivery_searchBill(cd_bill);
    }

    @Override
    protected Call<String> getCallDelete() {
        return Rest.USUNG_WMS.deleteDeliBill(DT_TARGET, mEtBill.getText());
    }

    @Override
    protected Call<List<Insp_Bill<Cmn_Info_Insp_Qty>>> getSearchBillList(String dt_rfid) {
        return Rest.USUNG_WMS.wms_delivery_searchBillList(dt_rfid);
    }

    @Override
    protected Call<Cmn_Insp_Bill<Info_TransProducts<Uid<Info_Remark>>>> getCallTrans() {
        Cmn_Insp_Bill<List<String>> insp_bill = new Cmn_Insp_Bill<>(new ArrayList<>());

        insp_bill.DT_RFID = mDvBill.getDateText();
        insp_bill.YN_AUTO = (mRgTpAuto.getCheckedId() == R.id.rb_auto_auto);
        // DT_WORK is the first eight characters of the bill text, and empty when the text or its
        // bound code is blank; for example "ABCDEFGH01" gives "ABCDEFGH".
        insp_bill.DT_WORK = StringUtils.isBlank(mEtBill.getText()) || StringUtils.isBlank(mEtBill.getCDS().getCode()) ? "" : mEtBill.getText().substring(0, 8);
        // Text in the bill field with no bound code is sent as an empty CD_BILL.
        insp_bill.CD_BILL = StringUtils.isBlank(mEtBill.getCDS().getCode()) ? "" : mEtBill.getText();
        insp_bill.CD_CUSTOMER = mEtCustomer.getCDS() == null ? "" : mEtCustomer.getCDS().getCode();

        // All products' codes are concatenated into one list in list order.
        for (Product<Info_CodesQtyTarget> product : mProductList) {
            insp_bill.INFO.addAll(product.getCodes());
        }

        return Rest.USUNG_WMS.wms_deli_trans(insp_bill);
    }

    @Override
    protected void onSearchBillRequestSuccess(Insp_Bill<List<Sdcs<Cmn_Info_Insp_Qty>>> bill) {
        // In manual mode, a non-auto bill with a blank waybill flag is refused, and
        // onCustomerDepartChanged resets the shop state and re-enables save.
        if(!bill.YN_AUTO && StringUtils.isBlank(bill.YN_WAYBILL_USED)){
            if(mRgTpAuto.getCheckedId() == R.id.rb_auto_manual){
                UsDlgSimple.build(root)
                        .setMsg(R.string.msg_not_exist_waybill)
                        .show();
                onCustomerDepartChanged();
                return;
            }
        }

        // "Y" marks a waybill already used, which is loaded as an existing bill that can be
        // deleted but not saved.
        if("Y".equals(bill.YN_WAYBILL_USED)) {
            setExistBill(bill.CD_BILL, bill);
        }else {
            // In manual mode, a bill the server already has lines for asks the user which mode to
            // use. Auto forces YN_AUTO true, so setBill loads it locked to auto. Manual forces YN_AUTO
            // false, so setBill only warns and re-enables save, and then setProductList still loads the lines.
            if(mRgTpAuto.getCheckedId() == R.id.rb_auto_manual && (bill.INFO.size() != 0)) {
                UsDlgSimple.build(root, new AbstDialog.OnDialogListener() {
                    @Override
                    public void onPositiveBtnClick() {
                        bill.YN_AUTO = true;
                        setBill(bill.CD_BILL, bill);
                    }

                    @Override
                    public void onNegativeBtnClick() {
                        bill.YN_AUTO = false;
                        setBill(bill.CD_BILL, bill);
                        setProductList(bill);
                    }
                })
                        .setMsg(R.string.msg_waybill_data_exist_at_do_you_work_auto, bill.CD_BILL)
                        .setPositiveButtonListener(R.string.common_auto)
                        .setNegativeButton(R.string.common_manual).show();
            }else{
                // Auto mode, or manual mode with no server lines, leaves the choice to setBill,
                // which reads YN_AUTO.
                setBill(bill.CD_BILL, bill);
            }
        }
    }

    @Override
    protected void onSetExistBill(String cd_bill, Insp_Bill<List<Sdcs<Cmn_Info_Insp_Qty>>> body) {
        // The radio group is locked to the bill's stored mode and the date is fixed to its
        // DT_WORK. Save is disabled and delete enabled, so an existing bill can only be removed.
        onCustomerDepartChanged();

        if(body.YN_AUTO){
            mRgTpAuto.check(R.id.rb_auto_auto);
            mRgTpAuto.setEnabled(false, R.id.rb_auto_manual);
        }else{
            mRgTpAuto.check(R.id.rb_auto_manual);
            mRgTpAuto.setEnabled(false, R.id.rb_auto_auto);
        }

        mDvBill.setDate(body.DT_WORK);
        mDvBill.setEnabled(false);
        mEtBill.setCDS(new CDS(cd_bill, cd_bill));
        mEtCustomer.setCDS(new CDS(body.CD_CUSTOMER, body.DS_CUSTOMER));
        mEtCustomer.setEnabled(false);
        setProductList(body);
        mBtnSave.setEnabled(false);
        mBtnDelete.setEnabled(true);
    }

    @Override
    protected void setBill(String billNo, Insp_Bill<List<Sdcs<Cmn_Info_Insp_Qty>>> data) {
        // A non-auto bill changes no fields and only plays the fail sound and shows a toast. Save
        // is re-enabled on both branches.
        if (!data.YN_AUTO) {
            ScannerHelper.playSound(SoundHelper.Type.FAIL);
            UsToast.show(root, "조회된 자료가 없습니다.");
        } else {
            onCustomerDepartChanged();

            mEtCustomer.setCDS(new CDS(data.CD_CUSTOMER, data.DS_CUSTOMER));
            mEtCustomer.setEnabled(false);
            mEtBill.setCDS(new CDS(billNo, billNo));
            mRgTpAuto.check(R.id.rb_auto_auto);
            mRgTpAuto.setEnabled(false, R.id.rb_auto_manual);
            setProductList(data);
            ScannerHelper.playSound(SoundHelper.Type.BEEP_BARCODE);
        }
        mBtnSave.setEnabled(true);
    }

    @Override
    protected void setProductList(Insp_Bill<List<Sdcs<Cmn_Info_Insp_Qty>>> body) {
        // Each server line either lists RFID codes, which are merged by product code, or gives
        // only a quantity, which becomes a product of its own.
        for (Sdcs<Cmn_Info_Insp_Qty> sdcs : body.INFO) {
            if(sdcs.INFO.CODES.size() != 0){
                for(String rfidCode : sdcs.INFO.CODES){
                    Product<Info_CodesQtyTarget> converted = mProductList.convert(Product.Type.RFID, rfidCode);
                    // Products are matched on getProductField(), the product code, so tags for the
                    // same product from different lines land on one entry.
                    Product<Info_CodesQtyTarget> product = mProductList.find(getProductField(), converted.get(getProductField()));

                    if(product == null){
                        // A new product takes its line's target. A later line for the same product
                        // adds codes but leaves the first target unchanged: two lines with codes
                        // [A,B] and [B,C], each with target 2, give qty 3 and target 2.
                        converted.INFO.QT_TARGET = sdcs.INFO.QT_TARGET;
                        converted.INFO.CODES.add(rfidCode);
                        converted.addCode(rfidCode);
                        converted.qty++;
                        mProductList.add(converted);
                        continue;
                    }

                    // The duplicate check reads INFO.CODES, so codes go both there and through
                    // addCode, and a tag repeated across lines counts once.
                    if(!product.INFO.CODES.contains(rfidCode)){
                        product.addCode(rfidCode);
                        product.qty++;

                        product.INFO.CODES.add(rfidCode);
                    }
                }
            }else {
                // A line without codes is added by style, colour and size, with the server's QTY
                // as the scanned count and no merging against existing products.
                Product<Info_CodesQtyTarget> product = new Product<>(sdcs.CD_STYLE, sdcs.CD_COLOR, sdcs.CD_SIZE);
                if (product.INFO == null) product.INFO = new Info_CodesQtyTarget();

                product.qty = sdcs.INFO.QTY;
                product.INFO.QT_TARGET = sdcs.INFO.QT_TARGET;

                mProductList.add(product);
            }
        }

        // The list is redrawn once, after every line has been merged.
        mListView.reDraw();
    }

    @Override
    protected void notifyCountChange() {
        // The desired count is the sum of all targets, e.g. targets 3 and 5 give 8. The inspected
        // count comes from sizeOfQty and the total from sizeOfCode.
        int desired = 0;
        for(Product<Info_CodesQtyTarget> product : mProductList){
            desired += product.INFO.QT_TARGET;
        }
        mCountView.setDesired(desired);
        mCountView.setInsp(mProductList.sizeOfQty());
        mCountView.setTotal(mProductList.sizeOfCode());
    }

    @Override
    protected void onAfterDisplayProduct(Context context, Row row_product, Product<Info_CodesQtyTarget> product) {
        // A row with no product shows a target of 0 and the number of products in the list as its
        // quantity.
        row_product.cell(DefHeader.QT_TARGET).setIntText(product == null ? 0 : product.INFO.QT_TARGET);
        row_product.cell(DefHeader.QTY).setIntText(product == null ? mProductList.size() : product.qty);
    }

    @Override
    protected boolean onValidateSave() {
        // Only auto mode requires every product's scanned qty to equal its target exactly: target
        // 5 with qty 4 blocks the save. Both modes still require a bound shop.
        if(mRgTpAuto.getCheckedId() == R.id.rb_auto_auto){
            for(Product<Info_CodesQtyTarget> product : mProductList){
                if(product.INFO.QT_TARGET != product.qty){
                    UsDlgSimple.build(root)
                            .setMsg(R.string.msg_different_delivery_qt)
                            .show();
                    return false;
                }
            }
        }

        if(mEtCustomer.getCDS() == null){
            UsDlgSimple.build(root)
                    .setMsg(R.string.msg_req_store)
                    .show();
            return false;
        }

        return true;
    }

    @Override
    public void onScannerBarcode(final String code) {
        if(mRgTpAuto.getCheckedId() == R.id.rb_auto_auto){
            // When products are already listed, a confirmation dialog runs first and the search
            // starts only from its positive button.
            if(mProductList.size() != 0){
                UsDlgSimple.build(root, () -> searchBill(code))
                        .setMsg(R.string.msg_init_yn2)
                        .setNegativeButton().show();
            }else {
                searchBill(code);
            }
        }else {
            // Manual mode resolves the scanned waybill on a background thread and binds the result
            // on the UI thread.
            UsAsync.execute(root, new UsAsync.OnExecuteCallback<Customer>() {
                Insp_Bill<List<Sdcs<Cmn_Info_Insp_Qty>>> body;

                @Override
                protected void onPreExecute() {
                    // The bill field is bound to the scanned code before any server call, so it
                    // holds the code whatever the lookups return.
                    mEtBill.setCDS(new CDS(code, code));
                }

                @Override
                public Customer doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                    //waybill 이 매장출고 되었을때 조회
                    Response<Insp_Bill<List<Sdcs<Cmn_Info_Insp_Qty>>>> response = getCallSearchBill(code).execute();

                    if(response.isSuccessful()){
                        body = response.body();
                        // A used waybill returns null with body kept, and onPostExecute then hands
                        // body to onSearchBillRequestSuccess to load it as an existing bill.
                        if(body != null && "Y".equals(body.YN_WAYBILL_USED)){
                            return null;
                        }
                    }

                    // For any other waybill the shop is looked up. On failure an error toast is
                    // shown, and a bill body from the first call still goes to
                    // onSearchBillRequestSuccess.
                    Response<Customer> shopResponse = Rest.USUNG_WMS.wms_delivery_getShopByWayBill(code).execute();
                    if(shopResponse.isSuccessful()) {
                        return shopResponse.body();
                    }else {
                        UsToast.showErrorBody(root, shopResponse);
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(Customer customer) {
                    if (customer != null) {
                        ScannerHelper.playSound(SoundHelper.Type.BEEP_BARCODE);
                        mEtCustomer.setCDS(new CDS(customer.CD_CUSTOMER, customer.DS_CUSTOMER));
                        mEtCustomer.setEnabled(false);
                    }else {
                        if(body != null) {
                            onSearchBillRequestSuccess(body);
                        }
                    }

                    // After every manual scan the auto option is disabled, whatever the lookups
                    // returned.
                    mRgTpAuto.setEnabled(false, R.id.rb_auto_auto);
                }
            });
        }
    }

    @Override
    public boolean onScannerRfidcode(String code) {
        // RFID tags are refused, and the scanner stopped, until the bill field has text. Returning
        // false reports the tag as not accepted.
        if(StringUtils.isEmpty(mEtBill.getText())){
            UsDlgSimple.build(root).setMsg(R.string.msg_input_box_num).show();
            ScannerHelper.Stop();
            return false;
        }

        // The tag is added under its product code and the resulting entry is displayed.
        return mListView.displayObject(mProductList.add(Product.Type.RFID, Product.Field.PRODUCT_CODE, code));
    }

    @Override
    protected void onAfterSave() {
        // The form resets for the next box: the bill is cleared but stays non-editable, the date
        // returns to today, lists, counter and scanner buffer are cleared, and both radio options
        // become selectable again.
        mEtBill.setText("");
        mEtBill.setEnabled(true);
        mEtBill.setEditEnable(false);
        mDvBill.setToday();
        mDvBill.setEnabled(true);
        mListView.clear();
        mProductList.clear();
        if (mCountView != null) {
            mCountView.clear();
        }

        ScannerHelper.Clear();
        mBtnSave.setEnabled(true);
        mBtnDelete.setEnabled(false);
        mRgTpAuto.setEnabled(true);
    }

    @Override
    protected int getCountViewTargetTitle() {
        return R.string.common_deli;
    }

    @Override
    protected int getQtHeaderColumnTitleRes() {
        return R.string.header_qt_insp;
    }

    @Override
    protected int getQtTargetHeaderColumnTitleRes() {
        return R.string.header_qt_delivery;
    }

    @Override
    protected int getEditTextCustomerTextRes() {
        return R.string.common_shop;
    }

    @Override
    protected int getEditTextBillTextRes() {
        return R.string.common_no_box;
    }

    @Override
    protected Product.Field getProductField() {
        return Product.Field.PRODUCT_CODE;
    }

    @Override
    protected String getTpGubun() {
        return "SHOP";
    }

    @Override
    protected boolean onIsSearchBillPostExecSound() {
        return false;
    }

    @Override
    protected void onCustomerDepartChanged() {
        // Save is re-enabled after the base handling, so each path that resets the shop here
        // leaves the form savable.
        super.onCustomerDepartChanged();

        mBtnSave.setEnabled(true);
    }

    /**
     * Form state is not persisted: restoreState ignores the object.
     */
    @Override
    protected void restoreState(JsonObject object) {
    }

    @Override
    protected boolean saveState(JsonObject object) {
        // saveState writes nothing into the object and returns false.
        return false;
    }
}
