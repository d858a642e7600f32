/*
 * Runs a scan-based inspection of picking bills, checking scanned quantities against per-batch
 * target quantities. The user picks a bill (date plus degree) from a search popup, and searchBill
 * loads its master and detail records into mProductList and the header fields. Barcode or RFID
 * scans are then merged into the entry for the batch (1 to 3) currently selected in mSpnBetch.
 * Saving first checks RFID UIDs against other bills, then replaces the bill's master and detail
 * rows through StaticQueryService; the transmit popup sends saved bills to
 * Rest.USUNG_WMS.picking_trans and stores each bill's result. onCustomerDepartChanged resets the
 * shared state (header fields, product list, scanner buffer, YN_SAVE/YN_TRANS) and runs before
 * every load and after every save or delete.
 */
package com.ixmenex.wivis.form;

import android.app.AlertDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.AbstRegistSubMenuFragment;
import com.ixmenex.common.app.annotation.LayoutById;
import com.ixmenex.common.app.annotation.ViewById;
import com.ixmenex.common.database.DefStaticQueryService;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsDlgModify;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.domain.OnConvertListener;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.domain.RowList;
import com.ixmenex.common.form.LocalWork;
import com.ixmenex.common.model.Bill;
import com.ixmenex.common.model.Info_Products;
import com.ixmenex.common.model.Info_TransProducts;
import com.ixmenex.common.model.Scs;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.UsButton;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.UsSpinner;
import com.ixmenex.common.views.listview.AbstHeader;
import com.ixmenex.common.views.listview.OnRfidUidReplaceListener;
import com.ixmenex.common.views.listview.Properties;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.TextProperties;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.UsRetrofit;
import com.ixmenex.wivis.database.StaticQueryService;
import com.ixmenex.wivis.dialog.UsStaticDlg;
import com.ixmenex.wivis.webservice.Rest;
import com.ixmenex.wivis.webservice.model.Info_Betch_Apply;
import com.ixmenex.wivis.webservice.model.Info_Betch_Qty_For_Insp;
import com.ixmenex.wivis.webservice.model.Info_Betch_Qty_For_Trans;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Response;

/**
 * 불출증 검수
 *
 */
@LayoutById(R.layout.form_mst_wms_picking_insp)
public class Form_Wms_PickingInsp extends AbstRegistSubMenuFragment<Info_Betch_Qty_For_Insp> implements LocalWork {

    /**
     * Copied from the loaded master header in searchBill and reset to false by
     * onCustomerDepartChanged; YN_SAVE decides whether delete() may remove the current bill.
     */
    boolean YN_SAVE, YN_TRANS;

    /**
     * Read-only header values filled from the master record in searchBill and blanked by
     * onCustomerDepartChanged; saving reads no value from these fields.
     */
    @ViewById(R.id.et_system) UsEditText mEtSystem;
    @ViewById(R.id.et_machine) UsEditText mEtMachine;
    @ViewById(R.id.et_year) UsEditText mEtYear;
    @ViewById(R.id.et_sex) UsEditText mEtSex;
    @ViewById(R.id.et_warehouse) UsEditText mEtWarehouse;

    /**
     * Holds batch codes 1, 2 and 3. Its selected code is compared as a string with each product's
     * INFO.TP_BETCH to decide which entry a scan merges into and whose count the QT column shows.
     */
    @ViewById(R.id.spn_betch) UsSpinner mSpnBetch;

    /**
     * Creates the local master and detail tables. IF NOT EXISTS lets this run on every start
     * without error. The detail columns match the fields that save() sends to insertDetail, which
     * writes one row per barcode product or one row per RFID UID.
     */
    @Override
    public void onCreateTable(SQLiteDatabase db) {
        // 불출증검수 Master Table
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS WMS_PICKING_INSP_MST ( " +
                        " CD_COMPANY		TEXT, " +
                        " CD_DEPART		TEXT, " +
                        " CD_CUSTOMER		TEXT, " +
                        " DT_BILL			TEXT, " +
                        " CD_BILL			TEXT, " +
                        " YN_TRANS		TEXT DEFAULT 'N', " +
                        " DS_TRANS 		TEXT, " +
                        " DT_TRANS		TEXT " +
                        ");");

        // Indexes the master on the same key columns that identify a bill, ending with DT_BILL and
        // CD_BILL.
        db.execSQL("   CREATE INDEX IF NOT EXISTS IDX_WMS_PICKING_INSP_MST_01 ON WMS_PICKING_INSP_MST (CD_COMPANY, CD_DEPART, CD_CUSTOMER, DT_BILL, CD_BILL)");

        // 불출증검수 Detail Table
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS WMS_PICKING_INSP_DET ( " +
                        " CD_COMPANY		TEXT, " +
                        " CD_DEPART		TEXT, " +
                        " CD_CUSTOMER		TEXT, " +
                        " DT_BILL			TEXT, " +
                        " CD_BILL			TEXT, " +
                        " TP_BETCH 		NUMERIC, " +
                        " CD_STYLE 		TEXT, " +
                        " CD_COLOR 		TEXT, " +
                        " CD_SIZE 		TEXT, " +
                        " QT_STOCK 		NUMERIC, " +
                        " QT_TARGET 		NUMERIC, " +
                        " QTY 			NUMERIC, " +
                        " CD_UID	 		TEXT, " +
                        " TP_WAREHOUSEGBN	TEXT, " +
                        " CD_ITEM			TEXT, " +
                        " CD_YEAR			TEXT, " +
                        " TP_MACHINEGBN	TEXT, " +
                        " TP_MACHINE		TEXT " +
                        ");");

        // Extends the master key with batch and style/color/size so that detail lookups per bill
        // and per product stay indexed.
        db.execSQL("   CREATE INDEX IF NOT EXISTS IDX_WMS_PICKING_INSP_DET_01 ON WMS_PICKING_INSP_DET (CD_COMPANY, CD_DEPART, CD_CUSTOMER, DT_BILL, CD_BILL, TP_BETCH, CD_STYLE, CD_COLOR, CD_SIZE)");
    }

    @Override
    public void onDeleteLocalOldDatas(final Context context, final SQLiteDatabase db, String header_dt_bill, Boolean header_yn_trans) {
        // Maps the tri-state filter to a LIKE pattern: null becomes "%", which matches any
        // YN_TRANS value; true becomes "Y"; false becomes "N".
        String yn_trans = header_yn_trans == null ? "%" : header_yn_trans ? "Y" : "N";

        // Details go first because the subquery finds its bills through master rows that the next
        // statement deletes. Details are matched on CD_BILL alone, for every master row with
        // DT_BILL up to the cutoff.
        db.execSQL("DELETE FROM WMS_PICKING_INSP_DET " +
                "       WHERE CD_BILL IN " +
                " (SELECT CD_BILL " +
                "                                  FROM WMS_PICKING_INSP_MST " +
                "                                 WHERE YN_TRANS LIKE ? " +
                "                                   AND DT_BILL <= ? " +
                " ) ", new Object[]{yn_trans, header_dt_bill});

        db.execSQL("DELETE FROM WMS_PICKING_INSP_MST " +
                "       WHERE YN_TRANS LIKE ? " +
                "           AND DT_BILL <= ? ", new Object[]{yn_trans, header_dt_bill});

        // Records the cutoff date and both table names with the current timestamp, so each purge
        // leaves one log row.
        db.execSQL("INSERT INTO LOCAL_WORK_DELETE_LOG VALUES (?, 'WMS_PICKING_INSP_MST | WMS_PICKING_INSP_DET', CURRENT_TIMESTAMP)", new Object[]{header_dt_bill});
    }

    @Override
    public JsonObject getTransStatus(String dt_from, String dt_to) {
        // Delegates to the blocking query; execute() returns the status object directly to the
        // caller.
        return StaticQueryService.WMS_PICKING_INSP.getTransStatus(dt_from, dt_to).execute();
    }

    @Override
    public void onTransTypeChanged(Context context, Boolean header_yn_trans, UsButton btn_trans, UsButton btn_destroy) {
        // Viewing bills already transmitted (true) hides the send button; null (all) or false
        // keeps it visible. btn_destroy is left unchanged.
        if (header_yn_trans != null && header_yn_trans)
            btn_trans.setVisibility(View.GONE);
        else
            btn_trans.setVisibility(View.VISIBLE);
    }

    /**
     * Shared column layout for the bill search popup and the transmit popup; onBillPopupDisplay
     * must fill the same headers. The system column replaces "S" with the sorter label and shows
     * the DAS label for any other value. The three batch columns and the count columns are
     * declared with the SUM header type.
     */
    protected void onBillPopupAdapterInitialize(final Context context, UsListAdapter adapter) {
        adapter
            .addHeader(Header.DT_BILL)
            .addHeader(Header.CD_BILL, R.string.common_degree, 70)
            .addHeader(Header.TEMP1, TextProperties.build(R.string.common_system, 50).setReplace(s -> context.getString(Objects.equals(s, "S") ? R.string.common_sorter : R.string.common_das)))
            .addHeader(Header.TEMP4, R.string.common_machine, 50)
            .addHeader(Header.TEMP2, R.string.common_year, 50)
            .addHeader(Header.TEMP0, R.string.common_sex, 50)
            .addHeader(Header.TEMP3, R.string.common_warehouse, 80)
            .addHeader(Header.QT, R.string.header_qt_insp, 60)
            .addHeader(Header.TEMP7, Properties.build(R.string.common_betch1, 60, AbstHeader.Type.SUM))
            .addHeader(Header.TEMP8, Properties.build(R.string.common_betch2, 60, AbstHeader.Type.SUM))
            .addHeader(Header.TEMP9, Properties.build(R.string.common_betch3, 60, AbstHeader.Type.SUM))
            .addHeader(Header.QT_STOCK, Properties.build().setWidth(60));
    }

    /**
     * Maps master JSON fields onto the generic TEMP cells declared above. For example, TEMP0
     * (labelled sex) receives CD_ITEM, and TEMP7 to TEMP9 receive the per-batch quantities
     * QT_BETCH1 to QT_BETCH3.
     */
    protected void onBillPopupDisplay(Context context, Row row, JsonElement o) {
        row.cell(Header.DT_BILL).setText(o, "DT_BILL");
        row.cell(Header.CD_BILL).setText(o, "CD_BILL");

        row.cell(Header.TEMP0).setText(o, "CD_ITEM");
        row.cell(Header.TEMP1).setText(o, "TP_MACHINEGBN");
        row.cell(Header.TEMP2).setText(o, "CD_YEAR");
        row.cell(Header.TEMP3).setText(o, "TP_WAREHOUSEGBN");
        row.cell(Header.TEMP4).setText(o, "TP_MACHINE");
        row.cell(Header.QT).setText(o, "QTY");
        row.cell(Header.TEMP7).setText(o, "QT_BETCH1");
        row.cell(Header.TEMP8).setText(o, "QT_BETCH2");
        row.cell(Header.TEMP9).setText(o, "QT_BETCH3");
        row.cell(Header.QT_STOCK).setText(o, "QT_STOCK");
    }

    @Override
    public boolean onTransPopupRequestReDraw(Context context, UsListView listView, String dt_from, String dt_to, Boolean yn_trans) {
        // One row per bill from the local transmit list; the shared bill columns sit between the
        // transmit flag and the transmit date and remark, matching the header order in
        // onTransPopupListAdapterInitialize.
        for(JsonElement o : StaticQueryService.WMS_PICKING_INSP.getTransList(dt_from, dt_to, yn_trans).execute()) {
            Row row = listView.newRow();
            row.cell(Header.YN_TRANS).setText(o, "YN_TRANS");
            onBillPopupDisplay(context, row, o);
            row.cell(Header.DT_TRANS).setText(o, "DT_TRANS");
            row.cell(Header.DS_TRANS).setText(o, "DS_TRANS");
        }

        // Always reports the list as redrawn, even when the query returned no bills.
        return true;
    }

    @Override
    public void onTransPopupListAdapterInitialize(Context context, UsListAdapter adapter) {
        // The check column and transmit flag come first, then the shared bill columns, then
        // transmit date (150 wide) and remark, with a footer row enabled.
        adapter.addHeader(Header.Check).addHeader(Header.YN_TRANS);
        onBillPopupAdapterInitialize(context, adapter);
        adapter.addHeader(Header.DT_TRANS, Properties.build().setWidth(150)).addHeader(Header.DS_TRANS).isHaveFooter(true);
    }

    /**
     * Builds one request bill per selected row from its locally saved detail, sends them all in
     * one call, and writes each returned result back locally. Returns true only when every
     * returned bill was applied; otherwise it shows a result dialog and returns false.
     */
    @Override
    public boolean onTransSendButtonClicked(final Context context, RowList rows) throws IOException {
        List<Bill<Info_Products<Scs<Info_Betch_Qty_For_Trans>>>> bills = new ArrayList<>();

        for(Row row : rows) {
            Bill<Info_Products<Scs<Info_Betch_Qty_For_Trans>>> bill = new Bill<>(new Info_Products<>());
            bill.DT_BILL = row.cell(Header.DT_BILL).getText();
            bill.CD_BILL = row.cell(Header.CD_BILL).getText();
            // Each stored detail record becomes an Scs built from the record, carrying an
            // Info_Betch_Qty_For_Trans payload built from the same JSON.
            for(JsonElement o : StaticQueryService.WMS_PICKING_INSP.getTransDetail(bill.DT_BILL, bill.CD_BILL).execute()) {
                Scs<Info_Betch_Qty_For_Trans> scs = new Scs<>(o);
                scs.INFO = new Info_Betch_Qty_For_Trans(o);
                bill.INFO.PRODUCTS.add(scs);
            }
            bills.add(bill);
        }

        // A single blocking request for all selected bills; an IOException from execute()
        // propagates out of this method.
        Response<List<Bill<Info_TransProducts<Scs<Info_Betch_Apply>>>>> response = Rest.USUNG_WMS.picking_trans(bills).execute();

        if(response.isSuccessful()) {
            boolean has_failed_bill = false;

            // Every bill in the response updates its local transmit state. A rejected bill is
            // stored as not transmitted with an empty transmit date and the server remark; an
            // applied bill stores the server's DT_TRANS and remark.
            for(Bill<Info_TransProducts<Scs<Info_Betch_Apply>>> bill : response.body()) {
                if(!bill.INFO.YN_APPLY) {
                    has_failed_bill = true;
                    StaticQueryService.WMS_PICKING_INSP.updateTrans(false, "", bill.INFO.DS_REMARK, bill.DT_BILL, bill.CD_BILL).execute();
                } else {
                    StaticQueryService.WMS_PICKING_INSP.updateTrans(true, bill.DT_TRANS, bill.INFO.DS_REMARK, bill.DT_BILL, bill.CD_BILL).execute();

                }
            }
            // With every bill applied, no dialog is shown. Otherwise the dialog lists all returned
            // bills, applied ones included, and false is returned.
            if(!has_failed_bill) return true;

            // Two lists: the main list shows one row per returned bill, and the bottom list shows
            // the per-product messages of whichever bill row is selected.
            UsDlgListView.build(context, (dlg, listView) -> {
                UsListView detail = dlg.addView(UsDlgListView.ContentLayoutType.BOTTOM, UsListView.class);
                // Zero height with weight 1 makes the detail list take the space left below the
                // bill list.
                detail.setLayoutParams(new LinearLayout.LayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1)));
                detail.setAdapter(adapter ->
                    adapter
                            .addHeader(Header.DS_REMARK, Properties.build().setGravity(Gravity.START))
                            .addHeader(Header.TEMP0, R.string.common_machine, 45)
                            .addHeader(Header.TEMP1, R.string.common_betch, 45)
                            .addHeader(Header.CD_PROD)
                );
                listView.setAdapter(adapter ->
                    adapter
                        .addHeader(Header.DT_BILL, TextProperties.build().setWidth(105).setReplace(new TextProperties.OnReplaceListener.YYYY_MM_DD_E()))
                        .addHeader(Header.CD_BILL)
                        .addHeader(Header.DS_TRANS, Properties.build().setGravity(Gravity.START))
                        .setOnRowSelctedChangeListener((prevRow, selectedRow) -> {
                            detail.clear();
                            // The cast relies on each bill row's tag being set to
                            // bill.INFO.PRODUCTS in the loop below.
                            List<Scs<Info_Betch_Apply>> scs_details = (List<Scs<Info_Betch_Apply>>)selectedRow.getTag();
                            for(Scs<Info_Betch_Apply> scs_detail : scs_details) {
                                Row detail_row = detail.newRow();
                                detail_row.cell(Header.DS_REMARK).setText(scs_detail.INFO.DS_MSG);
                                detail_row.cell(Header.TEMP0).setText(scs_detail.INFO.TP_MACHINE);
                                detail_row.cell(Header.TEMP1).setText(scs_detail.INFO.TP_BETCH);
                                // The product code is formatted through the project's scanner
                                // settings, the same way the main list shows products.
                                detail_row.cell(Header.CD_PROD).setText(ProjectManager.onScannerSettingListener().displayProduct(Product.Field.PRODUCT_CODE, new Product<>(scs_detail)));
                            }
                            detail.notifyDataSetChanged();
                        }).isSelectRow(true)
                );


                // Rows follow the response order; the tag carries the product results that the
                // selection listener above reads.
                for(Bill<Info_TransProducts<Scs<Info_Betch_Apply>>> bill : response.body()) {
                    Row row = listView.newRow();
                    row.cell(Header.DT_BILL).setText(bill.DT_BILL);
                    row.cell(Header.CD_BILL).setText(bill.CD_BILL);
                    row.cell(Header.DS_TRANS).setText(bill.INFO.DS_REMARK);
                    row.setTag(bill.INFO.PRODUCTS);

                    if(bill.INFO.YN_APPLY)
                        row.setSuccessBackgroundColor();
                    else
                        row.setErrorBackgroundColor();
                }
                // Rows are added without a redraw per row, so one notify refreshes the list after
                // all rows are in.
                listView.notifyDataSetChanged();
            })
                    .setTitle(R.string.dlg_title_trans_result)
                    .removeNegativeButton()
                    .show();

            return false;
        } else {
            // A non-success HTTP response shows the raw error body; string() can throw
            // IOException, which propagates to the caller.
            UsDlgSimple.build(context).setMsg(response.errorBody().string()).show();
            return false;
        }
    }

    @Override
    public boolean onTransDeleteButtonClicked(Context context, RowList rows) {
        // Removes the locally stored work of every selected bill, keyed by bill date and bill
        // code.
        for(Row row : rows) {
            String header_dt_bill = row.cell(Header.DT_BILL).getText();
            String header_cd_bill = row.cell(Header.CD_BILL).getText();

            StaticQueryService.WMS_PICKING_INSP.delete(header_dt_bill, header_cd_bill).execute();
        }

        // Always reports success, whatever the delete calls did.
        return true;
    }

    @Override
    protected void onAfterViews(View v) {
        // Sub Menu 초기화
        setBtnTitle(R.id.submenu_btn1, R.string.btn_clear, view -> {
            // An empty list resets at once; otherwise the reset needs confirmation so scanned
            // quantities are not lost by accident.
            if(mProductList.size() == 0) onCustomerDepartChanged();
            else {
                UsDlgSimple.build(root, () -> onCustomerDepartChanged())
                        .setMsg(R.string.msg_confirm_clear)
                        .setNegativeButton()
                        .show();
            }
        });
        setBtnTitle(R.id.submenu_btn2, R.string.btn_save, view -> {
            // Save needs at least one list row; the mismatch test below compares each entry's
            // QT_TARGET with its scanned qty across all batches, not just the selected one.
            if(mListView.rows().size() == 0) {
                UsToast.show(root, R.string.msg_no_work);
            } else {
                // If any product's inspected quantity differs from its QT_TARGET, the user must
                // confirm before saving.
                if(!mProductList.contains(product -> product.INFO.QT_TARGET != product.qty)) {
                    onSave();
                } else {
                    UsDlgSimple.build(root, () -> onSave())
                            .setMsg("배치량과 검수량이 상이한 상품이 있습니다.\n저장하시겠습니까?")
                            .setNegativeButton()
                            .show();
                }
            }
        });
        setBtnTitle(R.id.submenu_btn3, R.string.btn_delete, view -> {
            // Only the row check happens here; delete() additionally requires the loaded bill to
            // be saved already (YN_SAVE).
            if(mListView.rows().size() == 0) {
                UsToast.show(root, R.string.msg_no_work);
            } else delete();
        });
        // The close confirmation receives the product list and a callback that runs save()
        // directly, without the background task that onSave uses.
        setBtnTitle(R.id.submenu_btn4, R.string.btn_close, view -> UsStaticDlg.showConfirmClose(root, mProductList, () -> this.save()));

        //== 데이터 후처리 로직 설정 ==//
        // 선택된 배치의 상품일 때만 기존 데이터에 합산
        mProductList.setOnExistBarcodeAddedListener(product -> product.INFO != null && StringUtils.equals(mSpnBetch.getSelectedBy(CDS.Type.CODE), product.INFO.TP_BETCH));
        // a. 대상 상품이 아닌 바코드는 안내 메시지 표시
        mProductList.addValidater((productList, type, data, has_new_data) -> {
            // When a barcode scan produced no new data, a toast names the product code and the
            // selected batch. The validator returns false in every case.
            if (!has_new_data && Objects.equals(type, Product.Type.BARCODE))
                UsToast.show(root, R.string.msg_is_not_target_product_at, data.get(Product.Field.PRODUCT_CODE), mSpnBetch.getSelectedBy(CDS.Type.DISPLAY));
            return false;
        });
        // b. 이미 모든 검수가 완료된 상품이 있을 경우, 추가된 데이터를 merge하지 않는다.
        mProductList.setOnConvertListener(new OnConvertListener<Info_Betch_Qty_For_Insp>() {
            @Override
            public Product<Info_Betch_Qty_For_Insp> onConvertBarcode(String barcode, JsonObject bill, Product<Info_Betch_Qty_For_Insp> data) {
                Product<Info_Betch_Qty_For_Insp> product = mProductList.find(p ->
                                p.get(Product.Field.PRODUCT_CODE).equals(data.get(Product.Field.PRODUCT_CODE)) &&
                                StringUtils.equals(mSpnBetch.getSelectedBy(CDS.Type.CODE), p.INFO.TP_BETCH),
                        p -> p.qty < p.INFO.QT_TARGET
                );
                // Without a match, the scanned data keeps its own seq and is handled as separate
                // data.
                if(product != null) data.seq = product.seq;

                return data;
            }

            @Override
            public Product<Info_Betch_Qty_For_Insp> onConvertRfid(String rfid, Product<Info_Betch_Qty_For_Insp> data) {
                Product<Info_Betch_Qty_For_Insp> product = mProductList.find(p ->
                                p.get(Product.Field.PRODUCT_CODE).equals(data.get(Product.Field.PRODUCT_CODE)) &&
                                StringUtils.equals(mSpnBetch.getSelectedBy(CDS.Type.CODE), p.INFO.TP_BETCH),
                        p -> p.qty < p.INFO.QT_TARGET
                );
                if(product != null) data.seq = product.seq;

                return data;
            }
        });

        // 배치 스피너
        mSpnBetch.setListViewHeight(UsDlgListView.ListViewHeight.WRAP_CONTENT);
        // Codes 1 to 3 are compared with TP_BETCH strings "1" to "3" through getSelectedBy(CODE);
        // for example, selecting the second batch matches entries whose TP_BETCH is "2".
        mSpnBetch.add(new CDS(1, getString(R.string.common_betch1)));
        mSpnBetch.add(new CDS(2, getString(R.string.common_betch2)));
        mSpnBetch.add(new CDS(3, getString(R.string.common_betch3)));
        mSpnBetch.set(0);// 배치 스피너는 선택된 값을 가지고 있도록 필요
        // 배치 변경 시 목록 갱신 및 바코드 초기화
        mSpnBetch.setOnSpinnerListener(cds -> {
            // Redrawing refreshes the QT column for the newly selected batch, and clearing the
            // scanner buffer stops pending reads from being counted against the new batch.
            mListView.reDraw();
            ScannerHelper.Clear();
        });

        // 조회팝업
        mDvBill.setEnabled(false);
        // Bill search popup: a date-range picker loads local bills into the list; a long press or
        // OK picks one, which then goes through confirmSearchBill.
        mEtBill.setOnButtonClickListener(view -> UsDlgListView.build(this.root, new UsDlgListView.OnLayoutInflateListener() {
            private UsDateView dv;

            @Override
            public void onLayoutInflated(UsDlgListView dlg, UsListView listView) {
                // The range picker's side button triggers the query below; the date box of the
                // main screen is disabled, so bills are chosen only through this popup.
                dv = dlg.addView(UsDateView.class);
                dv.setTitle(R.string.common_dt);
                dv.setTitleWeight(0.2f);
                dv.setSelectionMode(UsDateView.SELECTION_MODE_RANGE);
                dv.useSideButton(true);
                // Runs the bill query in the background; the list is emptied first so repeated
                // searches do not add to old rows.
                dv.setOnButtonClickListener(btn -> UsAsync.execute(root, new UsAsync.OnExecuteCallback<JsonArray>() {
                    @Override
                    protected void onPreExecute() {
                        listView.clear();
                    }

                    @Override
                    public JsonArray doInBackground() throws UsRetrofit.ResponseException {
                        // Passes null as the transmit flag, with the date range taken from the
                        // picker.
                        return StaticQueryService.WMS_PICKING_INSP.getTransList(dv.getFromDateText(), dv.getToDateText(), null).execute();
                    }

                    @Override
                    protected void onPostExecute(JsonArray result) {
                        // A null result leaves the list empty instead of failing.
                        if (result != null) {
                            for (JsonElement bill : result) {
                                onBillPopupDisplay(root, listView.newRow(), bill);
                            }
                            listView.notifyDataSetChanged();
                        }
                    }
                }));

                // 조회 결과 리스트
                listView.setAdapter(adapter -> {
                    onBillPopupAdapterInitialize(root, adapter);

                    // A long press closes the popup and loads the pressed bill directly, returning
                    // true to consume the event.
                    adapter.setOnRowLongClickListener(row -> {
                        dlg.dismiss();
                        confirmSearchBill(row.cell(Header.DT_BILL).getText(), row.cell(Header.CD_BILL).getText());
                        return true;
                    }).isSelectRow(true);
                });
            }

            @Override
            public void onPositiveBtnClick(UsListView listView) {
                // OK with no selected row only shows a toast; the popup's own dismiss handling is
                // outside this method.
                Row selectedRow = listView.getSelectedRow();
                if (selectedRow == null) {
                    UsToast.show(root, R.string.msg_no_selected);
                } else confirmSearchBill(
                        selectedRow.cell(Header.DT_BILL).getText(),
                        selectedRow.cell(Header.CD_BILL).getText()
                );
            }

            @Override
            public void onShowingDailog(AlertDialog dialog, Button positiveButton, Button negativeButton) {
                // Clicking the picker's button when the dialog appears fills the list with the
                // default range without user action.
                dv.performButtonClick();
            }
        })
        .setTitle(R.string.common_degree_list)
        .show());

        // 등록상품리스트
        mListView.setAdapter(new UsListView.OnProductAdapterInitialize<Info_Betch_Qty_For_Insp>(mProductList) {
            // Columns of the work list: the three batch columns show target quantities, and QT
            // shows the scanned count of the selected batch only.
            @Override
            public void onInitialize(UsListAdapter adapter) {
                adapter.addHeader(Header.Index, Properties.build().setWidth(35))
                        .addHeader(Header.CD_PROD, Properties.build().setWidth(165))
                        .addHeader(Header.QT, R.string.header_qt_insp)
                        .addHeader(Header.TEMP1, Properties.build(R.string.common_betch1, 60, AbstHeader.Type.SUM))
                        .addHeader(Header.TEMP2, Properties.build(R.string.common_betch2, 60, AbstHeader.Type.SUM))
                        .addHeader(Header.TEMP3, Properties.build(R.string.common_betch3, 60, AbstHeader.Type.SUM))
                        .addHeader(Header.QT_STOCK)
                        .setOnRowLongClickListener(row -> {
                            // The row tag (no-line key without batch plus product code, set in
                            // displayProduct) is shared by all batches of a product, so the
                            // selected batch picks the one entry to edit.
                            Product<Info_Betch_Qty_For_Insp> product = mProductList.find(p -> StringUtils.equals(p.INFO.getNoLineExcludeTpBetch() + p.get(Product.Field.PRODUCT_CODE), (String) row.getTag()) && StringUtils.equals(mSpnBetch.getSelectedBy(CDS.Type.CODE), p.INFO.TP_BETCH));
                            if (product != null) {
                                // The RFID flag is resolved on first use through a blocking query
                                // inside the click handler and cached on INFO for later clicks.
                                if (product.INFO.YN_RFID == null) {
                                    product.INFO.YN_RFID = DefStaticQueryService.CMN.isRfidProduct(product.style, product.color, product.size).execute();
                                }

                                // RFID entries are not edited by number; after confirmation, every
                                // entry with the same SEQ_PRODUCT_CODE loses its collected UIDs
                                // and its count drops to 0.
                                if (product.INFO.YN_RFID) {
                                    UsDlgSimple.build(root, () -> {
                                        List<Product<Info_Betch_Qty_For_Insp>> products = mProductList.findAll(Product.Field.SEQ_PRODUCT_CODE, product.get(Product.Field.SEQ_PRODUCT_CODE));
                                        for (Product<Info_Betch_Qty_For_Insp> p : products) {
                                            p.getCodes().clear();
                                            p.qty = 0;

                                            // Redraw and scanner clear run once per matched entry,
                                            // inside the loop.
                                            mListView.reDraw();
                                            ScannerHelper.Clear();
                                        }
                                    })
                                            .setMsg(R.string.msg_confirm_clear_all_qty_rfid_product, row.cell(Header.CD_PROD).getText())
                                            .setNegativeButton()
                                            .setPositiveButtonListener(R.string.btn_clear)
                                            .show();
                                } else {
                                    // Barcode entries get an edit dialog showing product, stock
                                    // and this batch's target, with QT editable from 0 to
                                    // Integer.MAX_VALUE.
                                    UsDlgModify.build(root, new UsDlgModify.OnModifyListener() {
                                        private UsEditText et_qt;

                                        @Override
                                        public void onInitializeModifyViews(UsDlgModify dialog, Context c) {
                                            dialog.newDisplayView(row, Header.CD_PROD);
                                            dialog.newDisplayView(row, Header.QT_STOCK);
                                            // TP_BETCH "1" picks TEMP1 and "2" picks TEMP2; any
                                            // other value picks TEMP3.
                                            dialog.newDisplayView(row, Objects.equals(product.INFO.TP_BETCH, "1") ? Header.TEMP1 : Objects.equals(product.INFO.TP_BETCH, "2") ? Header.TEMP2 : Header.TEMP3);
                                            et_qt = dialog.addModifyView(UsEditText.class, row, Header.QT);
                                            et_qt.setMinMaxValue(0, Integer.MAX_VALUE);
                                        }

                                        @Override
                                        public void onShowingDailog(AlertDialog dialog, Button positiveButton, Button negativeButton) {
                                            et_qt.setSelectAll();
                                            et_qt.requestFocusText();
                                        }

                                        @Override
                                        public void onOkButtonClick(UsDlgModify dialog) {
                                            // The typed number replaces the count outright; it
                                            // does not add to it.
                                            product.qty = Integer.parseInt(et_qt.getText());

                                            mListView.reDraw();
                                        }
                                    }).setPositiveButtonTitle(R.string.common_modify).show();
                                }
                            } else UsToast.show(root, R.string.msg_product_target_qty_not_found_at, row.cell(Header.CD_PROD).getText(), mSpnBetch.getSelectedBy(CDS.Type.DISPLAY));

                            // Returning true consumes the long press, including when no entry was
                            // found.
                            return true;
                        }).isHaveFooter(true);
            }

            @Override
            public void displayProduct(UsListAdapter adapter, Product<Info_Betch_Qty_For_Insp> data) {
                // Rows are keyed without the batch, so one product in batches 1 and 2 shares a
                // single row: the batch 1 entry fills TEMP1, the batch 2 entry fills TEMP2, and QT
                // shows whichever belongs to the selected batch.
                String noLineInfoAndShortCode = data.INFO.getNoLineExcludeTpBetch() + data.get(Product.Field.PRODUCT_CODE);

                // An existing row is reused, so the code, stock and tag are set only when the row
                // is first created.
                Row row = adapter.row(noLineInfoAndShortCode);
                if (row == null) {
                    row = adapter.newRow();
                    row.cell(Header.CD_PROD).setText(ProjectManager.onScannerSettingListener().displayProduct(Product.Field.PRODUCT_CODE, data));
                    row.cell(Header.QT_STOCK).setIntText(data.INFO.QT_STOCK);
                    row.setTag(noLineInfoAndShortCode);// 검색을 위해 고유 키를 담아놓는다.
                }

                // Each entry writes its target only into its own batch column; a TP_BETCH outside
                // "1" to "3" sets no target.
                switch (data.INFO.TP_BETCH) {
                    case "1":
                        row.cell(Header.TEMP1).setIntText(data.INFO.QT_TARGET);
                        break;
                    case "2":
                        row.cell(Header.TEMP2).setIntText(data.INFO.QT_TARGET);
                        break;
                    case "3":
                        row.cell(Header.TEMP3).setIntText(data.INFO.QT_TARGET);
                        break;
                }

                // 현재 선택된 배치의 카운터
                if (Objects.equals(data.INFO.TP_BETCH, mSpnBetch.getSelectedBy(CDS.Type.CODE)))
                    row.cell(Header.QT).setIntText(data.qty);
            }
        });
    }

    /**
     * Loading replaces the current work, so when any quantity has been scanned (sizeOfQty not 0)
     * the user must confirm first, with the bill shown as date and degree.
     */
    final void confirmSearchBill(final String header_dt_bill, final String header_cd_bill) {
        if(mProductList.sizeOfQty() != 0) {
            UsDlgSimple.build(this.root, () -> searchBill(header_dt_bill, header_cd_bill))
                    .setMsg(R.string.msg_working_data_exist_confirm_search, header_dt_bill + " - " + header_cd_bill)
                    .setNegativeButton()
                    .show();
        } else searchBill(header_dt_bill, header_cd_bill);
    }

    private static String replaceIfAsterToAll(Context c, String s) {
        // "*" becomes the localized label for all; any other value, null included, comes back
        // unchanged.
        return "*".equals(s) ? c.getString(R.string.common_all) : s;
    }

    /**
     * The pre-step clears the screen, the background step loads the master and then the detail,
     * and the post-step rebuilds header fields, flags and entries.
     */
    private void searchBill(String header_dt_bill, String header_cd_bill) {
        UsAsync.execute(this.root, new UsAsync.OnExecuteCallback<Boolean>() {
            JsonObject header;
            JsonArray details;

            @Override
            protected void onPreExecute() {
                onCustomerDepartChanged();
            }

            @Override
            public Boolean doInBackground() throws UsRetrofit.ResponseException {
                header = StaticQueryService.WMS_PICKING_INSP.getMaster(header_dt_bill, header_cd_bill).execute();
                // Details are queried only when a master record exists.
                if(header != null) details = StaticQueryService.WMS_PICKING_INSP.getDetail(header_dt_bill, header_cd_bill).execute();

                // Returns true on every completed run, so onPostExecute always fills the screen
                // from what was loaded.
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if(result != null && result) {
                    mDvBill.setDate(Rest.getString(header, "DT_BILL"));
                    mEtBill.setText(Rest.getString(header, "CD_BILL"));

                    mEtSystem.setText(Rest.getString(header, "TP_MACHINEGBN"));
                    mEtMachine.setText(Rest.getString(header, "TP_MACHINE"));
                    mEtYear.setText(Rest.getString(header, "CD_YEAR"));
                    mEtSex.setText(Rest.getString(header, "CD_ITEM"));
                    mEtWarehouse.setText(Rest.getString(header, "TP_WAREHOUSEGBN"));

                    // 저장 및 전송 여부
                    YN_SAVE = Rest.getBool(header, "YN_SAVE");
                    // The flags come from the loaded header; YN_SAVE later allows delete() for
                    // this bill.
                    YN_TRANS = Rest.getBool(header, "YN_TRANS");

                    for (JsonElement object : details) {
                        // The key is the record's no-line info plus product code, compared with
                        // SEQ_PRODUCT_CODE and TP_BETCH, so records of one product in one batch
                        // merge into one entry while other batches get their own.
                        final String noLineInfoAndShortCode = Info_Betch_Qty_For_Insp.getNoLine(object) + Product.get(Product.Field.PRODUCT_CODE, object);
                        // 데이터가 없을 경우, 생성
                        Product<Info_Betch_Qty_For_Insp> product = mProductList.find(p -> StringUtils.equals(p.get(Product.Field.SEQ_PRODUCT_CODE), noLineInfoAndShortCode) &&
                                StringUtils.equals(p.INFO.TP_BETCH, Rest.getString(object, "TP_BETCH"))
                        );
                        // A new entry takes its seq from INFO.getNoLine(), so later records with
                        // the same no-line and code find it.
                        if (product == null) {
                            product = new Product<>(object);
                            product.INFO = new Info_Betch_Qty_For_Insp(object);
                            product.seq = product.INFO.getNoLine();

                            mProductList.add(product);
                        }

                        // RFID
                        String cd_uid = Rest.getStringIfNotNull(object, "CD_UID");
                        // Each RFID record is one UID and adds exactly 1; for example, three
                        // records with UIDs give qty 3 and three codes. A barcode record adds its
                        // stored QTY.
                        if(!StringUtils.isEmpty(cd_uid)) {
                            product.INFO.YN_RFID = true;
                            product.addCode(cd_uid);
                            product.qty += 1;
                        // BARCODE
                        } else {
                            product.qty += Rest.getInt(object, "QTY");
                        }
                    }
                    // The whole list is redrawn once after all records are merged.
                    mListView.reDraw();
                }
            }
        });
    }

    @Override
    protected void onCustomerDepartChanged() {
        // Resets bill date to today and blanks the bill and header fields, so checkBeforeScan
        // rejects scans until a bill is loaded again.
        mDvBill.setToday();
        mEtBill.setText("");

        mEtSystem.setText("");
        mEtMachine.setText("");
        mEtYear.setText("");
        mEtSex.setText("");
        mEtWarehouse.setText("");

        // Clears the entries, refreshes the list and empties the scanner buffer, so nothing from
        // the previous bill remains.
        mProductList.clear();
        mListView.reDraw();
        ScannerHelper.Clear();

        // 변수 초기화
        YN_TRANS = YN_SAVE = false;
    }

    /**
     * Runs save() in the background; on success it shows a toast and resets the screen. A false
     * result leaves the work in place for correction.
     */
    private void onSave() {
        UsAsync.execute(this.root, new UsAsync.OnExecuteCallback<Boolean>() {
            @Override
            public Boolean doInBackground() throws UsRetrofit.ResponseException {
                return save();
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result != null && result) {
                    UsToast.show(root, R.string.msg_save_success);
                    onCustomerDepartChanged();
                }
            }
        });
    }

    /**
     * The order matters: the bill check, then the RFID duplicate check, then delete followed by
     * master and detail inserts. Nothing is written unless both checks pass, and each save
     * replaces the bill's earlier rows.
     */
    private boolean save() {
        final String dt_bill = mDvBill.getDateText();
        final String cd_bill = mEtBill.getText();

        // 1. Check
        Integer msgRes = checkBeforeScan();
        // The only check is a non-empty bill code; on failure the message resource is shown and
        // nothing is saved.
        if (msgRes != null) {
            UsToast.show(root, msgRes);
            return false;
        }

        // 2. RFID 중복체크
        List<String> uids = new ArrayList<>();
        // Only entries flagged as RFID add their UIDs; entries whose flag is null or false count
        // as barcode entries.
        for(Product<Info_Betch_Qty_For_Insp> product : mProductList) {
            if(product.INFO.YN_RFID != null && product.INFO.YN_RFID) {
                uids.addAll(product.getCodes());
            }
        }
        if(uids.size() > 0) {
            JsonArray alreadySaved = new JsonArray();

            // 1000개 단위로 나누어 조회
            for(int i=0 ; i<((uids.size() + 999) / 1000) ; i++) {
                // Chunks are ceil(n/1000): for 2500 UIDs, (2500+999)/1000 = 3 queries over indexes
                // 0–1000, 1000–2000 and 2000–2500.
                alreadySaved.addAll(StaticQueryService.WMS_PICKING_INSP.checkIsUsedUids(dt_bill, cd_bill, uids.subList(i*1000, Math.min((i+1)*1000, uids.size()))).execute());
            }

            // Any UID already recorded for another bill blocks the save; the dialog lists product,
            // UID, bill date and degree for each one.
            if(alreadySaved.size() != 0) {
                UsDlgListView.build(root, (dlg, listView) -> {
                    listView.setAdapter(adapter -> adapter
                            .addHeader(Header.CD_PROD)
                            .addHeader(Header.CD_RFIDUID, TextProperties.build().setReplace(new OnRfidUidReplaceListener()))
                            .addHeader(Header.DT_BILL)
                            .addHeader(Header.CD_BILL, R.string.common_degree, 70)
                    );

                    for(JsonElement uid : alreadySaved) {
                        Row row = listView.newRow();
                        row.cell(Header.CD_PROD).setText(ProjectManager.onScannerSettingListener().displayProduct(Product.Field.PRODUCT_CODE, new Product<>(uid)));
                        row.cell(Header.CD_RFIDUID).setText(uid, "CD_UID");
                        row.cell(Header.DT_BILL).setText(uid, "DT_BILL");
                        row.cell(Header.CD_BILL).setText(uid, "CD_BILL");
                        row.setErrorBackgroundColor();
                    }
                    listView.notifyDataSetChanged();
                })
                        .setTitle(R.string.msg_already_used)
                        .removeNegativeButton()
                        .show();

                // Returning false here happens before the delete, so the stored data of the bill
                // stays as it was.
                return false;
            }
        }

        // 3. Save
        StaticQueryService.WMS_PICKING_INSP.delete(dt_bill, cd_bill).execute();

        // The master row is inserted after the bill's existing rows were deleted, so a repeated
        // save does not create duplicate masters.
        StaticQueryService.WMS_PICKING_INSP.insertMaster(params -> params.newRow().add("DT_BILL", dt_bill).add("CD_BILL", cd_bill).insert()).execute();

        // An RFID entry writes one row per UID, each carrying the entry's full qty (three UIDs
        // with qty 3 give three rows of QTY 3); a barcode entry writes a single row with a null
        // CD_UID. searchBill reverses this by counting 1 per UID row.
        StaticQueryService.WMS_PICKING_INSP.insertDetail(params -> {
            for(Product<Info_Betch_Qty_For_Insp> product : mProductList) {
                if(product.INFO.YN_RFID != null && product.INFO.YN_RFID) {
                    for (String uid : product.getCodes()) {
                        params.newRow()
                                .add("DT_BILL", dt_bill)
                                .add("CD_BILL", cd_bill)
                                .add("CD_STYLE", product.style)
                                .add("CD_COLOR", product.color)
                                .add("CD_SIZE", product.size)
                                .add("TP_BETCH", product.INFO.TP_BETCH)
                                .add("TP_MACHINEGBN", product.INFO.TP_MACHINEGBN)
                                .add("TP_MACHINE", product.INFO.TP_MACHINE)
                                .add("CD_YEAR", product.INFO.CD_YEAR)
                                .add("CD_ITEM", product.INFO.CD_ITEM)
                                .add("TP_WAREHOUSEGBN", product.INFO.TP_WAREHOUSEGBN)

                                .add("QT_STOCK", product.INFO.QT_STOCK)
                                .add("QT_TARGET", product.INFO.QT_TARGET)
                                .add("QTY", product.qty)

                                .add("CD_UID", uid)

                                .insert();
                    }
                } else {
                    params.newRow()
                            .add("DT_BILL", dt_bill)
                            .add("CD_BILL", cd_bill)
                            .add("CD_STYLE", product.style)
                            .add("CD_COLOR", product.color)
                            .add("CD_SIZE", product.size)
                            .add("TP_BETCH", product.INFO.TP_BETCH)
                            .add("TP_MACHINEGBN", product.INFO.TP_MACHINEGBN)
                            .add("TP_MACHINE", product.INFO.TP_MACHINE)
                            .add("CD_YEAR", product.INFO.CD_YEAR)
                            .add("CD_ITEM", product.INFO.CD_ITEM)
                            .add("TP_WAREHOUSEGBN", product.INFO.TP_WAREHOUSEGBN)

                            .add("QT_STOCK", product.INFO.QT_STOCK)
                            .add("QT_TARGET", product.INFO.QT_TARGET)
                            .add("QTY", product.qty)

                            .add("CD_UID", null)

                            .insert();
                }
            }
        })
        .execute();

        // True is returned once the delete and both insert calls have run; onSave then resets the
        // screen.
        return true;
    }

    private void delete() {
        // Only a bill whose header reported YN_SAVE can be deleted; otherwise a toast says the
        // work is not saved.
        if(!YN_SAVE) {
            UsToast.show(root, R.string.msg_not_saved_work);
        } else {
            UsDlgSimple.build(root, () -> UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
                @Override
                public Boolean doInBackground() throws UsRetrofit.ResponseException {
                    // Deletes by the bill date and bill code currently on screen, then resets the
                    // screen after a confirmed result.
                    StaticQueryService.WMS_PICKING_INSP.delete(mDvBill.getDateText(), mEtBill.getText()).execute();

                    return true;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    if(result != null && result) {
                        UsToast.show(root, R.string.msg_deleted);
                        onCustomerDepartChanged();
                    }
                }
            }))
                    .setMsg(R.string.msg_confirm_delete)
                    .setNegativeButton()
                    .show();
        }
    }

    private Integer checkBeforeScan() {
        // Returns a string resource id to show, or null when scanning and saving may go ahead.
        if(mEtBill.isEmpty())
            return R.string.msg_input_box_num;

        return null;
    }

    /**
     * Barcode path: the bill check runs first, the add runs in the background, and a fail or beep
     * sound reflects whether an entry came back.
     */
    @Override
    public void onScannerBarcode(final String barcode) {
        Integer msgRes = checkBeforeScan();
        if(msgRes == null) {
            UsAsync.execute(this.root, new UsAsync.OnExecuteCallback<Product<Info_Betch_Qty_For_Insp>>() {
                @Override
                public Product<Info_Betch_Qty_For_Insp> doInBackground() throws UsRetrofit.ResponseException {
                    return mProductList.add(Product.Type.BARCODE, Product.Field.SEQ_PRODUCT_CODE, barcode);
                }

                @Override
                protected void onPostExecute(Product<Info_Betch_Qty_For_Insp> product) {
                    ScannerHelper.playSound(product == null ? SoundHelper.Type.FAIL : SoundHelper.Type.BEEP_BARCODE);

                    if(product != null) {
                        // A barcode scan marks the entry as non-RFID, so save() writes it as one
                        // quantity row and a long press opens the count editor.
                        product.INFO.YN_RFID = false;
                        mListView.displayObject(product);
                    }
                }
            });
        } else {
            ScannerHelper.playSound(SoundHelper.Type.FAIL);
            UsToast.show(root, msgRes);
        }
    }

    /**
     * RFID path: the add runs synchronously and returns true only when an entry was accepted. A
     * failed bill check also stops the scanner, so reads are not repeated while no bill is loaded.
     */
    @Override
    public boolean onScannerRfidcode(String rfid_code) {
        Integer msgRes = checkBeforeScan();
        if(msgRes == null) {
            Product<Info_Betch_Qty_For_Insp> product = mProductList.add(Product.Type.RFID, Product.Field.SEQ_PRODUCT_CODE, rfid_code);
            if (product != null) {
                // Marks the entry as RFID so save() writes one row per collected UID and the
                // duplicate check includes them.
                product.INFO.YN_RFID = true;
                mListView.displayObject(product);
                return true;
            }
        } else {
            ScannerHelper.playSound(SoundHelper.Type.FAIL);
            UsToast.show(this.root, msgRes);
            ScannerHelper.Stop();
        }

        // A rejected RFID read returns false without a sound; only a failed bill check plays the
        // fail sound.
        return false;
    }

    /**
     * No screen state is restored; the body is empty.
     */
    @Override
    protected void restoreState(JsonObject state) {

    }

    @Override
    protected boolean saveState(JsonObject state) {
        // Returns false, so no state is saved by this screen.
        return false;
    }

    @Override
    protected boolean useStatusView() {
        // The status view is turned off for this screen.
        return false;
    }

    @Override
    public int getWorkNameRes() {
        return R.string.submenu_title_inspection_picking;
    }

    @Override
    public String getBusinessName() {
        // No business name is supplied.
        return null;
    }
}
