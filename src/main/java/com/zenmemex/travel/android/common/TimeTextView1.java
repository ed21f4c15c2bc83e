/*
 * Shows a countdown with an optional day count, hours, minutes and seconds, plus a message placed
 * beside the digits (layout type 1) or above them (layout type 2). updateCountdown parses three
 * time strings, picks not started, running or ended, and loads the counters and message. It also
 * returns the result of a member check made only in the running phase. In mode 2, each run ticks
 * once, redraws, toggles the day views and reposts itself every second until everything is zero,
 * when the listener gets the state. In mode 1, run draws a fixed display and stops; showRemaining
 * reloads the counters with the full begin-to-end length.
 */
package com.zenmemex.travel.android.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.utils.AppUtils;

import java.util.Date;

/**
 * 显示秒抢倒计时的组件
 *
 */
public class TimeTextView1 extends LinearLayout implements Runnable {

	/**
	 * Mode 1 makes run draw a fixed display and stop; any value other than 1 or 2 makes run do
	 * nothing.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	private Context context;
	private TextView messageView;
	private TextView colonView;
	private TextView colonView2;
	private TextView colonView3;

	private TextView hoursView;
	/**
	 * Day value view, hidden at build time and shown by updateCountdown or run while days is above
	 * zero.
	 */
	private TextView dayValueView;
	private TextView minutesView;
	private TextView secondsView;

	private TextView dayUnitView;

	private LinearLayout timeContainer;

	private long days;
	private long hours;
	private long minutes;
	/**
	 * Length from begin to end in milliseconds, computed by updateCountdown and read by
	 * showRemaining.
	 */
	private long totalMillis;
	private long seconds;

	/**
	 * Begin-time string as passed to updateCountdown; mode 1 shows part of it in the day view.
	 */
	private String dateText;

	private float textSize;

	private int textColor;

	private String message;

	/**
	 * Read only in initViews: 1 puts the message in the digit row, 2 puts it on its own line
	 * above, and any other value adds no children.
	 */
	private int layoutType = 1;

	public SnappState getCurrentState() {
		return currentState;
	}

	public void setCurrentState(SnappState currentState) {
		this.currentState = currentState;
	}

	public TimeTextView1Listener getListener() {
		return listener;
	}

	public void setListener(TimeTextView1Listener listener) {
		this.listener = listener;
	}

	private TimeTextView1Listener listener;
	private SnappState currentState;
	private boolean running = false;

	private int mode = 2;

	public TimeTextView1(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public TimeTextView1(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.MTimeTextView);
		// Same pixel-to-sp conversion as the default of 15 sp. Index 2 is the layout type and must
		// be read before initViews, the only place that uses it.
		textSize = ta.getDimension(0, 15f * context.getResources().getDisplayMetrics().scaledDensity)
				/ context.getResources().getDisplayMetrics().scaledDensity;
		textColor = ta.getColor(1, 0xFF666666);
		message = ta.getString(3);
		layoutType = ta.getInt(2, 1);
		initViews();
		ta.recycle();
	}

	public TimeTextView1(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}

	private void initViews() {
		setOrientation(LinearLayout.VERTICAL);
		timeContainer = new LinearLayout(context);

		dayValueView = new TextView(context);
		hoursView = new TextView(context);
		minutesView = new TextView(context);
		secondsView = new TextView(context);

		colonView = new TextView(context);
		colonView2 = new TextView(context);
		colonView3 = new TextView(context);

		dayUnitView = new TextView(context);

		messageView = new TextView(context);

		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		messageView.setLayoutParams(params);
		timeContainer.setLayoutParams(params);
		dayValueView.setLayoutParams(params);
		hoursView.setLayoutParams(params);
		minutesView.setLayoutParams(params);
		secondsView.setLayoutParams(params);
		dayUnitView.setLayoutParams(params);
		colonView.setLayoutParams(params);
		colonView2.setLayoutParams(params);
		colonView3.setLayoutParams(params);

		dayValueView.setBackgroundResource(R.drawable.bg_mtime_rounded_drawble);

		hoursView.setBackgroundResource(R.drawable.bg_mtime_rounded_drawble);
		minutesView.setBackgroundResource(R.drawable.bg_mtime_rounded_drawble);
		secondsView.setBackgroundResource(R.drawable.bg_mtime_rounded_drawble);

		setMessage(message);
		dayUnitView.setText("天");
		dayUnitView.setPadding(5, 0, 5, 0);
		colonView.setText(":");
		colonView.setPadding(5, 0, 5, 0);
		colonView2.setText(":");
		colonView2.setPadding(5, 0, 5, 0);

		colonView3.setText("");
		colonView3.setPadding(5, 0, 0, 0);

		messageView.setPadding(0, 0, 5, 0);

		messageView.setTextColor(textColor);

		dayUnitView.setTextColor(textColor);
		colonView.setTextColor(textColor);
		colonView2.setTextColor(textColor);
		colonView3.setTextColor(textColor);

		messageView.setTextSize(textSize);
		dayValueView.setTextSize(textSize);
		hoursView.setTextSize(textSize);
		minutesView.setTextSize(textSize);
		secondsView.setTextSize(textSize);
		dayUnitView.setTextSize(textSize);
		colonView.setTextSize(textSize);
		colonView2.setTextSize(textSize);
		colonView3.setTextSize(textSize);

		dayValueView.getPaint().setFakeBoldText(true);
		hoursView.getPaint().setFakeBoldText(true);
		minutesView.getPaint().setFakeBoldText(true);
		secondsView.getPaint().setFakeBoldText(true);

		dayValueView.setTextColor(Color.WHITE);
		hoursView.setTextColor(Color.WHITE);
		minutesView.setTextColor(Color.WHITE);
		secondsView.setTextColor(Color.WHITE);
		// Message first, then the day pair and the digits in one row; the day pair starts hidden.
		if (layoutType == 1) {
			timeContainer.setOrientation(LinearLayout.HORIZONTAL);
			timeContainer.addView(messageView, 0);
			timeContainer.addView(dayValueView, 1);
			timeContainer.addView(dayUnitView, 2);
			timeContainer.addView(hoursView, 3);
			timeContainer.addView(colonView, 4);
			timeContainer.addView(minutesView, 5);
			timeContainer.addView(colonView2, 6);
			timeContainer.addView(secondsView, 7);
			timeContainer.addView(colonView3, 8);
			dayValueView.setVisibility(View.GONE);
			dayUnitView.setVisibility(View.GONE);
			addView(timeContainer, 0);
		} else if (layoutType == 2) {
			timeContainer.setOrientation(LinearLayout.HORIZONTAL);
			timeContainer.addView(dayValueView, 0);
			timeContainer.addView(dayUnitView, 1);
			timeContainer.addView(hoursView, 2);
			timeContainer.addView(colonView, 3);
			timeContainer.addView(minutesView, 4);
			timeContainer.addView(colonView2, 5);
			timeContainer.addView(secondsView, 6);
			timeContainer.addView(colonView3, 7);
			dayValueView.setVisibility(View.GONE);
			dayUnitView.setVisibility(View.GONE);
			addView(messageView, 0);
			addView(timeContainer, 1);
		}
	}

	/*
	 * 比较beginTime、nowTime、endTime，判断所处状态，并设置倒计时时间和信息文本
	 */
	public boolean updateCountdown(String nowTimeStr, String beginTimeStr,
			String endTimeStr) {
		// Stored before parsing, so it changes even when this returns false.
		this.dateText = beginTimeStr;

		Date nowDate = AppUtils.parseDateTime(nowTimeStr);
		Date beginDate = AppUtils.parseDateTime(beginTimeStr);
		Date endDate = AppUtils.parseDateTime(endTimeStr);

		// If any string fails to parse, this returns false and leaves the counters and state as
		// they were.
		if (beginDate == null || endDate == null || nowDate == null) {
			return false;
		}
		// diff is negative before the start and endDiff is positive after the end.
		long diff = nowDate.getTime() - beginDate.getTime();
		long endDiff = nowDate.getTime() - endDate.getTime();
		totalMillis = endDate.getTime() - beginDate.getTime();

		boolean isVip = false;
		// Whole days until the start, rounded down, or zero once the start has passed. A gap of
		// 90,061,000 ms gives 1 day, and the split below gives 1 hour, 1 minute and 1 second.
		if (beginDate.after(nowDate)) {
			days = (beginDate.getTime() - nowDate.getTime()) / (24 * 3600000);
		} else {
			days = 0;
		}
		// At least a day before the start: hours wrap at 24 because the days are shown separately.
		if (days > 0) {
			dayValueView.setVisibility(View.VISIBLE);
			dayUnitView.setVisibility(View.VISIBLE);
			diff = beginDate.getTime() - nowDate.getTime();
			seconds = diff / 1000 % 60;
			minutes = diff / 60000 % 60;
			hours = diff / 3600000 % 24;

			message = "还有";
			currentState = SnappState.NOT_BEGIN;
		} else if (diff < 0) {
			diff = Math.abs(diff);
			seconds = diff / 1000 % 60;
			minutes = diff / 60000 % 60;
			hours = diff / 3600000 % 24;
			message = "还有";
			currentState = SnappState.NOT_BEGIN;
		} else if (endDiff > 0) {
			seconds = 10;
			minutes = 0;
			hours = 0;

			message = "开抢";
			currentState = SnappState.END;

		} else if (diff >= 0 && endDiff < 0) {
			endDiff = Math.abs(endDiff);
			days = endDiff / (24 * 3600000);
			seconds = endDiff / 1000 % 60;
			minutes = endDiff / 60000 % 60;
			hours = endDiff / 3600000 % 24;
			message = "剩余";
			currentState = SnappState.IS_DOING;

			// The only path that can make this method return true.
			isVip = ApplicationWeekend.isVipMember();
		}
		setMessage(message);
		return isVip;
	}

	public void setMessage(String message) {
		this.message = message;
		if (this.message == null || "".equals(this.message)) {
			messageView.setVisibility(View.GONE);
		} else {
			messageView.setText(this.message);
			messageView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Borrows all the way to days, so 1 day 0:00:00 becomes 0 days 23:59:59; it does nothing once
	 * every field is zero.
	 */
	private void tick() {
		if (days == 0 && hours == 0 && minutes == 0 && seconds == 0) {
			return;
		}
		seconds -= 1;
		if (seconds < 0) {
			minutes -= 1;
			seconds = 59;
			if (minutes < 0) {
				hours -= 1;
				minutes = 59;
				if (hours < 0) {
					hours = 23;
					if (days > 0) {
						days -= 1;
					}
				}
			}
		}
	}

	public boolean isRunning() {
		return running;
	}

	/**
	 * Passing false cancels a pending tick; passing true only sets the flag.
	 */
	public void setRun(boolean running) {
		this.running = running;
		if (!running) {
			removeCallbacks(this);
		}
	}

	/**
	 * Loads the counters with the full begin-to-end length and shows the running-phase message.
	 * State and digits stay unchanged until the next run.
	 */
	public void showRemaining() {
		days = totalMillis / (24 * 3600000);
		seconds = totalMillis / 1000 % 60;
		minutes = totalMillis / 60000 % 60;
		hours = totalMillis / 3600000 % 24;
		setMessage("剩余");
	}

	public void run() {
		// Fixed display of 10, 00, 00 with no repost. With days above zero, the day view shows
		// characters 5 to 9 of the begin string, which needs at least 10 characters, followed by
		// the unit text.
		if (mode == 1) {
			if (layoutType == 1) {
				setMessage("开抢");
			} else if (layoutType == 2) {
				setMessage("下轮开始时间");
			}
			{
				if (days > 0) {
					dayValueView.setText(dateText.substring(5, 10));
					dayUnitView.setText("日");
				}
				hoursView.setText(formatTime(10));
				minutesView.setText(formatTime(0));
				secondsView.setText(formatTime(0));
			}
			running = false;
		} else if (mode == 2) { // 正常流程
			// The same fixed digits but with the day pair hidden; running is left as it is and
			// nothing is reposted.
			if (currentState == SnappState.END) {
				if (layoutType == 1) {
					setMessage("开抢");
				} else if (layoutType == 2) {
					setMessage("下轮开始时间");
				}
				dayValueView.setVisibility(View.GONE);
				dayUnitView.setVisibility(View.GONE);
				hoursView.setText(formatTime(10));
				minutesView.setText(formatTime(0));
				secondsView.setText(formatTime(0));
			} else {
				// The first call ticks before drawing, so the shown time is already one second
				// below what was loaded.
				running = true;
				tick();
				// The day pair appears while days is above zero and hides once it drops to zero.
				if (days > 0) {
					dayValueView.setText(formatTime(days));
					if (dayValueView.getVisibility() == View.GONE) {
						dayValueView.setVisibility(View.VISIBLE);
						dayUnitView.setVisibility(View.VISIBLE);
					}
				} else {
					if (dayValueView.getVisibility() == View.VISIBLE) {
						dayValueView.setVisibility(View.GONE);
						dayUnitView.setVisibility(View.GONE);
					}
				}
				hoursView.setText(formatTime(hours));
				minutesView.setText(formatTime(minutes));
				secondsView.setText(formatTime(seconds));
				// At zero the loop stops and the listener gets the state set by updateCountdown or
				// setCurrentState.
				if (days == 0 && hours == 0 && minutes == 0 && seconds == 0) {
					running = false;
					// 通知监听器，倒计时结束
					if (listener != null) {
						listener.onCountdownEnd(currentState);
					}

				} else {
					this.postDelayed(this, 1000);
				}
			}
		}
	}

	/**
	 * Leading zero below 10: 3 gives "03", 12 stays "12".
	 */
	private String formatTime(long value) {
		if (value < 10) {
			return "0" + value;
		} else {
			return String.valueOf(value);
		}
	}

	public enum SnappState {
		NOT_BEGIN, IS_DOING, END
	}

	public interface TimeTextView1Listener {
		public void onCountdownEnd(SnappState currentState);
	}
}
