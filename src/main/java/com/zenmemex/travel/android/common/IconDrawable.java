/*
 * Paints a text glyph through one Paint. The setters change its typeface, size and colour, and
 * each one calls invalidateSelf so the host redraws. The colour is either fixed or driven by a
 * ColorStateList through the Drawable state mechanism. The host sets the bounds, and the intrinsic
 * size comes from measuring the current text.
 */
package com.zenmemex.travel.android.common;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/**
 * Drawable that draws one icon-font glyph (a short text) centred in its bounds. Its intrinsic size
 * is the glyph's size; the text size is in sp.
 */
public class IconDrawable extends Drawable {

    private final Context context;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";
    private ColorStateList textColors;

    public IconDrawable(Context context) {
        this.context = context;
        // Centre alignment makes the x passed to drawText the middle of the glyph, so draw can use
        // the centre of the bounds.
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        invalidateSelf();
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        invalidateSelf();
    }

    public void setTextSize(float size) {
        // Converts sp using the current font scale. For example, 12 at density 2 and font scale 1
        // gives 24px.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, context.getResources().getDisplayMetrics()));
        invalidateSelf();
    }

    /** One colour for every state. */
    public void setColor(int color) {
        // Dropping the state list stops onStateChange from overwriting this colour later.
        textColors = null;
        paint.setColor(color);
        invalidateSelf();
    }

    /** Colour that follows the state of the view the drawable is on. */
    public void setTextColor(ColorStateList colors) {
        textColors = colors;
        // Applies the colour for the current state right away, instead of waiting for the next
        // state change.
        onStateChange(getState());
        invalidateSelf();
    }

    @Override
    public boolean isStateful() {
        return textColors != null && textColors.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        if (textColors == null) {
            return false;
        }
        // States without an entry of their own fall back to the list's default colour.
        int color = textColors.getColorForState(state, textColors.getDefaultColor());
        // Returning false when nothing changed tells the framework that no redraw is needed.
        if (color == paint.getColor()) {
            return false;
        }
        paint.setColor(color);
        return true;
    }

    @Override
    public int getIntrinsicWidth() {
        // Rounded up so that a fractional width is not clipped. An empty text gives 0.
        return (int) Math.ceil(paint.measureText(text));
    }

    @Override
    public int getIntrinsicHeight() {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Ascent is negative, so the height spans from above the baseline to below it.
        return (int) Math.ceil(metrics.descent - metrics.ascent);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Centres the line box (ascent to descent) vertically in the bounds.
        float baseline = bounds.exactCenterY() - (metrics.ascent + metrics.descent) / 2f;
        canvas.drawText(text, bounds.exactCenterX(), baseline, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Always reported as translucent, since the pixels around the glyph are transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
