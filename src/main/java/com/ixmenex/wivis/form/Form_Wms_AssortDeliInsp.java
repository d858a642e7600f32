/*
 * Runs a box-and-waybill pairing inspection screen: each scanned barcode is checked on the server,
 * joined with its partner scan into one row of the shared list, and the complete unsent rows are
 * posted in one request. Scans go through onScannerBarcode, which checks duplicates in scanCheck
 * and then queries the server in a background task. The row list is changed only in onPostExecute,
 * and mCurrentBarcode carries a half-paired row's code to the next scan. AssortListInitialize and
 * AssortDeleteListener draw and delete rows of the same list, and onCustomerDepartChanged resets
 * the whole screen.
 */
package com.ixmenex.wivis.form;

import android.view.View;

import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.AbstAnnotationSubMenuFragment;
import com.ixmenex.common.app.annotation.LayoutById;
import com.ixmenex.common.app.annotation.ViewById;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.UsList;
import com.ixmenex.common.model.Customer;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.UsCountView;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.UsRetrofit;
import com.ixmenex.wivis.app.BarcodeSpec;
import com.ixmenex.wivis.dialog.UsStaticDlg;
import com.ixmenex.wivis.webservice.Rest;
import com.ixmenex.wivis.webservice.model.AssortWaybill;
import com.ixmenex.wivis.webservice.model.Info_Apply_ShopStyleQty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Response;

/**
 * 화면명		: 소분검수 <br>
 * 모듈		: WMS <br>
 * 화면설명	: 소분검수 화면 <br>
 */
@LayoutById(R.layout.form_wms_assort_deli_insp)
public class Form_Wms_AssortDeliInsp extends AbstAnnotationSubMenuFragment {
	@ViewById(R.id.countView)
	UsCountView		 mCountView;
	@ViewById(R.id.listview)
	UsListView		 mListView;
	@ViewById(R.id.et_assort)
	private UsEditText	mEtAssort;
	@ViewById(R.id.et_bill)
	private UsEditText	mEtBill;

	@ViewById(R.id.dv_bill)
	private UsDateView	mDvBill;

	/**
	 * Rows in scan or load order; the adapter and delete listener read and change this same
	 * instance.
	 */
	UsList<AssortWaybill<Info_Apply_ShopStyleQty>>	mAssortDeliveryList	= new UsList<>();
	/**
	 * Code of the last scan that made or filled a row still missing its partner; the next scan of
	 * the other kind finds that row through it. Null when no pairing is pending.
	 */
	private String							mCurrentBarcode;

	/**
	 * Set false when a waybill is scanned while the box field is empty; scanCheck then refuses
	 * scans until the warning dialog's confirm sets it back to true.
	 */
	private boolean							isContinueScan		= true;

	// ---------------------------------------------------------------------------------------
	// / Override Method
	// ---------------------------------------------------------------------------------------
	@Override
	public final boolean initializeScanner(boolean isResume) {
		super.initializeScanner(isResume);
		ScannerHelper.Initialize(this, getManutype().getOption(), ProjectManager.onScannerSettingListener().getDefaultFilter());
		return true;
	}

	@Override
	protected void onAfterViews(View view) {
		setBtnTitle(R.id.submenu_btn1, R.string.btn_clear, v -> {
			// Clearing asks for confirmation only when there are rows to lose; an empty list is
			// reset at once.
			if (mAssortDeliveryList.size() > 0) {
				UsDlgSimple.build(this.root, this::onCustomerDepartChanged).setMsg(R.string.msg_confirm_clear).setNegativeButton().show();
				return;
			}

			onCustomerDepartChanged();
		});

		setBtnTitle(R.id.submenu_btn2, R.string.btn_save, v -> {
			// Uses the same filter save() applies: an unsent row with both codes filled. Without
			// such a row there is nothing to post, so a toast is shown instead.
			if (!mAssortDeliveryList.contains(o -> !o.INFO.YN_APPLY && (!StringUtils.isEmpty(o.CD_ASSORT) && !StringUtils.isEmpty(o.CD_WAYBILL)))) {
				UsToast.show(this.root, R.string.msg_no_work);
				return;
			}

			save();
		});

		setBtnTitle(R.id.submenu_btn4, R.string.btn_close, v -> UsStaticDlg.showConfirmClose(this.root, () -> mAssortDeliveryList.size() > 0));
		mEtBill.setOnKeyEnterDownListener(this::onScannerBarcode);
		mListView.setAdapter(new AssortListInitialize(this, mAssortDeliveryList));
	}


	@Override
	protected void onCustomerDepartChanged() {
		// Resets the date to today and empties the waybill field, counts, rows and the pending
		// pairing code. searchBill also calls this before loading a result.
		mDvBill.setToday();
		mEtBill.setText("");
		mCountView.clear();
		mAssortDeliveryList.clear();
		mListView.clear();
		mCurrentBarcode = null;
	}

	/**
	 * 작업 데이터가 있을 경우 확인 후 운송장 조회 <br>
	 */
	private void confirmSearchBill(String dt_bill, String cd_bill) {
		// searchBill clears the list before loading, so existing work is replaced only after the
		// user confirms.
		if (mAssortDeliveryList.size() == 0) {
			searchBill(dt_bill, cd_bill);
			return;
		}

		UsDlgSimple.build(this.root, () -> searchBill(dt_bill, cd_bill)).setMsg(R.string.msg_working_data_exist_confirm_search, dt_bill + " - " + cd_bill).setNegativeButton().show();
	}

	/**
	 * 운송장으로 검수 데이터 조회하기 <br>
	 * 검수 데이터가 있을경우 리스트에 조회된 결과로 추가 <br>
	 */
	private void searchBill(final String dt_bill, final String cd_bill) {
		UsAsync.execute(this.root, new UsAsync.OnExecuteCallback<List<AssortWaybill<Info_Apply_ShopStyleQty>>>() {
			@Override
			protected void onPreExecute() {
				// Current work is cleared before the request; on a null result nothing is added
				// back.
				onCustomerDepartChanged();
			}

			@Override
			public List<AssortWaybill<Info_Apply_ShopStyleQty>> doInBackground() throws IOException, UsRetrofit.ResponseException {
				Response<List<AssortWaybill<Info_Apply_ShopStyleQty>>> response = Rest.USUNG_WMS.assort_getBill(dt_bill, cd_bill).execute();
				if (response.isSuccessful()) {
					return response.body();
				}

				// On an error response the body is shown and null is returned, so onPostExecute
				// adds nothing.
				UsToast.showErrorBody(root, response);
				return null;
			}

			@Override
			protected void onPostExecute(List<AssortWaybill<Info_Apply_ShopStyleQty>> result) {
				if (result != null) {
					mDvBill.setDate(dt_bill);
					mEtBill.setText(cd_bill);
					mAssortDeliveryList.addAll(result);
					mListView.reDraw();
				}
			}
		});
	}


	private boolean scanCheck(AssortWaybill<Info_Apply_ShopStyleQty> vo, boolean isBox, String barcode) {
		// 중복 스캔의 경우 확인
		if (vo != null && vo.INFO.YN_APPLY) {
			UsToast.show(this.root, R.string.msg_already_save, barcode);
		}

		if (vo != null) {
			UsToast.show(this.root, isBox ? R.string.msg_already_boxnum : R.string.msg_already_waybill, barcode);
			return false;
		}

		// 박스번호 없이 운송장을 스캔하였을 경우 경고메시지
		if (!isBox && StringUtils.isEmpty(mEtAssort.getText())) {
			// Each waybill scanned while the box field is empty opens this warning and is refused.
			// Box scans are refused too until the dialog resets the flag.
			UsDlgSimple.build(this.root, () -> isContinueScan = true).setMsg("박스 바코드를 스캔해주세요.").removeNegativeButton().show();
			isContinueScan = false;
		}

		return isContinueScan;
	}

	@Override
	public void onScannerBarcode(final String barcode) {
		// Box codes are told apart by BarcodeSpec and anything else is treated as a waybill. The
		// duplicate search compares only the matching code.
		boolean isBox = BarcodeSpec.CD_ASSORT.is(barcode);

		AssortWaybill<Info_Apply_ShopStyleQty> vo = mAssortDeliveryList.find(o -> isBox ? o.CD_ASSORT.equals(barcode) : o.CD_WAYBILL.equals(barcode));

		if (!scanCheck(vo, isBox, barcode)) {
			ScannerHelper.playSound(SoundHelper.Type.FAIL);
			return;
		}

		// A server lookup happens only while at least one of the two fields is empty; a completed
		// pair clears both fields.
		if (StringUtils.isEmpty(mEtAssort.getText()) || StringUtils.isEmpty(mEtBill.getText())) {
			if (isBox) {
				UsAsync.execute(this.root, new UsAsync.OnExecuteCallback<AssortWaybill<Info_Apply_ShopStyleQty>>() {
					@Override
					public AssortWaybill<Info_Apply_ShopStyleQty> doInBackground() throws IOException, UsRetrofit.ResponseException {
						Response<AssortWaybill<Info_Apply_ShopStyleQty>> response = Rest.USUNG_WMS.assort_getBillByAssortNum(barcode).execute();
						if (response.isSuccessful()) {
							return response.body();
						}

						UsToast.show(root, response.errorBody().string());
						ScannerHelper.playSound(SoundHelper.Type.FAIL);
						return null;
					}

					@Override
					protected void onPostExecute(AssortWaybill<Info_Apply_ShopStyleQty> waybillByAssort) {
						// The list behind the adapter is changed here, on the main thread.
						if (waybillByAssort != null) {
							// The row waiting for a box is found by the pending code, falling back
							// to this barcode; a box code already set on it is not overwritten.
							AssortWaybill<Info_Apply_ShopStyleQty> item = mAssortDeliveryList.find(o -> o.CD_WAYBILL.equals(mCurrentBarcode != null ? mCurrentBarcode : barcode));
							if (item != null) {
								if (StringUtils.isEmpty(item.CD_ASSORT)) {
									item.CD_ASSORT = barcode;
								}
							}
							else {
								item = new AssortWaybill<Info_Apply_ShopStyleQty>();
								item.CD_ASSORT = barcode;
								// An empty string instead of null keeps the equals calls in later
								// find lambdas, and the non-empty checks, from hitting null.
								if (item.CD_WAYBILL == null) {
									item.CD_WAYBILL = "";
								}

								item.INFO = new Info_Apply_ShopStyleQty();
								mAssortDeliveryList.add(item);
							}

							item.INFO.QTY = waybillByAssort.INFO.QTY;
							item.INFO.CD_STYLE = waybillByAssort.INFO.CD_STYLE;

							// The row is found again by box code, so both branches end on the row
							// holding this box. A complete pair is drawn and the fields are
							// cleared; a half pair waits with the box shown and its code pending.
							item = mAssortDeliveryList.find(o -> o.CD_ASSORT.equals(barcode));
							if (StringUtils.isNoneEmpty(item.CD_ASSORT, item.CD_WAYBILL)) {
								mListView.displayObject(item);
								onEditTextClear();
							}
							else {
								mEtAssort.setText(barcode);
								mCurrentBarcode = barcode;
							}
							ScannerHelper.playSound(SoundHelper.Type.BEEP_BARCODE);
						}
					}
				});

				return;
			}
			else {
				UsAsync.execute(this.root, new UsAsync.OnExecuteCallback<Customer>() {
					@Override
					public Customer doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
						Response<Customer> response = Rest.USUNG_WMS.wms_delivery_getShopByWayBill(barcode).execute();
						if (response.isSuccessful()) {
							return response.body();
						}

						UsToast.showErrorBody(root, response);
						ScannerHelper.playSound(SoundHelper.Type.FAIL);
						return null;
					}

					@Override
					protected void onPostExecute(Customer shop) {
						// The list behind the adapter is changed here, on the main thread.
						if (shop != null) {
							// Example: scanning box B1 first makes a row (B1, "") and stores B1
							// here; scanning waybill W1 then finds that row by B1, fills in W1,
							// sees both codes set, draws the row and clears the fields.
							AssortWaybill<Info_Apply_ShopStyleQty> item = mAssortDeliveryList.find(o -> o.CD_ASSORT.equals(mCurrentBarcode != null ? mCurrentBarcode : barcode));
							if (item != null) {
								if (StringUtils.isEmpty(item.CD_WAYBILL)) {
									item.CD_WAYBILL = barcode;
								}
							}
							else {
								item = new AssortWaybill<Info_Apply_ShopStyleQty>();
								item.CD_WAYBILL = barcode;
								if (item.CD_ASSORT == null) {
									item.CD_ASSORT = "";
								}

								item.INFO = new Info_Apply_ShopStyleQty();
								mAssortDeliveryList.add(item);
							}

							item.INFO.CD_SHOP = shop.CD_CUSTOMER;
							item.INFO.DS_SHOP = shop.DS_CUSTOMER;

							// A half pair keeps the waybill in its field and in mCurrentBarcode
							// for the next box scan.
							item = mAssortDeliveryList.find(o -> o.CD_WAYBILL.equals(barcode));
							if (StringUtils.isNoneEmpty(item.CD_ASSORT, item.CD_WAYBILL)) {
								mListView.displayObject(item);
								onEditTextClear();
							}
							else {
								mEtBill.setText(barcode);
								mCurrentBarcode = barcode;
							}
							ScannerHelper.playSound(SoundHelper.Type.BEEP_BARCODE);
						}
					}
				});

				return;
			}
		}
	}

	/**
	 * Called once a pair is complete, so the next scan starts a new row.
	 */
	private void onEditTextClear() {
		mEtAssort.setText("");
		mEtBill.setText("");
		mCurrentBarcode = null;
	}


	/**
	 * 리스트에서 미처리 건만 골라서 전송한다 <br>
	 */
	protected void save() {
		UsAsync.execute(this.root, new UsAsync.OnExecuteCallback<List<AssortWaybill<Info_Apply_ShopStyleQty>>>() {
			// The rows to send are picked on the main thread, where scans change the list.
			final List<AssortWaybill<Info_Apply_ShopStyleQty>> waybills = new ArrayList<>();

			@Override
			protected void onPreExecute() {
				// Old messages on unsent rows are wiped, so only this send's results are shown;
				// sent rows keep theirs.
				for (AssortWaybill<Info_Apply_ShopStyleQty> item : mAssortDeliveryList) {
					if (!item.INFO.YN_APPLY) {
						item.INFO.DS_MSG = null;
					}
				}
				for (AssortWaybill<Info_Apply_ShopStyleQty> item : mAssortDeliveryList) {
					if (!item.INFO.YN_APPLY && StringUtils.isNoneEmpty(item.CD_ASSORT, item.CD_WAYBILL)) {
						waybills.add(item);
					}
				}
			}

			@Override
			public List<AssortWaybill<Info_Apply_ShopStyleQty>> doInBackground() throws IOException, UsRetrofit.ResponseException {
				// Posts the date field's value with the picked rows. The reply carries each row's
				// applied flag and message.
				Response<List<AssortWaybill<Info_Apply_ShopStyleQty>>> response = Rest.USUNG_WMS.assort_postTrans(mDvBill.getDateText(), waybills).execute();
				if (response.isSuccessful()) {
					return response.body();
				}

				UsToast.show(root, response.errorBody().string());
				return null;
			}

			@Override
			protected void onPostExecute(List<AssortWaybill<Info_Apply_ShopStyleQty>> result) {
				if (result != null) {
					int success = 0, error = 0;
					// Each reply row is matched to the first list row with the same box and
					// waybill codes, and reply rows with no match are not counted. Example: three
					// rows returned with two applied gives success 2, error 1 and a toast with 3,
					// 2, 1.
					for (AssortWaybill<Info_Apply_ShopStyleQty> r : result) {
						for (AssortWaybill<Info_Apply_ShopStyleQty> item : mAssortDeliveryList) {
							if (StringUtils.equals(r.CD_ASSORT, item.CD_ASSORT) && StringUtils.equals(r.CD_WAYBILL, item.CD_WAYBILL)) {
								item.INFO.YN_APPLY = r.INFO.YN_APPLY;
								item.INFO.DS_MSG = r.INFO.DS_MSG;

								if (item.INFO.YN_APPLY) {
									success++;
								}
								else {
									error++;
								}
								break;
							}
						}
					}

					mListView.reDraw();
					mCountView.setSuccess(success);
					mCountView.setError(error);

					UsToast.show(root, R.string.msg_trans_result_detail2, success + error, success, error);
				}
			}
		});
	}

	@Override
	protected boolean saveState(JsonObject state) {
		return false;
	}


	@Override
	protected void restoreState(JsonObject state) {}
}
