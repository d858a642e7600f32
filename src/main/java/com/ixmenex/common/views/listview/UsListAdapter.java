package com.ixmenex.common.views.listview;

import com.ixmenex.common.domain.RowList;
import com.ixmenex.common.form.DefHeader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The columns and rows of one UsListView, with its row listeners and options (footer, selection).
 */
public class UsListAdapter {
    final UsListView mListView;
    final LinkedHashMap<AbstHeader, Properties> mColumns = new LinkedHashMap<>();
    final List<Row> mRows = new ArrayList<>();
    private Row mSelected;
    boolean mFooter;
    boolean mSelectRow;
    OnRowLongClickListener mLongClick;
    private OnRowSelctedChangeListener mSelectedChange;

    public interface OnRowLongClickListener {
        boolean onRowLongClick(Row row);
    }

    public interface OnRowSelctedChangeListener {
        void onRowSelectedChanged(Row previous, Row selected);
    }

    UsListAdapter(UsListView listView) {
        mListView = listView;
    }

    public UsListAdapter addHeader(AbstHeader header) {
        return addHeader(header, Properties.build());
    }

    /** A column; unset properties (title 0, width 0, no type) are taken from the header. */
    public UsListAdapter addHeader(AbstHeader header, Properties properties) {
        properties.merge(header);
        mColumns.put(header, properties);
        return this;
    }

    public UsListAdapter addHeader(AbstHeader header, int titleRes) {
        return addHeader(header, Properties.build().setTitleRes(titleRes));
    }

    public UsListAdapter addHeader(AbstHeader header, int titleRes, int width) {
        return addHeader(header, Properties.build(titleRes, width));
    }

    public UsListAdapter setOnRowLongClickListener(OnRowLongClickListener listener) {
        mLongClick = listener;
        return this;
    }

    public UsListAdapter setOnRowSelctedChangeListener(OnRowSelctedChangeListener listener) {
        mSelectedChange = listener;
        return this;
    }

    /** Shows a footer with the sums of the SUM columns. */
    public UsListAdapter isHaveFooter(boolean footer) {
        mFooter = footer;
        return this;
    }

    /** Lets a click select a row (getSelectedRow). */
    public UsListAdapter isSelectRow(boolean selectRow) {
        mSelectRow = selectRow;
        return this;
    }

    /**
     * The columns in order. Declared with DefHeader keys because a
     * {@code for (Map.Entry<DefHeader, Properties> e : getColumnHeaders().entrySet())} loop compiles only
     * against that type (a raw Map's entrySet yields Object); raw Map.Entry loops compile too. The keys
     * are whichever AbstHeader constants were added (wivis Header too): compare them by identity.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Map<DefHeader, Properties> getColumnHeaders() {
        return (Map) mColumns;
    }

    /** The column's properties, null when the list has no such column. */
    public Properties getProperties(AbstHeader header) {
        return mColumns.get(header);
    }

    public Row newRow() {
        return newRow(mRows.size());
    }

    /** A new row at this position (0 = top). */
    public Row newRow(int index) {
        Row row = new Row(this);
        mRows.add(Math.max(0, Math.min(index, mRows.size())), row);
        return row;
    }

    public void removeRow(Row row) {
        mRows.remove(row);
        if (mSelected == row) {
            mSelected = null;
        }
    }

    public void clear() {
        mRows.clear();
        mSelected = null;
    }

    public Row row(Object tag) {
        for (Row row : mRows) {
            if (Objects.equals(row.getTag(), tag)) {
                return row;
            }
        }
        return null;
    }

    public Row row(AbstHeader header, String text) {
        for (Row row : mRows) {
            if (Objects.equals(row.cell(header).getText(), text)) {
                return row;
            }
        }
        return null;
    }

    public RowList rows() {
        RowList list = new RowList();
        list.addAll(mRows);
        return list;
    }

    /** The rows whose check cell is "T". */
    public RowList getCheckedRow() {
        RowList list = rows();
        list.removeIf(row -> !row.isChecked());
        return list;
    }

    public Row getSelectedRow() {
        return mSelected;
    }

    /** Selects the row; a change to another row is reported to the selection listener. */
    public void setSelectedRow(Row row) {
        Row previous = mSelected;
        mSelected = row;
        if (previous == row) {
            return;
        }
        if (previous != null && previous.mView != null) {
            previous.mView.setBackgroundColor(previous.getBackgroundColor());
        }
        if (row != null && row.mView != null) {
            row.mView.setBackgroundColor(UsListView.COLOR_SELECTED);
        }
        if (mSelectedChange != null && row != null) {
            mSelectedChange.onRowSelectedChanged(previous, row);
        }
    }

    public int getSum(AbstHeader header) {
        int sum = 0;
        for (Row row : mRows) {
            sum += row.cell(header).getAsInt();
        }
        return sum;
    }

    public void notifyDataSetChanged() {
        mListView.notifyDataSetChanged();
    }
}
