package com.ixmenex.common.form;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.AbstAnnotationSubMenuFragment;
import com.ixmenex.common.app.annotation.LayoutById;
import com.ixmenex.common.app.annotation.ViewById;
import com.ixmenex.common.app.menu.AbstMain;
import com.ixmenex.common.app.menu.AbstSubGroup;
import com.ixmenex.common.app.menu.BaseSub;
import com.ixmenex.common.app.menu.FormSub;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.domain.RowList;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.project.listener.OnFormListener;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.UsButton;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.common.views.UsRadioGroup;
import com.ixmenex.common.views.UsSpinner;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.DefRest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Data send. The spinner lists the local-work forms (LocalWork) of the current main menu. For the
 * chosen form and date range the list shows that form's bills (its own columns and rows), filtered
 * to unsent or sent ones; the checked bills are sent or deleted through the form's hooks, and the
 * status line shows its bill counts for the range.
 */
@LayoutById(R.layout.form_def_cmn_trans)
public class Form_Def_Cmn_Trans extends AbstAnnotationSubMenuFragment {

    /** App set-up of the screen (UsApp registers one). */
    public interface FormListener extends OnFormListener {
        /** Called once the views exist, e.g. to set the start date and limit the range. */
        default void onCreateView(Context context, UsDateView usDateView, UsSpinner usSpinner) {
        }
    }

    @ViewById(R.id.spn_form)
    UsSpinner mSpnForm;

    @ViewById(R.id.dv_bill)
    UsDateView mDvBill;

    @ViewById(R.id.rg_trans)
    UsRadioGroup mRgTrans;

    @ViewById(R.id.tv_status)
    TextView mTvStatus;

    @ViewById(R.id.listView)
    UsListView mListView;

    @ViewById(R.id.btn_trans)
    UsButton mBtnTrans;

    @ViewById(R.id.btn_destroy)
    UsButton mBtnDestroy;

    private final List<LocalWork> mWorks = new ArrayList<>();
    /** Number of the latest search. */
    private int mSearch;

    @Override
    protected void onAfterViews(View view) {
        mDvBill.setTitle(R.string.common_dt);
        mDvBill.setSelectionMode(UsDateView.SELECTION_MODE_RANGE);
        mDvBill.useSideButton(true);
        mDvBill.setOnButtonClickListener(v -> search());
        mSpnForm.setTitle(R.string.screens_work);
        mSpnForm.setOnSpinnerListener(cds -> onFormChanged());
        mRgTrans.setOnCheckedChangeListener((group, id) -> onFormChanged());
        mBtnTrans.setOnClickListener(v -> confirm(R.string.screens_msg_confirm_send, this::send));
        mBtnDestroy.setOnClickListener(v -> confirm(R.string.msg_confirm_delete_selected, this::delete));
        setBottomButtonToClose(null);

        // One entry per LocalWork form of the current main menu (groups and quick menus), in menu order.
        AbstMain main = root.getMain();
        List<BaseSub> subs = new ArrayList<>();
        if (main != null) {
            subs.addAll(main.getQuickMenus());
            for (AbstSubGroup g : main.getGroups()) subs.addAll(g.getSubs());
        }
        List<Class<?>> classes = new ArrayList<>();
        for (BaseSub s : subs) {
            Class<?> c = s instanceof FormSub ? ((FormSub) s).getFragmentClass() : null;
            if (c == null || !LocalWork.class.isAssignableFrom(c) || classes.contains(c)) continue;
            try {
                mWorks.add((LocalWork) c.getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            classes.add(c);
            mSpnForm.add(new CDS(String.valueOf(classes.size() - 1), getString(((FormSub) s).getTitleRes())));
        }

        FormListener l = ProjectManager.getFormListener(FormListener.class);
        if (l != null) l.onCreateView(root, mDvBill, mSpnForm);
        if (mWorks.isEmpty()) {
            mBtnTrans.setEnabled(false);
            mBtnDestroy.setEnabled(false);
            UsToast.show(root, R.string.screens_msg_no_local_work);
        } else {
            mSpnForm.set(0);
        }
    }

    /** The chosen form, or null when the menu has none. */
    private LocalWork work() {
        String code = mSpnForm.getSelectedBy(CDS.Type.CODE);
        return code == null ? null : mWorks.get(Integer.parseInt(code));
    }

    /** The filter: sent (true) or unsent (false) bills. */
    private Boolean transFilter() {
        return mRgTrans.getCheckedId() == R.id.rb_trans_y;
    }

    /** A new form or filter: the form's columns and buttons, then the search. */
    private void onFormChanged() {
        LocalWork work = work();
        if (work == null) return;
        mListView.setAdapter(adapter -> work.onTransPopupListAdapterInitialize(root, adapter));
        work.onTransTypeChanged(root, transFilter(), mBtnTrans, mBtnDestroy);
        search();
    }

    /**
     * Lists the chosen form's bills of the date range and filter and shows its status. The form's
     * hook may ask the back end, so it runs in the background and fills a list of its own; on the UI
     * thread the list then takes those rows, only from the latest search.
     */
    private void search() {
        LocalWork work = work();
        if (work == null) return;
        String from = mDvBill.getFromDateText(), to = mDvBill.getToDateText();
        Boolean filter = transFilter();
        int search = ++mSearch;
        UsListView found = new UsListView(root);
        mListView.clear();
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<JsonObject>() {
            @Override
            public JsonObject doInBackground() throws IOException {
                work.onTransPopupRequestReDraw(root, found, from, to, filter);
                return work.getTransStatus(from, to);
            }

            @Override
            protected void onPostExecute(JsonObject status) {
                if (search != mSearch) return;
                mListView.setRows(found);
                if (status != null) mTvStatus.setText(getString(R.string.screens_trans_status, DefRest.getInt(status, "TOTAL_BOX"),
                        DefRest.getInt(status, "TRANS_BOX"), DefRest.getInt(status, "NON_BOX")));
            }
        });
    }

    private void confirm(int msgRes, Runnable action) {
        if (work() == null || mListView.getCheckedRow().isEmpty()) {
            UsToast.show(root, R.string.msg_no_selected);
            return;
        }
        UsDlgSimple.build(root, action::run)
                .setMsg(msgRes)
                .setNegativeButton()
                .show();
    }

    /**
     * Sends the checked bills in the background; the form marks them sent (or shows why not: its
     * dialogs show themselves on the UI thread), then the list is searched again.
     */
    private void send() {
        RowList rows = mListView.getCheckedRow();
        LocalWork work = work();
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
            @Override
            public Boolean doInBackground() throws IOException {
                return work.onTransSendButtonClicked(root, rows);
            }

            @Override
            protected void onPostExecute(Boolean sent) {
                if (Boolean.TRUE.equals(sent)) UsToast.show(root, R.string.screens_msg_sent, rows.size());
                search();
            }
        });
    }

    private void delete() {
        if (work().onTransDeleteButtonClicked(root, mListView.getCheckedRow())) {
            UsToast.show(root, R.string.msg_deleted);
        }
        search();
    }

    @Override
    protected void onCustomerDepartChanged() {
        search();
    }
}
