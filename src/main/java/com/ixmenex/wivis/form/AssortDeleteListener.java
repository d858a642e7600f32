/*
 * Handles the choice made in the delete dialog that opens on a long press of an inspection row. It
 * removes that one row, or every unsent row, from the form's shared list, then clears the scanner
 * and redraws the list view. The pressed row's codes label the dialog item, and its object is what
 * gets removed.
 */
package com.ixmenex.wivis.form;

import com.ixmenex.R;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.wivis.webservice.model.AssortWaybill;

class AssortDeleteListener extends UsDlgSimple.OnItemClickListener {
	final AssortListInitialize			owner;
	final String						cdAssort;
	final String						cdWaybill;
	final AssortWaybill					assortWaybill;

	AssortDeleteListener(AssortListInitialize parent, String cdAssort, String cdWaybill, AssortWaybill assortWaybill) {
		owner = parent;
		this.cdAssort = cdAssort;
		this.cdWaybill = cdWaybill;
		this.assortWaybill = assortWaybill;
	}

	@Override
	protected int[] res() {
		return new int[] {
			R.string.common_clear_it,
			R.string.common_delete_all
		};
	}

	@Override
	protected Object[] getTitleResArgs(int resId) {
		// Only the single-row item gets format arguments, built from both codes; every other item
		// gets null.
		if (resId == R.string.common_clear_it) {
			return new Object[] { "아소트 : " + cdAssort + "\n , 운송장 : " + cdWaybill };
		}

		return null;
	}

	@Override
	protected void onItemClick(int resId, String name) {
		if (resId == R.string.common_clear_it) {
			// Removal is by the object captured at construction, so exactly the long-pressed row
			// is taken out.
			owner.form.mAssortDeliveryList.remove(assortWaybill);
		}
		else if (resId == R.string.common_delete_all) {
			// Every unsent row is removed. Rows already sent stay, as the pressed row's guard
			// keeps them.
			owner.form.mAssortDeliveryList.forEachIterator((it, o) -> {
				if (!o.INFO.YN_APPLY) it.remove();
			});
		}

		ScannerHelper.Clear();
		owner.form.mListView.reDraw();
	}
}
