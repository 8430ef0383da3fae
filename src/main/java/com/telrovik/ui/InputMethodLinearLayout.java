package com.telrovik.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Root of the feedback screen; it resizes with the window when the keyboard shows.
 */
public class InputMethodLinearLayout extends LinearLayout {

    public InputMethodLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
