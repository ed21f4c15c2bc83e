/*
 * A countdown widget: an optional message line above a row that shows hours, minutes and seconds
 * as two-digit boxes separated by colons. Each call to run() takes one second off, passes the new
 * time to the listener and the text views, and reposts itself on this view every 1000 ms until
 * 0:00:00. setRun(false) removes any pending step. The stored SnappState is only read: it is
 * passed to onStateChanged, and END keeps the digits from being updated.
 */
package com.zenmemex.travel.android.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmemex.travel.android.R;

public class MTimeTextView extends LinearLayout implements Runnable {

	private TextView hoursView;
	private TextView minutesView;
	private TextView secondsView;
	private TextView messageView;

	private TextView firstColon;
	private TextView secondColon;
	private TextView tailView;

	private long hours = 0;
	private long minutes = 0;
	private long seconds = 0;
	private long[] times = null;
	// 是否运行中
	private boolean running = false;

	private TimeListener listener;

	// 顯示的狀態
	private SnappState state;

	Context context;

	private float textSize;
	private int textColor;

	private String message;

	private LinearLayout timeRow;

	/**
	 * 倒計時完成、開始倒計時的回調
	 * 
	 */
	public interface TimeListener {

		/**
		 * 倒計時時間觸發
		 * 
		 * @param hour
		 * @param minute
		 * @param second
		 */
		public void onTick(long hour, long minute, long second);

		/**
		 * STATE狀態修改後
		 * 
		 * @param currentState
		 */
		public void onStateChanged(SnappState currentState);
	};

	/**
	 * 倒數狀態
	 * 
	 * 
	 */
	public enum SnappState {
		// 還沒開始
		NOT_BEGIN,
		// 正在倒數
		IS_DOING,
		// 時間到了
		END;
	}

	public MTimeTextView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	/**
	 * Only this constructor reads attributes; the other two leave textSize, textColor and message
	 * at their field defaults.
	 */
	public MTimeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.MTimeTextView);

		// The dimension comes back in pixels and is divided by scaledDensity because
		// TextView.setTextSize(float) takes sp; the default therefore works out to 15 sp.
		textSize = a.getDimension(0, 15 * context.getResources().getDisplayMetrics().scaledDensity)
				/ context.getResources().getDisplayMetrics().scaledDensity;
		textColor = a.getColor(1, 0xffff6633);

		this.message = a.getString(3);

		initViews();

		a.recycle(); // 回收這個對象

	}

	@SuppressLint("NewApi")
	public MTimeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}

	@SuppressLint("ResourceAsColor")
	private void initViews() {

		setOrientation(LinearLayout.VERTICAL);
		messageView = new TextView(context);

		timeRow = new LinearLayout(context);
		hoursView = new TextView(context);
		minutesView = new TextView(context);
		secondsView = new TextView(context);
		firstColon = new TextView(context);
		secondColon = new TextView(context);
		tailView = new TextView(context);

		LinearLayout.LayoutParams lp = new LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		messageView.setLayoutParams(lp);
		timeRow.setLayoutParams(lp);

		hoursView.setLayoutParams(lp);
		minutesView.setLayoutParams(lp);
		secondsView.setLayoutParams(lp);
		firstColon.setLayoutParams(lp);
		secondColon.setLayoutParams(lp);
		tailView.setLayoutParams(lp);

		hoursView.setBackgroundResource(R.drawable.bg_mtime_rounded_drawble);
		minutesView.setBackgroundResource(R.drawable.bg_mtime_rounded_drawble);
		secondsView.setBackgroundResource(R.drawable.bg_mtime_rounded_drawble);

		firstColon.setText(":");
		firstColon.setPadding(5, 0, 5, 0);
		secondColon.setText(":");
		secondColon.setPadding(5, 0, 5, 0);

		tailView.setText("");
		tailView.setPadding(5, 0, 0, 0);

		setMessage(message);
		messageView.setPadding(0, 0, 0, 5);

		messageView.setTextColor(textColor);
		firstColon.setTextColor(textColor);
		secondColon.setTextColor(textColor);
		tailView.setTextColor(textColor);

		messageView.setTextSize(textSize);
		firstColon.setTextSize(textSize);
		secondColon.setTextSize(textSize);
		tailView.setTextSize(textSize);

		hoursView.setTextSize(textSize);
		minutesView.setTextSize(textSize);
		secondsView.setTextSize(textSize);

		hoursView.getPaint().setFakeBoldText(true);
		minutesView.getPaint().setFakeBoldText(true);
		secondsView.getPaint().setFakeBoldText(true);

		hoursView.setTextColor(Color.WHITE);
		minutesView.setTextColor(Color.WHITE);
		secondsView.setTextColor(Color.WHITE);

		timeRow.setOrientation(LinearLayout.HORIZONTAL);
		// The child indices fix the order: hours, colon, minutes, colon, seconds, tail.
		timeRow.addView(hoursView, 0);
		timeRow.addView(firstColon, 1);
		timeRow.addView(minutesView, 2);
		timeRow.addView(secondColon, 3);

		timeRow.addView(secondsView, 4);
		timeRow.addView(tailView, 5);

		this.addView(messageView, 0);
		this.addView(timeRow, 1);

	}

	public long[] getTimes() {
		return times;
	}

	/**
	 * Borrows through the units, so 1:00:00 becomes 0:59:59. Hours stop at 0, so 0:00:00 would
	 * wrap to 0:59:59; run() avoids this by returning early when every unit is zero.
	 */
	private void tick() {

		seconds--;
		if (seconds < 0) {
			minutes--;
			seconds = 59;

			if (minutes < 0) {
				minutes = 59;
				if (hours > 0) {
					hours--;
				}
			}
		}
	}

	/**
	 * Passing true only sets the flag; nothing here posts run(), so the countdown starts only when
	 * run() is called or this view is posted as a Runnable.
	 */
	public void setRun(boolean play) {
		this.running = play;
		if (!play) {
			removeCallbacks(this);
		}

	}

	public void run() {

		// A countdown that has already finished hides the whole view and schedules no further
		// step.
		if (hours <= 0 && minutes <= 0 && seconds <= 0) {
			this.setVisibility(View.GONE);
			return;
		}

		if (this.getVisibility() == View.GONE) {
			this.setVisibility(View.VISIBLE);
		}

		running = true;

		tick();

		if (listener != null) {
			listener.onTick(hours, minutes, seconds);
		}

		if (state != SnappState.END) {
			hoursView.setText(formatTime(hours));
			minutesView.setText(formatTime(minutes));
			secondsView.setText(formatTime(seconds));
		}

		// For example, 0:00:01 ticks to 0:00:00 and shows 00:00:00; then onStateChanged receives
		// the stored state and nothing is reposted.
		if (hours == 0 && minutes == 0 && seconds == 0) {
			running = false;
			if (listener != null) {
				listener.onStateChanged(state);
			}
		} else {
			this.postDelayed(this, 1000);
		}

	}

	private String formatTime(long i) {
		// Zero-pads single digits, so 7 gives "07" while 12 stays "12".
		if (i < 10) {
			return "0" + i;
		} else {
			return String.valueOf(i);
		}

	}

	public TimeListener getListen_() {
		return listener;
	}

	public void setListen_(TimeListener listener) {
		this.listener = listener;
	}

	public SnappState getCurrentState_() {
		return state;
	}

	public void setCurrentState_(SnappState state) {
		this.state = state;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;

		// A later non-empty message sets the text and makes a hidden messageView visible again.
		if (this.message == null || "".equals(this.message)) {
			messageView.setVisibility(View.GONE);
		} else {
			messageView.setText(this.message);
			messageView.setVisibility(View.VISIBLE);
		}
	}

}
