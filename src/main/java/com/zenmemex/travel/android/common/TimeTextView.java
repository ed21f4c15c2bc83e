/*
 * Builds in code a single row with an optional message and hours, minutes and seconds digits
 * separated by colons, and counts it down one second at a time. Callers load the three values with
 * setTimes or setTimeOnUi and set the state. Each call to run ticks once, redraws, and reposts
 * itself every second until all three values reach zero, when the listener hears the current
 * state. The view never changes its own state; only setCurrentState does, and setRun(false)
 * removes a pending tick.
 */
package com.zenmemex.travel.android.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmemex.travel.android.R;

/**
 * 显示秒抢倒计时的组件
 *
 */
public class TimeTextView extends LinearLayout implements Runnable {

    private Context context;
    private TextView messageView;
    private TextView colonView;
    private TextView colonView2;
    private TextView colonView3;

    private TextView hoursView;
    private TextView minutesView;
    private TextView secondsView;

    private LinearLayout container;

    /**
     * Remaining time; minutes and seconds stay within 0–59 once a borrow has happened.
     */
    private long hours;
    private long minutes;
    private long seconds;

    /**
     * The array last given to setTimes or setTimeOnUi, kept as the same reference; the ended state
     * redraws from it.
     */
    private long[] times;

    /**
     * Text size in scaled units, applied in initViews. Only the attribute constructor fills this,
     * textColor and message; the other constructors leave the field defaults.
     */
    private float textSize;

    private int textColor;

    private String message;

    private TimeTextViewListener listener;

    private SnappState currentState;


    /**
     * Set on every tick, cleared when the count reaches zero or setRun(false) is called.
     */
    private boolean running = false;

    public enum SnappState {NOT_BEGIN, IS_DOING, END}

    public interface TimeTextViewListener {
        public void onCountdownEnd(SnappState currentState);
    }

    public SnappState getCurrentState() {
        return currentState;
    }

    public void setCurrentState(SnappState currentState) {
        this.currentState = currentState;
    }

    public TimeTextViewListener getListener() {
        return listener;
    }

    public void setListener(TimeTextViewListener listener) {
        this.listener = listener;
    }

    public TimeTextView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public TimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Styled attribute indexes used: 0 size, 1 colour, 3 message. The size comes back in
        // pixels and is divided by scaledDensity because setTextSize(float) takes sp; with
        // scaledDensity 2 the default of 30 px becomes 15.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MTimeTextView);
        textSize = ta.getDimension(0, 15f * context.getResources().getDisplayMetrics().scaledDensity)
                / context.getResources().getDisplayMetrics().scaledDensity;
        textColor = ta.getColor(1, 0xFF666666);
        message = ta.getString(3);
        initViews();
        // Recycled only after initViews, once every value has been copied into fields.
        ta.recycle();
    }

    public TimeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    /**
     * One horizontal container holds message, hours, colon, minutes, colon, seconds and an empty
     * trailing view. The digits get the rounded background and bold white text; the message and
     * colons use textColor.
     */
    private void initViews() {
        setOrientation(android.widget.LinearLayout.HORIZONTAL);

        container = new LinearLayout(context);

        messageView = new TextView(context);
        hoursView = new TextView(context);
        minutesView = new TextView(context);
        secondsView = new TextView(context);

        colonView = new TextView(context);
        colonView2 = new TextView(context);
        colonView3 = new TextView(context);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        messageView.setLayoutParams(params);
        container.setLayoutParams(params);
        hoursView.setLayoutParams(params);
        minutesView.setLayoutParams(params);
        secondsView.setLayoutParams(params);
        colonView.setLayoutParams(params);
        colonView2.setLayoutParams(params);
        colonView3.setLayoutParams(params);

        hoursView.setBackgroundResource(R.drawable.bg_mtime_rounded_drawble);
        minutesView.setBackgroundResource(R.drawable.bg_mtime_rounded_drawble);
        secondsView.setBackgroundResource(R.drawable.bg_mtime_rounded_drawble);

        // Hides the message view when no message was read from attributes.
        setMessage(message);
        colonView.setText(":");
        colonView.setPadding(5, 0, 5, 0);
        colonView2.setText(":");
        colonView2.setPadding(5, 0, 5, 0);

        colonView3.setText("");
        colonView3.setPadding(5, 0, 0, 0);

        messageView.setPadding(0, 0, 5, 0);

        messageView.setTextColor(textColor);

        colonView.setTextColor(textColor);
        colonView2.setTextColor(textColor);
        colonView3.setTextColor(textColor);

        messageView.setTextSize(textSize);
        colonView.setTextSize(textSize);
        colonView2.setTextSize(textSize);
        colonView3.setTextSize(textSize);

        hoursView.setTextSize(textSize);
        minutesView.setTextSize(textSize);
        secondsView.setTextSize(textSize);

        hoursView.getPaint().setFakeBoldText(true);
        minutesView.getPaint().setFakeBoldText(true);
        secondsView.getPaint().setFakeBoldText(true);

        hoursView.setTextColor(Color.WHITE);
        minutesView.setTextColor(Color.WHITE);
        secondsView.setTextColor(Color.WHITE);

        container.setOrientation(LinearLayout.HORIZONTAL);
        container.addView(messageView, 0);
        container.addView(hoursView, 1);
        container.addView(colonView, 2);
        container.addView(minutesView, 3);
        container.addView(colonView2, 4);
        container.addView(secondsView, 5);
        container.addView(colonView3, 6);

        addView(container, 0);
    }

    public long[] getTimes() {
        return times;
    }

    /**
     * Expects at least three entries: hours, minutes, seconds. Only the counters change; the
     * digits update on the next run or setTimeOnUi.
     */
    public void setTimes(long[] times) {
        this.times = times;
        hours = times[0];
        minutes = times[1];
        seconds = times[2];
    }

    public void setMessage(String message) {
        this.message = message;
        // Null or empty hides the message view. A later non-empty message sets the text and makes
        // the view visible again.
        if (this.message == null || "".equals(this.message)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setText(this.message);
            messageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing at 0:00:00; otherwise it borrows, so 1:00:00 becomes 0:59:59. The hours > 0
     * check keeps hours from going negative.
     */
    private void tick() {
        if (hours == 0 && minutes == 0 && seconds == 0) {
            return;
        }
        seconds -= 1;
        if (seconds < 0) {
            minutes -= 1;
            seconds = 59;
            if (minutes < 0) {
                minutes = 59;
                if (hours > 0) {
                    hours -= 1;
                }
            }
        }
    }

    public void setTimeOnUi(long[] times) {
        this.times = times;
        hours = times[0];
        minutes = times[1];
        seconds = times[2];
        hoursView.setText(formatTime(hours));
        minutesView.setText(formatTime(minutes));
        secondsView.setText(formatTime(seconds));
    }

    /**
     * Passing false cancels a pending tick; passing true only sets the flag and does not start the
     * loop.
     */
    public void setRun(boolean running) {
        this.running = running;
        if (!running) {
            removeCallbacks(this);
        }
    }

    /**
     * The first call ticks before drawing, so a load of 0:00:10 appears as 0:00:09 straight away.
     */
    public void run() {
        // The ended state redraws the stored array and does not repost.
        if (currentState == SnappState.END) {
            setTimeOnUi(times);
        } else {
            running = true;
            tick();
            hoursView.setText(formatTime(hours));
            minutesView.setText(formatTime(minutes));
            secondsView.setText(formatTime(seconds));
            // At zero the loop stops and the listener gets the externally set state. A call that
            // starts at zero notifies at once.
            if (hours == 0 && minutes == 0 && seconds == 0) {
                running = false;
                //通知监听器，倒计时结束
                if (listener != null) {
                    listener.onCountdownEnd(currentState);
                }

            } else {
                this.postDelayed(this, 1000);
            }
        }
    }


    /**
     * Leading zero below 10: 5 gives "05", 42 stays "42".
     */
    private String formatTime(long value) {
        if (value < 10) {
            return "0" + value;
        } else {
            return String.valueOf(value);
        }
    }

}
