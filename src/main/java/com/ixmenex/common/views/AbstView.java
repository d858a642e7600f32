package com.ixmenex.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmenex.R;

/**
 * A labelled input row: a title, the view's content and an optional side button. In a layout the
 * plain attributes {@code title} (text or @string) and {@code useSideButton} (true/false) set them.
 */
public abstract class AbstView extends LinearLayout {
    protected final TextView mTitle;
    protected final Button mButton;
    private View mContent;
    private OnClickListener mButtonListener;

    /** Checks typed text; an edit whose result is not valid is refused. */
    public interface Validater {
        int DEFAULT_MAX_LENGTH = 30;

        Validater DefaultLength = text -> text.length() <= DEFAULT_MAX_LENGTH;

        boolean isValid(String text);
    }

    protected AbstView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mTitle = new TextView(context);
        mTitle.setPadding(8, 0, 8, 0);
        mTitle.setVisibility(GONE);
        addView(mTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mButton = new Button(context);
        mButton.setText(R.string.btn_search);
        mButton.setVisibility(GONE);
        mButton.setOnClickListener(v -> performButtonClick());
        addView(mButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        if (attrs != null) {
            int res = attrs.getAttributeResourceValue(null, "title", 0);
            if (res != 0) {
                setTitle(res);
            } else if (attrs.getAttributeValue(null, "title") != null) {
                setTitle(attrs.getAttributeValue(null, "title"));
            }
            useSideButton(attrs.getAttributeBooleanValue(null, "useSideButton", false));
        }
    }

    /** Puts the content between the title and the side button. */
    protected void setContent(View content) {
        mContent = content;
        addView(content, 1, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setTitle(int titleRes) {
        setTitle(getContext().getString(titleRes));
    }

    public void setTitle(String title) {
        mTitle.setText(title);
        mTitle.setVisibility(title == null || title.isEmpty() ? GONE : VISIBLE);
    }

    public String getTitle() {
        return mTitle.getText().toString();
    }

    /** The title's share of the row's width (0..1); the content takes the rest. */
    public void setTitleWeight(float weight) {
        mTitle.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
        mContent.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1 - weight));
    }

    public void useSideButton(boolean use) {
        mButton.setVisibility(use ? VISIBLE : GONE);
    }

    public void setOnButtonClickListener(OnClickListener listener) {
        mButtonListener = listener;
    }

    /** Runs the side button's listener (also when the button is hidden). */
    public void performButtonClick() {
        if (mButtonListener != null) {
            mButtonListener.onClick(mButton);
        }
    }

    public void setButtonEnabled(boolean enabled) {
        mButton.setEnabled(enabled);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (mContent != null) {
            mContent.setEnabled(enabled);
        }
        mButton.setEnabled(enabled);
    }
}
