package com.ixmenex.common.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.ixmenex.R;
import com.ixmenex.common.app.annotation.ViewById;
import com.ixmenex.common.domain.ProductList;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.listview.UsListView;

/**
 * Base of the registration forms: a bill (date and number) and the list of its products, T being the
 * product INFO type. The subclass sets up its buttons and lists in onAfterViews. Unless useStatusView
 * is false, a status line above the form shows the work name and how many products and pieces are
 * registered; it follows the list as it is redrawn.
 */
public abstract class AbstRegistSubMenuFragment<T> extends AbstSubMenuFragment {
    protected final ProductList<T> mProductList = new ProductList<>();
    @ViewById(R.id.listView)
    protected UsListView mListView;
    @ViewById(R.id.dv_bill)
    protected UsDateView mDvBill;
    @ViewById(R.id.et_bill)
    protected UsEditText mEtBill;
    private TextView mStatusView;
    private final ViewTreeObserver.OnGlobalLayoutListener mStatusUpdater = this::updateStatusView;

    /** Whether the status line is shown. */
    protected boolean useStatusView() {
        return true;
    }

    /** String resource of the work's name. */
    public abstract int getWorkNameRes();

    /** Name of the work's business (shown with the work name), or null. */
    public abstract String getBusinessName();

    @Override
    protected abstract void onCustomerDepartChanged();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View frame = super.onCreateView(inflater, container, savedInstanceState);
        mDvBill.setTitle(R.string.common_dt);
        mEtBill.setTitle(R.string.common_degree);
        mEtBill.useSideButton(true);
        if (useStatusView() && getContentView() instanceof ViewGroup) {
            mStatusView = new TextView(root);
            mStatusView.setPadding(8, 4, 8, 4);
            ((ViewGroup) getContentView()).addView(mStatusView, 0,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mListView.getViewTreeObserver().addOnGlobalLayoutListener(mStatusUpdater);
            updateStatusView();
        }
        return frame;
    }

    @Override
    public void onDestroyView() {
        if (mStatusView != null) mListView.getViewTreeObserver().removeOnGlobalLayoutListener(mStatusUpdater);
        super.onDestroyView();
    }

    /** Work name, business and the registered products and pieces; set only when it changed. */
    private void updateStatusView() {
        if (!isAdded()) return;
        String name = getString(getWorkNameRes()) + (getBusinessName() == null ? "" : " (" + getBusinessName() + ")");
        String text = getString(R.string.bases1_status, name, mProductList.size(), mProductList.sizeOfQty());
        if (!text.contentEquals(mStatusView.getText())) mStatusView.setText(text);
    }
}
