/*
 * Draws its text in an icon font loaded from the app's assets. When asked, it also paints a small
 * red dot over the text in its top right corner. The typeface is loaded once and shared by all
 * instances, and the dot's paint is created on the first draw that needs it.
 */
package com.zenmemex.travel.android.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.zenmemex.travel.android.R;

/**
 * TextView in the app's icon font (assets/fonts/yooyoico.ttf), so R.string.ico_* texts show as
 * icons. It can show a small red point at its top right corner.
 */
@SuppressLint("AppCompatCustomView")
public class MyTextView extends TextView {

    private static Typeface iconTypeface;

    private boolean redPoint;
    private Paint redPointPaint;

    public MyTextView(Context context) {
        super(context);
        init();
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // In the layout editor preview the asset font is not loaded, so the view keeps the default
        // typeface there.
        if (isInEditMode()) {
            return;
        }
        // Loaded once and shared by every instance.
        if (iconTypeface == null) {
            iconTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/yooyoico.ttf");
        }
        setTypeface(iconTypeface);
    }

    public void setRedPoint(boolean show) {
        // Redraws only when the flag actually changes.
        if (redPoint != show) {
            redPoint = show;
            invalidate();
        }
    }

    public boolean hasRedPoint() {
        return redPoint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (redPoint) {
            if (redPointPaint == null) {
                redPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                redPointPaint.setColor(getResources().getColor(R.color.red));
            }
            // The radius is 4 dp, and the centre sits one radius in from the top and right edges,
            // so the dot touches both. Example: at density 2 the radius is 8 px, so on a 100 px
            // wide view the centre is at (92, 8).
            float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
            canvas.drawCircle(getWidth() - radius, radius, radius, redPointPaint);
        }
    }
}
