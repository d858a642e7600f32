package com.ixmenex.common.dialog;

import android.content.Context;

/**
 * A dialog that reports its answer to an OnDialogListener (both buttons) or an
 * OnListenDialogListener (the positive button only).
 */
public abstract class AbstListenDialog<D extends AbstListenDialog<D>> extends AbstDialog<D> {
    private final OnDialogListener mDialogListener;
    private final OnListenDialogListener mListenListener;

    /** Runs when the positive button is clicked. */
    public interface OnListenDialogListener {
        void onListen();
    }

    protected AbstListenDialog(Context context, OnDialogListener dialogListener, OnListenDialogListener listenListener) {
        super(context, dialogListener != null || listenListener != null);
        mDialogListener = dialogListener;
        mListenListener = listenListener;
    }

    @Override
    protected void onPositive() {
        if (mDialogListener != null) {
            mDialogListener.onPositiveBtnClick();
        }
        if (mListenListener != null) {
            mListenListener.onListen();
        }
    }

    @Override
    protected void onNegative() {
        if (mDialogListener != null) {
            mDialogListener.onNegativeBtnClick();
        }
    }
}
