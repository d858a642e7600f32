/*
 * A hanger inspection screen built on the enter-inspection form that limits the scanned product
 * list to one target style and degree. The target is held in mTargetStyleDegree and comes from a
 * search dialog, a scanned barcode, or the first product of a loaded bill; the validator added in
 * onAfterViews checks every product against it. Clearing sets the target to null, and clearing,
 * saving or a customer change set the bill field back to a new-bill entry. Saving first sends
 * every scanned code to the server, and save() runs only when the server reports the codes can be
 * applied.
 */
package com.ixmenex.wivis.form;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.annotation.LayoutById;
import com.ixmenex.common.app.annotation.ViewById;
import com.ixmenex.common.database.DefStaticQueryService;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.form.UpdateAlertable;
import com.ixmenex.common.model.Customer;
import com.ixmenex.common.model.Info_Codes;
import com.ixmenex.common.model.Info_Remark;
import com.ixmenex.common.model.Info_TransProducts;
import com.ixmenex.common.model.StyleDegree;
import com.ixmenex.common.model.Uid;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.AbstView;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.listview.OnRfidUidReplaceListener;
import com.ixmenex.common.views.listview.Properties;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.TextProperties;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.DefRest;
import com.ixmenex.common.webservice.UsRetrofit;
import com.ixmenex.wivis.database.StaticQueryService;
import com.ixmenex.wivis.webservice.Rest;

import java.io.IOException;
import java.util.Calendar;

import org.apache.commons.lang3.ObjectUtils;

import retrofit2.Response;

@LayoutById(R.layout.form_wms_hanger_insp)
public class Form_Def_Wms_HangerInsp extends Form_Def_Wms_EnterInsp implements UpdateAlertable
{
	@ViewById(R.id.et_product)
	UsEditText mEtProduct;
	/**
	 * Target style and degree, with the supplier held as a Customer in INFO; while null the list
	 * validator accepts any product, and only onClearButtonClick sets it back to null.
	 */
	StyleDegree<Customer> mTargetStyleDegree;

	/**
	 * Version 1 yields its three update message resources; any other version yields null.
	 */
	@Override
	public int[] getUpgradeFormMsgs(int newVersion)
	{
		switch(newVersion)
		{
		case 1:
			return new int[] {  R.string.updateMsg_form_def_wms_hangerinsp_v1_1,
								R.string.updateMsg_form_def_wms_hangerinsp_v1_2,
								R.string.updateMsg_form_def_wms_hangerinsp_v1_3 };
		}
		return null;
	}

	@Override
	protected void onAfterViews(View root)
	{
		super.onAfterViews(root);

		// Accepts every product until a target exists, then only products whose style and degree
		// both match it, compared with ObjectUtils.equals so two nulls count as equal; with target
		// ABC/01 a product ABC/02 is rejected.
		mProductList.addValidater((list, type, product, exists)->{
			if(mTargetStyleDegree == null)
				return true;

			return ObjectUtils.equals(mTargetStyleDegree.CD_STYLE, product.style) && ObjectUtils.equals(mTargetStyleDegree.DS_DEGREE, product.degree);
		});

		mEtProduct.setOnButtonClickListener(v->{
			UsDlgListView.build(this.root, new UsDlgListView.OnLayoutInflateListener()
			{
				UsEditText etSearch;
				UsDateView dt;

				@Override
				public void onLayoutInflated(UsDlgListView dlg, UsListView listView)
				{
					dt = dlg.addView(UsDateView.class);
					dt.setTitle(R.string.common_dt_delivery);
					dt.setTitleWeight(0.2f);
					dt.setSelectionMode(UsDateView.SELECTION_MODE_RANGE);
					dt.setToday(Calendar.DATE, -30);
					// The delivery date range, like the QT column below, is shown only while the
					// auto radio button is checked.
					dt.setVisibility(mRgTpAuto.getCheckedId() == R.id.rb_auto_auto ? View.VISIBLE : View.GONE);

					etSearch = dlg.addView(UsEditText.class);
					etSearch.setTitle(R.string.cmn_style_code);
					etSearch.setTitleWeight(0.2f);
					etSearch.useSideButton(true);
					etSearch.setValidater(AbstView.Validater.DefaultLength);
					etSearch.setOnButtonClickListener((v)->{
						UsAsync.execute(root, new UsAsync.OnExecuteCallback<JsonArray>() {
							@Override
							protected void onPreExecute() {
								// Emptying the list before each query keeps a repeated search from
								// appending to the previous results.
								listView.clear();
							}

							@Override
							public JsonArray doInBackground() throws IOException, UsRetrofit.ResponseException {
								return StaticQueryService.CMN.getStyleDegreeBySearch(etSearch.getText()).execute();
							}

							@Override
							protected void onPostExecute(JsonArray result) {
								if(result != null) {
									for(JsonElement json : result) {
										// Each result becomes a StyleDegree with its supplier
										// stored as a Customer, shown as "style-degree" (for
										// example "ABC-01") and kept as the row tag so
										// setStyleDegree can read it back.
										StyleDegree<Customer> styleDegree = new StyleDegree<>(Rest.getString(json, "CD_STYLE"), Rest.getString(json, "DS_DEGREE"));
										styleDegree.INFO = new Customer();
										styleDegree.INFO.CD_CUSTOMER = Rest.getString(json, "CD_SUPPLIER");
										styleDegree.INFO.DS_CUSTOMER = Rest.getString(json, "DS_SUPPLIER");

										Row row = listView.newRow();
										row.cell(DefHeader.CD_PROD).setText(styleDegree.CD_STYLE + "-" + styleDegree.DS_DEGREE);
										row.cell(DefHeader.CD_SUPPLIER).setText(styleDegree.INFO.CD_CUSTOMER);
										row.cell(DefHeader.DS_SUPPLIER).setText(styleDegree.INFO.DS_CUSTOMER);
										row.setTag(styleDegree);
									}
									listView.notifyDataSetChanged();
								}
							}
						});
					});

					listView.setAdapter(adapter->{
						adapter.addHeader(DefHeader.CD_PROD, Properties.build().setWidth(100))
						.addHeader(DefHeader.QT,  Properties.build().setVisible(mRgTpAuto.getCheckedId() == R.id.rb_auto_auto))
						.addHeader(DefHeader.CD_SUPPLIER, Properties.build().setWidth(80))
						.addHeader(DefHeader.DS_SUPPLIER)
						.setOnRowLongClickListener(row->{
							// A long click picks the row at once and closes the dialog, skipping
							// the positive button.
							dlg.dismiss();
							setStyleDegree(row);
							return true;
						})
						.isSelectRow(true);
					});
				}

				@Override
				public void onPositiveBtnClick(UsListView listView)
				{
					// With no selected row only a toast is shown and the target stays unchanged.
					Row row = listView.getSelectedRow();
					if(row == null)
						UsToast.show(root, R.string.msg_no_selected);
					else
						setStyleDegree(row);
				}

				@Override
				public void onShowingDailog(AlertDialog dialog, Button positiveBtn, Button negativeBtn) {
					// In auto mode the search runs as soon as the dialog appears, with whatever
					// the search field holds.
					if(mRgTpAuto.getCheckedId() == R.id.rb_auto_auto)
						etSearch.performButtonClick();
				}

				private void setStyleDegree(Row row)
				{
					// The unchecked cast holds because rows are tagged only with
					// StyleDegree<Customer> in the search callback; the customer field is then
					// fixed to the supplier and disabled so it cannot disagree with the target.
					mTargetStyleDegree = (StyleDegree<Customer>)row.getTag();
					mEtProduct.setText(mTargetStyleDegree.CD_STYLE + "-" + mTargetStyleDegree.DS_DEGREE);
					mEtCustomer.setCDS(new CDS(mTargetStyleDegree.INFO.CD_CUSTOMER, mTargetStyleDegree.INFO.DS_CUSTOMER));
					mEtCustomer.setEnabled(false);
					ScannerHelper.Clear();
				}

				@Override
				public boolean onScanBarcode(String barcode) {
					// A barcode scanned while the dialog is open is looked up, and only its style
					// code goes into the search field before the search runs, so the list shows
					// every degree of that style; true is returned before the lookup finishes.
					UsAsync.execute(root, new UsAsync.OnExecuteCallback<String>(){
						@Override
						public String doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
							JsonObject json = DefStaticQueryService.CMN.getProductByBarcode(barcode).execute();
							return json != null ? DefRest.getString(json, "CD_STYLE") : null;
						}

						@Override
						protected void onPostExecute(String result) {
							// A found style plays the barcode beep, a missing one plays the
							// failure sound and shows a toast.
							ScannerHelper.playSound(result != null ? SoundHelper.Type.BEEP_BARCODE : SoundHelper.Type.FAIL);
							if(result != null) {
								etSearch.setText(result);
								etSearch.performButtonClick();
							} else
								UsToast.show(root, getString(R.string.msg_empty_found));
						}
					});
					return true;
				}

			}).setTitle(R.string.dlg_title_select_product).listenScanner().show();
		});

		// The bill field starts as a new-bill entry whose code is the string "null", with manual
		// mode checked and the auto option disabled.
		mEtBill.setCDS(new CDS("null", getString(R.string.common_new)));
		mRgTpAuto.check(R.id.rb_auto_manual);
		mRgTpAuto.setEnabled(false, R.id.rb_auto_auto);
	}

	@Override
	protected Integer checkReadPre()
	{
		return null;
	}

	@Override
	protected void onBillSetted()
	{
		// A loaded bill is accepted only when the STYLE and DEGREE counts are each exactly 1;
		// otherwise save and delete are disabled and the target is left as it was.
		if(mProductList.count(Product.Field.STYLE) != 1 || mProductList.count(Product.Field.DEGREE) != 1)
		{
			UsToast.show(root, R.string.msg_hanger_insp_can_one_style_degree);
			mBtnSave.setEnabled(false);
			mBtnDelete.setEnabled(false);
			return;
		}

		if(mProductList.size() > 0)
		{
			// The target comes from the first product and carries no supplier INFO, unlike the
			// dialog and scan paths; locking the product button keeps it fixed for this bill.
			mTargetStyleDegree = new StyleDegree<Customer>(mProductList.get(0).style, mProductList.get(0).degree);
			mEtProduct.setText(mTargetStyleDegree.CD_STYLE + "-" + mTargetStyleDegree.DS_DEGREE);
			mEtProduct.setButtonEnabled(false);
			mBtnSave.setEnabled(true);
		}
	}
	
	@Override
	protected boolean useConvertProductListener()
	{
		return false;
	}

	@Override
	protected void onClearButtonClick()
	{
		super.onClearButtonClick();
		// Setting the target back to null lets the validator accept any product again.
		mEtProduct.setText("");
		mTargetStyleDegree = null;
		mRgTpAuto.setEnabled(false, R.id.rb_auto_auto);
		mEtBill.setCDS(new CDS("null", getString(R.string.common_new)));
	}
	
	@Override
	protected void onAfterSave()
	{
		// After a save the same resets run as for a customer change, through the base
		// customer-change handler; mTargetStyleDegree keeps its value.
		super.onCustomerDepartChanged();
		mEtProduct.setButtonEnabled(true);
		mRgTpAuto.setEnabled(false, R.id.rb_auto_auto);
		mEtBill.setCDS(new CDS("null", getString(R.string.common_new)));
	}

	@Override
	protected void onCustomerDepartChanged()
	{
		super.onCustomerDepartChanged();
		mEtProduct.setButtonEnabled(true);
		mRgTpAuto.setEnabled(false, R.id.rb_auto_auto);
		mEtBill.setCDS(new CDS("null", getString(R.string.common_new)));
	}

	@Override
	protected void lockWorkingState()
	{
		// Only the product button is locked here, so the target cannot change while work is in
		// progress.
		mEtProduct.setButtonEnabled(false);
	}

	@Override
	protected boolean onValidateSave()
	{
		// Validation runs asynchronously, so this method returns false at once and save() is
		// called later from the callback only when the server approves.
		UsAsync.execute(root, new UsAsync.OnExecuteCallback<Info_TransProducts<Uid<Info_Remark>>>()
		{
			@Override
			public Info_TransProducts<Uid<Info_Remark>> doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException
			{
				// Every scanned code is sent; a failed response shows its error body and yields
				// null, which makes onPostExecute do nothing.
				Response<Info_TransProducts<Uid<Info_Remark>>> response = Rest.USUNG_WMS.hanger_validateUIds(mProductList.codes()).execute();
				if(response.isSuccessful())
					return response.body();

				UsToast.showErrorBody(root, response);
				return null;
			}

			@Override
			protected void onPostExecute(Info_TransProducts<Uid<Info_Remark>> result)
			{
				if(result != null)
				{
					// When YN_APPLY is false, each failing UID is listed with its remark on an
					// error background, and the neutral button removes those codes from the list.
					if(!result.YN_APPLY)
					{
						UsDlgListView.build(root, (dlg, listView) -> {
							listView.setAdapter(adapter -> {
								adapter.addHeader(DefHeader.CD_RFIDUID, TextProperties.build().setReplace(new OnRfidUidReplaceListener()))
								.addHeader(DefHeader.DS_REMARK);
							});

							for(Uid<Info_Remark> uid : result.PRODUCTS)
							{
								Row row = listView.newRow();
								row.cell(DefHeader.CD_RFIDUID).setText(uid.CD_UID);
								row.cell(DefHeader.DS_REMARK).setText(uid.INFO.DS_REMARK);
								row.setErrorBackgroundColor();
							}

							listView.notifyDataSetChanged();

						}).setTitle(R.string.dialog_title_validate_result).removeNegativeButton()
						.setNeutralButtonListener(R.string.btn_except, (dialog, which) -> {
							for(Uid<Info_Remark> uid : result.PRODUCTS)
							{
								String errorUid = uid.CD_UID;
								// A product holding only the failing code is removed whole;
								// otherwise just that code is dropped and qty lowered, so codes
								// [U1,U2,U3] with qty 3 become [U1,U3] with qty 2 when U2 fails.
								Product<Info_Codes> product = mProductList.find(Product.Field.CODE, errorUid);
								if(product.getCodes().size() == 1)
									mProductList.remove(product);
								else
								{
									product.getCodes().remove(errorUid);
									product.qty--;
								}
							}
							mListView.reDraw();
						}).show();
					}
					else
					{
						save();
					}
				}
			}
		});
		// Always false; the actual save happens in the validation callback.
		return false;
	}

	@Override
	public void onScannerBarcode(String barcode)
	{
		// A barcode scanned on the main screen replaces the target with the product's style,
		// degree and supplier, fixes the customer field to that supplier, and redraws the list; an
		// unknown barcode changes nothing.
		UsAsync.execute(root, new UsAsync.OnExecuteCallback<JsonObject>(){
			@Override
			public JsonObject doInBackground() throws IOException, UsRetrofit.ResponseException {
				return DefStaticQueryService.CMN.getProductByBarcode(barcode).execute();
			}

			@Override
			protected void onPostExecute(JsonObject json) {
				if(json != null)
				{
					mTargetStyleDegree = new StyleDegree<Customer>(Rest.getString(json, "CD_STYLE"), Rest.getString(json, "DS_DEGREE"));
					mTargetStyleDegree.INFO = new Customer();
					mTargetStyleDegree.INFO.CD_CUSTOMER = Rest.getString(json, "CD_SUPPLIER");
					mTargetStyleDegree.INFO.DS_CUSTOMER = Rest.getString(json, "DS_SUPPLIER");
					mEtProduct.setText(mTargetStyleDegree.CD_STYLE + "-" + mTargetStyleDegree.DS_DEGREE);
					mEtCustomer.setCDS(new CDS(mTargetStyleDegree.INFO.CD_CUSTOMER, mTargetStyleDegree.INFO.DS_CUSTOMER));
					mEtCustomer.setEnabled(false);
					mListView.reDraw();
				}
			}
		});
	}

	@Override
	public int getFormVersion() {
		// Version 1 matches the only case handled in getUpgradeFormMsgs.
		return 1;
	}
}
