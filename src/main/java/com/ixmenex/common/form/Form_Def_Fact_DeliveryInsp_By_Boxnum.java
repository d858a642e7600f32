package com.ixmenex.common.form;

import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.AbstForm_Def_Fact_DeliveryInsp;
import com.ixmenex.common.database.DefStaticQueryService;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.model.Bill;
import com.ixmenex.common.model.Info_Qty;
import com.ixmenex.common.model.Sdcs;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.utils.code.DefBarcodeSpec;
import com.ixmenex.common.views.listview.TextProperties;
import com.ixmenex.common.webservice.DefRest;

import java.io.IOException;
import java.util.List;

import retrofit2.Response;

/**
 * Factory delivery inspection by box number: the bill number (CD_BILL) is the scanned or typed box number.
 * The box's targets come from the server (or, for a box already saved here, from the local bill).
 */
public class Form_Def_Fact_DeliveryInsp_By_Boxnum extends AbstForm_Def_Fact_DeliveryInsp {
    /** The server's bill of the current box (DT_BILL, CD_BILL, TP_BILL); null for a box known only locally. */
    private JsonObject mBoxBill;

    @Override
    protected void onAfterViews(View view) {
        super.onAfterViews(view);
        mEtBill.setTitle(R.string.common_no_box);
        mEtBill.useSideButton(true);
        mEtBill.setOnButtonClickListener(v -> searchBox(mEtBill.getText().trim()));
        mEtBill.setOnKeyEnterDownListener(code -> searchBox(code.trim()));
    }

    /** Box numbers are shown whole. */
    @Override
    protected TextProperties.OnReplaceListener getDsBillReplaceListener() {
        return value -> value;
    }

    @Override
    protected String checkBeforeScan(android.content.Context context) {
        // A box counts as set once it was loaded (from the server or the local bill), not while it is only typed.
        if (mMaster == null && mBoxBill == null || mEtBill.getCDS() == null) return context.getString(R.string.msg_input_box_num);
        return super.checkBeforeScan(context);
    }

    /** A code of the box-number spec that is no product barcode opens that box; other barcodes add a target. */
    @Override
    public void onScannerBarcode(String barcode) {
        if (ProjectManager.onScannerSettingListener().discernDefBarcodeSpec(DefBarcodeSpec.BILL_FACT_DELIVERY_INSP, barcode)
                && DefStaticQueryService.CMN.getProductByBarcode(barcode).execute() == null) searchBox(barcode);
        else super.onScannerBarcode(barcode);
    }

    /** Loads a box, after a confirmation when scanned tags would be dropped. */
    protected void searchBox(String boxNum) {
        if (boxNum.isEmpty()) {
            UsToast.show(root, R.string.msg_input_box_num);
            return;
        }
        if (mProductList.size() == 0) loadBox(boxNum);
        else UsDlgSimple.build(root, () -> loadBox(boxNum))
                .setMsg(getString(R.string.msg_working_data_exist_confirm_search, boxNum)).setNegativeButton().show();
    }

    private void loadBox(String boxNum) {
        String dtBill = mDvBill.getDateText();
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<Response<Bill<List<Sdcs<Info_Qty>>>>>() {
            @Override
            public Response<Bill<List<Sdcs<Info_Qty>>>> doInBackground() throws IOException {
                return DefRest.FACT_DELIVERY_INSP.getBoxTarget(boxNum).execute();
            }

            @Override
            protected void onPostExecute(Response<Bill<List<Sdcs<Info_Qty>>>> response) {
                boolean stored = DefStaticQueryService.FACT_DELIVERY_INSP.getMaster(boxNum).execute() != null;
                if (response != null && response.isSuccessful() && response.body() != null) {
                    Gson gson = new Gson();
                    JsonObject bill = gson.toJsonTree(response.body()).getAsJsonObject();
                    // setBill clears the form (and mBoxBill) first, so the box is kept after it.
                    setBill(dtBill, boxNum, bill, gson.toJsonTree(response.body().INFO).getAsJsonArray());
                    mBoxBill = bill;
                } else if (stored) {
                    // A box saved here earlier still opens without the server.
                    mBoxBill = null;
                    setBill(dtBill, boxNum, null, null);
                } else {
                    ScannerHelper.playSound(SoundHelper.Type.FAIL);
                    try {
                        UsToast.show(root, response == null ? getString(R.string.msg_empty_found) : response.errorBody().string());
                    } catch (IOException e) {
                        UsToast.show(root, R.string.msg_empty_found);
                    }
                    return;
                }
                ScannerHelper.playSound(SoundHelper.Type.BEEP_BARCODE);
            }
        });
    }

    @Override
    protected void clear() {
        super.clear();
        mBoxBill = null;
    }

    /** Saves the box with the TP_BILL of its stored or server bill (null when neither has one). */
    protected boolean save() {
        String error = checkBeforeScan(root);
        if (error != null) {
            UsToast.show(root, error);
            return false;
        }
        JsonObject bill = mMaster != null ? mMaster : mBoxBill;
        return saveBill(mDvBill.getDateText(), mEtBill.getCDS().getCode(), DefRest.getString(bill, "TP_BILL"));
    }
}
