package com.ixmenex.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

/**
 * A RadioGroup (its RadioButtons come from the layout) that can enable or disable all its options
 * or a single one.
 */
public class UsRadioGroup extends RadioGroup {

    public UsRadioGroup(Context context) {
        super(context);
    }

    public UsRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The id of the checked option, -1 when none. */
    public int getCheckedId() {
        return getCheckedRadioButtonId();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setEnabled(enabled);
        }
    }

    public void setEnabled(boolean enabled, int radioId) {
        View option = findViewById(radioId);
        if (option != null) {
            option.setEnabled(enabled);
        }
    }
}
