/*
 * Abstract fragment base for inspection screens: onAfterViews wires the fields, the product list
 * and the bottom buttons, and a bill code from a scan or the bill popup goes through searchBill to
 * the subclass's onSearchBillRequestSuccess. mProductList is the shared work: it feeds the list
 * rows, the count view and the clear, save and close decisions. Save and delete each send one
 * subclass-built request off the UI thread and, on success, reset the form through
 * onCustomerDepartChanged. That reset also clears DT_TARGET, which setExistBill fills, and
 * restores the auto and manual options to the enabled state recorded once onCreateView has run the
 * subclass setup.
 */
package com.ixmenex.common.app;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ixmenex.R;
import com.ixmenex.common.app.annotation.LayoutById;
import com.ixmenex.common.app.annotation.ViewById;
import com.ixmenex.common.dialog.DefStaticDlg;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.domain.ProductList;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.form.UpdateAlertable;
import com.ixmenex.common.model.Cmn_Info_Insp_Qty;
import com.ixmenex.common.model.Cmn_Insp_Bill;
import com.ixmenex.common.model.Customer;
import com.ixmenex.common.model.Info_Codes;
import com.ixmenex.common.model.Info_CodesQtyTarget;
import com.ixmenex.common.model.Info_Remark;
import com.ixmenex.common.model.Info_TransProducts;
import com.ixmenex.common.model.Insp_Bill;
import com.ixmenex.common.model.Uid;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.utils.preference.DefPref;
import com.ixmenex.common.views.UsCountView;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.UsRadioGroup;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.DefRest;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Base of the WMS inspection forms (enter, hanger, purchase return, delivery, return): a bill (box) is
 * searched by scan or chosen from the bill list of a date, its products are inspected by RFID, and the
 * work is saved to or deleted from the server. INFO is the product INFO type, BILL the search answer.
 * Bottom buttons: clear, save, delete, close.
 */
@LayoutById(R.layout.abst_form_def_wms_insp)
public abstract class AbstForm_Def_Wms_Insp<INFO, BILL> extends AbstSubMenuFragment {
    /**
     * Prefix of the preference key; the form's class name is appended so that each form class
     * remembers its own last shown version.
     */
    private static final String PREF_FORM_VERSION = "form_version_";

    /**
     * Products of the work on screen; the adapter, notifyCountChange, the clear, save and close
     * buttons all read it, and a reset empties it.
     */
    protected final ProductList<INFO> mProductList = new ProductList<>();
    @ViewById(R.id.listView)
    protected UsListView mListView;
    @ViewById(R.id.countView)
    protected UsCountView mCountView;
    @ViewById(R.id.dv_bill)
    protected UsDateView mDvBill;
    @ViewById(R.id.et_bill)
    protected UsEditText mEtBill;
    @ViewById(R.id.et_customer)
    protected UsEditText mEtCustomer;
    @ViewById(R.id.rg_tp_auto)
    protected UsRadioGroup mRgTpAuto;
    /**
     * Created in onAfterViews and disabled there; a reset disables them again.
     */
    protected Button mBtnSave;
    protected Button mBtnDelete;
    /** Work date of the saved bill on screen; getCallDelete sends it. */
    protected String DT_TARGET;
    /** Enabled state of the auto and manual options once the form was set up; a reset returns to it. */
    private boolean[] mTpAutoInit;

    /**
     * The auto / manual group of these forms: a disabled option cannot be checked (it must be enabled
     * again first), so a locked mode stays as it is.
     */
    public static class TpAutoGroup extends UsRadioGroup {
        /**
         * Two-argument constructor so the group can be declared in a layout file.
         */
        public TpAutoGroup(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void check(int id) {
            // An id with no matching child is passed straight to the superclass; only an existing
            // but disabled option is refused.
            View option = findViewById(id);
            if (option == null || option.isEnabled()) super.check(id);
        }
    }

    /** Customer kind of the form ("FACTORY", "SHOP"): the customer list offered on the customer field. */
    protected abstract String getTpGubun();

    /**
     * Title of the QTY column, used both in the product list and in the bill list popup.
     */
    protected abstract int getQtHeaderColumnTitleRes();

    /**
     * Title of the QT_TARGET column, used in the product list and the bill list popup alike.
     */
    protected abstract int getQtTargetHeaderColumnTitleRes();

    /** The field products are grouped (and shown) by. */
    protected abstract Product.Field getProductField();

    /**
     * Title of the customer field, reused as a column title and as the customer popup title.
     */
    protected abstract int getEditTextCustomerTextRes();

    /**
     * Title of the bill field, reused as the bill code column title of the bill list popup.
     */
    protected abstract int getEditTextBillTextRes();

    /**
     * Built on the UI thread right before sending; subclasses can use DT_TARGET for the saved
     * bill's date.
     */
    protected abstract Call<String> getCallDelete();

    /**
     * Built on the UI thread before searchBill sends it in the background.
     */
    protected abstract Call<BILL> getCallSearchBill(String code);

    /** The bills of a date for the bill list popup. */
    protected abstract Call<List<Insp_Bill<Cmn_Info_Insp_Qty>>> getSearchBillList(String date);

    /** The save request of the work on screen. */
    protected abstract Call<Cmn_Insp_Bill<Info_TransProducts<Uid<Info_Remark>>>> getCallTrans();

    /**
     * Receives only a non-null bill, on the UI thread, after the search sound has played.
     */
    protected abstract void onSearchBillRequestSuccess(BILL bill);

    protected abstract void onSetExistBill(String billNo, BILL bill);

    protected abstract void setBill(String billNo, BILL bill);

    protected abstract void setProductList(BILL bill);

    /** Runs before a save; returning false stops the caller from saving now. */
    protected abstract boolean onValidateSave();

    /** After a successful save: the form is reset. */
    protected void onAfterSave() {
        // Reuses the full reset, so after a save the form is back to its empty state with save and
        // delete off.
        onCustomerDepartChanged();
    }

    /** Title of the target figure of the count view. */
    protected int getCountViewTargetTitle() {
        // Overridable; the default is the common target string.
        return R.string.cmn_target;
    }

    /** False when the form plays its own sounds for a bill search. */
    protected boolean onIsSearchBillPostExecSound() {
        // With true, a found bill beeps and a failed search (error response or null body) plays
        // the fail sound.
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass binds the views and runs onAfterViews and restoreState here, so the
        // enabled states read below already include the options a subclass locked.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // The subclasses lock options in onAfterViews (e.g. manual only); a reset returns to that state.
        mTpAutoInit = new boolean[]{mRgTpAuto.findViewById(R.id.rb_auto_auto).isEnabled(),
                mRgTpAuto.findViewById(R.id.rb_auto_manual).isEnabled()};
        return v;
    }

    @Override
    protected void onAfterViews(View view) {
        mEtBill.setTitle(getEditTextBillTextRes());
        mEtBill.useSideButton(true);
        mEtBill.setOnButtonClickListener(v -> showBillList());
        mEtCustomer.setTitle(getEditTextCustomerTextRes());
        mEtCustomer.useSideButton(true);
        mEtCustomer.setOnButtonClickListener(v -> showCustomerList());
        mDvBill.setTitle(R.string.common_dt);
        mDvBill.setToday();
        // If the layout uses TpAutoGroup and the auto option is disabled, this check is refused
        // and the current choice stays.
        mRgTpAuto.check(R.id.rb_auto_auto);
        mCountView.setDesiredTitle(getCountViewTargetTitle());

        // Columns: index, product, target, quantity, plus a footer; rows are drawn per product by
        // displayProduct.
        mListView.setAdapter(new UsListView.OnProductAdapterInitialize<INFO>(mProductList) {
            @Override
            public void onInitialize(UsListAdapter adapter) {
                adapter.addHeader(DefHeader.Index)
                        .addHeader(DefHeader.CD_PROD)
                        .addHeader(DefHeader.QT_TARGET, getQtTargetHeaderColumnTitleRes())
                        .addHeader(DefHeader.QTY, getQtHeaderColumnTitleRes())
                        .isHaveFooter(true);
            }

            @Override
            public void displayProduct(UsListAdapter adapter, Product<INFO> product) {
                // One row per product object.
                Row row = adapter.row(product);
                // A product that already has a row is redrawn in place, so repeated reads of one
                // product update one row rather than adding rows.
                if (row == null) {
                    row = adapter.newRow();
                    row.setTag(product);
                }
                // The project's scanner settings may supply the display text; when there is no
                // listener or it returns null, the raw value of getProductField is shown.
                String text = ProjectManager.onScannerSettingListener() == null ? null
                        : ProjectManager.onScannerSettingListener().displayProduct(getProductField(), product);
                row.cell(DefHeader.CD_PROD).setText(text != null ? text : product.get(getProductField()));
                row.cell(DefHeader.QTY).setIntText(product.qty);
                onAfterDisplayProduct(root, row, product);
                // Counts are refreshed after every drawn product, so the count view follows each
                // read.
                notifyCountChange();
            }
        });

        setBottomButton(R.string.btn_clear, v -> {
            // With nothing read the form resets at once; otherwise it asks first.
            if (mProductList.isEmpty()) {
                onClearButtonClick();
            } else {
                UsDlgSimple.build(root, this::onClearButtonClick)
                        .setMsg(R.string.msg_confirm_clear).setNegativeButton().show();
            }
        });
        mBtnSave = setBottomButton(R.string.btn_save, v -> {
            // Zero inspected pieces, e.g. products listed only with targets, gives a message and
            // no confirmation dialog.
            if (mProductList.sizeOfQty() == 0) {
                UsToast.show(root, R.string.msg_nothing_inspected);
                return;
            }
            UsDlgSimple.build(root, () -> {
                // When onValidateSave returns false nothing is sent here; a form with asynchronous
                // validation calls save itself later.
                if (onValidateSave()) save();
            }).setMsg(R.string.msg_confirm_save).setNegativeButton().show();
        });
        mBtnDelete = setBottomButton(R.string.btn_delete, v -> UsDlgSimple.build(root, this::delete)
                .setMsg(R.string.msg_confirm_delete).setNegativeButton().show());
        // Closing asks for confirmation only while mProductList holds products.
        setBottomButtonToClose(mProductList);
        // Both stay off until a subclass enables them for a bill.
        mBtnSave.setEnabled(false);
        mBtnDelete.setEnabled(false);
        showUpgradeMessages();
    }

    /** An UpdateAlertable form shows the messages of every version newer than the one last shown. */
    private void showUpgradeMessages() {
        // Only forms implementing UpdateAlertable have versions and messages.
        if (!(this instanceof UpdateAlertable)) return;
        UpdateAlertable form = (UpdateAlertable) this;
        String key = PREF_FORM_VERSION + getClass().getName();
        // Defaults to 0, so on a first run the messages of every version from 1 up to the current
        // one are gathered.
        int shown = DefPref.getInt(key, 0);
        StringBuilder msg = new StringBuilder();
        // Example: shown 2 and form version 4 collect the messages of versions 3 and 4, joined by
        // new lines.
        for (int v = shown + 1; v <= form.getFormVersion(); v++) {
            int[] res = form.getUpgradeFormMsgs(v);
            // A version with no messages contributes nothing.
            if (res == null) continue;
            for (int r : res) msg.append(msg.length() == 0 ? "" : "\n").append(getString(r));
        }
        // Stored before the dialog shows, so each message appears at most once per form class.
        DefPref.putInt(key, form.getFormVersion());
        if (msg.length() > 0) UsDlgSimple.build(root).setTitle(R.string.common_update).setMsg(msg.toString()).show();
    }

    /** Target of a product: QT_TARGET of an Info_CodesQtyTarget, the expected codes of an Info_Codes. */
    private int targetOf(Product<INFO> p) {
        // Example: an Info_Codes holding 3 expected codes has target 3; any other INFO type counts
        // 0.
        if (p.INFO instanceof Info_CodesQtyTarget) return ((Info_CodesQtyTarget) p.INFO).QT_TARGET;
        if (p.INFO instanceof Info_Codes) return ((Info_Codes) p.INFO).CODES.size();
        return 0;
    }

    /** After a product row is drawn: shows its target. */
    protected void onAfterDisplayProduct(Context context, Row row, Product<INFO> product) {
        // A null product shows 0 rather than failing in targetOf.
        row.cell(DefHeader.QT_TARGET).setIntText(product == null ? 0 : targetOf(product));
    }

    /** Refreshes the count view: targets, inspected quantity, codes read. */
    protected void notifyCountChange() {
        // Sum of the product targets, e.g. targets 5 and 3 give 8.
        mCountView.setDesired(mProductList.sum(this::targetOf));
        mCountView.setInsp(mProductList.sizeOfQty());
        mCountView.setTotal(mProductList.sizeOfCode());
    }

    /** Searches the bill (box) of the code; a found bill goes to onSearchBillRequestSuccess. */
    protected void searchBill(String code) {
        final Call<BILL> call = getCallSearchBill(code);
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<BILL>() {
            @Override
            public BILL doInBackground() throws IOException {
                Response<BILL> response = call.execute();
                // A failed response shows its error body and yields null, which skips
                // onSearchBillRequestSuccess.
                if (response.isSuccessful()) return response.body();
                UsToast.showErrorBody(root, response);
                return null;
            }

            @Override
            protected void onPostExecute(BILL bill) {
                if (onIsSearchBillPostExecSound()) {
                    ScannerHelper.playSound(bill != null ? SoundHelper.Type.BEEP_BARCODE : SoundHelper.Type.FAIL);
                }
                if (bill != null) onSearchBillRequestSuccess(bill);
            }
        });
    }

    /** Shows an already saved bill (read-only, delete enabled) through onSetExistBill. */
    protected void setExistBill(String billNo, BILL bill) {
        // The subclass shows the bill first; DT_TARGET is then taken from DT_WORK only when still
        // unset and only for an Insp_Bill, so a date a subclass already set is kept.
        onSetExistBill(billNo, bill);
        // The delete request needs the work date of the saved bill.
        if (DT_TARGET == null && bill instanceof Insp_Bill) DT_TARGET = ((Insp_Bill<?>) bill).DT_WORK;
    }

    /**
     * Sends the work (getCallTrans). It does not run onValidateSave: the save button validates first, and
     * a form whose validation is asynchronous calls save() itself once it passed.
     */
    protected void save() {
        final Call<Cmn_Insp_Bill<Info_TransProducts<Uid<Info_Remark>>>> call = getCallTrans();
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<Cmn_Insp_Bill<Info_TransProducts<Uid<Info_Remark>>>>() {
            @Override
            public Cmn_Insp_Bill<Info_TransProducts<Uid<Info_Remark>>> doInBackground() throws IOException {
                Response<Cmn_Insp_Bill<Info_TransProducts<Uid<Info_Remark>>>> response = call.execute();
                if (response.isSuccessful()) return response.body();
                UsToast.showErrorBody(root, response);
                return null;
            }

            @Override
            protected void onPostExecute(Cmn_Insp_Bill<Info_TransProducts<Uid<Info_Remark>>> result) {
                // Null means the request failed and was already reported.
                if (result == null) return;
                Info_TransProducts<Uid<Info_Remark>> info = result.INFO;
                // A missing INFO or YN_APPLY true counts as applied; otherwise the result dialog
                // is shown and the work stays on screen.
                if (info == null || info.YN_APPLY) {
                    ScannerHelper.playSound(SoundHelper.Type.BEEP_BARCODE);
                    UsToast.show(root, R.string.msg_save_success);
                    onAfterSave();
                } else {
                    ScannerHelper.playSound(SoundHelper.Type.FAIL);
                    DefStaticDlg.showTransResult(root, info);
                }
            }
        });
    }

    /** Deletes the saved bill on screen (getCallDelete) and resets the form. */
    private void delete() {
        final Call<String> call = getCallDelete();
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
            @Override
            public Boolean doInBackground() throws IOException {
                Response<String> response = call.execute();
                // The response body is ignored; Boolean null marks failure so the form is not
                // reset.
                if (response.isSuccessful()) return true;
                UsToast.showErrorBody(root, response);
                return null;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result == null) return;
                UsToast.show(root, R.string.msg_deleted);
                // Delete success uses the same reset as clear and save.
                onCustomerDepartChanged();
            }
        });
    }

    /** The clear button: the form is reset. */
    protected void onClearButtonClick() {
        // Overridable; by default the clear button's confirmed action is a full reset.
        onCustomerDepartChanged();
    }

    /** Resets the form: no bill, no products, today, options as set up, save and delete off. */
    @Override
    protected void onCustomerDepartChanged() {
        // The superclass clears the scanner's state before the form state is dropped.
        super.onCustomerDepartChanged();
        mProductList.clear();
        mListView.clear();
        mCountView.clear();
        mEtBill.setText("");
        mEtBill.setEnabled(true);
        mEtCustomer.setCDS(null);
        mEtCustomer.setEnabled(true);
        mDvBill.setToday();
        mDvBill.setEnabled(true);
        // mTpAutoInit is null until onCreateView finishes, so a reset during view setup or restore
        // leaves the options alone.
        if (mTpAutoInit != null) {
            // The group stays enabled when at least one option was enabled at setup.
            mRgTpAuto.setEnabled(mTpAutoInit[0] || mTpAutoInit[1]);
            mRgTpAuto.setEnabled(mTpAutoInit[0], R.id.rb_auto_auto);
            mRgTpAuto.setEnabled(mTpAutoInit[1], R.id.rb_auto_manual);
        }
        // Cleared so the next setExistBill takes the date of the new bill.
        DT_TARGET = null;
        mBtnSave.setEnabled(false);
        mBtnDelete.setEnabled(false);
    }

    /** The bills of a date; choosing one searches it. */
    private void showBillList() {
        // Bill popup: a date field above a bill list, reloaded from the server for the chosen
        // date.
        UsDlgListView.build(root, new UsDlgListView.OnLayoutInflateListener() {
            // Kept in a field so onShowingDailog can run the first search through it.
            private UsDateView dv;

            @Override
            public void onLayoutInflated(UsDlgListView dlg, UsListView listView) {
                dv = dlg.addView(UsDateView.class);
                dv.setTitle(R.string.common_dt);
                dv.setTitleWeight(0.2f);
                // Starts at the form's date.
                dv.setDate(mDvBill.getDateText());
                dv.useSideButton(true);
                dv.setOnButtonClickListener(btn -> {
                    final Call<List<Insp_Bill<Cmn_Info_Insp_Qty>>> call = getSearchBillList(dv.getDateText());
                    UsAsync.execute(root, new UsAsync.OnExecuteCallback<List<Insp_Bill<Cmn_Info_Insp_Qty>>>() {
                        @Override
                        protected void onPreExecute() {
                            // Rows are cleared before the request, so a failed load leaves an
                            // empty list rather than the previous date's bills.
                            listView.clear();
                        }

                        @Override
                        public List<Insp_Bill<Cmn_Info_Insp_Qty>> doInBackground() throws IOException {
                            Response<List<Insp_Bill<Cmn_Info_Insp_Qty>>> response = call.execute();
                            if (response.isSuccessful()) return response.body();
                            UsToast.showErrorBody(root, response);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(List<Insp_Bill<Cmn_Info_Insp_Qty>> bills) {
                            if (bills == null) return;
                            for (Insp_Bill<Cmn_Info_Insp_Qty> bill : bills) {
                                Row row = listView.newRow();
                                // DT_RFID is shown when present, DT_WORK otherwise.
                                row.cell(DefHeader.DT_BILL).setText(bill.DT_RFID != null ? bill.DT_RFID : bill.DT_WORK);
                                row.cell(DefHeader.CD_BILL).setText(bill.CD_BILL);
                                row.cell(DefHeader.DS_SUPPLIER).setText(bill.DS_CUSTOMER);
                                // A bill without INFO shows 0 for target and quantity.
                                row.cell(DefHeader.QT_TARGET).setIntText(bill.INFO == null ? 0 : bill.INFO.QT_TARGET);
                                row.cell(DefHeader.QTY).setIntText(bill.INFO == null ? 0 : bill.INFO.QTY);
                                // The bill code in the tag is what chooseBill receives from either
                                // the long click or the positive button.
                                row.setTag(bill.CD_BILL);
                            }
                            listView.notifyDataSetChanged();
                        }
                    });
                });
                // A long click picks the bill and closes the popup at once; a plain click only
                // selects a row for the positive button.
                listView.setAdapter(adapter -> adapter.addHeader(DefHeader.DT_BILL)
                        .addHeader(DefHeader.CD_BILL, getEditTextBillTextRes())
                        .addHeader(DefHeader.DS_SUPPLIER, getEditTextCustomerTextRes())
                        .addHeader(DefHeader.QT_TARGET, getQtTargetHeaderColumnTitleRes())
                        .addHeader(DefHeader.QTY, getQtHeaderColumnTitleRes())
                        .setOnRowLongClickListener(row -> {
                            dlg.dismiss();
                            chooseBill((String) row.getTag());
                            return true;
                        }).isSelectRow(true));
            }

            @Override
            public void onPositiveBtnClick(UsListView listView) {
                Row row = listView.getSelectedRow();
                if (row == null) UsToast.show(root, R.string.msg_no_selected);
                else chooseBill((String) row.getTag());
            }

            @Override
            public void onShowingDailog(AlertDialog dialog, Button positiveBtn, Button negativeBtn) {
                // Loads the list for the starting date as soon as the popup is shown.
                dv.performButtonClick();
            }
        }).setTitle(R.string.common_list).show();
    }

    /** The customers of getTpGubun(); choosing one sets the customer. */
    private void showCustomerList() {
        // Customer popup: the list of customers of getTpGubun, loaded as soon as the layout is
        // inflated.
        UsDlgListView.build(root, new UsDlgListView.OnLayoutInflateListener() {
            @Override
            public void onLayoutInflated(UsDlgListView dlg, UsListView listView) {
                listView.setAdapter(adapter -> adapter.addHeader(DefHeader.CD_SUPPLIER, R.string.common_code)
                        .addHeader(DefHeader.DS_SUPPLIER, getEditTextCustomerTextRes())
                        .setOnRowLongClickListener(row -> {
                            dlg.dismiss();
                            // The tag is the CDS built from the customer's code and name.
                            mEtCustomer.setCDS((CDS) row.getTag());
                            return true;
                        }).isSelectRow(true));
                final Call<List<Customer>> call = DefRest.CMN.customers(getTpGubun());
                UsAsync.execute(root, new UsAsync.OnExecuteCallback<List<Customer>>() {
                    @Override
                    public List<Customer> doInBackground() throws IOException {
                        Response<List<Customer>> response = call.execute();
                        if (response.isSuccessful()) return response.body();
                        UsToast.showErrorBody(root, response);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(List<Customer> customers) {
                        if (customers == null) return;
                        for (Customer c : customers) {
                            Row row = listView.newRow();
                            row.cell(DefHeader.CD_SUPPLIER).setText(c.CD_CUSTOMER);
                            row.cell(DefHeader.DS_SUPPLIER).setText(c.DS_CUSTOMER);
                            // Code and name go into a CDS so the customer field receives both.
                            row.setTag(new CDS(c.CD_CUSTOMER, c.DS_CUSTOMER));
                        }
                        listView.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onPositiveBtnClick(UsListView listView) {
                Row row = listView.getSelectedRow();
                if (row == null) UsToast.show(root, R.string.msg_no_selected);
                else mEtCustomer.setCDS((CDS) row.getTag());
            }
        }).setTitle(getEditTextCustomerTextRes()).show();
    }

    private void chooseBill(String billNo) {
        // With nothing read the bill is searched at once; otherwise the user confirms first, the
        // message naming the bill code.
        if (mProductList.isEmpty()) {
            searchBill(billNo);
        } else {
            UsDlgSimple.build(root, () -> searchBill(billNo))
                    .setMsg(R.string.msg_working_data_exist_confirm_search, billNo).setNegativeButton().show();
        }
    }
}
