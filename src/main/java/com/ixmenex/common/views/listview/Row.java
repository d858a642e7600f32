package com.ixmenex.common.views.listview;

import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * One row of a UsListView: a cell per header (raw texts), a tag and a background colour.
 */
public class Row {
    public static final int COLOR_NORMAL = 0x00000000;
    public static final int COLOR_SUCCESS = 0xFFC8E6C9;
    public static final int COLOR_ERROR = 0xFFFFCDD2;

    final UsListAdapter mAdapter;
    private final Map<AbstHeader, Cell> mCells = new HashMap<>();
    private Object mTag;
    private int mColor = COLOR_NORMAL;
    android.view.View mView;

    Row(UsListAdapter adapter) {
        mAdapter = adapter;
    }

    /** The cell of this header (created on first use, also for headers the list does not show). */
    public Cell cell(AbstHeader header) {
        Cell cell = mCells.get(header);
        if (cell == null) {
            cell = new Cell(header);
            mCells.put(header, cell);
        }
        return cell;
    }

    /** A copy of this row (cell texts and properties, tag, colour) for another adapter. */
    Row copy(UsListAdapter adapter) {
        Row row = new Row(adapter);
        mCells.forEach((header, cell) -> {
            row.cell(header).mText = cell.mText;
            row.cell(header).mProperties = cell.mProperties;
        });
        row.mTag = mTag;
        row.mColor = mColor;
        return row;
    }

    public UsListAdapter getAdapter() {
        return mAdapter;
    }

    public Object getTag() {
        return mTag;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    public void setNormalBackgroundColor() {
        setColor(COLOR_NORMAL);
    }

    public void setSuccessBackgroundColor() {
        setColor(COLOR_SUCCESS);
    }

    public void setErrorBackgroundColor() {
        setColor(COLOR_ERROR);
    }

    public int getBackgroundColor() {
        return mColor;
    }

    private void setColor(int color) {
        mColor = color;
        if (mView != null) {
            mView.setBackgroundColor(mAdapter.getSelectedRow() == this ? UsListView.COLOR_SELECTED : color);
        }
    }

    /** Position in the list (from 0), -1 when removed. */
    public int getIndex() {
        return mAdapter.mRows.indexOf(this);
    }

    /** The check cell of the list is "T" (or "Y"). */
    public boolean isChecked() {
        for (Map.Entry<AbstHeader, Properties> e : mAdapter.mColumns.entrySet()) {
            if (e.getValue().getHeaderType() == AbstHeader.Type.CHECKBOX) {
                String t = cell(e.getKey()).getText();
                return "T".equalsIgnoreCase(t) || "Y".equalsIgnoreCase(t);
            }
        }
        return false;
    }

    public class Cell {
        private final AbstHeader mHeader;
        private String mText = "";
        private Properties mProperties;
        TextView mTextView;

        Cell(AbstHeader header) {
            mHeader = header;
        }

        /** The raw text (not replaced by the column's replace listener). */
        public String getText() {
            return mText;
        }

        public Cell setText(String text) {
            mText = text == null ? "" : text;
            if (mTextView instanceof CompoundButton) {
                ((CompoundButton) mTextView).setChecked(isChecked());
            } else if (mTextView != null) {
                mTextView.setText(getDisplayText());
            }
            return this;
        }

        /** The value of key in a JSON object ("" for a missing or null value). */
        public Cell setText(JsonElement json, String key) {
            JsonElement e = json != null && json.isJsonObject() ? ((JsonObject) json).get(key) : null;
            return setText(e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString());
        }

        public Cell setText(boolean value) {
            return setText(value ? "Y" : "N");
        }

        public Cell setText(int value) {
            return setIntText(value);
        }

        public Cell setIntText(int value) {
            return setText(String.valueOf(value));
        }

        /** The text as a number (0 when blank or not a number). */
        public int getAsInt() {
            try {
                return StringUtils.isBlank(mText) ? 0 : (int) Double.parseDouble(mText.trim().replace(",", ""));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        /** This cell's own properties (its enable flag). */
        public Properties getProperties() {
            if (mProperties == null) {
                mProperties = new Properties();
            }
            return mProperties;
        }

        boolean isChecked() {
            return "T".equalsIgnoreCase(mText) || "Y".equalsIgnoreCase(mText);
        }

        /** The text as shown: the row number in an INDEX column, else the raw text through the column's replacement. */
        public String getDisplayText() {
            Properties p = mAdapter.mColumns.get(mHeader);
            if (p == null) {
                return mText;
            }
            if (p.getHeaderType() == AbstHeader.Type.INDEX) {
                return String.valueOf(getIndex() + 1);
            }
            String shown = p.display(Row.this, mHeader, mText);
            return shown == null ? "" : shown;
        }
    }
}
