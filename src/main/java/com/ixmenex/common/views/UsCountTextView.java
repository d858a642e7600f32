package com.ixmenex.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmenex.R;

/**
 * A status line: any text, followed by a read count and a total count, each of which can be
 * switched off.
 */
public class UsCountTextView extends LinearLayout {
    private final TextView mText;
    private final TextView mRead;
    private final TextView mTotal;

    public UsCountTextView(Context context) {
        this(context, null);
    }

    public UsCountTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mText = new TextView(context);
        mRead = new TextView(context);
        mTotal = new TextView(context);
        addView(mText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(mRead);
        addView(mTotal);
        setReadCnt(0);
        setTotalCnt(0);
    }

    public void setAnyText(String text) {
        mText.setText(text);
    }

    public String getAnyText() {
        return mText.getText().toString();
    }

    public void setReadCnt(int count) {
        mRead.setText(getContext().getString(R.string.views_count_read) + " : " + count + "  ");
    }

    public void setTotalCnt(int count) {
        mTotal.setText(getContext().getString(R.string.views_count_total) + " : " + count);
    }

    public void useReadButton(boolean use) {
        mRead.setVisibility(use ? VISIBLE : GONE);
    }

    public void useTotalCnt(boolean use) {
        mTotal.setVisibility(use ? VISIBLE : GONE);
    }
}
