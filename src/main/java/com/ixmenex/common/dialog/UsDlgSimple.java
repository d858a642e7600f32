package com.ixmenex.common.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A message or item-list dialog. Built with a listener it shows OK and Cancel, without one only OK
 * (buttons can be added and removed with the chain methods).
 */
public class UsDlgSimple extends AbstListenDialog<UsDlgSimple> {
    private OnItemClickListener mItems;

    /** The items of an item dialog: string resources (with optional format arguments) and their click. */
    public abstract static class OnItemClickListener {
        protected abstract int[] res();

        /** Format arguments of an item's title; null for none. */
        protected Object[] getTitleResArgs(int resId) {
            return null;
        }

        protected abstract void onItemClick(int resId, String name);
    }

    private UsDlgSimple(Context context, OnDialogListener dialogListener, OnListenDialogListener listenListener) {
        super(context, dialogListener, listenListener);
    }

    public static UsDlgSimple build(Context context) {
        return new UsDlgSimple(context, null, null);
    }

    public static UsDlgSimple build(Context context, OnDialogListener listener) {
        return new UsDlgSimple(context, listener, null);
    }

    public static UsDlgSimple build(Context context, OnListenDialogListener listener) {
        return new UsDlgSimple(context, null, listener);
    }

    public UsDlgSimple setItems(OnItemClickListener items) {
        mItems = items;
        return this;
    }

    @Override
    protected void onCreateContent(AlertDialog.Builder builder) {
        if (mItems == null) {
            return;
        }
        final int[] res = mItems.res();
        final String[] names = new String[res.length];
        for (int i = 0; i < res.length; i++) {
            Object[] args = mItems.getTitleResArgs(res[i]);
            names[i] = args == null ? mContext.getString(res[i]) : mContext.getString(res[i], args);
        }
        builder.setItems(names, (d, which) -> mItems.onItemClick(res[which], names[which]));
    }
}
