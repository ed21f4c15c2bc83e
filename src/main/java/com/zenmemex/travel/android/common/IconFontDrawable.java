/*
 * Adds nothing to IconDrawable; its constructor only passes the context on.
 */
package com.zenmemex.travel.android.common;

import android.content.Context;

/**
 * The IconDrawable of FunctionEditText's clear button.
 */
public class IconFontDrawable extends IconDrawable {

    public IconFontDrawable(Context context) {
        super(context);
    }
}
