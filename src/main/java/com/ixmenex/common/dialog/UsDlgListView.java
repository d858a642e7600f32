package com.ixmenex.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixmenex.common.scanner.OnScannerListener;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.views.listview.UsListView;

/**
 * A dialog around a UsListView, with views added above (TOP) or below (BOTTOM) it. The layout is
 * built when the dialog is shown: onLayoutInflated then fills it. OK reports to onPositiveBtnClick;
 * OK and Cancel are shown unless removed. With listenScanner() the barcodes read while it is shown
 * go to onScanBarcode instead of the form.
 */
public class UsDlgListView extends AbstDialog<UsDlgListView> {
    private final OnLayoutInflateListener mListener;
    private LinearLayout mTop;
    private LinearLayout mBottom;
    private UsListView mListView;
    private ListViewHeight mHeight = ListViewHeight.MATCH_PARENT;
    private boolean mListenScanner;

    public enum ContentLayoutType {
        TOP, BOTTOM
    }

    /** MATCH_PARENT gives the list most of the screen height; WRAP_CONTENT only the height of its rows. */
    public enum ListViewHeight {
        WRAP_CONTENT, MATCH_PARENT
    }

    public interface OnLayoutInflateListener {
        void onLayoutInflated(UsDlgListView dialog, UsListView listView);

        default void onPositiveBtnClick(UsListView listView) {
        }

        default void onShowingDailog(AlertDialog dialog, Button positiveButton, Button negativeButton) {
        }

        /** A barcode read while the dialog listens to the scanner; true when handled. */
        default boolean onScanBarcode(String barcode) {
            return false;
        }
    }

    /** A list dialog takes barcodes only; tags read meanwhile are not accepted (the listener's default). */
    private final OnScannerListener mScanner;

    private UsDlgListView(Context context, OnLayoutInflateListener listener) {
        super(context, true);
        mListener = listener;
        mScanner = barcode -> listener.onScanBarcode(barcode);
    }

    public static UsDlgListView build(Context context, OnLayoutInflateListener listener) {
        return new UsDlgListView(context, listener);
    }

    public UsDlgListView listenScanner() {
        mListenScanner = true;
        return this;
    }

    public UsDlgListView setListViewHeight(ListViewHeight height) {
        mHeight = height;
        return this;
    }

    /** Creates a view of the class (its Context constructor) and adds it above the list. */
    public <T extends View> T addView(Class<T> type) {
        return addView(ContentLayoutType.TOP, type);
    }

    public <T extends View> T addView(ContentLayoutType where, Class<T> type) {
        try {
            return add(where, type.getConstructor(Context.class).newInstance(mContext));
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(type.getName() + " has no (Context) constructor", e);
        }
    }

    public <T extends View> T addView(T view) {
        return add(ContentLayoutType.TOP, view);
    }

    private <T extends View> T add(ContentLayoutType where, T view) {
        LinearLayout parent = where == ContentLayoutType.BOTTOM ? mBottom : mTop;
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        parent.addView(view);
        return view;
    }

    @Override
    protected void onCreateContent(AlertDialog.Builder builder) {
        LinearLayout content = new LinearLayout(mContext);
        content.setOrientation(LinearLayout.VERTICAL);
        mTop = new LinearLayout(mContext);
        mTop.setOrientation(LinearLayout.VERTICAL);
        mListView = new UsListView(mContext);
        content.addView(mTop);
        if (mHeight == ListViewHeight.MATCH_PARENT) {
            content.setMinimumHeight(mContext.getResources().getDisplayMetrics().heightPixels * 3 / 5);
            content.addView(mListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        } else {
            content.addView(mListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        // Views added below the list go straight into the content, so their own layout params
        // (for example a weight) apply beside the list's.
        mBottom = content;
        mListener.onLayoutInflated(this, mListView);
        builder.setView(content);
    }

    @Override
    protected void onPositive() {
        mListener.onPositiveBtnClick(mListView);
    }

    @Override
    protected void onNegative() {
        // Cancel only closes the dialog.
    }

    @Override
    protected void onShowing(AlertDialog dialog) {
        if (mListenScanner) {
            ScannerHelper.listen(mScanner);
            dialog.setOnDismissListener(d -> ScannerHelper.release(mScanner));
        }
        mListener.onShowingDailog(dialog, dialog.getButton(AlertDialog.BUTTON_POSITIVE), dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
    }
}
