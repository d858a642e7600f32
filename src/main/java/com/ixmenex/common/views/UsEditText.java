package com.ixmenex.common.views;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ixmenex.common.domain.CDS;

import org.apache.commons.lang3.StringUtils;

/**
 * A titled text field with an optional side button. It holds a CDS value: getText() is the shown
 * text, getCDS() the value (code and display). setText(s) makes the value CDS(s, s) (null for a
 * blank s); typing does the same. Enter (IME action or Enter key) reports the text to the Enter
 * listener.
 */
public class UsEditText extends AbstView {
    private final EditText mEdit;
    private CDS mCds;
    private boolean mSetting;
    private boolean mEditEnable = true;
    private boolean mAllCaps;
    private Validater mValidater;
    private Integer mMin;
    private Integer mMax;
    private OnKeyEnterDownListener mEnterListener;

    public interface OnKeyEnterDownListener {
        void onKeyEnterDown(String text);
    }

    public UsEditText(Context context) {
        this(context, null);
    }

    public UsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mEdit = new EditText(context);
        mEdit.setSingleLine(true);
        mEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        setContent(mEdit);
        mEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!mSetting) {
                    mCds = StringUtils.isBlank(s) ? null : new CDS(s.toString(), s.toString());
                }
            }
        });
        mEdit.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode != KeyEvent.KEYCODE_ENTER && keyCode != KeyEvent.KEYCODE_NUMPAD_ENTER) {
                return false;
            }
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                fireEnter();
            }
            return true;
        });
        mEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_NULL) {
                return false;
            }
            fireEnter();
            return true;
        });
    }

    private void fireEnter() {
        if (mEnterListener != null) {
            mEnterListener.onKeyEnterDown(getText());
        }
    }

    public void setOnKeyEnterDownListener(OnKeyEnterDownListener listener) {
        mEnterListener = listener;
    }

    public EditText getEditText() {
        return mEdit;
    }

    public String getText() {
        return mEdit.getText().toString();
    }

    public void setText(String text) {
        show(StringUtils.isBlank(text) ? null : new CDS(text, text), text);
    }

    public boolean isEmpty() {
        return getText().isEmpty();
    }

    /** Holds the value and shows its display text (null clears). */
    public void setCDS(CDS cds) {
        show(cds, cds == null ? "" : cds.getDisplay());
    }

    public CDS getCDS() {
        return mCds;
    }

    private void show(CDS cds, String text) {
        mSetting = true;
        mCds = cds;
        mEdit.setText(text == null ? "" : text);
        mSetting = false;
    }

    /** false: the text stays shown but cannot be typed into (independent of setEnabled). */
    public void setEditEnable(boolean enable) {
        mEditEnable = enable;
        mEdit.setFocusable(enable);
        mEdit.setFocusableInTouchMode(enable);
        mEdit.setCursorVisible(enable);
        mEdit.setLongClickable(enable);
    }

    public boolean isEditEnable() {
        return mEditEnable;
    }

    /** Typed letters become capitals. */
    public void setAllCaps(boolean allCaps) {
        mAllCaps = allCaps;
        applyFilters();
    }

    public void setValidater(Validater validater) {
        mValidater = validater;
        applyFilters();
    }

    /** Number input between min and max: larger values cannot be typed, smaller ones fail isValidValue(). */
    public void setMinMaxValue(int min, int max) {
        mMin = min;
        mMax = max;
        mEdit.setInputType(InputType.TYPE_CLASS_NUMBER | (min < 0 ? InputType.TYPE_NUMBER_FLAG_SIGNED : 0));
        applyFilters();
    }

    /** False when a min/max range is set and the text is not a number inside it. */
    public boolean isValidValue() {
        if (mMin == null) {
            return true;
        }
        try {
            long v = Long.parseLong(getText().trim());
            return v >= mMin && v <= mMax;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private boolean accepts(String text) {
        if (mValidater != null && !mValidater.isValid(text)) {
            return false;
        }
        if (mMax != null && !text.isEmpty() && !text.equals("-")) {
            try {
                return Long.parseLong(text) <= mMax;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return true;
    }

    /** Typed text only: text set by code is shown as given. */
    private void applyFilters() {
        mEdit.setFilters(new InputFilter[] { (source, start, end, dest, dstart, dend) -> {
            if (mSetting) {
                return null;
            }
            String in = source.subSequence(start, end).toString();
            String typed = mAllCaps ? in.toUpperCase() : in;
            if (!accepts(dest.subSequence(0, dstart) + typed + dest.subSequence(dend, dest.length()))) {
                return "";
            }
            return typed.equals(in) ? null : typed;
        } });
    }

    public void setSelectAll() {
        mEdit.selectAll();
    }

    /** Focuses the text and opens the keyboard. */
    public void requestFocusText() {
        mEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(mEdit, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
