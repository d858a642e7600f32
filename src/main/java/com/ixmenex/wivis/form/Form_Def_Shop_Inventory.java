/*
 * Shop inventory form: it plugs shop REST endpoints into the shared inventory form, reloads an
 * existing count for a date and code, and takes barcode or RFID scans. searchInventory reads the
 * saved rows in the background. The first row fixes the zone, the stock mode and the work mode,
 * and the mode radios are then locked. Barcode scans are resolved in the background, while RFID
 * tags are added at once. Each path fills mProductList and shows the product in mListView, and
 * mTargetScsList collects style/colour/size targets for partial counts.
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

public class Form_Def_Shop_Inventory
        extends AbstForm_Def_Cmn_Inventory<Info_Qty>
        implements OnlineCheckable {

    @Override
    public String getBusinessName() {
        return "SHOP_INVENTORY";
    }

    @Override
    protected String getZoneType() {
        // Zone type code read by the base form; the inquiry form returns the same value.
        return "SW";
    }

    @Override
    protected void restoreState(JsonObject inState) {
    }

    @Override
    protected boolean saveState(JsonObject outState) {
        return false;
    }

    @Override
    protected Response<List<Inventory_Bill>> getRestInventoryBills(String dateFrom, String dateTo) throws IOException {
        // Retrofit execute() runs the call synchronously on the calling thread.
        return Rest.USUNG_SHP.shp_InventoryBills(dateFrom, dateTo).execute();
    }

    @Override
    protected Response<List<Bill<Info_TransProducts<Uid<Info_Remark>>>>> getRestInventoryTrans(List<Bill<Info_InventoryProducts<Sdcs<Info_InventoryQty<Info_Codes>>>>> inventoryProducts) throws IOException {
        // Sends the whole counted bill list in one call and returns the server's per-bill transfer
        // results.
        return Rest.USUNG_SHP.shp_inventory_trans(inventoryProducts).execute();
    }

    @Override
    protected Response<List<Bill<Info_Apply>>> getTransDelete(List<Bill> billTrans) throws IOException {
        // Deletes the given bills through the shop endpoint, synchronously like the other REST
        // hooks.
        return Rest.USUNG_SHP.shp_delete(billTrans).execute();
    }

    @Override
    protected JsonArray getQueryExistUid(List<String> uids) {
        // The UID existence check goes to the local common query service and returns its raw JSON
        // rows.
        return StaticQueryService.CMN.getExistUid(uids).execute();
    }

    @Override
    protected void afterSettingInventory() {
        // Save is only ever turned on here; with an empty list the button keeps whatever state the
        // base form gave it.
        if (mListView.rows().size() != 0) {
            mBtnSave.setEnabled(true);
        }
    }

    @Override
    protected void createProductInfoCls(Product<Info_Qty> product) {
        // Guarantees a non-null INFO; the same guard is repeated wherever this form creates or
        // fetches a product.
        if (product.INFO == null)
            product.INFO = new Info_Qty();
    }

    @Override
    protected void searchInventory(final String date, CDS cds) {
        // onPreExecute resets the form, doInBackground loads the saved detail rows for the date
        // and code, and onPostExecute fills the controls and list on the UI side.
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<JsonArray>() {

            @Override
            protected void onPreExecute() {
                // The form is reset before the query, so rows from an earlier selection do not
                // remain when the new result arrives.
                onCustomerDepartChanged();
            }

            @Override
            public JsonArray doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                return DefStaticQueryService.CMN_INVENTORY.InventoryDetail(date, cds.getCode()).execute();
            }

            @Override
            protected void onPostExecute(JsonArray result) {
//1. 작업정보를 콘트롤정보에 보인다
                if (result == null || result.size() == 0) {
                    onCustomerDepartChanged();
                } else {
                    // Header values for the whole count (zone, stock mode, RFID flag) are taken
                    // from the first row only.
                    JsonElement first = result.get(0);
                    mSpnZone.setTempCds(new CDS(DefRest.getString(first, "CD_ZONE"), DefRest.getString(first, "DS_ZONE")));
                    // TP_STOCK 1 selects an entire count; any other value selects a partial one.
                    mRgEntire.check(DefRest.getInt(first, "TP_STOCK") == 1 ? R.id.rb_entire_entire : R.id.rb_entire_part);
                    // Only YN_RFID "Y" selects RFID work; every other value selects barcode work.
                    mRgWork.check(DefRest.getString(first, "YN_RFID").equals("Y") ? R.id.rb_work_rfid : R.id.rb_work_barcode);
                    // A reloaded count keeps its original modes, so both radio groups are
                    // disabled.
                    mRgEntire.setEnabled(false);
                    mRgWork.setEnabled(false);
                    for (JsonElement element : result) {
                        // In a partial count, each distinct style/colour/size becomes a target.
                        // Two rows with the same three codes but different CD_CODE add a single
                        // entry.
                        if (mRgEntire.getCheckedId() == R.id.rb_entire_part) {
                            final StyleColorSize styleColorSize = new StyleColorSize(element);
                            if (!mTargetScsList.contains(item -> Objects.equals(item.CD_STYLE, styleColorSize.CD_STYLE) &&
                                    Objects.equals(item.CD_COLOR, styleColorSize.CD_COLOR) &&
                                    Objects.equals(item.CD_SIZE, styleColorSize.CD_SIZE))) {
                                mTargetScsList.add(styleColorSize);
                            }
                        }
                        final Product<Info_Qty> product;
                        // In barcode mode the product is built from the row with its counted QTY.
                        // In RFID mode each CD_CODE is added as one tag through the product list.
                        if (mRgWork.getCheckedId() == R.id.rb_work_barcode) {
                            product = new Product<>(element);
                            product.qty = DefRest.getInt(element, "QTY");
                            mProductList.add(product);
                        } else {
                            final String code = DefRest.getString(element, "CD_CODE");
                            product = mProductList.add(Product.Type.RFID, Product.Field.PRODUCT_CODE, code);
                        }
                        if (product.INFO == null)
                            product.INFO = new Info_Qty();
                        // The stock quantity QT_STOCK goes into INFO.QTY, kept apart from the
                        // counted product.qty.
                        product.INFO.QTY = DefRest.getInt(element, "QT_STOCK");
                        mListView.displayObject(product);
                    }
                }
                // Runs for both an empty and a loaded result, so the degree, zone, date and delete
                // controls are always refreshed.
                mEtDegree.setCDS(cds);
                mSpnZone.setEnabled(true);
                mDvWork.setEnabled(true);
                mDvWork.setDate(date);
                mBtnDelete.setEnabled(true);
            }
        });
    }

    @Override
    protected UsListAdapter onInitializePopupListAdapter(Context context, UsListAdapter adapter) {
        // Bill code is hidden. Waybill shows only its last 8 characters unless it is "(NEW)", e.g.
        // "ABCDEFGH12345678" shows "12345678".
        return adapter.addHeader(DefHeader.CD_BILL, TextProperties.build().setTitleRes(R.string.header_cd_bill).setVisible(false))
                .addHeader(DefHeader.CD_WAYBILL, TextProperties.build().setTitleRes(R.string.common_tacking_degree).setWidth(120).setReplace(value -> !value.equals("(NEW)") ? StringUtils.right(value, 8) : value))
                .addHeader(DefHeader.TP_INVENTORY, Properties.build().setWidth(70))
                .addHeader(DefHeader.TP_PRODUCT, TextProperties.build().setWidth(65).setReplace(value -> {
                    // "Y" shows the RFID label and any other non-blank value the barcode label; a
                    // blank value returns null.
                    if (!StringUtils.isBlank(value)) {
                        return root.getString(StringUtils.equals(value, "Y") ? R.string.common_rfid : R.string.common_barcode_loc);
                    }
                    return null;
                }))
                .addHeader(DefHeader.QT);
    }

    @Override
    public void onCustomerDepartChanged() {
        super.onCustomerDepartChanged();
    }

    @Override
    public void onScannerBarcode(final String code) {
        // scanCheck returns -1 when the code is acceptable; otherwise it returns a message
        // resource shown by the last branch.
        final int result = scanCheck(code);
        // A scan is refused while any background task runs, so it cannot interleave with a search
        // or another lookup.
        if (UsAsync.isRunning()) {
            UsToast.show(root, R.string.msg_searching);
            ScannerHelper.playSound(SoundHelper.Type.FAIL);
        } else if (mRgWork.getCheckedId() == R.id.rb_work_rfid) {
            UsToast.show(root, R.string.msg_barcode_product_cant_scan_at_rfid_work);
            ScannerHelper.playSound(SoundHelper.Type.FAIL);
        } else if (result == -1) {
            // The barcode is resolved in the background; a null product plays only the fail sound,
            // with no message.
            UsAsync.execute(root, new UsAsync.OnExecuteCallback<Product<Info_Qty>>() {
                @Override
                public Product<Info_Qty> doInBackground() throws UsRetrofit.ResponseException {
                    return mProductList.add(Product.Type.BARCODE, Product.Field.PRODUCT_CODE, code, 0);
                }

                @Override
                protected void onPostExecute(Product<Info_Qty> product) {
                    ScannerHelper.playSound(product != null ? SoundHelper.Type.BEEP_BARCODE : SoundHelper.Type.FAIL);
                    if (product != null) {
                        if (product.INFO == null)
                            product.INFO = new Info_Qty();
                        mEtBarcode.setText(code);
                        mListView.displayObject(product);
                        // After the first accepted scan the working state is locked.
                        lockWorkingState();
                    }
                }
            });
        } else {
            UsToast.show(root, result);
        }
    }

    @Override
    public boolean onScannerRfidcode(String rfidCode) {
        // Same contract as the barcode path, but every failure also stops the scanner.
        final int result = scanCheck(rfidCode);
        if (result != -1) {
            UsToast.show(root, result);
            ScannerHelper.playSound(SoundHelper.Type.FAIL);
            ScannerHelper.Stop();
        } else if (mRgWork.getCheckedId() != R.id.rb_work_barcode) {
            final Product<Info_Qty> product = mProductList.add(Product.Type.RFID, Product.Field.PRODUCT_CODE, rfidCode);
            if (product != null) {
                if (product.INFO == null)
                    product.INFO = new Info_Qty();
                lockWorkingState();
                // Returns displayObject's result. A null product falls through to false and plays
                // no sound.
                return mListView.displayObject(product);
            }
        } else {
            UsToast.show(root, R.string.msg_rfid_cant_use_at_barcode_work);
            ScannerHelper.playSound(SoundHelper.Type.FAIL);
            ScannerHelper.Stop();
        }
        return false;
    }
}
