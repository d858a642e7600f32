/*
 * Looks up where a scanned product is stored and shows those locations with the total stored
 * quantity. A scan goes through getProductByBarcode, which splits the barcode into a product code
 * and a size by its length. onCustomerDepartChanged then clears the screen, and a background REST
 * call fetches the matching products. A single match fills the screen at once; several matches
 * open a dialog where the user picks one. mLocationList backs the list view and mTotalQty feeds
 * the count text, and both are reset before every query.
 */
package com.ixmenex.wivis.form;

import android.view.View;

import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.AbstAnnotationSubMenuFragment;
import com.ixmenex.common.app.annotation.LayoutById;
import com.ixmenex.common.app.annotation.ViewById;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.UsList;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.MODE;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.utils.DefCommon;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.UsCountTextView;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.listview.Properties;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.UsRetrofit;
import com.ixmenex.wivis.webservice.Rest;
import com.ixmenex.wivis.webservice.model.WmsLocationProduct;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Response;

@LayoutById(R.layout.form_wms_location_inquiry)
public class Form_Wms_Location_Inquiry extends AbstAnnotationSubMenuFragment {

    @ViewById(R.id.et_product)
    private UsEditText mEtProduct;
    @ViewById(R.id.et_productBarcode)
    private UsEditText mEtProductBarcode;
    @ViewById(R.id.countTextView)
    private UsCountTextView mCountTextView;
    @ViewById(R.id.listView)
    private UsListView mListView;


    /**
     * Backing collection of mListView's adapter; its size also decides when the clear button is
     * usable, and it is handed to the close button.
     */
    private UsList<String> mLocationList = new UsList<>();
    /**
     * Total quantity of the chosen product, taken from QT_TOTAL and shown by setCountTextView.
     */
    private int mTotalQty = 0;

    @Override
    public boolean initializeScanner(boolean isResume) {
        super.initializeScanner(isResume);
        ScannerHelper.Initialize(this, getManutype().getOption(), ProjectManager.onScannerSettingListener().getDefaultFilter());
        // Each trigger reads one barcode rather than reading continuously.
        ScannerHelper.SetContinousReading(false);
        return true;
    }

    /**
     * Resets the fields, the quantity, the location list and the count text. It runs once when the
     * views are ready and again before each lookup, so results from an earlier scan never mix with
     * new ones.
     */
    @Override
    protected void onCustomerDepartChanged() {
        mEtProductBarcode.setText("");
        mEtProduct.setText("");
        mTotalQty = 0;

        mLocationList.clear();
        mListView.clear();
        setCountTextView();
        // Puts the scanner back into barcode mode if another mode was active.
        if (ScannerHelper.getMode() != MODE.BARCODE)
            ScannerHelper.SetMode(MODE.BARCODE);
    }

    private void setCountTextView() {
        mCountTextView.setAnyText(String.format("적치수량 : %s", DefCommon.formatDecimal(mTotalQty)));
    }

    @Override
    protected void restoreState(JsonObject savedInstanceState) { }

    @Override
    protected boolean saveState(JsonObject outState) { return false; }

    @Override
    protected void onAfterViews(View root) {
        super.onAfterViews(root);
        // The clear button applies only while at least one location is listed.
        setBottomButtonToClear(() -> mLocationList.size() > 0);
        setBottomButtonToClose(mLocationList);
        mCountTextView.useReadButton(false);
        mCountTextView.useTotalCnt(false);
        mListView.setAdapter(new UsListView.OnCollectionAdapterInitialize<String>(mLocationList) {
            @Override
            public void onInitialize(UsListAdapter adapter) {
                adapter.addHeader(DefHeader.Index)
                       .addHeader(DefHeader.DS_LOCATION, Properties.build().setTitleRes(R.string.common_location).setWidth(200));
            }

            @Override
            public void displayObject(UsListAdapter adapter, String location) {
                // A new row is created only when adapter.row finds none for this location, so a
                // location already on screen is not added twice.
                Row row = adapter.row(location);
                if (row == null) {
                    row = adapter.newRow();
                    row.cell(DefHeader.DS_LOCATION).setText(location);
                    row.setTag(location);
                }
            }
        });
        // Starts from an empty screen, so the count text shows a zero quantity.
        onCustomerDepartChanged();
    }

    /**
     * The barcode length picks the split. For 13 characters, "ABCDEFGH12XYZ" gives CD_PROD
     * "ABCDEFGH_12" and CD_SIZE "XYZ". A 15-character code is split the same way, so its last two
     * characters are ignored. Length 16 gives 13 characters of product and 3 of size; length 12
     * gives 9 and 3. Any other length leaves both fields as the new object holds them.
     */
    protected WmsLocationProduct<String> getProductByBarcode(String barcode) {
        WmsLocationProduct<String> req = new WmsLocationProduct<>();
        if (StringUtils.length(barcode) == 13) {
            req.CD_PROD = StringUtils.substring(barcode, 0, 8) + "_" + StringUtils.substring(barcode, 8, 10);
            req.CD_SIZE = StringUtils.substring(barcode, 10, 13);
        } else if (StringUtils.length(barcode) == 15) {
            req.CD_PROD = StringUtils.substring(barcode, 0, 8) + "_" + StringUtils.substring(barcode, 8, 10);
            req.CD_SIZE = StringUtils.substring(barcode, 10, 13);
        } else if (StringUtils.length(barcode) == 16) {
            req.CD_PROD = StringUtils.substring(barcode, 0, 13);
            req.CD_SIZE = StringUtils.substring(barcode, 13, 16);
        } else if (StringUtils.length(barcode) == 12) {
            req.CD_PROD = StringUtils.substring(barcode, 0, 9);
            req.CD_SIZE = StringUtils.substring(barcode, 9, 12);
        }
        return req;
    }

    @Override
    public void onScannerBarcode(String barcode) {
        final WmsLocationProduct<String> req = getProductByBarcode(barcode);
        // A barcode of an unhandled length, or one that leaves either part blank, is rejected
        // before the screen is cleared.
        if (StringUtils.isAnyBlank(req.CD_PROD, req.CD_SIZE)) {
            UsToast.show(root, "상품바코드를 스캔해주세요.");
            return;
        }

        onCustomerDepartChanged();

        UsAsync.execute(root, new UsAsync.OnExecuteCallback<UsList<WmsLocationProduct<UsList<String>>>>() {
            // Holds product code plus size, e.g. "ABCDEFGH_12" + "XYZ" gives "ABCDEFGH_12XYZ", and
            // is written into the product field.
            String productInfo = "";

            @Override
            public UsList<WmsLocationProduct<UsList<String>>> doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                // Sends the raw barcode along with its split parts; execute blocks, which is
                // acceptable because this runs off the UI thread.
                Response<UsList<WmsLocationProduct<UsList<String>>>> res = Rest.USUNG_WMS.wms_location_getProductLocations(barcode, req.CD_PROD, req.CD_SIZE).execute();
                if (res.isSuccessful())
                    return res.body();
                else
                    UsToast.showErrorBody(root, res);
                return null;
            }

            @Override
            protected void onPostExecute(final UsList<WmsLocationProduct<UsList<String>>> products) {
                // A null or empty result only plays the fail sound, leaving the screen cleared.
                if (products != null && products.size() > 0) {
                    if (products.size() > 1) {
                        UsDlgListView.build(root, new UsDlgListView.OnLayoutInflateListener() {
                            @Override
                            public void onLayoutInflated(UsDlgListView dlg, UsListView listView) {
                                listView.setAdapter(adapter ->
                                        adapter.addHeader(DefHeader.CD_PROD)
                                                .addHeader(DefHeader.TEMP0, Properties.build().setTitleRes(R.string.common_size_loc).setWidth(60))
                                                .isSelectRow(true));
                                for (WmsLocationProduct<UsList<String>> r : products) {
                                    Row row = listView.newRow();
                                    row.cell(DefHeader.CD_PROD).setText(r.CD_PROD);
                                    row.cell(DefHeader.TEMP0).setText(r.CD_SIZE);
                                    row.setTag(r);
                                }
                                listView.notifyDataSetChanged();
                            }

                            @Override
                            public void onPositiveBtnClick(UsListView listView) {
                                Row selRow = listView.getSelectedRow();
                                if (selRow == null) {
                                    UsToast.show(root, R.string.msg_no_selected);
                                    ScannerHelper.playSound(SoundHelper.Type.FAIL);
                                } else {
                                    // The chosen product is found again by matching the row's
                                    // product and size text against the result list.
                                    WmsLocationProduct<UsList<String>> target = products.get(item -> StringUtils.equals(item.CD_PROD, selRow.cell(DefHeader.CD_PROD).getText()) &&
                                            StringUtils.equals(item.CD_SIZE, selRow.cell(DefHeader.TEMP0).getText()));

                                    productInfo = target.CD_PROD + target.CD_SIZE;
                                    mTotalQty = target.QT_TOTAL;
                                    // Locations are appended to the backing list, and then reDraw
                                    // shows them.
                                    mLocationList.addAll(target.INFO);
                                    mEtProduct.setText(productInfo);
                                    ScannerHelper.playSound(SoundHelper.Type.BEEP_BARCODE);
                                    mListView.reDraw();
                                    setCountTextView();
                                }
                            }
                        }).setTitle(R.string.dlg_title_select_product).show();
                    } else {
                        // With one match there is no dialog; its data is applied directly, just as
                        // a dialog choice would be.
                        productInfo = products.get(0).CD_PROD + products.get(0).CD_SIZE;
                        mTotalQty = products.get(0).QT_TOTAL;
                        mLocationList.addAll(products.get(0).INFO);
                        mEtProduct.setText(productInfo);
                        ScannerHelper.playSound(SoundHelper.Type.BEEP_BARCODE);
                        mListView.reDraw();
                        setCountTextView();
                    }
                } else {
                    ScannerHelper.playSound(SoundHelper.Type.FAIL);
                }
            }
        });
    }
}
