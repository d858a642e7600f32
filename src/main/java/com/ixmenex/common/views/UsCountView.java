/*
 * Shows five labelled counts side by side, each as "title : count". The values live in mCounts
 * under the index constants below. set() stores a value, makes its view visible and rebuilds the
 * text through refresh(), which is the only place the text is built.
 */
package com.ixmenex.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmenex.R;

/**
 * Work counters in one row: desired (target), inspected, total, success and error. A counter is
 * shown once it has been set; clear() sets them all back to 0.
 */
public class UsCountView extends LinearLayout {
    private static final int DESIRED = 0;
    private static final int INSP = 1;
    private static final int TOTAL = 2;
    private static final int SUCCESS = 3;
    private static final int ERROR = 4;
    /**
     * These three parallel arrays are indexed by DESIRED through ERROR, and the loops use a
     * literal 5, so a new counter needs all of them changed together.
     */
    private final int[] mCounts = new int[5];
    private final String[] mTitles = new String[5];
    private final TextView[] mViews = new TextView[5];

    public UsCountView(Context context) {
        this(context, null);
    }

    public UsCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // The resource ids are in the same order as the index constants, so titles[i] labels
        // counter i.
        int[] titles = { R.string.views_count_desired, R.string.views_count_insp, R.string.views_count_total,
                R.string.views_count_success, R.string.views_count_error };
        for (int i = 0; i < 5; i++) {
            mTitles[i] = context.getString(titles[i]);
            mViews[i] = new TextView(context);
            mViews[i].setGravity(Gravity.CENTER);
            mViews[i].setVisibility(GONE);
            // A width of 0 with weight 1 gives each counter an equal fifth of the row, whichever
            // are visible.
            addView(mViews[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            // Hidden views already hold "title : 0", so they are ready when first shown.
            refresh(i);
        }
    }

    private void set(int which, int count) {
        mCounts[which] = count;
        mViews[which].setVisibility(VISIBLE);
        refresh(which);
    }

    private void refresh(int which) {
        mViews[which].setText(mTitles[which] + " : " + mCounts[which]);
    }

    /** The title of the desired (target) counter. */
    public void setDesiredTitle(int titleRes) {
        // This changes only the label; a counter that was never set stays hidden.
        mTitles[DESIRED] = getContext().getString(titleRes);
        refresh(DESIRED);
    }

    public void setDesired(int count) {
        set(DESIRED, count);
    }

    public void setInsp(int count) {
        set(INSP, count);
    }

    public void setTotal(int count) {
        set(TOTAL, count);
    }

    public void setSuccess(int count) {
        set(SUCCESS, count);
    }

    public void setError(int count) {
        set(ERROR, count);
    }

    public int getDesired() {
        return mCounts[DESIRED];
    }

    public int getInsp() {
        return mCounts[INSP];
    }

    public int getTotal() {
        return mCounts[TOTAL];
    }

    public int getSuccess() {
        return mCounts[SUCCESS];
    }

    public int getError() {
        return mCounts[ERROR];
    }

    public void clear() {
        for (int i = 0; i < 5; i++) {
            // Visibility is left unchanged, so counters already shown stay shown and read 0.
            mCounts[i] = 0;
            refresh(i);
        }
    }
}
