package com.ixmenex.common.views.listview;

import android.content.Context;
import android.view.Gravity;

import com.ixmenex.common.dialog.Action;

/**
 * Properties of a list column (title, width, type, gravity, visibility, header icon, shown-text
 * replacement), also used per cell for the enable flag (Row.Cell.getProperties()).
 * Unset values (title 0, width 0, type null) are taken from the header when the column is added.
 */
public class Properties {
    private int mTitleRes;
    private int mWidth;
    private AbstHeader.Type mHeaderType;
    private int mGravity = Gravity.CENTER;
    private boolean mVisible = true;
    private boolean mEnable = true;
    private int mRightIconRes;
    private Action.P2<Context, UsListView> mRightIconListener;
    private OnTextReplaceListener mTextReplace;

    /** Computes the shown text of a cell from its row (the cell keeps its raw text). */
    public interface OnTextReplaceListener {
        String replace(Row row, AbstHeader header);
    }

    public static Properties build() {
        return new Properties();
    }

    public static Properties build(int titleRes, int width) {
        return new Properties().setTitleRes(titleRes).setWidth(width);
    }

    public static Properties build(int titleRes, int width, AbstHeader.Type type) {
        Properties p = build(titleRes, width);
        p.mHeaderType = type;
        return p;
    }

    public Properties setTitleRes(int titleRes) {
        mTitleRes = titleRes;
        return this;
    }

    public int getTitleRes() {
        return mTitleRes;
    }

    public Properties setWidth(int width) {
        mWidth = width;
        return this;
    }

    public int getWidth() {
        return mWidth;
    }

    public AbstHeader.Type getHeaderType() {
        return mHeaderType;
    }

    public Properties setHeaderType(AbstHeader.Type type) {
        mHeaderType = type;
        return this;
    }

    public Properties setGravity(int gravity) {
        mGravity = gravity;
        return this;
    }

    public int getGravity() {
        return mGravity;
    }

    public Properties setVisible(boolean visible) {
        mVisible = visible;
        return this;
    }

    public boolean isVisible() {
        return mVisible;
    }

    /** A cell's check can be toggled by the user only while enabled. */
    public Properties setEnable(boolean enable) {
        mEnable = enable;
        return this;
    }

    public boolean isEnable() {
        return mEnable;
    }

    public Properties setTextReplaceListener(OnTextReplaceListener listener) {
        mTextReplace = listener;
        return this;
    }

    /** An icon at the right of the column title; a tap calls the listener with the list's context and the list. */
    public Properties setRightHeaderIconClickListener(int drawableRes, Action.P2<Context, UsListView> listener) {
        mRightIconRes = drawableRes;
        mRightIconListener = listener;
        return this;
    }

    public Action.P2<Context, UsListView> getRightHeaderIconClickListener() {
        return mRightIconListener;
    }

    public int getRightHeaderIconRes() {
        return mRightIconRes;
    }

    void merge(AbstHeader header) {
        if (mTitleRes == 0) {
            mTitleRes = header.getTitleRes();
        }
        if (mWidth == 0) {
            mWidth = header.getWidth();
        }
        if (mHeaderType == null) {
            mHeaderType = header.getType() == null ? AbstHeader.Type.NONE : header.getType();
        }
    }

    /** A column is shown unless made invisible or left with a negative width (TEMP columns). */
    boolean isShown() {
        return mVisible && mWidth >= 0;
    }

    String display(Row row, AbstHeader header, String raw) {
        return mTextReplace == null ? raw : mTextReplace.replace(row, header);
    }
}
