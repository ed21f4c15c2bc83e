/*
 * TextView showing a grey check-in label above a green, bold, enlarged number followed by the
 * nights label, and making itself square once laid out. setTextNum rebuilds the HTML text and
 * stores the number for getNum.
 */
package com.zenmemex.travel.android.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

/**
 * 酒店的数字视图
 */
@SuppressLint("AppCompatCustomView")
public class HotelNumView extends TextView {

    private int num;

    public HotelNumView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public HotelNumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HotelNumView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        setTextNum(0);
        ViewTreeObserver viewTreeObserver = this.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself, so the view is squared only after its first global
                // layout.
                HotelNumView.this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                // Both sides become the larger measured side; for example, 40x60 becomes 60x60.
                layoutParams.height = layoutParams.width =Math.max(getHeight(),getWidth());
                setLayoutParams(layoutParams);
            }
        });
    }

    public void setTextNum(int num) {
        this.num = num;
        // %s writes the int as decimal text inside the big, bold span.
        setText(Html.fromHtml(String.format("<font color=\"#666666\">入住</font><br/><font color=\"#3CC15A\"><b><big><big>%s</big></big></b>晚</font>", num)), TextView.BufferType.SPANNABLE);
    }

    public int getNum() {
        return num;
    }
}
