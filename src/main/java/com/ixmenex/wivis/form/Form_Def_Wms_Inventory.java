/*
 * A warehouse stock-count form that reloads a saved count for a date and degree code and then
 * takes barcode or RFID scans into a shared product list shown in mListView. searchInventory
 * fetches the saved rows in the background. It restores the zone, the entire/partial mode and the
 * work mode from the first row, then locks those choices. In partial mode it also builds the
 * target style/color/size list. Scans are refused while a background task runs or when their kind
 * does not match the work mode, and each accepted scan calls lockWorkingState. Bill, transfer and
 * delete requests go to the WMS REST service, and state save and restore do nothing.
 */
package com.ixmenex.wivis.form;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.AbstForm_Def_Cmn_Inventory;
import com.ixmenex.common.database.DefStaticQueryService;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.form.OnlineCheckable;
import com.ixmenex.common.model.Bill;
import com.ixmenex.common.model.Info_Apply;
import com.ixmenex.common.model.Info_Codes;
import com.ixmenex.common.model.Info_InventoryProducts;
import com.ixmenex.common.model.Info_InventoryQty;
import com.ixmenex.common.model.Info_Qty;
import com.ixmenex.common.model.Info_Remark;
import com.ixmenex.common.model.Info_TransProducts;
import com.ixmenex.common.model.Inventory_Bill;
import com.ixmenex.common.model.Sdcs;
import com.ixmenex.common.model.StyleColorSize;
import com.ixmenex.common.model.Uid;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.listview.Properties;
import com.ixmenex.common.views.listview.TextProperties;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.webservice.DefRest;
import com.ixmenex.common.webservice.UsRetrofit;
import com.ixmenex.wivis.database.StaticQueryService;
import com.ixmenex.wivis.webservice.Rest;

import java.io.IOException;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Response;

public class Form_Def_Wms_Inventory
        extends AbstForm_Def_Cmn_Inventory<Info_Qty>
        implements OnlineCheckable {

    @Override
    protected void searchInventory(final String date, final CDS cds) {
        // onPreExecute resets the form before the query runs, so rows from a previous degree never
        // mix with the rows being loaded.
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<JsonArray>() {

            @Override
            protected void onPreExecute() {
                onCustomerDepartChanged();
            }

            @Override
            public JsonArray doInBackground() throws IOException, UsRetrofit.ResponseException,
                    DefConst.MappingListNotFoundException {
                // This runs off the UI thread and queries by the degree code, so cds must be
                // non-null here.
                return DefStaticQueryService.CMN_INVENTORY.InventoryDetail(date, cds.getCode()).execute();
            }

            @Override
            protected void onPostExecute(JsonArray result) {
                // A null or empty result resets the form a second time, but the control set-up
                // after this block still runs.
                if (result != null && result.size() != 0) {
                    // The zone, stock type and RFID flag are read from the first row only and then
                    // applied to the whole loaded count.
                    final JsonElement el = result.get(0);
                    mSpnZone.setTempCds(new CDS(DefRest.getString(el, "CD_ZONE"), DefRest.getString(el, "DS_ZONE")));
                    // TP_STOCK equal to 1 selects an entire count, and any other number selects a
                    // partial count.
                    mRgEntire.check(DefRest.getInt(el, "TP_STOCK") == 1 ? R.id.rb_entire_entire : R.id.rb_entire_part);
                    mRgWork.check(DefRest.getString(el, "YN_RFID").equals("Y") ? R.id.rb_work_rfid : R.id.rb_work_barcode);
                    // Both groups are disabled so the restored modes cannot be switched while the
                    // saved rows are being edited.
                    mRgEntire.setEnabled(false);
                    mRgWork.setEnabled(false);

                    for (JsonElement json : result) {
                        // In partial mode, each distinct style/color/size triple is recorded once.
                        // For example, two rows with the same style, color and size but different
                        // codes add a single entry.
                        if (mRgEntire.getCheckedId() == R.id.rb_entire_part) {
                            StyleColorSize scs = new StyleColorSize(json);
                            if (!mTargetScsList.contains(inner -> Objects.equals(inner.CD_STYLE, scs.CD_STYLE)
                                    && Objects.equals(inner.CD_COLOR, scs.CD_COLOR)
                                    && Objects.equals(inner.CD_SIZE, scs.CD_SIZE)))
                                mTargetScsList.add(scs);
                        }

                        Product<Info_Qty> product;
                        // Barcode rows carry their counted QTY directly. RFID rows are added by
                        // product code through the list, and the list returns the product it
                        // holds.
                        if (mRgWork.getCheckedId() == R.id.rb_work_barcode) {
                            product = new Product<>(json);
                            product.qty = DefRest.getInt(json, "QTY");
                            mProductList.add(product);
                        } else {
                            String code = DefRest.getString(json, "CD_CODE");
                            product = mProductList.add(Product.Type.RFID, Product.Field.PRODUCT_CODE, code);
                        }

                        // INFO.QTY holds the stock figure QT_STOCK, which is kept apart from
                        // product.qty, the counted quantity.
                        if (product.INFO == null)
                            product.INFO = new Info_Qty();
                        product.INFO.QTY = DefRest.getInt(json, "QT_STOCK");
                        mListView.displayObject(product);
                    }
                } else {
                    onCustomerDepartChanged();
                }
                // Both branches reach this point, so the degree, date, zone and buttons become
                // usable whether or not rows came back.
                mEtDegree.setCDS(cds);
                mSpnZone.setEnabled(true);
                mDvWork.setEnabled(true);
                mDvWork.setDate(date);
                mBtnSave.setEnabled(true);
                mBtnDelete.setEnabled(true);
            }
        });
    }

    @Override
    protected JsonArray getQueryExistUid(List<String> uids) {
        return StaticQueryService.CMN.getExistUid(uids).execute();
    }

    @Override
    protected void createProductInfoCls(Product<Info_Qty> newProduct) {
        // INFO is created only when missing, so a product that already has an Info_Qty keeps its
        // quantity.
        if (newProduct.INFO == null)
            newProduct.INFO = new Info_Qty();
    }

    @Override
    protected UsListAdapter onInitializePopupListAdapter(Context context, UsListAdapter adapter) {
        // The TP_PRODUCT column shows the RFID label for "Y", the barcode label for any other
        // non-blank value, and nothing for a blank value.
        return adapter.addHeader(DefHeader.CD_BILL, TextProperties.build().setTitleRes(R.string.common_tacking_degree)
                .setReplace(new TextProperties.OnReplaceListener.LocalSeq()))
                .addHeader(DefHeader.CD_WAYBILL, TextProperties.build().setTitleRes(R.string.header_cd_bill).setWidth(120))
                .addHeader(DefHeader.TP_INVENTORY, Properties.build().setWidth(70))
                .addHeader(DefHeader.TP_PRODUCT, TextProperties.build().setWidth(65)
                        .setReplace(s -> !StringUtils.isBlank(s) ? root.getString(StringUtils.equals(s, "Y") ? R.string.common_rfid : R.string.common_barcode_loc) : null))
                .addHeader(DefHeader.QT);
    }

    @Override
    public void onScannerBarcode(String code) {
        // scanCheck returns -1 for an acceptable code. Any other value is a message passed
        // straight to UsToast.
        int ret = scanCheck(code);
        // The running-task check comes first, so even a valid code is refused while a search is
        // still in progress.
        if (UsAsync.isRunning()) {
            UsToast.show(root, R.string.msg_searching);
            ScannerHelper.playSound(SoundHelper.Type.FAIL);
        } else if (mRgWork.getCheckedId() == R.id.rb_work_rfid) {
            UsToast.show(root, R.string.msg_barcode_product_cant_scan_at_rfid_work);
            ScannerHelper.playSound(SoundHelper.Type.FAIL);
        } else if (ret == -1) {
            UsAsync.execute(root, new UsAsync.OnExecuteCallback<Product<Info_Qty>>() {

                @Override
                public Product<Info_Qty> doInBackground() throws UsRetrofit.ResponseException {
                    // The add runs in the background. A null result means nothing was added, which
                    // plays the fail sound and skips the display.
                    return mProductList.add(Product.Type.BARCODE, Product.Field.PRODUCT_CODE, code, 0);
                }

                @Override
                protected void onPostExecute(Product<Info_Qty> result) {
                    ScannerHelper.playSound(result != null ? SoundHelper.Type.BEEP_BARCODE : SoundHelper.Type.FAIL);
                    if (result != null) {
                        if (result.INFO == null)
                            result.INFO = new Info_Qty();
                        mListView.displayObject(result);
                        // The first accepted scan locks the working state, so the modes cannot
                        // change once counting has begun.
                        lockWorkingState();
                    }
                }
            });
        } else {
            UsToast.show(root, ret);
        }
    }

    @Override
    public boolean onScannerRfidcode(String code) {
        int ret = scanCheck(code);
        if (ret != -1) {
            UsToast.show(root, ret);
            // Stopping the reader keeps continuous RFID reads from repeating the same rejection.
            ScannerHelper.Stop();
        } else {
            if (mRgWork.getCheckedId() == R.id.rb_work_barcode) {
                UsToast.show(root, R.string.msg_rfid_cant_use_at_barcode_work);
                ScannerHelper.playSound(SoundHelper.Type.FAIL);
                ScannerHelper.Stop();
                return false;
            }

            // RFID tags are matched by PRODUCT_DEGREE_CODE, while barcodes are matched by
            // PRODUCT_CODE.
            Product<Info_Qty> product = mProductList.add(Product.Type.RFID, Product.Field.PRODUCT_DEGREE_CODE, code);
            // A null product means the tag was not added, and false is returned without locking
            // the state.
            if (product == null)
                return false;

            if (product.INFO == null)
                product.INFO = new Info_Qty();
            lockWorkingState();
            // The result of displayObject is returned to the scanner caller.
            return mListView.displayObject(product);
        }
        return false;
    }

    @Override
    protected Response<List<Inventory_Bill>> getRestInventoryBills(String dateFrom, String dateTo) throws IOException {
        return Rest.USUNG_WMS.wms_InventoryBills(dateFrom, dateTo).execute();
    }

    @Override
    protected Response<List<Bill<Info_TransProducts<Uid<Info_Remark>>>>> getRestInventoryTrans(List<Bill<Info_InventoryProducts<Sdcs<Info_InventoryQty<Info_Codes>>>>> params) throws IOException {
        return Rest.USUNG_WMS.wms_inventory_trans(params).execute();
    }

    @Override
    protected Response<List<Bill<Info_Apply>>> getTransDelete(List<Bill> params) throws IOException {
        return Rest.USUNG_WMS.wms_delete(params).execute();
    }

    @Override
    public void onCustomerDepartChanged() {
        super.onCustomerDepartChanged();
    }

    @Override
    public String getBusinessName() {
        // This fixed name identifies the form's business type to the base class.
        return "WMS_INVENTORY";
    }

    @Override
    protected String getZoneType() {
        // The value "WH" restricts the zone picker to warehouse zones.
        return "WH";
    }

    @Override
    protected void restoreState(JsonObject state) {

    }

    @Override
    protected boolean saveState(JsonObject state) {
        // No form state is persisted. Returning false reports that nothing was saved.
        return false;
    }
}
