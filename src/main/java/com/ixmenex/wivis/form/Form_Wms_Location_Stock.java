/*
 * Registers and removes product stock at one warehouse location by scanning. A blank location
 * field makes the next scan, or a location picked in the search popup, count as a location, and
 * its stock is loaded from the server into mLocationProductList. After that each scan is split
 * into product code and size and looked up, and new matches are added as unsaved rows that are
 * checked and locked. The working list, mProductCheckedMap and the grid rows stay in step:
 * displayObject builds rows from the list, and the map carries check marks through the redraw
 * after a sort. Save and delete send the products of the checked rows, and onCustomerDepartChanged
 * resets all of this state.
 */
package com.ixmenex.wivis.form;

import android.content.Context;
import android.view.View;

import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.AbstAnnotationSubMenuFragment;
import com.ixmenex.common.app.annotation.LayoutById;
import com.ixmenex.common.app.annotation.ViewById;
import com.ixmenex.common.dialog.Action;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.RowList;
import com.ixmenex.common.domain.UsList;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.model.Apply;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.MODE;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.Order;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.listview.Properties;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.UsRetrofit;
import com.ixmenex.wivis.webservice.Rest;
import com.ixmenex.wivis.webservice.model.WmsLocationProduct;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Response;

/**
 * Sub-menu fragment whose layout and views are bound through the LayoutById and ViewById
 * annotations.
 */
@LayoutById(R.layout.form_wms_location_stock)
public class Form_Wms_Location_Stock extends AbstAnnotationSubMenuFragment {
    /**
     * Holds the current location. While it is blank, onScannerBarcode reads the next scan as a
     * location instead of a product; its side button opens the location search popup.
     */
    @ViewById(R.id.et_location)
    protected UsEditText mEtLocation;

    @ViewById(R.id.et_productBarcode)
    protected UsEditText mEtProductBarcode;

    /**
     * Main grid. Each row's tag is the WmsLocationProduct object it shows, and save and delete
     * send these tags.
     */
    @ViewById(R.id.listView)
    protected UsListView mListView;

    /**
     * Working set for the location. YN_EXIST is true for stock loaded from the server and false
     * for products scanned here and not yet saved. Product code plus size identifies an entry, and
     * scans skip any pair already present.
     */
    protected UsList<WmsLocationProduct<UsList<String>>> mLocationProductList = new UsList<>();
    /**
     * Check state of each product, written by the sort comparator and read by displayObject when
     * rows are rebuilt. Entries are removed together with their products.
     */
    private HashMap<WmsLocationProduct<UsList<String>>, Boolean> mProductCheckedMap = new HashMap<>();

    /**
     * Sets up the scanner with this menu's option and the project's default filter. Continuous
     * reading is off, so each trigger delivers one barcode to onScannerBarcode.
     */
    @Override
    public boolean initializeScanner(boolean isResume) {
        super.initializeScanner(isResume);
        ScannerHelper.Initialize(this, getManutype().getOption(), ProjectManager.onScannerSettingListener().getDefaultFilter());
        ScannerHelper.SetContinousReading(false);
        return true;
    }

    /**
     * Clear is enabled only while the working list has entries. Save and delete show a toast on an
     * empty list and otherwise ask for confirmation first; close is given the working list.
     */
    protected void setButton() {
        setBottomButtonToClear(() -> mLocationProductList.size() > 0);

        setBottomButton(R.string.btn_save, v -> {
            if (mLocationProductList.size() == 0) {
                UsToast.show(root, R.string.msg_no_work);
                return;
            }

            // Accepting runs validateSave, which repeats the empty check and also requires a
            // location and at least one checked row.
            UsDlgSimple.build(root, this::validateSave)
                    .setNegativeButton()
                    .setMsg(R.string.msg_confirm_save)
                    .show();
        });

        setBottomButton(R.string.btn_delete, v -> {
            if (mLocationProductList.size() == 0){
                UsToast.show(root, R.string.msg_no_work);
                return;
            }

            // Accepting runs validateDelete, which adds a rule that no unsaved product may be in
            // the list.
            UsDlgSimple.build(root, this::validateDelete)
                    .setNegativeButton()
                    .setMsg(R.string.msg_confirm_delete)
                    .show();
        });

        setBottomButtonToClose(mLocationProductList);
    }

    /**
     * Builds the buttons and grid, wires the location button to the search popup, then resets to
     * an empty state.
     */
    @Override
    protected void onAfterViews(View view) {
        super.onAfterViews(view);

        setButton();

        mListView.setAdapter(new UsListView.OnCollectionAdapterInitialize<WmsLocationProduct<UsList<String>>>(mLocationProductList) {
            @Override
            public void onInitialize(UsListAdapter adapter) {
                // TEMP0 is reused as the size column with its own title. TEMP1 and DS_BARCODE are
                // hidden and keep the existing flag and barcode on each row.
                adapter.addHeader(DefHeader.Check)
                        .addHeader(DefHeader.CD_PROD)
                        .addHeader(DefHeader.TEMP0, Properties.build().setTitleRes(R.string.cmn_size).setWidth(60))
                        .addHeader(DefHeader.TEMP1, Properties.build().setVisible(false))
                        .addHeader(DefHeader.DS_BARCODE, Properties.build().setVisible(false))
                        .setOnRowLongClickListener(row -> {
                            adapter.setSelectedRow(row);
                            adapter.notifyDataSetChanged();
                            // displayObject disables the check cell only for unsaved products, so
                            // loaded stock returns false here. Only unsaved scans reach the
                            // removal dialog.
                            if (row.cell(DefHeader.Check).getProperties().isEnable())
                                return false;

                            final WmsLocationProduct tag = (WmsLocationProduct) row.getTag();
                            // On confirmation the product leaves the working list, the check map
                            // and the grid together, keeping the three consistent.
                            UsDlgSimple.build(root, () -> {
                                mLocationProductList.remove(tag);
                                mProductCheckedMap.remove(tag);
                                adapter.removeRow(row);
                                adapter.notifyDataSetChanged();
                            })
                                    .setMsg(R.string.msg_confirm_delete_selected_line)
                                    .setNegativeButton()
                                    .show();

                            return true;
                        })
                        .isSelectRow(true);
            }

            // Runs for each product in mLocationProductList. A row is created only when the
            // adapter has none for the object: loaded products get newRow() and unsaved ones get
            // newRow(0). The check cell is then updated on both new and existing rows.
            @Override
            public void displayObject(UsListAdapter adapter, WmsLocationProduct<UsList<String>> object) {
                Row row = adapter.row(object);
                if (row == null) {
                    row = object.YN_EXIST ? adapter.newRow() : adapter.newRow(0);
                    row.cell(DefHeader.CD_PROD).setText(object.CD_PROD);
                    row.cell(DefHeader.TEMP0).setText(object.CD_SIZE);
                    row.cell(DefHeader.TEMP1).setText(object.YN_EXIST);
                    row.cell(DefHeader.DS_BARCODE).setText(object.DS_BARCODE);
                    row.setTag(object);
                }

                // Unsaved products are always checked and locked, so every save includes them.
                // Loaded products get their mark back from the map only when the stored value is
                // true; a missing entry is tested for null first to avoid unboxing null.
                if (!object.YN_EXIST) {
                    row.cell(DefHeader.Check).setText("T");
                    row.cell(DefHeader.Check).getProperties().setEnable(false);
                } else if (mProductCheckedMap.get(object) != null && mProductCheckedMap.get(object)) {
                    row.cell(DefHeader.Check).setText("T");
                }
            }

            // Adds the sort icon to the product-code header only when it has no listener yet, so a
            // repeated initialise keeps the existing one with its direction.
            @Override
            public void onAfterInitialize(UsListAdapter adapter) {
                for (Map.Entry<DefHeader, Properties> item : adapter.getColumnHeaders().entrySet()) {
                    if (item.getKey() == DefHeader.CD_PROD && item.getValue().getRightHeaderIconClickListener() == null) {
                        item.getValue().setRightHeaderIconClickListener(R.drawable.vector_sort, new Action.P2<Context, UsListView>() {
                            // Direction of the next sort. It starts at DESC and flips after each
                            // click, so clicks alternate descending, then ascending.
                            Order order = Order.DESC;

                            @Override
                            public void apply(Context context, UsListView usListView) {
                                // Equal codes leave rs at 0, so Collections.sort, being stable,
                                // keeps their relative order. Example: codes A and B under DESC
                                // compare as negative, and times -1 gives positive, so B comes
                                // first.
                                Collections.sort(mLocationProductList, (p1, p2) -> {
                                    int rs = 0;

                                    if (!StringUtils.equals(p1.CD_PROD, p2.CD_PROD)) {
                                        rs = StringUtils.compare(p1.CD_PROD, p2.CD_PROD);
                                    }

                                    // The comparator also saves both products' current check text
                                    // into the map. This runs before reDraw, so displayObject can
                                    // restore the marks afterwards.
                                    mProductCheckedMap.put(p1, StringUtils.equals(usListView.row(p1).cell(DefHeader.Check).getText(), "T"));
                                    mProductCheckedMap.put(p2, StringUtils.equals(usListView.row(p2).cell(DefHeader.Check).getText(), "T"));

                                    return order == Order.ASC ? rs : rs * -1;
                                });
                                order = order == Order.DESC ? Order.ASC : Order.DESC;
                                usListView.reDraw();
                            }
                        });
                    }
                }
            }
        });

        // Opens the popup with isMoveLocation false, so picking a location loads it.
        mEtLocation.setOnButtonClickListener(v -> searchLocationPopup(false));

        onCustomerDepartChanged();
    }

    /**
     * Dialog for searching locations by text and picking one. The pick is acted on only when
     * isMoveLocation is false.
     */
    protected void searchLocationPopup(boolean isMoveLocation) {
        UsDlgListView.build(root, new UsDlgListView.OnLayoutInflateListener() {
            // Kept here so the search button's lambda, created during inflation, can fill the
            // dialog's list.
            UsListView usListView;
            UsEditText etLocation;

            @Override
            public void onLayoutInflated(UsDlgListView dialog, UsListView listView) {
                etLocation = dialog.addView(UsEditText.class);
                etLocation.setTitle(R.string.common_location);
                etLocation.setTitleWeight(0.3f);
                etLocation.setAllCaps(true);
                etLocation.useSideButton(true);
                // Enter in the field runs the same search as the button.
                etLocation.setOnKeyEnterDownListener(s -> etLocation.performButtonClick());
                etLocation.setOnButtonClickListener(v -> {
                    searchLocation(usListView, etLocation.getText());
                    // The field is emptied after each search, so the next query starts from blank
                    // text.
                    etLocation.setText("");
                });

                listView.setAdapter(adapter -> {
                    adapter.addHeader(DefHeader.DS_LOCATION, Properties.build().setTitleRes(R.string.common_location)).isSelectRow(true);
                });

                usListView = listView;
            }

            @Override
            public void onPositiveBtnClick(UsListView listView) {
                Row row = listView.getSelectedRow();
                if (row == null) {
                    UsToast.show(root, R.string.msg_no_selected);
                    return;
                }

                final String dsLocation = row.cell(DefHeader.DS_LOCATION).getText();
                if (!isMoveLocation) {
                    // With existing work, a confirmation comes first. Accepting resets everything,
                    // so the location field is blank and onScannerBarcode loads dsLocation as a
                    // location.
                    if (mLocationProductList.size() > 0) {
                        UsDlgSimple.build(root, () -> {
                            onCustomerDepartChanged();
                            onScannerBarcode(dsLocation);
                        })
                                .setMsg(R.string.msg_working_data_exist_confirm_search, dsLocation)
                                .setNegativeButton()
                                .show();
                    } else {
                        // The field is cleared so that onScannerBarcode reads the picked text as a
                        // location, not as a product.
                        mEtLocation.setText("");
                        onScannerBarcode(dsLocation);
                    }
                }
            }

            // Clears the dialog list, then queries locations matching dsSearch in the background
            // and adds one row per returned name, with the name as its tag. A failed request shows
            // the server error there and returns null, and a null or empty result leaves the list
            // empty.
            private void searchLocation(UsListView listView, final String dsSearch) {
                listView.clear();
                UsAsync.execute(root, new UsAsync.OnExecuteCallback<UsList<String>>() {
                    @Override
                    public UsList<String> doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                        Response<UsList<String>> response = Rest.USUNG_WMS.wms_location_getLocations(dsSearch).execute();
                        if (response.isSuccessful())
                            return response.body();

                        UsToast.showErrorBody(root, response);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(UsList<String> body) {
                        if (body != null && body.size() > 0) {
                            for (String item : body) {
                                Row row = listView.newRow();
                                row.cell(DefHeader.DS_LOCATION).setText(item);
                                row.setTag(item);
                            }
                            listView.notifyDataSetChanged();
                        }
                    }
                });

            }
        })
                .setTitle("로케이션 조회")
                .setNegativeButton()
                .show();
    }

    /**
     * Full reset, used at start-up, before loading a picked location over existing work, after a
     * successful save and after deleting every row. It empties both fields, the check map, the
     * working list and the grid, then switches the scanner to barcode mode if it is in another
     * mode. Clearing mEtLocation makes the next scan count as a location again.
     */
    @Override
    protected void onCustomerDepartChanged() {
        mEtLocation.setText("");
        mEtProductBarcode.setText("");
        mProductCheckedMap.clear();
        mLocationProductList.clear();
        mListView.clear();

        if (ScannerHelper.getMode() != MODE.BARCODE)
            ScannerHelper.SetMode(MODE.BARCODE);
    }

    /**
     * Checks in this order: the list has work, a location is set, at least one row is checked. The
     * first failure sets the message, and any message plays the fail sound, shows a toast and
     * stops. Only a clean pass calls save(false).
     */
    protected void validateSave() {
        RowList checkedRowList = mListView.getCheckedRow();
        String dsMsg = "";

        if (mLocationProductList.size() == 0) {
            dsMsg = getString(R.string.msg_no_work);
        } else if (StringUtils.isBlank(mEtLocation.getText())) {
            dsMsg = "로케이션을 스캔해주세요.";
        } else if (checkedRowList == null || checkedRowList.size() == 0) {
            dsMsg = getString(R.string.msg_no_selected);
        }

        if (!StringUtils.isBlank(dsMsg)) {
            ScannerHelper.playSound(SoundHelper.Type.FAIL);
            UsToast.show(root, dsMsg);
            return;
        }

        save(false);
    }

    /**
     * Sends the location, the confirm flag and the checked products to the stock transfer
     * endpoint. On the first attempt (yn_confirm false) the server may refuse and list products
     * that are already at other locations. A dialog then shows them, and OK calls save(true). An
     * applied result resets the screen; any other refusal shows the server's DS_MSG.
     */
    protected void save(final boolean yn_confirm) {
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
            // Stored as fields of the callback so onPostExecute can read what doInBackground
            // received.
            Apply<UsList<WmsLocationProduct<UsList<String>>>> body;
            Response<Apply<UsList<WmsLocationProduct<UsList<String>>>>> response;

            @Override
            public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                UsList<WmsLocationProduct<UsList<String>>> productUsList = new UsList<>();

                // Checked rows include every unsaved product, since those are checked and locked,
                // plus any loaded stock the user checked.
                for (Row row : mListView.getCheckedRow())
                    productUsList.add((WmsLocationProduct) row.getTag());

                response = Rest.USUNG_WMS.wms_location_stock_trans(mEtLocation.getText(), yn_confirm, productUsList).execute();
                body = response.body();
                if (!response.isSuccessful()) UsToast.showErrorBody(root, response);
                return response.isSuccessful();
            }

            @Override
            protected void onPostExecute(Boolean success) {
                // A non-successful response has shown the server's error and plays the fail
                // sound. body is read only after this check.
                if (success == null || !success) {
                    ScannerHelper.playSound(SoundHelper.Type.FAIL);
                    return;
                }

                // YN_APPLY true means the server accepted the save; the reset clears the saved
                // rows and the location.
                if (body.YN_APPLY) {
                    UsToast.show(root, R.string.msg_save_success);
                    onCustomerDepartChanged();
                } else if (!yn_confirm && body.INFO.contains(p -> p.INFO.size() > 0)){
                    // Products already registered at other locations: ask before saving anyway
                    UsDlgListView.build(root, new UsDlgListView.OnLayoutInflateListener() {
                        @Override
                        public void onLayoutInflated(UsDlgListView dialog, UsListView listView) {
                            listView.setAdapter(adapter -> {
                                adapter.addHeader(DefHeader.CD_PROD, Properties.build().setWidth(130))
                                        .addHeader(DefHeader.TEMP0, Properties.build().setTitleRes(R.string.common_size_loc).setWidth(60))
                                        .addHeader(DefHeader.DS_LOCATION, Properties.build().setTitleRes(R.string.common_location));
                            });

                            // One row per product and location pair, so a product found at two
                            // locations gives two rows. The tag joins code, size and location into
                            // one string.
                            for (WmsLocationProduct<UsList<String>> item : body.INFO) {
                                for (String location : item.INFO) {
                                    Row row = listView.newRow();
                                    row.cell(DefHeader.CD_PROD).setText(item.CD_PROD);
                                    row.cell(DefHeader.TEMP0).setText(item.CD_SIZE);
                                    row.cell(DefHeader.DS_LOCATION).setText(location);
                                    row.setTag(item.CD_PROD + item.CD_SIZE + location);
                                }
                            }

                            listView.notifyDataSetChanged();
                        }

                        @Override
                        public void onPositiveBtnClick(UsListView listView) {
                            // The checked rows are read again when the retry runs. A retry that is
                            // refused again goes to the DS_MSG branch, because yn_confirm is now
                            // true.
                            save(true);
                        }
                    }).setTitle("로케이션에 이미 등록되어 있습니다. 저장하시겠습니까?")
                            .setNegativeButton()
                            .show();
                } else {
                    UsToast.show(root, body.DS_MSG);
                }
            }
        });
    }

    /**
     * Checks in this order: the list has work, a location is set, no unsaved product is present,
     * at least one row is checked. Any failure plays the fail sound and shows a toast. Refusing
     * unsaved products means only stock known to the server is sent for deletion.
     */
    private void validateDelete() {
        RowList checkedRowList = mListView.getCheckedRow();
        String dsMsg = "";

        if (mLocationProductList.size() == 0) {
            dsMsg = getString(R.string.msg_no_work);
        } else if (StringUtils.isBlank(mEtLocation.getText())) {
            dsMsg = "로케이션을 스캔해주세요.";
        } else if (mLocationProductList.contains(p -> !p.YN_EXIST)) {
            dsMsg = "저장되지 않은 상품이 존재합니다.";
        } else if (checkedRowList == null || checkedRowList.size() == 0) {
            dsMsg = getString(R.string.msg_no_selected);
        }

        if (!StringUtils.isBlank(dsMsg)) {
            ScannerHelper.playSound(SoundHelper.Type.FAIL);
            UsToast.show(root, dsMsg);
            return;
        }

        delete();
    }

    /**
     * Sends the location and the checked products to the delete endpoint. On success, if every row
     * was checked, the whole screen resets. Otherwise only the checked products leave the list and
     * map before a redraw. Example: 5 rows with 5 checked resets; 5 rows with 2 checked leaves 3.
     */
    private void delete() {
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
            Apply<UsList<WmsLocationProduct<UsList<String>>>> body;
            Response<Apply<UsList<WmsLocationProduct<UsList<String>>>>> response;

            @Override
            public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                UsList<WmsLocationProduct<UsList<String>>> productUsList = new UsList<>();
                for (Row row : mListView.getCheckedRow())
                    productUsList.add((WmsLocationProduct) row.getTag());

                response = Rest.USUNG_WMS.wms_location_stock_delete(mEtLocation.getText(), productUsList).execute();
                body = response.body();
                if (!response.isSuccessful()) UsToast.showErrorBody(root, response);
                return response.isSuccessful();
            }

            @Override
            protected void onPostExecute(Boolean success) {
                if (success == null || !success) {
                    ScannerHelper.playSound(SoundHelper.Type.FAIL);
                    return;
                }

                // A refusal from the server shows DS_MSG and leaves every row in place.
                if (body.YN_APPLY) {
                    UsToast.show(root, R.string.msg_deleted);
                    if (mListView.getCheckedRow().size() == mListView.rows().size()) {
                        onCustomerDepartChanged();
                    } else {
                        for (Row row : mListView.getCheckedRow()) {
                            // Each row's tag is the same object stored in the working list, so
                            // removal by tag finds it.
                            mLocationProductList.remove(row.getTag());
                            mProductCheckedMap.remove(row.getTag());
                        }
                        mListView.reDraw();
                    }
                } else {
                    UsToast.show(root, body.DS_MSG);
                }
            }
        });
    }

    /**
     * Splits a barcode into product code and size by its length; any other length leaves both
     * unset, and onScannerBarcode rejects that. Example: 13 characters "12345678AB001" give code
     * "12345678_AB" and size "001". A 15-character code splits the same way and its last two
     * characters are ignored. A 16-character code gives a 13-character code and a 3-character
     * size, and a 12-character code gives 9 and 3.
     */
    protected WmsLocationProduct<UsList<String>> getProductByBarcode(String barcode) {
        WmsLocationProduct<UsList<String>> product = new WmsLocationProduct<>();
        if (StringUtils.length(barcode) == 13) {
            product.CD_PROD = StringUtils.substring(barcode, 0, 8) + "_" + StringUtils.substring(barcode, 8, 10);
            product.CD_SIZE = StringUtils.substring(barcode, 10, 13);

        } else if (StringUtils.length(barcode) == 15) {
            product.CD_PROD = StringUtils.substring(barcode, 0, 8) + "_" + StringUtils.substring(barcode, 8, 10);
            product.CD_SIZE = StringUtils.substring(barcode, 10, 13);

        } else if (StringUtils.length(barcode) == 16) {
            product.CD_PROD = StringUtils.substring(barcode, 0, 13);
            product.CD_SIZE = StringUtils.substring(barcode, 13, 16);

        } else if (StringUtils.length(barcode) == 12) {
            product.CD_PROD = StringUtils.substring(barcode, 0, 9);
            product.CD_SIZE = StringUtils.substring(barcode, 9, 12);

        }

        return product;
    }

    /**
     * Rejects a blank scan with a toast; any other text passes.
     */
    protected boolean scanCheck(String barcode) {
        String dsMsg = "";
        if (StringUtils.isBlank(barcode)) {
            dsMsg = "스캔된 바코드가 없습니다.";
        }

        if (!StringUtils.isBlank(dsMsg)) {
            UsToast.show(root, dsMsg);
            return false;
        }

        return true;
    }

    /**
     * Location mode (blank location field): stock for the barcode is fetched and each new code and
     * size pair is added as existing stock. The location text is set and the grid redrawn only on
     * success, so a failed lookup keeps the next scan in location mode. Product mode: the barcode
     * is parsed and looked up. One match is added at once, several are offered in a chooser, and
     * new entries are unsaved, checked, locked and selected.
     */
    @Override
    public void onScannerBarcode(String barcode) {
        if (!scanCheck(barcode))
            return;

        // No location yet: the scanned barcode is treated as a location
        if (StringUtils.isBlank(mEtLocation.getText())) {
            UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
                @Override
                public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                    Response<UsList<WmsLocationProduct<String>>> response = Rest.USUNG_WMS.wms_location_getStocks(barcode, false).execute();
                    if (!response.isSuccessful()) {
                        UsToast.showErrorBody(root, response);
                        return false;
                    }

                    // Pairs already in the working list are skipped, so scanning the same location
                    // twice does not duplicate rows. Rows for the new entries are built later by
                    // reDraw through displayObject.
                    for (WmsLocationProduct<String> item : response.body()) {
                        WmsLocationProduct<UsList<String>> find = mLocationProductList.find(p -> StringUtils.equals(p.CD_PROD, item.CD_PROD) && StringUtils.equals(p.CD_SIZE, item.CD_SIZE));
                        if (find == null){
                            WmsLocationProduct<UsList<String>> mp = new WmsLocationProduct<>();
                            mp.CD_PROD = item.CD_PROD;
                            mp.CD_SIZE = item.CD_SIZE;
                            mp.YN_EXIST = true;
                            mp.DS_BARCODE = item.DS_BARCODE;
                            mp.INFO = new UsList<>();
                            mLocationProductList.add(mp);
                        }
                    }

                    return true;
                }

                @Override
                protected void onPostExecute(Boolean success) {
                    if (success != null && success) {
                        mEtLocation.setText(barcode);
                        mListView.reDraw();
                    }

                    // Success plays the barcode beep; a failed request or a null result plays the
                    // fail sound.
                    ScannerHelper.playSound(success != null && success ? SoundHelper.Type.BEEP_BARCODE : SoundHelper.Type.FAIL);
                }
            });
        } else {
            final WmsLocationProduct<UsList<String>> scan = getProductByBarcode(barcode);
            // A barcode of any length not handled by getProductByBarcode ends here, with a toast
            // and no request.
            if (StringUtils.isAnyBlank(scan.CD_PROD, scan.CD_SIZE)) {
                UsToast.show(root, "상품바코드를 스캔해주세요");
                return;
            }

            UsAsync.execute(root, new UsAsync.OnExecuteCallback<UsList<WmsLocationProduct<String>>>() {
                @Override
                public UsList<WmsLocationProduct<String>> doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                    // The server receives the raw barcode as well as the parsed code and size.
                    Response<UsList<WmsLocationProduct<String>>> response = Rest.USUNG_WMS.wms_location_getProduct(barcode, scan.CD_PROD, scan.CD_SIZE).execute();
                    if (response.isSuccessful())
                        return response.body();

                    UsToast.showErrorBody(root, response);
                    return null;
                }

                @Override
                protected void onPostExecute(UsList<WmsLocationProduct<String>> products) {
                    // A failed request returns null and an empty match list gives zero entries;
                    // both end with the fail sound.
                    if (products == null || products.size() <= 0) {
                        ScannerHelper.playSound(SoundHelper.Type.FAIL);
                        return;
                    }

                    if (products.size() > 1) {
                        UsDlgListView.build(root, new UsDlgListView.OnLayoutInflateListener() {
                            @Override
                            public void onLayoutInflated(UsDlgListView dialog, UsListView listView) {
                                listView.setAdapter(adapter -> adapter.addHeader(DefHeader.CD_PROD).addHeader(DefHeader.TEMP0, Properties.build().setTitleRes(R.string.common_size_loc).setWidth(60)).isSelectRow(true));

                                for (WmsLocationProduct<String> product : products) {
                                    Row row = listView.newRow();
                                    row.cell(DefHeader.CD_PROD).setText(product.CD_PROD);
                                    row.cell(DefHeader.TEMP0).setText(product.CD_SIZE);
                                    row.setTag(product);
                                }

                                listView.notifyDataSetChanged();
                            }

                            @Override
                            public void onPositiveBtnClick(UsListView listView) {
                                Row row = listView.getSelectedRow();
                                if (row == null) {
                                    UsToast.show(root, R.string.msg_no_selected);
                                    ScannerHelper.playSound(SoundHelper.Type.FAIL);
                                    return;
                                }

                                // The chosen row is matched back to its product by the code and
                                // size texts shown in the row.
                                WmsLocationProduct<String> product = products.get(p -> StringUtils.equals(p.CD_PROD, row.cell(DefHeader.CD_PROD).getText()) && StringUtils.equals(p.CD_SIZE, row.cell(DefHeader.TEMP0).getText()));
                                WmsLocationProduct<UsList<String>> find = mLocationProductList.find(p-> StringUtils.equals(p.CD_PROD, product.CD_PROD) && StringUtils.equals(p.CD_SIZE, product.CD_SIZE));

                                // Only a pair not yet in the list is added, and its row is built
                                // here directly instead of through reDraw. Picking a pair that is
                                // already listed plays no sound and only refreshes the grid.
                                if (find == null){
                                    WmsLocationProduct<UsList<String>> mp = new WmsLocationProduct<>();
                                    mp.CD_PROD = product.CD_PROD;
                                    mp.CD_SIZE = product.CD_SIZE;
                                    mp.YN_EXIST = false;
                                    mp.DS_BARCODE = barcode;
                                    mp.INFO = new UsList<>();
                                    mLocationProductList.add(mp);

                                    Row newRow = mListView.newRow();
                                    newRow.cell(DefHeader.Check).setText("T");
                                    newRow.cell(DefHeader.Check).getProperties().setEnable(false);
                                    newRow.cell(DefHeader.CD_PROD).setText(mp.CD_PROD);
                                    newRow.cell(DefHeader.TEMP0).setText(mp.CD_SIZE);
                                    newRow.cell(DefHeader.TEMP1).setText(mp.YN_EXIST);
                                    newRow.cell(DefHeader.DS_BARCODE).setText(mp.DS_BARCODE);
                                    newRow.setTag(mp);

                                    mListView.setSelectedRow(newRow);

                                    ScannerHelper.playSound(SoundHelper.Type.BEEP_BARCODE);
                                }

                                mListView.notifyDataSetChanged();
                            }
                        })
                                .setTitle(R.string.dlg_title_select_product)
                                .show();

                    } else {
                        // This branch has exactly one product, so the loop runs once; a duplicate
                        // pair adds nothing and plays no sound.
                        for (WmsLocationProduct<String> item : products) {
                            WmsLocationProduct<UsList<String>> find = mLocationProductList.find(p-> StringUtils.equals(p.CD_PROD, item.CD_PROD) && StringUtils.equals(p.CD_SIZE, item.CD_SIZE));

                            if (find == null){
                                WmsLocationProduct<UsList<String>> mp = new WmsLocationProduct<>();
                                mp.CD_PROD = item.CD_PROD;
                                mp.CD_SIZE = item.CD_SIZE;
                                mp.YN_EXIST = false;
                                mp.DS_BARCODE = barcode;
                                mp.INFO = new UsList<>();
                                mLocationProductList.add(mp);

                                Row row = mListView.newRow();
                                row.cell(DefHeader.Check).setText("T");
                                row.cell(DefHeader.Check).getProperties().setEnable(false);
                                row.cell(DefHeader.CD_PROD).setText(mp.CD_PROD);
                                row.cell(DefHeader.TEMP0).setText(mp.CD_SIZE);
                                row.cell(DefHeader.TEMP1).setText(mp.YN_EXIST);
                                row.cell(DefHeader.DS_BARCODE).setText(mp.DS_BARCODE);
                                row.setTag(mp);

                                mListView.setSelectedRow(row);

                                ScannerHelper.playSound(SoundHelper.Type.BEEP_BARCODE);
                            }

                            mListView.notifyDataSetChanged();
                        }
                    }
                }
            });
        }
    }

    /**
     * Nothing is restored from object.
     */
    @Override
    protected void restoreState(JsonObject object) {

    }

    /**
     * Writes nothing into object and returns false.
     */
    @Override
    protected boolean saveState(JsonObject object) {
        return false;
    }
}
