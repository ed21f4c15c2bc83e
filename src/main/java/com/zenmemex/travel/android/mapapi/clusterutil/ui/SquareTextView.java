/*
 * A TextView that measures as a square whose side is the larger of its measured width and height.
 * onMeasure records how much was added along each axis, and draw shifts the canvas by half of
 * that, which centres the content in the square.
 */
package com.zenmemex.travel.android.mapapi.clusterutil.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Textview which always has the same width and height (height = width = larger of the measured sizes).
 */
@SuppressLint("AppCompatCustomView")
public class SquareTextView extends TextView {

    /**
     * The amount added to reach the square side along each axis. onMeasure sets at least one of
     * them to zero.
     */
    private int extraHeight = 0;
    private int extraWidth = 0;

    public SquareTextView(Context context) {
        super(context);
    }

    public SquareTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int wh = Math.max(width, height);

        // Example: a measurement of 120x40 gives extraHeight 80 and extraWidth 0, so the view
        // becomes 120x120 and its content is drawn 40 px lower.
        if (width > height) {
            extraHeight = width - height;
            extraWidth = 0;
        } else {
            extraHeight = 0;
            extraWidth = height - width;
        }

        setMeasuredDimension(wh, wh);
    }

    /**
     * The offset is rounded down by integer division, so an extra of 5 shifts by 2. Translating
     * before super.draw moves the background and the text together.
     */
    @Override
    public void draw(Canvas canvas) {
        // 将内容移到正方形中间
        canvas.translate(extraWidth / 2, extraHeight / 2);
        super.draw(canvas);
    }

}
