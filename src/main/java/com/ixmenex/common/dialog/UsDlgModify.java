package com.ixmenex.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmenex.R;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.listview.AbstHeader;
import com.ixmenex.common.views.listview.Properties;
import com.ixmenex.common.views.listview.Row;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits cells of a list row: read-only views show cells (newDisplayView), modify views edit them
 * (addModifyView). OK checks the modify views' values, writes them back into their cells and then
 * calls onOkButtonClick; an invalid value keeps the dialog open with a message.
 */
public class UsDlgModify extends AbstDialog<UsDlgModify> {
    private final OnModifyListener mListener;
    private LinearLayout mContent;
    private final List<Object[]> mModifies = new ArrayList<>();

    public interface OnModifyListener {
        void onInitializeModifyViews(UsDlgModify dialog, Context context);

        default void onShowingDailog(AlertDialog dialog, Button positiveButton, Button negativeButton) {
        }

        /** Runs after the modified values were written into the row. */
        void onOkButtonClick(UsDlgModify dialog);
    }

    private UsDlgModify(Context context, OnModifyListener listener) {
        super(context, true);
        mListener = listener;
    }

    public static UsDlgModify build(Context context, OnModifyListener listener) {
        return new UsDlgModify(context, listener);
    }

    public UsDlgModify setPositiveButtonTitle(int titleRes) {
        return setPositiveButtonListener(titleRes);
    }

    private static int titleOf(Row row, AbstHeader header) {
        Properties p = row.getAdapter().getProperties(header);
        return p != null ? p.getTitleRes() : header.getTitleRes();
    }

    /** A read-only field showing the cell's text under the column's title. */
    public UsEditText newDisplayView(Row row, AbstHeader header) {
        UsEditText view = new UsEditText(mContext);
        int title = titleOf(row, header);
        if (title > 0) {
            view.setTitle(title);
        }
        view.setText(row.cell(header).getDisplayText());
        view.setEditEnable(false);
        mContent.addView(view);
        return view;
    }

    /** A view of the class (Context constructor) editing the cell's text; OK writes it back. */
    public <T extends View> T addModifyView(Class<T> type, Row row, AbstHeader header) {
        T view;
        try {
            view = type.getConstructor(Context.class).newInstance(mContext);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(type.getName() + " has no (Context) constructor", e);
        }
        int title = titleOf(row, header);
        if (view instanceof UsEditText) {
            if (title > 0) {
                ((UsEditText) view).setTitle(title);
            }
            ((UsEditText) view).setText(row.cell(header).getText());
        } else if (view instanceof TextView) {
            ((TextView) view).setText(row.cell(header).getText());
        }
        mContent.addView(view);
        mModifies.add(new Object[] { view, row, header });
        return view;
    }

    @Override
    protected void onCreateContent(AlertDialog.Builder builder) {
        mContent = new LinearLayout(mContext);
        mContent.setOrientation(LinearLayout.VERTICAL);
        mModifies.clear();
        mListener.onInitializeModifyViews(this, mContext);
        builder.setView(mContent);
    }

    @Override
    protected void onPositive() {
        // Replaced in onShowing: OK validates before it closes.
    }

    @Override
    protected void onNegative() {
        // Cancel leaves the row unchanged.
    }

    @Override
    protected void onShowing(AlertDialog dialog) {
        Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        ok.setOnClickListener(v -> {
            for (Object[] m : mModifies) {
                if (m[0] instanceof UsEditText && !((UsEditText) m[0]).isValidValue()) {
                    UsToast.show(mContext, R.string.views_msg_invalid_value);
                    return;
                }
            }
            for (Object[] m : mModifies) {
                String text = m[0] instanceof UsEditText ? ((UsEditText) m[0]).getText()
                        : m[0] instanceof TextView ? ((TextView) m[0]).getText().toString() : null;
                if (text != null) {
                    ((Row) m[1]).cell((AbstHeader) m[2]).setText(text);
                }
            }
            mListener.onOkButtonClick(this);
            dialog.dismiss();
        });
        mListener.onShowingDailog(dialog, ok, dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
    }
}
