package com.ixmenex.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

/**
 * The common part of the library's dialogs: title, message and the positive / negative / neutral
 * buttons, kept until show() builds the android.app.AlertDialog (on the main thread, so show() may
 * be called from a background task). Cancelling (back key) counts as the negative button.
 */
public abstract class AbstDialog<D extends AbstDialog<D>> {
    protected final Context mContext;
    protected AlertDialog mDialog;
    private CharSequence mTitle;
    private CharSequence mMsg;
    private CharSequence mPositiveTitle;
    private CharSequence mNegativeTitle;
    private CharSequence mNeutralTitle;
    private boolean mPositive = true;
    private boolean mNegative;
    private DialogInterface.OnClickListener mNeutralListener;

    public interface OnDialogListener {
        void onPositiveBtnClick();

        void onNegativeBtnClick();
    }

    protected AbstDialog(Context context, boolean negative) {
        mContext = context;
        mNegative = negative;
        mPositiveTitle = context.getString(android.R.string.ok);
        mNegativeTitle = context.getString(android.R.string.cancel);
    }

    @SuppressWarnings("unchecked")
    protected D self() {
        return (D) this;
    }

    public D setTitle(int titleRes) {
        return setTitle(mContext.getString(titleRes));
    }

    public D setTitle(String title) {
        mTitle = title;
        return self();
    }

    public D setMsg(int msgRes) {
        return setMsg(mContext.getString(msgRes));
    }

    public D setMsg(int msgRes, Object... formatArgs) {
        return setMsg(mContext.getString(msgRes, formatArgs));
    }

    public D setMsg(String msg) {
        mMsg = msg;
        return self();
    }

    /** Shows the positive button with this title; its click goes to the dialog's listener. */
    public D setPositiveButtonListener(int titleRes) {
        mPositive = true;
        mPositiveTitle = mContext.getString(titleRes);
        return self();
    }

    public D setNegativeButton() {
        mNegative = true;
        return self();
    }

    public D setNegativeButton(int titleRes) {
        mNegativeTitle = mContext.getString(titleRes);
        return setNegativeButton();
    }

    /** Shows a neutral button; its click only closes the dialog unless a listener is set on the shown button. */
    public D setNeutralButton(int titleRes) {
        return setNeutralButtonListener(titleRes, null);
    }

    public D setNeutralButtonListener(int titleRes, DialogInterface.OnClickListener listener) {
        mNeutralTitle = mContext.getString(titleRes);
        mNeutralListener = listener;
        return self();
    }

    public D removePositiveButton() {
        mPositive = false;
        return self();
    }

    public D removeNegativeButton() {
        mNegative = false;
        return self();
    }

    public D show() {
        runOnMain(() -> {
            AlertDialog.Builder b = new AlertDialog.Builder(mContext);
            if (mTitle != null) {
                b.setTitle(mTitle);
            }
            if (mMsg != null) {
                b.setMessage(mMsg);
            }
            onCreateContent(b);
            if (mPositive) {
                b.setPositiveButton(mPositiveTitle, (d, w) -> onPositive());
            }
            if (mNegative) {
                b.setNegativeButton(mNegativeTitle, (d, w) -> onNegative());
            }
            if (mNeutralTitle != null) {
                b.setNeutralButton(mNeutralTitle, mNeutralListener);
            }
            b.setOnCancelListener(d -> onNegative());
            mDialog = b.create();
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.show();
            onShowing(mDialog);
        });
        return self();
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    protected abstract void onCreateContent(AlertDialog.Builder builder);

    protected abstract void onPositive();

    protected abstract void onNegative();

    /** Runs right after the dialog is shown, when its buttons exist. */
    protected void onShowing(AlertDialog dialog) {
    }

    static void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
