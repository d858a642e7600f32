/*
 * Inspects deliveries by box. Scanned products are checked against a target list of style, degree,
 * color and size entries. A checked scan is saved as a master row, one detail row per UID and
 * matching target rows in local SQLite tables, and selected saved boxes are later posted to the
 * server. onAfterBillSetting picks the delivery type from the loaded master, and lockWoringState
 * freezes that choice while work is in progress. save validates the scan and then rewrites the
 * local rows. The transfer popup lists either server bills or local rows, and
 * onTransSendButtonClicked posts the chosen boxes and records each result. The TP_BILL field and
 * the mTpDelivery group are shared state that clear() resets.
 */
package com.ixmenex.wivis.form;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.annotation.LayoutById;
import com.ixmenex.common.app.annotation.ViewById;
import com.ixmenex.common.database.DefStaticQueryService;
import com.ixmenex.common.database.SelectExecuter;
import com.ixmenex.common.dialog.DefStaticDlg;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.OnConvertListener;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.domain.ProductList;
import com.ixmenex.common.domain.RowList;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.form.Form_Def_Fact_DeliveryInsp_By_Boxnum;
import com.ixmenex.common.model.Bill;
import com.ixmenex.common.model.Info_DsStyleQty;
import com.ixmenex.common.model.Info_Null;
import com.ixmenex.common.model.Info_Remark;
import com.ixmenex.common.model.Info_TransProducts;
import com.ixmenex.common.model.Sdcs;
import com.ixmenex.common.model.Uid;
import com.ixmenex.common.views.UsRadioGroup;
import com.ixmenex.common.views.listview.OnRfidUidReplaceListener;
import com.ixmenex.common.views.listview.Properties;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.TextProperties;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.DefRest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Response;

@LayoutById(R.layout.form_fact_deliveryinsp)
public class Form_Fact_DeliveryInsp extends Form_Def_Fact_DeliveryInsp_By_Boxnum {

	/**
	 * Chooses between WMS entry and shop direct delivery. save stores "1" when rb_wms_enter is
	 * checked and "2" otherwise. lockWoringState disables the group and clear() enables it again.
	 */
	@ViewById(R.id.rg_tp_delivery)
	private UsRadioGroup mTpDelivery;

	/**
	 * Holds "1" or "2" after onAfterBillSetting and null after clear(). save reads the radio group
	 * rather than this field.
	 */
	private String TP_BILL;

	/**
	 * Version 1, paired with onUpgradeTable, so a database still at version 0 gets the TP_BILL
	 * migration below.
	 */
	@Override
	public int getTableVersion() {
		return 1;
	}

	@Override
	public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Version 0 tables lack TP_BILL, and SQLite cannot add it in place here, so the master is
		// renamed, recreated with the column, refilled and the old copy dropped. The recreated
		// table also declares a primary key over the seven key columns.
		if (oldVersion == 0) {
			db.execSQL("ALTER TABLE FACT_DELIVERY_INSP_MST RENAME TO EX_FACT_DELIVERY_INSP_MST");

			String sql = " CREATE TABLE  IF NOT EXISTS FACT_DELIVERY_INSP_MST (" +
					" CD_COMPANY 		TEXT NOT NULL," +
					" CD_DEPART 		TEXT NOT NULL," +
					" CD_CUSTOMER 	TEXT NOT NULL," +
					" CD_USER        TEXT NOT NULL," +
					" DS_MACHINE   	TEXT NOT NULL," +
					" DT_BILL 		TEXT NOT NULL," +
					" CD_BILL 		TEXT NOT NULL," +
					" TP_BILL 		TEXT ," +
					" DT_TRANS 		TEXT," +
					" YN_TRANS 		TEXT NOT NULL DEFAULT 'N'," +
					" DS_TRANS       TEXT," +
					"   CONSTRAINT FACT_DELIVERY_INSP_MST PRIMARY KEY ( CD_COMPANY, CD_DEPART, CD_CUSTOMER, CD_USER, DS_MACHINE, DT_BILL, CD_BILL )" +
					"	)";
			db.execSQL(sql);

			// Existing rows get an empty TP_BILL. The popup shows "" as WMS entry and the send
			// step turns "" into "1", so migrated boxes behave as WMS entry.
			sql = "INSERT INTO FACT_DELIVERY_INSP_MST (CD_COMPANY, CD_DEPART, CD_CUSTOMER, CD_USER, DS_MACHINE, DT_BILL, CD_BILL, TP_BILL, DT_TRANS, YN_TRANS, DS_TRANS) " +
					"SELECT CD_COMPANY, CD_DEPART, CD_CUSTOMER, CD_USER, DS_MACHINE, DT_BILL, CD_BILL, '' AS TP_BILL, DT_TRANS, YN_TRANS, DS_TRANS " +
					"FROM EX_FACT_DELIVERY_INSP_MST";
			db.execSQL(sql);
			// The old table is dropped only after the copy has finished, so the copy still has its
			// source rows.
			db.execSQL("DROP TABLE EX_FACT_DELIVERY_INSP_MST ");
		}
	}

	/**
	 * Creates a master with one row per box, a detail table with one row per scanned UID and a
	 * target detail table with one row per saved target entry. Each is indexed on its key columns,
	 * and the master here has no primary key.
	 */
	@Override
	public void onCreateTable(SQLiteDatabase db) {
		String sql = "CREATE TABLE  IF NOT EXISTS FACT_DELIVERY_INSP_MST (" +
				" CD_COMPANY 		TEXT NOT NULL," +
				" CD_DEPART 		TEXT NOT NULL," +
				" CD_CUSTOMER 	TEXT NOT NULL," +
				" CD_USER        TEXT NOT NULL," +
				" DS_MACHINE   	TEXT NOT NULL," +
				" DT_BILL 		TEXT NOT NULL," +
				" CD_BILL 		TEXT NOT NULL," +
				" TP_BILL 		TEXT ," +
				" DT_TRANS 		TEXT," +
				" YN_TRANS 		TEXT NOT NULL DEFAULT 'N'," +
				" DS_TRANS        TEXT " +
				" 	)";
		db.execSQL(sql);

		sql = " CREATE INDEX IF NOT EXISTS IDX_FACT_DELIVERY_INSP_MST_01 ON FACT_DELIVERY_INSP_MST ( " +
				"CD_COMPANY , CD_DEPART , CD_CUSTOMER, CD_USER, DS_MACHINE, DT_BILL , CD_BILL ) ";
		db.execSQL(sql);

		sql = "CREATE TABLE IF NOT EXISTS FACT_DELIVERY_INSP_DET (" +
				" CD_COMPANY  	TEXT NOT NULL," +
				" CD_DEPART  		TEXT NOT NULL," +
				" CD_CUSTOMER  	TEXT NOT NULL," +
				" CD_USER        TEXT NOT NULL," +
				" DS_MACHINE   	TEXT NOT NULL," +
				" DT_BILL  		TEXT NOT NULL," +
				" CD_BILL  		TEXT NOT NULL," +
				" CD_STYLE 		TEXT NOT NULL," +
				" DS_DEGREE 		TEXT NOT NULL," +
				" CD_COLOR 		TEXT NOT NULL," +
				" CD_SIZE 		TEXT NOT NULL," +
				" CD_UID	 		TEXT NOT NULL " +
				"	)	";
		db.execSQL(sql);

		sql = " CREATE INDEX IF NOT EXISTS IDX_FACT_DELIVERY_INSP_DET_01 ON FACT_DELIVERY_INSP_DET ( " +
				"CD_COMPANY , CD_DEPART , CD_CUSTOMER, CD_USER, DS_MACHINE, DT_BILL , CD_BILL , CD_UID ) ";
		db.execSQL(sql);

		sql = "CREATE TABLE IF NOT EXISTS FACT_DELIVERY_TARGET_DET (" +
				" CD_COMPANY  	TEXT NOT NULL," +
				" CD_DEPART  		TEXT NOT NULL," +
				" CD_CUSTOMER  	TEXT NOT NULL," +
				" CD_USER        TEXT NOT NULL," +
				" DS_MACHINE   	TEXT NOT NULL," +
				" DT_BILL  		TEXT NOT NULL," +
				" CD_BILL  		TEXT NOT NULL," +
				" CD_STYLE 		TEXT NOT NULL," +
				" DS_DEGREE 		TEXT NOT NULL," +
				" CD_COLOR 		TEXT NOT NULL," +
				" CD_SIZE 		TEXT NOT NULL " +
				"	)	";
		db.execSQL(sql);

		sql = " CREATE INDEX IF NOT EXISTS IDX_FACT_DELIVERY_TARGET_DET_01 ON FACT_DELIVERY_TARGET_DET ( " +
				"CD_COMPANY , CD_DEPART , CD_CUSTOMER, CD_USER, DS_MACHINE, DT_BILL , CD_BILL , CD_STYLE, DS_DEGREE, CD_COLOR, CD_SIZE ) ";
		db.execSQL(sql);
	}

	@Override
	public void onTransPopupListAdapterInitialize(Context context, UsListAdapter adapter) {
		// TP_WORK shows a label: "1" or "" shows WMS entry, and any other value shows shop direct
		// delivery. TEMP0 carries the same raw TP_BILL code, and the send step reads it from
		// there.
		adapter.addHeader(DefHeader.Check)
				.addHeader(DefHeader.YN_TRANS)
				.addHeader(DefHeader.DT_BILL, R.string.common_dt_produce)
				.addHeader(DefHeader.CD_BILL, TextProperties.build().setTitleRes(R.string.common_no_box)
				.setReplace(getDsBillReplaceListener()))
				.addHeader(DefHeader.TP_WORK, Properties.build().setWidth(90).setTitleRes(R.string.header_tp_delivery).setTextReplaceListener((row, header) -> {
					if (!row.cell(DefHeader.TP_WORK).getText().equals("1") && !row.cell(DefHeader.TP_WORK).getText().equals("")) {
						return context.getString(R.string.common_shop_direct_delivery);
					}
					return context.getString(R.string.common_wms_enter);
				}))
				.addHeader(DefHeader.TEMP0)
				.addHeader(DefHeader.QT, R.string.header_qt_insp)
				.addHeader(DefHeader.CD_PROD)
				.addHeader(DefHeader.DT_TRANS)
				.addHeader(DefHeader.DS_TRANS)
				.isHaveFooter(true);
	}

	/**
	 * When isSearchBill is true, the rows come from the server for the date range and are all
	 * marked YN_TRANS "Y". When it is false, they come from local rows, which keep their own
	 * YN_TRANS and DS_TRANS. Returns false only when the server call fails.
	 */
	@Override
	public boolean onTransPopupRequestReDraw(Context context, UsListView listView, String fromDate, String toDate, Boolean isSearchBill) throws IOException {
		if (isSearchBill) {
			// 조회 -> BILL 기준
			Call<List<Bill<Info_DsStyleQty>>> call = DefRest.FACT_DELIVERY_INSP.getSearchBills(fromDate, toDate);
			Response<List<Bill<Info_DsStyleQty>>> response = call.execute();

			// A failed server response adds no rows.
			if (!response.isSuccessful()) {
				return false;
			}

			for (Bill<Info_DsStyleQty> bill : response.body()) {
				Row row = listView.newRow();
				row.cell(DefHeader.YN_TRANS).setText("Y");
				row.cell(DefHeader.DT_BILL).setText(bill.DT_BILL);
				row.cell(DefHeader.CD_BILL).setText(bill.CD_BILL);
				row.cell(DefHeader.TP_WORK).setText(bill.TP_BILL);
				row.cell(DefHeader.TEMP0).setText(bill.TP_BILL);
				row.cell(DefHeader.QT).setIntText(bill.INFO.QTY);
				row.cell(DefHeader.CD_PROD).setText(bill.INFO.DS_STYLE);
				row.cell(DefHeader.DT_TRANS).setText(bill.DT_TRANS);
				row.cell(DefHeader.DS_TRANS).setText("");
			}
		} else {
			// 전송 -> 로컬DB자료 기준
			for (JsonElement element : DefStaticQueryService.FACT_DELIVERY_INSP.getTransList(fromDate, toDate, isSearchBill).execute()) {
				Row row = listView.newRow();
				row.cell(DefHeader.YN_TRANS).setText(element, "YN_TRANS");
				row.cell(DefHeader.DT_BILL).setText(element, "DT_BILL");
				row.cell(DefHeader.CD_BILL).setText(element, "CD_BILL");
				row.cell(DefHeader.TP_WORK).setText(element, "TP_BILL");
				row.cell(DefHeader.TEMP0).setText(element, "TP_BILL");
				row.cell(DefHeader.QT).setText(element, "QTY");
				row.cell(DefHeader.CD_PROD).setText(element, "DS_STYLE");
				row.cell(DefHeader.DT_TRANS).setText(element, "DT_TRANS");
				row.cell(DefHeader.DS_TRANS).setText(element, "DS_TRANS");
			}
		}
		return true;
	}

	/**
	 * Builds one Bill per selected row, with the UIDs stored locally for that CD_BILL, and posts
	 * them all in one call. Returns true only when the call succeeds and no bill is rejected.
	 * Otherwise it shows either the per-bill result dialog or the error body, and returns false.
	 */
	@Override
	public boolean onTransSendButtonClicked(Context context, RowList selectedRows) throws IOException {
		List<Bill<List<String>>> bills = new ArrayList<>();
		for (Row row : selectedRows) {
			String DT_BILL = row.cell(DefHeader.DT_BILL).getText();
			String CD_BILL = row.cell(DefHeader.CD_BILL).getText();
			String TP_BILL = row.cell(DefHeader.TEMP0).getText();

			Bill<List<String>> bill = new Bill<>(new ArrayList<>());
			bill.DT_BILL = DT_BILL;
			bill.CD_BILL = CD_BILL;

			// An empty type is sent as "1", so boxes migrated with '' go out as WMS entry.
			bill.TP_BILL = TP_BILL.equals("") ? "1" : TP_BILL;

			// Detail UIDs are looked up by CD_BILL alone.
			for (JsonElement element : DefStaticQueryService.FACT_DELIVERY_INSP.getDetail(CD_BILL).execute()) {
				bill.INFO.add(DefRest.getString(element, "CD_UID"));
			}
			bills.add(bill);
		}
		Call<List<Bill<Info_TransProducts>>> call = DefRest.FACT_DELIVERY_INSP.postTrans(bills);

		Response<List<Bill<Info_TransProducts>>> response = call.execute();

		if (response.isSuccessful()) {
			boolean hasRejected = false;
			// An applied bill is marked sent locally and passed to onAferSave. A rejected bill is
			// marked unsent with the server remark, and this also raises hasRejected.
			for (Bill<Info_TransProducts> bill : response.body()) {
				if (bill.INFO.YN_APPLY) {
					DefStaticQueryService.FACT_DELIVERY_INSP.updateTrans(true, bill.DT_TRANS, bill.INFO.DS_REMARK, bill.CD_BILL).execute();
					// Finds the selected row with the same box number, so that its product text
					// and quantity can be passed to onAferSave.
					Row row = selectedRows.row(r -> r.cell(DefHeader.CD_BILL).getText().equals(bill.CD_BILL));
					onDefault().onAferSave(context, bill.DT_BILL, bill.CD_BILL, row.cell(DefHeader.CD_PROD).getText(), row.cell(DefHeader.QT).getAsInt());
				} else {
					DefStaticQueryService.FACT_DELIVERY_INSP.updateTrans(false, "", bill.INFO.DS_REMARK, bill.CD_BILL).execute();
					hasRejected = true;
				}
			}

			// If every bill was applied, the method returns true without showing the result
			// dialog.
			if (!hasRejected) {
				return true;
			}

			// The dialog lists every returned bill in the master list, colored green or red by
			// YN_APPLY. Selecting a bill fills the bottom list with that bill's per-UID remarks.
			UsDlgListView.build(context, (parentView, masterList) -> {
				UsListView detailList = parentView.addView(UsDlgListView.ContentLayoutType.BOTTOM, UsListView.class);
				// A height of 0 with weight 1 lets the detail list take the space left under the
				// master list.
				detailList.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));

				detailList.setAdapter(adapter -> adapter.addHeader(DefHeader.DS_REMARK, Properties.build().setGravity(Gravity.START))
						.addHeader(DefHeader.CD_RFIDUID, TextProperties.build().setReplace(new OnRfidUidReplaceListener())));

				masterList.setAdapter(adapter -> adapter.addHeader(DefHeader.DT_BILL)
						.addHeader(DefHeader.CD_BILL, TextProperties.build().setTitleRes(R.string.common_no_box).setReplace(getDsBillReplaceListener()))
						.addHeader(DefHeader.DS_TRANS, Properties.build().setGravity(Gravity.START))
						.setOnRowSelctedChangeListener((unselectedRow, selectedRow) -> {
							// 컨텐츠 업데이트
							detailList.clear();
							// The tag is the bill's PRODUCTS list, stored when the master rows are
							// built below.
							for (Uid uid : (List<Uid>) selectedRow.getTag()) {
								Row row = detailList.newRow();
								row.cell(DefHeader.DS_REMARK).setText(((Info_Remark) uid.INFO).DS_REMARK);
								row.cell(DefHeader.CD_RFIDUID).setText(uid.CD_UID);
							}
							detailList.notifyDataSetChanged();
						}).isSelectRow(true));

				for (Bill<Info_TransProducts> bill : response.body()) {
					Row rowMaster = masterList.newRow();
					rowMaster.cell(DefHeader.DT_BILL).setText(bill.DT_BILL);
					rowMaster.cell(DefHeader.CD_BILL).setText(bill.CD_BILL);
					rowMaster.cell(DefHeader.DS_TRANS).setText(bill.INFO.DS_REMARK);
					rowMaster.setTag(bill.INFO.PRODUCTS);

					if (bill.INFO.YN_APPLY) {
						rowMaster.setSuccessBackgroundColor();
					} else {
						rowMaster.setErrorBackgroundColor();
					}
				}
				masterList.notifyDataSetChanged();
			}).setTitle(R.string.dlg_title_trans_result).removeNegativeButton().show();
		} else {
			// On an HTTP failure, no local row is updated, and the server's error text is shown as
			// it is.
			UsDlgSimple.build(context).setMsg(response.errorBody().string()).show();
		}
		return false;
	}

	@Override
	protected void onAfterViews(View view) {
		super.onAfterViews(view);

		// An RFID read yields null when its product matches no entry in mTargetSdcsList, so with
		// an empty target list every RFID read yields null. Barcode products pass through
		// unchanged.
		mProductList.setOnConvertListener(new OnConvertListener<Info_Null>() {
			@Override
			public Product<Info_Null> onConvertRfid(String rfid, Product<Info_Null> product) {
				for (Sdcs sdcs : mTargetSdcsList) {
					if (sdcs.isTarget(product)) {
						return product;
					}
				}
				return null;
			}

			@Override
			public Product<Info_Null> onConvertBarcode(String barcode, JsonObject object, Product<Info_Null> product) {
				return product;
			}
		});

		// Changing the date asks for confirmation only when products have been scanned, because a
		// list size of zero makes the check return false. The second callback clears the bill, the
		// targets and the scan, and the third callback sets the picked date on mDvBill.
		mDvBill.setOnDateSelectedListener((type, date, dateText) -> {
			DefStaticDlg.confirm(root, getString(R.string.msg_working_data_exist_confirm_search, dateText), () -> {
						if (mProductList.size() == 0) {
							return false;
						} else {
							return true;
						}
					}, (context, isYes) -> {
						clear();
						clearTarget();
						onClearButtonClick();
					}
					, context -> mDvBill.setDate(date));
		});
	}

	@Override
	protected void clear() {
		// The base reset runs first. After it, the delivery type is forgotten and can be chosen
		// again for the next box.
		super.clear();

		TP_BILL = null;
		mTpDelivery.setEnabled(true);
	}

	@Override
	protected void onAfterBillSetting(Context context, JsonObject master, JsonArray target, JsonArray product) {
		// For example, a null master or a TP_BILL of "1" or "" gives "1" and checks WMS entry,
		// while "2" or any other code gives "2" and checks direct delivery.
		if (master == null || StringUtils.equalsAny(DefRest.getString(master, "TP_BILL"), "1", "")) {
			TP_BILL = "1";
		} else {
			TP_BILL = "2";
		}
		mTpDelivery.check(TP_BILL.equals("1") ? R.id.rb_wms_enter : R.id.rb_direct_delivery);
	}

	@Override
	protected void lockWoringState() {
		// Once work starts, the delivery type cannot be changed until clear() runs.
		mTpDelivery.setEnabled(false);
	}

	/**
	 * Checks run in this order: checkBeforeScan, the onBeforeSave hook, then four list validations
	 * joined by &&, so the first failure stops the rest. Only when all of them pass is the box
	 * written, with the delete first and then the master, detail and target inserts. Returns true
	 * only after those writes.
	 */
	@Override
	protected boolean save() {
		String error = checkBeforeScan(root);
		if (error != null) {
			UsToast.show(root, error);
			return false;
		}

		String DT_BILL = mDvBill.getDateText();
		String CD_BILL = mEtBill.getCDS().getCode();

		if (!onDefault().onBeforeSave(root, mProductList, mCountView, DT_BILL, CD_BILL, mTargetSdcsList)) {
			return false;
		}

		if (mProductList.validate(root, mCountView, Product.Field.PRODUCT_DEGREE_CODE, (context, product) -> {
			// A product with no degree fails. A product that matches a target entry passes,
			// because null means no error. Any other product is reported as not specified.
			if (product.degree == null) {
				return context.getString(R.string.msg_cant_found_degree_info);
			} else if (mTargetSdcsList.contains(sdcs -> sdcs.isTarget(product))) {
				return null;
			} else {
				return context.getString(R.string.msg_there_is_no_specified_product);
			}
		}) && mProductList.validateParsing(root, mCountView)
				&& mProductList.validateContainsNotUidsAtQuery(root, R.string.msg_already_used, mCountView, new ProductList.OnContainsUidsAtQueryListener() {
			@Override
			public void onInitialize(UsListAdapter adapter) {
				adapter.addHeader(DefHeader.DT_BILL)
						.addHeader(DefHeader.CD_BILL, TextProperties.build().setTitleRes(R.string.common_no_box).setReplace(getDsBillReplaceListener()));
			}

			@Override
			public void onNewDisplay(Row row, JsonElement element) {
				row.cell(DefHeader.DT_BILL).setText(element, "DT_BILL");
				row.cell(DefHeader.CD_BILL).setText(element, "CD_BILL");
			}

			@Override
			public SelectExecuter.RetArray onExecute(List<String> uids) {
				return DefStaticQueryService.FACT_DELIVERY_INSP.checkIsUsedUids(DT_BILL, CD_BILL, uids);
			}
		}, duplicates -> {
			// 중복된 UID 제거: 코드가 하나뿐이면 상품 삭제, 아니면 코드 제거 후 수량 1개 감소
			for (JsonElement element : duplicates) {
				String duplicatedCdUid = DefRest.getString(element, "CD_UID");
				Product<Info_Null> duplicatedProduct = mProductList.find(Product.Field.CODE, duplicatedCdUid);
				// For example, a product with codes [A, B] and qty 2 where A is a duplicate keeps
				// [B] with qty 1, while a product whose only code is A is removed.
				if (duplicatedProduct.getCodes().size() == 1) {
					mProductList.remove(duplicatedProduct);
					continue;
				}

				duplicatedProduct.getCodes().remove(duplicatedCdUid);
				duplicatedProduct.qty -= 1;
			}
			// The redraw runs after all duplicates are handled, so the list shows the edited
			// products.
			mListView.reDraw();
		}) && mProductList.validateContainsUidsAtQuery(root, R.string.msg_not_in_db, mCountView, DefStaticQueryService.FACT_DELIVERY_INSP::checkIsExistAtTarget)) {
			// Runs before the inserts and clears the stored rows for this CD_BILL, so saving the
			// same box again replaces its data.
			DefStaticQueryService.FACT_DELIVERY_INSP.delete(CD_BILL).execute();

			// The radio group decides the type: rb_wms_enter gives "1", and any other state gives
			// "2".
			DefStaticQueryService.FACT_DELIVERY_INSP.insertMaster(params -> params.newRow()
					.add("DT_BILL", DT_BILL)
					.add("CD_BILL", CD_BILL)
					.add("TP_BILL", mTpDelivery.getCheckedId() == R.id.rb_wms_enter ? "1" : "2")
					.insert()).execute();

			// Writes one row per UID code, so a product holding three codes yields three rows
			// sharing its style, color, size and degree.
			DefStaticQueryService.FACT_DELIVERY_INSP.insertDetail(params -> {
				for (Product<Info_Null> product : mProductList) {
					for (String code : product.getCodes()) {
						params.newRow()
								.add("DT_BILL", DT_BILL)
								.add("CD_BILL", CD_BILL)
								.add("CD_STYLE", product.style)
								.add("CD_COLOR", product.color)
								.add("CD_SIZE", product.size)
								.add("DS_DEGREE", product.degree)
								.add("CD_UID", code)
								.insert();
					}
				}
			}).execute();

			DefStaticQueryService.FACT_DELIVERY_INSP.insertTargetDetail(params -> {
				for (Sdcs sdcs : mTargetSdcsList) {
					// Matching compares only style and degree, so every color and size entry of a
					// scanned style and degree is stored. Entries with no match are skipped.
					Product<Info_Null> product = mProductList.find(p -> StringUtils.equals(sdcs.CD_STYLE, p.style) &&
							StringUtils.equals(sdcs.DS_DEGREE, p.degree));

					if (product == null) {
						continue;
					}

					params.newRow()
							.add("DT_BILL", DT_BILL)
							.add("CD_BILL", CD_BILL)
							.add("CD_STYLE", sdcs.CD_STYLE)
							.add("DS_DEGREE", sdcs.DS_DEGREE)
							.add("CD_COLOR", sdcs.CD_COLOR)
							.add("CD_SIZE", sdcs.CD_SIZE)
							.insert();
				}
			}).execute();

			return true;
		} else {
			return false;
		}
	}
}
