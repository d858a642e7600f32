/*
 * Sets up the inspection list's columns and draws each box–waybill pair as a row, reading from the
 * collection the form owns. A long press on a row opens the delete dialog handled by
 * AssortDeleteListener, which reaches the form's list and view through the form field kept here.
 * After each draw, the number of fully paired rows is written to the form's count view.
 */
package com.ixmenex.wivis.form;

import android.view.Gravity;

import com.ixmenex.R;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.views.listview.Properties;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.wivis.webservice.model.AssortWaybill;
import com.ixmenex.wivis.webservice.model.Info_Apply_ShopStyleQty;

import org.apache.commons.lang3.StringUtils;

/**
 * 소분검수 리스트 어댑터 초기화
 */
class AssortListInitialize extends UsListView.OnCollectionAdapterInitialize<AssortWaybill<Info_Apply_ShopStyleQty>> {
	final Form_Wms_AssortDeliInsp	form;

	AssortListInitialize(Form_Wms_AssortDeliInsp owner, java.util.Collection<AssortWaybill<Info_Apply_ShopStyleQty>> collection) {
		super(collection);
		form = owner;
	}

	@Override
	public void onInitialize(UsListAdapter adapter) {
		adapter.addHeader(Header.CD_ASSORT, Properties.build().setWidth(160).setTitleRes(R.string.common_no_box))
			.addHeader(Header.CD_WAYBILL)
			.addHeader(Header.QT)
			.addHeader(Header.CD_SHOP, Properties.build().setWidth(85))
			.addHeader(Header.DS_SHOP)
			.addHeader(Header.CD_STYLE)
			.addHeader(Header.DS_TRANS, Properties.build().setGravity(Gravity.START))
			.setOnRowLongClickListener(r -> {
				AssortWaybill vo = (AssortWaybill) r.getTag();
				if (((Info_Apply_ShopStyleQty) vo.INFO).YN_APPLY) {
					UsToast.show(form.root, R.string.msg_cant_modify_transed);
					return true;
				}

				String cdAssort = r.cell(Header.CD_ASSORT).getText();
				String cdWaybill = r.cell(Header.CD_WAYBILL).getText();
				if (StringUtils.isAllEmpty(cdAssort, cdWaybill)) {
					UsToast.show(form.root, R.string.msg_assort_and_waybill_is_empty);
					return true;
				}

				UsDlgSimple.build(form.root)
					.setItems(new AssortDeleteListener(this, cdAssort, cdWaybill, vo))
					.setTitle(R.string.common_select_delete)
					.removePositiveButton()
					.setNegativeButton()
					.show();

				return true;
			}).isHaveFooter(true).isSelectRow(true);
	}


	@Override
	@SuppressWarnings("unchecked")
	public void displayObject(UsListAdapter adapter, AssortWaybill<Info_Apply_ShopStyleQty> vo) {
		// An existing row for this object is reused. Shop and style cells are written only when
		// the row is first made, while codes, quantity, message and colour are rewritten on each
		// call so a save result replaces what was shown.
		Row r = adapter.row(vo);
		if (r == null) {
			r = adapter.newRow();
			r.setTag(vo);
			r.cell(Header.CD_SHOP).setText(vo.INFO.CD_SHOP);
			r.cell(Header.DS_SHOP).setText(vo.INFO.DS_SHOP);
			r.cell(Header.CD_STYLE).setText(vo.INFO.CD_STYLE);
		}

		r.cell(Header.CD_ASSORT).setText(vo.CD_ASSORT);
		r.cell(Header.CD_WAYBILL).setText(vo.CD_WAYBILL);
		r.cell(Header.QT).setIntText(vo.INFO.QTY);
		r.cell(Header.DS_TRANS).setText(vo.INFO.DS_MSG);

		// Sent rows get the success colour and any other row is set back to normal, so a reused
		// row never keeps a stale colour.
		if (vo.INFO.YN_APPLY) {
			r.setSuccessBackgroundColor();
		}
		else {
			r.setNormalBackgroundColor();
		}
	}


	@Override
	@SuppressWarnings("unchecked")
	public void onDrawEnd() {
		int waybillCount = 0;
		for (AssortWaybill<Info_Apply_ShopStyleQty> item : form.mAssortDeliveryList) {
			// Rows are counted when both fields are non-empty. Rows created by a scan hold "" for
			// the missing side, so half-paired rows are not counted.
			if (StringUtils.isNoneEmpty(item.CD_ASSORT, item.CD_WAYBILL)) {
				waybillCount++;
			}
		}

		form.mCountView.setTotal(waybillCount);
	}
}
