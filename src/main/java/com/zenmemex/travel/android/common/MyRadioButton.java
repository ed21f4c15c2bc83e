/*
 * Adds no behaviour to RadioButton. The constructors pass through so the class can be inflated
 * from layouts, and the lint annotation silences the warning about extending the framework widget
 * instead of its AppCompat version.
 */
package com.zenmemex.travel.android.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * RadioButton of the app's choice lists (partners, show times), inflated from item layouts.
 */
@SuppressLint("AppCompatCustomView")
public class MyRadioButton extends RadioButton {

    public MyRadioButton(Context context) {
        super(context);
    }

    public MyRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
