package com.zenmemex.travel.android.common;

import android.content.Context;

/**
 * IconDrawable set up by icon name and a single colour (FunctionEditText's clear button).
 */
public class IconFontDrawable extends IconDrawable {

    public IconFontDrawable(Context context) {
        super(context);
    }

    public void setIcon(String icon) {
        setText(icon);
    }

    public void setTextColor(int color) {
        setColor(color);
    }
}
