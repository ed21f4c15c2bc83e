/*
 * Shows a text item that, once marked, paints a filled translucent circle over its centre and
 * reports itself as selected to accessibility services. setShowIndicator only stores the flag read
 * by onDraw and getContentDescription, so the circle appears on the next draw.
 */
package com.zenmemex.travel.android.common.date;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zenmemex.travel.android.R;

@SuppressLint("AppCompatCustomView")
public class TextViewWithCircularIndicator extends TextView {

    private final int circleColor;

    private final int circleRadius;

    private Paint paint = new Paint();

    private final String selectedDescription;

    private boolean showIndicator;

    public TextViewWithCircularIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources resources = context.getResources();

        circleColor = resources.getColor(R.color.green);

        circleRadius = resources.getDimensionPixelOffset(R.dimen.month_select_circle_radius);
        selectedDescription = context.getResources().getString(R.string.item_is_selected);
        initPaint();
    }

    /**
     * setAlpha comes after setColor because setColor also sets alpha from the color; 60 of 255
     * leaves the text readable through the circle.
     */
    private void initPaint() {

        paint.setFakeBoldText(true);
        paint.setAntiAlias(true);
        paint.setColor(circleColor);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha(60);
    }

    public void setShowIndicator(boolean show) {
        showIndicator = show;
    }

    @Override
    public CharSequence getContentDescription() {
        CharSequence itemText = getText();
        if (showIndicator) {
            // selectedDescription is a format string into which the item text is substituted.
            return String.format(selectedDescription, itemText);
        } else {
            return itemText;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showIndicator) {
            int width = getWidth();
            int height = getHeight();
            // Draw a circle
            int radius = Math.min(width, height) / 2;
            canvas.drawCircle(width / 2, height / 2, radius, paint);
        }
    }
}
