package com.ixmenex.common.dialog;

import android.content.Context;

import com.ixmenex.R;
import com.ixmenex.common.app.MenuActivity;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.model.Info_Remark;
import com.ixmenex.common.model.Info_TransProducts;
import com.ixmenex.common.model.Uid;
import com.ixmenex.common.views.listview.OnRfidUidReplaceListener;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.TextProperties;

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

    /** The server refused a save: its remark, and the refused UIDs with their remarks when it names them. */
    public static void showTransResult(Context context, Info_TransProducts<Uid<Info_Remark>> info) {
        if (info == null || info.PRODUCTS == null || info.PRODUCTS.isEmpty()) {
            UsDlgSimple.build(context).setTitle(R.string.dlg_title_trans_result).setMsg(info == null ? "" : String.valueOf(info.DS_REMARK)).show();
            return;
        }
        UsDlgListView.build(context, (dlg, listView) -> {
            listView.setAdapter(adapter -> adapter.addHeader(DefHeader.CD_RFIDUID, TextProperties.build().setReplace(new OnRfidUidReplaceListener()))
                    .addHeader(DefHeader.DS_REMARK));
            for (Uid<Info_Remark> uid : info.PRODUCTS) {
                Row row = listView.newRow();
                row.cell(DefHeader.CD_RFIDUID).setText(uid.CD_UID);
                row.cell(DefHeader.DS_REMARK).setText(uid.INFO != null ? uid.INFO.DS_REMARK : info.DS_REMARK);
                row.setErrorBackgroundColor();
            }
            listView.notifyDataSetChanged();
        }).setTitle(R.string.dlg_title_trans_result).removeNegativeButton().show();
    }
}
