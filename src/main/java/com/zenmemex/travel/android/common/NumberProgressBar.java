/*
 * Draws progress from 0 to max, either as a full-height block or as a 2 dp line followed by an
 * integer percentage. While status is loading and the style is not the page style, a posted
 * Runnable raises progress every 50 ms. setProgress clamps every value. Reaching max clears the
 * status, which stops that loop, and notifies the listener.
 */
package com.zenmemex.travel.android.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.zenmemex.travel.android.R;

/**
 * Thin progress bar under the title bar, optionally followed by the percentage. In the default
 * style, status 1 (a request is running) makes the bar creep on by itself towards 90 %; the
 * caller fills it with setProgress(getMax()). Style 1 is driven by setProgress only (page loads).
 */
public class NumberProgressBar extends View {

    public enum ProgressTextVisibility {
        Visible, Invisible
    }

    public interface OnProgressBarListener {
        void onProgressFull(int currentProgress, int maxProgress);
    }

    private static final int STATUS_LOADING = 1;
    private static final int STYLE_PAGE = 1;

    private static final long CREEP_DELAY = 50;

    private int max = 100;
    private int progress;
    private int status;
    private int style;
    private boolean textVisible = true;
    private OnProgressBarListener listener;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Runnable creep = new Runnable() {
        @Override
        public void run() {
            // Creeps towards 90 % of max, each step a tenth of the distance left but at least 1,
            // so it slows near the limit. With max 100 it goes 0, 9, 17, 24 and so on, then takes
            // steps of 1 once fewer than 10 remain, and stops at 90.
            int limit = max * 9 / 10;
            if (status == STATUS_LOADING && progress < limit) {
                setProgress(progress + Math.max(1, (limit - progress) / 10));
                // Reposts itself only while the check above holds, so a status change or a full
                // bar ends the loop.
                postDelayed(this, CREEP_DELAY);
            }
        }
    };

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        int green = getResources().getColor(R.color.green);
        barPaint.setColor(green);
        textPaint.setColor(green);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        // Non-positive values are ignored, which keeps max above zero for the divisions in onDraw.
        if (max > 0) {
            this.max = max;
            invalidate();
        }
    }

    /**
     * Values are held between 0 and max. Reaching max ends the loading status and tells the
     * listener.
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
        if (this.progress == max) {
            // Status returns to 0 so the creep loop stops. The listener is called every time
            // progress is set to max, not only the first time.
            status = 0;
            if (listener != null) {
                listener.onProgressFull(this.progress, max);
            }
        }
    }

    public void setStatus(int status) {
        this.status = status;
        // Drops any pending step first, so two loops never run at once whatever the new status is.
        removeCallbacks(creep);
        if (status == STATUS_LOADING && style != STYLE_PAGE) {
            postDelayed(creep, CREEP_DELAY);
        }
    }

    public void setStyle(int style) {
        this.style = style;
        if (style == STYLE_PAGE) {
            removeCallbacks(creep);
        }
    }

    public void setProgressTextVisibility(ProgressTextVisibility visibility) {
        textVisible = visibility == ProgressTextVisibility.Visible;
        invalidate();
    }

    public void setOnProgressBarListener(OnProgressBarListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wanted = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        // Height is 3 dp, or the full text height when the percentage is shown, whichever is
        // larger.
        if (textVisible) {
            wanted = Math.max(wanted, (int) Math.ceil(textPaint.descent() - textPaint.ascent()));
        }
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        if (textVisible) {
            // An integer percentage rounded down: progress 45 of max 200 shows 22%.
            String text = progress * 100 / max + "%";
            float textWidth = textPaint.measureText(text);
            // The line ends where the text starts. At full progress the text ends at the right
            // edge, so it never runs off the view.
            float reached = (width - textWidth) * progress / max;
            float barHeight = Math.min(height, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
            canvas.drawRect(0, (height - barHeight) / 2, reached, (height + barHeight) / 2, barPaint);
            // Places the baseline so that the text's ascent and descent are centred on the view's
            // middle.
            canvas.drawText(text, reached, height / 2 - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        } else {
            canvas.drawRect(0, 0, width * progress / max, height, barPaint);
        }
    }
}
