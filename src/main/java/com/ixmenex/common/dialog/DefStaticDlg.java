package com.ixmenex.common.dialog;

import android.content.Context;

import com.ixmenex.R;
import com.ixmenex.common.app.MenuActivity;

import java.util.function.BooleanSupplier;

/**
 * Ready-made confirmation dialogs.
 */
public class DefStaticDlg {

    /**
     * Asks msg only when needConfirm says so. Without the question onEnd runs at once; on yes
     * onAnswer(context, true) runs and then onEnd; no leaves everything as it was.
     */
    public static void confirm(Context context, String msg, BooleanSupplier needConfirm, Action.P2<Context, Boolean> onAnswer, Action.P1<Context> onEnd) {
        if (!needConfirm.getAsBoolean()) {
            onEnd.apply(context);
            return;
        }
        UsDlgSimple.build(context, () -> {
            onAnswer.apply(context, true);
            onEnd.apply(context);
        }).setMsg(msg).show();
    }

    /** Closes the form; when hasWork says there is work, only after the user confirms. */
    public static void showConfirmClose(Context context, BooleanSupplier hasWork) {
        if (!hasWork.getAsBoolean()) {
            close(context);
            return;
        }
        UsDlgSimple.build(context, () -> close(context)).setMsg(R.string.msg_confirm_close).show();
    }

    /**
     * Closes the form. With work registered the user chooses: save (closes when save succeeds),
     * close without saving, or cancel.
     */
    public static void showConfirmClose(Context context, Iterable<?> work, BooleanSupplier save) {
        if (!work.iterator().hasNext()) {
            close(context);
            return;
        }
        UsDlgSimple.build(context, () -> {
            if (save.getAsBoolean()) {
                close(context);
            }
        }).setMsg(R.string.msg_confirm_close)
                .setPositiveButtonListener(R.string.btn_save)
                .setNeutralButtonListener(R.string.btn_close, (d, w) -> close(context))
                .show();
    }

    private static void close(Context context) {
        ((MenuActivity) context).replaceInitFragment();
    }
}
