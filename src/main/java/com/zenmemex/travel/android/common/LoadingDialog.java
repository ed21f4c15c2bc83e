/*
 * Builds a centred dialog in code. It holds an indeterminate spinner above a white text line,
 * drawn on a rounded, semi-transparent black panel inside an otherwise transparent window. All
 * sizes come from one 16 dp padding value.
 */
package com.zenmemex.travel.android.common;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Small "loading" box (spinner and text) shown in the middle of the screen while a request runs.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Activity activity) {
        super(activity);
        // Must run before setContentView, because window features cannot be requested once content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, activity.getResources().getDisplayMetrics());

        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xB0000000);
        // The corner radius is half the padding, so 8 dp.
        background.setCornerRadius(padding / 2f);
        content.setBackgroundDrawable(background);

        content.addView(new ProgressBar(activity));
        TextView message = new TextView(activity);
        message.setText("加载中...");
        message.setTextColor(Color.WHITE);
        message.setPadding(0, padding / 2, 0, 0);
        content.addView(message);

        setContentView(content);
        // Clears the window's own background so only the rounded panel shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Taps outside the box do not close it.
        setCanceledOnTouchOutside(false);
    }
}
