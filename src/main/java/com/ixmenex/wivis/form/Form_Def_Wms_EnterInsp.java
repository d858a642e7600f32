/*
 * Runs an entry inspection form in which scanned RFID codes are grouped into products and saved
 * against a box bill in auto or manual mode. When the bill field is empty, a scan session buffers
 * its RFID codes in uids. When the session stops, a box lookup either loads a pre-entry bill
 * through searchBill or starts a new bill with the returned customer. Search results go to
 * setExistBill for an already registered bill, which allows only deletion, or to setBill, which
 * replays the buffered codes. Saving sends the bill date, mode, bill code, customer and every
 * product's codes, and the auto/manual choice is locked once work begins.
 */
package com.ixmenex.wivis.form;

import android.view.View;

import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.AbstForm_Def_Wms_Insp;
import com.ixmenex.common.dialog.AbstDialog;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.domain.OnConvertListener;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.form.UpdateAlertable;
import com.ixmenex.common.model.Cmn_Info_Insp_Qty;
import com.ixmenex.common.model.Cmn_Insp_Bill;
import com.ixmenex.common.model.Info_Codes;
import com.ixmenex.common.model.Info_Remark;
import com.ixmenex.common.model.Info_TransProducts;
import com.ixmenex.common.model.Insp_Bill;
import com.ixmenex.common.model.Sdcs;
import com.ixmenex.common.model.Uid;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.utils.DefCommon;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.webservice.UsRetrofit;
import com.ixmenex.wivis.webservice.Rest;
import com.ixmenex.wivis.webservice.model.EnterInspBoxBill;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 입고검수등록
 */
@SuppressWarnings({"unused"})
public class Form_Def_Wms_EnterInsp extends AbstForm_Def_Wms_Insp<Info_Codes, Insp_Bill<List<Sdcs<List<Uid<Cmn_Info_Insp_Qty>>>>>> implements UpdateAlertable {
    @Override
    protected String getTpGubun() {
        return "FACTORY";
    }

    @Override
    protected int getQtHeaderColumnTitleRes() {
        return R.string.header_qt_insp;
    }

    @Override
    protected int getQtTargetHeaderColumnTitleRes() {
        return R.string.header_qt_enter;
    }

    @Override
    protected Product.Field getProductField() {
        return Product.Field.PRODUCT_DEGREE_CODE;
    }

    @Override
    protected int getEditTextCustomerTextRes() {
        return R.string.common_fact;
    }

    @Override
    protected int getEditTextBillTextRes() {
        return R.string.common_no_box;
    }

    @Override
    public int getFormVersion() {
        return 1;
    }

    // Only an old version of 1 yields an upgrade message; any other version returns null.
    @Override
    public int[] getUpgradeFormMsgs(int oldVersion) {
        switch (oldVersion) {
            case 1:
                return new int[]{R.string.updateMsg_form_def_wms_enterinsp_v1_1};
        }
        return null;
    }

    // RFID codes read while isSearchingBill is true; setBill replays them through
    // onScannerRfidcode and then empties the list, and saving or clearing empties it too.
    List<String> uids = new ArrayList<>();
    // Set when a scan starts with an empty bill field; cleared when the box lookup finishes or
    // when the session stops with nothing buffered.
    boolean isSearchingBill = false;
    @Override
    protected void onAfterViews(View root) {
        super.onAfterViews(root);
        // Each new product gets an empty Info_Codes so that setProductList can append to
        // INFO.CODES and the contains lambdas can test it.
        mProductList.setOnProductInfoCreateListener(product -> product.INFO = new Info_Codes());

        mProductList.setOnConvertListener(new OnConvertListener<Info_Codes>() {
            @Override
            public Product<Info_Codes> onConvertBarcode(String code, JsonObject barcode, Product<Info_Codes> convertTo) {
                return null;
            }

            @Override
            public Product<Info_Codes> onConvertRfid(String code, Product<Info_Codes> convertTo) {
                // In auto mode, with save enabled, delete disabled, nothing buffered and the hook
                // on, a code not held by any product yields null instead of convertTo; any other
                // case returns the proposed product unchanged.
                if (mRgTpAuto.getCheckedId() == R.id.rb_auto_auto && mBtnSave.isEnabled() && !mBtnDelete.isEnabled()
                        && uids.size() == 0 && useConvertProductListener()
                        && !mProductList.contains((p) -> p.INFO.CODES.contains(code))
                        ) {
                    return null;
                }
                return convertTo;
            }
        });

        // Bill and customer are not typed in; setBill, setExistBill and the box lookup fill them.
        mEtBill.setEditEnable(false);
        mEtCustomer.setEditEnable(false);
        mBtnSave.setEnabled(true);

        // Manual mode puts the "new" marker in the bill field, while auto mode empties it so the
        // next scan session starts a box lookup.
        mRgTpAuto.setOnCheckedChangeListener((group, checkedId) -> {
            if(checkedId == R.id.rb_auto_manual) {
                mEtBill.setCDS(new CDS(getString(R.string.common_new), getString(R.string.common_new)));
            } else {
                mEtBill.setText("");
            }
        });
    }

    @Override
    protected Call<String> getCallDelete() {
        // DT_TARGET comes from the loaded bill's DT_WORK, set in onSetExistBill.
        return Rest.USUNG_WMS.deleteEnterBill(DT_TARGET, mEtBill.getText(), mEtCustomer.getCDS().getCode());
    }

    @Override
    protected Call<Insp_Bill<List<Sdcs<List<Uid<Cmn_Info_Insp_Qty>>>>>> getCallSearchBill(String billNo) {
        return Rest.USUNG_WMS.wms_enter_searchBill(billNo);
    }

    @Override
    protected Call<List<Insp_Bill<Cmn_Info_Insp_Qty>>> getSearchBillList(String date) {
        return Rest.USUNG_WMS.wms_enter_searchBillList(date);
    }

    // Builds the save request from the current form, using the bill text both as a marker and as
    // the source of the work date.
    protected Cmn_Insp_Bill<List<String>> makeCurrentTransBill() {
        Cmn_Insp_Bill<List<String>> trans = new Cmn_Insp_Bill<>(new ArrayList<String>());
        trans.DT_RFID = mDvBill.getDateText();
        trans.YN_AUTO = mRgTpAuto.getCheckedId() == R.id.rb_auto_auto;

        // A new bill takes its work date from the date picker; otherwise the first eight
        // characters of the bill text are used only if they parse as yyyyMMdd, and blank text, a
        // blank code or a failed parse gives an empty string.
        if(mEtBill.getText().equals(getString(R.string.common_new))) {
            trans.DT_WORK = mDvBill.getDateText();
        } else {
            trans.DT_WORK = StringUtils.isBlank(mEtBill.getText()) || StringUtils.isBlank(mEtBill.getCDS().getCode()) || !DefCommon.tryDateFormatCheck(mEtBill.getText().substring(0,8), "yyyyMMdd") ? "" : mEtBill.getText().substring(0,8);
        }
        // Blank when the field has no code or holds the "new" marker.
        trans.CD_BILL = StringUtils.isBlank(mEtBill.getCDS().getCode()) || mEtBill.getText().equals(getString(R.string.common_new)) ? "" : mEtBill.getText();
        trans.CD_CUSTOMER = mEtCustomer.getCDS() != null ? mEtCustomer.getCDS().getCode() : "";

        // Every product's codes are flattened into one list in product order.
        for(Product<Info_Codes> p : mProductList) {
            trans.INFO.addAll(p.getCodes());
        }

        return trans;
    }

    @Override
    protected Call<Cmn_Insp_Bill<Info_TransProducts<Uid<Info_Remark>>>> getCallTrans() {
        return Rest.USUNG_WMS.wms_enter_trans(makeCurrentTransBill());
    }

    @Override
    protected void onSearchBillRequestSuccess(Insp_Bill<List<Sdcs<List<Uid<Cmn_Info_Insp_Qty>>>>> searchBillResponse) {
        // A response carrying both DT_RFID and YN_AUTO is already registered and goes to
        // setExistBill; any other response goes through setBill, after a dialog when the form is
        // in manual mode and YN_WAYBILL_USED is "N".
        if(StringUtils.isNoneEmpty(searchBillResponse.DT_RFID) && searchBillResponse.YN_AUTO != null) {
            setExistBill(searchBillResponse.CD_BILL, searchBillResponse);
        } else {
            if(mRgTpAuto.getCheckedId() == R.id.rb_auto_manual && "N".equals(searchBillResponse.YN_WAYBILL_USED)) {
                UsDlgSimple.build(root, new AbstDialog.OnDialogListener() {
                    @Override
                    public void onPositiveBtnClick() {
                        // setBill with a non-null bill switches the form to auto mode.
                        setBill(searchBillResponse.CD_BILL, searchBillResponse);
                    }

                    @Override
                    public void onNegativeBtnClick() {
                        // setBill first checks auto and disables manual, so manual is re-enabled
                        // before it is checked and auto is disabled last.
                        setBill(searchBillResponse.CD_BILL, searchBillResponse);
                        mRgTpAuto.setEnabled(true, R.id.rb_auto_manual);
                        mRgTpAuto.check(R.id.rb_auto_manual);
                        mRgTpAuto.setEnabled(false, R.id.rb_auto_auto);
                    }
                }).setMsg(R.string.msg_waybill_data_exist_at_do_you_work_auto, searchBillResponse.CD_BILL)
                  .setPositiveButtonListener(R.string.common_auto)
                  .setNegativeButton(R.string.common_manual)
                  .show();
            } else {
                setBill(searchBillResponse.CD_BILL, searchBillResponse);
            }

        }
        // Unless the field holds the "new" marker, only the last eight characters are displayed; a
        // fourteen-character bill number shows its final eight.
        if(!mEtBill.getText().equals(getString(R.string.common_new)))
            mEtBill.getCDS().setDisplay(mEtBill.getText().substring(mEtBill.getText().length() - 8, mEtBill.getText().length()));
    }

    @Override
    protected boolean saveState(JsonObject state) {
        // No form state is saved, and restoreState does nothing.
        return false;
    }

    @Override
    protected void restoreState(JsonObject state) {

    }

    protected void onBillSetted() {

    }

    @Override
    protected void onSetExistBill(String billNo, Insp_Bill<List<Sdcs<List<Uid<Cmn_Info_Insp_Qty>>>>> trans) {
        // Locks the mode to the bill's YN_AUTO, locks the date and customer, loads the products,
        // then disables save and enables delete, so only deletion remains.
        onCustomerDepartChanged();

        if(trans.YN_AUTO) {
            mRgTpAuto.check(R.id.rb_auto_auto);
            mRgTpAuto.setEnabled(false, R.id.rb_auto_manual);
        } else {
            mRgTpAuto.check(R.id.rb_auto_manual);
            mRgTpAuto.setEnabled(false, R.id.rb_auto_auto);
        }

        DT_TARGET = trans.DT_WORK;
        mDvBill.setDate(trans.DT_RFID);
        mDvBill.setEnabled(false);
        mEtBill.setCDS(new CDS(billNo, billNo));
        mEtCustomer.setCDS(new CDS(trans.CD_CUSTOMER, trans.DS_CUSTOMER));
        mEtCustomer.setEnabled(false);
        setProductList(trans);
        mBtnSave.setEnabled(false);
        mBtnDelete.setEnabled(true);
        onBillSetted();
    }

    @Override
    protected void setBill(String billNo, Insp_Bill<List<Sdcs<List<Uid<Cmn_Info_Insp_Qty>>>>> trans) {
        // A null bill is a new one from the box lookup and forces manual mode; a non-null bill
        // forces auto mode and fills the product list from the bill.
        if(trans == null) {
            mRgTpAuto.check(R.id.rb_auto_manual);
            mRgTpAuto.setEnabled(false, R.id.rb_auto_auto);
        } else {
            onCustomerDepartChanged();
            mEtCustomer.setCDS(new CDS(trans.CD_CUSTOMER, trans.DS_CUSTOMER));
            mEtCustomer.setEnabled(false);
            mRgTpAuto.check(R.id.rb_auto_auto);
            mRgTpAuto.setEnabled(false, R.id.rb_auto_manual);
            setProductList(trans);
        }

        mEtBill.setCDS(new CDS(billNo, billNo));
        mBtnSave.setEnabled(true);
        // Buffered codes are replayed only after the bill is set; isSearchingBill is already false
        // by then, so they are added rather than buffered again.
        if(uids.size() > 0) {
            for(String uid : uids) {
                onScannerRfidcode(uid);
            }
            uids.clear();
        }
        onBillSetted();

    }

    @Override
    protected void setProductList(Insp_Bill<List<Sdcs<List<Uid<Cmn_Info_Insp_Qty>>>>> trans) {
        // Every uid with a non-zero QTY is merged into the product found by the degree-code field,
        // skipping codes already held; every uid with a non-zero QT_TARGET also goes to
        // mProductList.add, so a uid with both values takes both paths.
        for(Sdcs<List<Uid<Cmn_Info_Insp_Qty>>> p : trans.INFO) {
            for(Uid<Cmn_Info_Insp_Qty> uid : p.INFO) {
                if(uid.INFO.QTY != 0) {
                    Product<Info_Codes> product = mProductList.convert(Product.Type.RFID, uid.CD_UID);
                    Product<Info_Codes> found = mProductList.find(getProductField(), product.get(getProductField()));
                    if(found == null) {
                        product.INFO.CODES.add(uid.CD_UID);
                        mProductList.add(product);
                    } else {
                        if(!found.INFO.CODES.contains(uid.CD_UID)) {
                            found.INFO.CODES.add(uid.CD_UID);
                        }
                    }
                }
                if(uid.INFO.QT_TARGET != 0) {
                    mProductList.add(Product.Type.RFID, getProductField(), uid.CD_UID);
                }

            }
        }
        mListView.reDraw();
    }

    @Override
    public void onScannerStart() {
        super.onScannerStart();

        // An empty bill field turns this scan session into a bill search, so RFID reads are
        // buffered instead of added.
        if (mEtBill.getText().isEmpty()) {
            isSearchingBill = true;
        }
    }

    @Override
    public void onScannerStop() {
        super.onScannerStop();
        if (mEtBill.getText().isEmpty() && isSearchingBill) {
            // A session that buffered nothing ends the search without a request.
            if(uids.size() == 0) {
                isSearchingBill = false;
                return;
            }
            UsAsync.execute(root, new UsAsync.OnExecuteCallback<EnterInspBoxBill>() {
                @Override
                public EnterInspBoxBill doInBackground() throws IOException, UsRetrofit.ResponseException {
                    // With 50 or more buffered codes only subList(0,50), the first 50 codes, is
                    // sent to the box lookup. Fewer than 50 are sent as they are.
                    Response<EnterInspBoxBill> response = Rest.USUNG_WMS.wms_enter_searchBoxNum(uids.size() >= 50 ? uids.subList(0,50) : uids).execute();
                    if(response.isSuccessful()) {
                        return response.body();
                    }
                    return null;
                }
                @Override
                protected void onPostExecute(EnterInspBoxBill response) {
                    // Cleared before searchBill or setBill so that setBill's replay adds the
                    // buffered codes.
                    isSearchingBill = false;
                    if (response != null) {
                        // A pre-entry bill number is loaded through searchBill; otherwise a new
                        // bill is started in manual mode and the lookup's customer is set and
                        // locked.
                        if (!StringUtils.isBlank(response.CD_PREENTBILL)) {
                            searchBill(response.CD_PREENTBILL);
                        } else {
                            setBill(getString(R.string.common_new), null);
                            mEtCustomer.setCDS(new CDS(response.CD_CUSTOMER, response.DS_CUSTOMER));
                            mEtCustomer.setEnabled(false);
                            isSearchingBill = false;
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onScannerBarcode(final String code) {
        // With an empty bill field the scanned code is searched at once; otherwise a confirm
        // dialog protects the work already on the form.
        if (StringUtils.isEmpty(mEtBill.getText())) {
            searchBill(code);
        } else {
            UsDlgSimple.build(root, () -> searchBill(code))
                    .setMsg(R.string.msg_working_data_exist_confirm_search, code)
                    .setNegativeButton()
                    .show();
        }
    }

    // Returning null lets every read through; a non-null resource id is shown as a toast and stops
    // the scanner.
    protected Integer checkReadPre() { return null; }

    @Override
    public boolean onScannerRfidcode(String code) {
        // Reads during a bill search are buffered and reported as handled.
        if(isSearchingBill) {
            uids.add(code);
            return true;
        } else {
            Integer v = checkReadPre();
            if (v == null) {
                // Manual mode adds any code, while auto mode adds only codes already held by a
                // product, which come from the loaded bill; rejected reads return false.
                if (mRgTpAuto.getCheckedId() != R.id.rb_auto_auto || mProductList.contains((product) -> product.INFO.CODES.contains(code))) {
                    lockWorkingState();
                    return mListView.displayObject(mProductList.add(Product.Type.RFID, Product.Field.PRODUCT_DEGREE_CODE, code));
                }
            } else {
                UsToast.show(root, v);
                ScannerHelper.Stop();
            }
            return false;
        }
    }

    @Override
    protected void onAfterSave() {
        // Resets the buffer, re-enables save and the customer field, and restores the "new" marker
        // in manual mode.
        super.onCustomerDepartChanged();
        uids.clear();
        mBtnSave.setEnabled(true);
        mEtCustomer.setEnabled(true);
        if(mRgTpAuto.getCheckedId() == R.id.rb_auto_manual) {
            mEtBill.setCDS(new CDS(getString(R.string.common_new), getString(R.string.common_new)));
        }
    }

    @Override
    protected boolean onValidateSave() {
        return true;
    }

    @Override
    protected void onCustomerDepartChanged() {
        super.onCustomerDepartChanged();
        // Save is re-enabled after the base handling.
        mBtnSave.setEnabled(true);
    }

    @Override
    protected void onClearButtonClick() {
        super.onClearButtonClick();
        // Buffered codes are dropped together with the form contents.
        uids.clear();

        if(mRgTpAuto.getCheckedId() == R.id.rb_auto_manual) {
            mEtBill.setCDS(new CDS(getString(R.string.common_new), getString(R.string.common_new)));
        }
    }

    // Returning false turns off the null result in onConvertRfid.
    protected boolean useConvertProductListener() {
        return true;
    }

    // Disables the mode option that is not checked, so the mode cannot change once a code has been
    // added.
    protected void lockWorkingState() {
        if(mRgTpAuto.getCheckedId() == R.id.rb_auto_manual) {
            mRgTpAuto.setEnabled(false, R.id.rb_auto_auto);
        } else {
            mRgTpAuto.setEnabled(false, R.id.rb_auto_manual);
        }
    }
}
