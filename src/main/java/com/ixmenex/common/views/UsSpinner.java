package com.ixmenex.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.views.listview.Properties;
import com.ixmenex.common.views.listview.Row;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled choice among CDS items. Tapping it opens a list dialog of the items' display texts;
 * choosing one selects it and tells the spinner listener. A temporary CDS (setTempCds) is shown and
 * reported as selected until an item is chosen.
 */
public class UsSpinner extends AbstView {
    private final TextView mText;
    private final List<CDS> mItems = new ArrayList<>();
    private int mSelected = -1;
    private CDS mTemp;
    private UsDlgListView.ListViewHeight mHeight = UsDlgListView.ListViewHeight.MATCH_PARENT;
    private OnSpinnerListener mListener;

    public interface OnSpinnerListener {
        void onSelected(CDS cds);
    }

    public UsSpinner(Context context) {
        this(context, null);
    }

    public UsSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mText = new TextView(context);
        mText.setPadding(8, 8, 8, 8);
        setContent(mText);
        mText.setOnClickListener(v -> open());
    }

    /** Opens the choice dialog (nothing happens while disabled or empty). */
    public void open() {
        if (!isEnabled() || mItems.isEmpty()) {
            return;
        }
        UsDlgListView.build(getContext(), (dlg, listView) -> {
            listView.setAdapter(adapter -> adapter
                    .addHeader(DefHeader.DISPLAY, Properties.build().setWidth(250).setGravity(Gravity.START))
                    .isSelectRow(true)
                    .setOnRowSelctedChangeListener((previous, row) -> {
                        set(row.getIndex());
                        dlg.dismiss();
                    }));
            for (CDS cds : mItems) {
                Row row = listView.newRow();
                row.cell(DefHeader.DISPLAY).setText(cds.getDisplay());
                row.setTag(cds);
            }
            listView.notifyDataSetChanged();
        }).setListViewHeight(mHeight).setTitle(getTitle().isEmpty() ? null : getTitle()).removePositiveButton().show();
    }

    public void setListViewHeight(UsDlgListView.ListViewHeight height) {
        mHeight = height;
    }

    public void add(CDS cds) {
        mItems.add(cds);
    }

    /** Selects the item at index; a change is reported to the spinner listener. */
    public void set(int index) {
        if (index < 0 || index >= mItems.size()) {
            return;
        }
        boolean changed = index != mSelected || mTemp != null;
        mTemp = null;
        mSelected = index;
        mText.setText(mItems.get(index).getDisplay());
        if (changed && mListener != null) {
            mListener.onSelected(mItems.get(index));
        }
    }

    /** Selects the item with the same code, or shows cds itself until an item is chosen. */
    public void setTempCds(CDS cds) {
        for (int i = 0; i < mItems.size(); i++) {
            if (cds != null && mItems.get(i).getCode() != null && mItems.get(i).getCode().equals(cds.getCode())) {
                set(i);
                return;
            }
        }
        mTemp = cds;
        mText.setText(cds == null ? "" : cds.getDisplay());
    }

    public void setOnSpinnerListener(OnSpinnerListener listener) {
        mListener = listener;
    }

    /** The temporary CDS if set, else the selected item (null when none). */
    public CDS getSelectedCDS() {
        if (mTemp != null) {
            return mTemp;
        }
        return mSelected < 0 ? null : mItems.get(mSelected);
    }

    /** The code or display of the selected CDS (null when none). */
    public String getSelectedBy(CDS.Type type) {
        CDS cds = getSelectedCDS();
        if (cds == null) {
            return null;
        }
        return type == CDS.Type.CODE ? cds.getCode() : cds.getDisplay();
    }
}
