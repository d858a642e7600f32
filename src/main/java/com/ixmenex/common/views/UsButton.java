package com.ixmenex.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The library's button (a plain Button, usable in layouts and in code).
 */
public class UsButton extends Button {

    public UsButton(Context context) {
        super(context);
    }

    public UsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
