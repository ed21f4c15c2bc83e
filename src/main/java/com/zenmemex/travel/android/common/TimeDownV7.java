/*
 * A FrameLayout that shows a sale countdown. initView inflates its layout and keeps the time and
 * tip text views. setTimeRange computes the state and the hour, minute and second counters from
 * three dates, and run ticks them down once per second by posting itself to this view. Each tick
 * sends a message to the inner Handler, which redraws the time text from the shared state and
 * counters. setCurrentState swaps the tip text to the message set for the new state and notifies
 * the listener.
 */
package com.zenmemex.travel.android.common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenmemex.travel.android.R;

import java.util.Date;

/**
 * 限时抢购倒计时
 */
public class TimeDownV7 extends FrameLayout implements Runnable {
	private FrameLayout container;
	private View view;
	private long activityId;//活动id
	public long getActivityId() {
		return activityId;
	}

	public void setActivityId(long activityId) {
		this.activityId = activityId;
	}

	private TextView hoursView;
	private TextView messageView;
	private TextView messageView2;
	private TextView extraText1;
	private TextView extraText2;
	private State state;
	private long endHours;
	private long endMinutes;
	private long endSeconds;
	private long startHours;
	private long startMinutes;
	private long startSeconds;
	private StateListener stateListener;
	private boolean running;

	private String doingMsg = "";
	private String notBeginMsg = "";
	private String endMsg = "";
	private String doingMsg2 = "";
	private String notBeginMsg2 = "";
	private String endMsg2 = "";
	/**
	 * The message carries no data; state and counters are read when it is handled, so the redraw
	 * shows whatever the latest tick left.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (state == State.IS_DOING) {
				// From 24 hours up only whole days are shown, e.g. 50 hours gives 50 / 24 = "2天";
				// below 24 the text is hh:mm:ss.
				if(endHours >= 24){
					hoursView.setText((endHours/24)+"天");
				}else{
					hoursView.setText(formatTime(endHours) + ":" + formatTime(endMinutes) + ":" + formatTime(endSeconds));
				}
			} else if (state == State.NOT_BEGIN) {
				if(startHours >= 24){
					hoursView.setText((startHours/24)+"天");
				}else{
					hoursView.setText(formatTime(startHours) + ":" + formatTime(startMinutes) + ":" + formatTime(startSeconds));
				}
			} else {
				hoursView.setText("已结束");
			}
		}
	};


	public TimeDownV7(Context context) {
		super(context);
		initView(context);
	}

	public TimeDownV7(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public TimeDownV7(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		// With attachToRoot true, inflate returns this layout itself, so the lookups below search
		// its newly added children.
		FrameLayout v = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.view_time_down_v7, this, true);
		container = (FrameLayout) v.findViewById(R.id.fl_content);
		hoursView = (TextView) v.findViewById(R.id.tv_time);
		messageView = (TextView) v.findViewById(R.id.tv_tip_msg);
	}

	/**
	 * 未开始提示信息
	 * @param msg
	 */
	public void setIsNotBeginMsg(String msg) {
		this.notBeginMsg = msg;
	}

	/**
	 * 进行中提示信息
	 * @param msg
	 */
	public void setIsDoingMsg(String msg) {
		this.doingMsg = msg;
	}

	/**
	 * 已结束提示信息
	 * @param msg
	 */
	public void setIsEndMsg(String msg) {
		this.endMsg = msg;
	}

	/**
	 * 进行中提示信息
	 * @param msg
	 */
	public void setIsDoingMsg2(String msg) {
		this.doingMsg2 = msg;
	}

	/**
	 * 未开始提示信息
	 * @param msg
	 */
	public void setIsNotBeginMsg2(String msg) {
		this.notBeginMsg2 = msg;
	}

	/**
	 * 已结束提示信息
	 * @param msg
	 */
	public void setIsEndMsg2(String msg) {
		this.endMsg2 = msg;
	}

	/**
	 * 设置小时
	 * @param hours
	 */
	public void setHours(String hours) {
		this.hoursView.setText(hours);
	}

	/**
	 * 设置当前状态
	 * @param state
	 */
	public void setCurrentState(State state) {
		// Tip text is copied from the message fields only at this moment, so the messages must be
		// set before the state; changing one later leaves the shown text as it is.
		this.state = state;
		if (state == State.NOT_BEGIN) {
			if (messageView != null)
				messageView.setText(notBeginMsg);
			if (messageView2 != null)
				messageView2.setText(notBeginMsg2);
		} else if (state == State.IS_DOING) {
			if (messageView != null)
				messageView.setText(doingMsg);
			if (messageView2 != null)
				messageView2.setText(doingMsg2);
		} else {
			if (messageView != null)
				messageView.setText(endMsg);
			if (messageView2 != null)
				messageView2.setText(endMsg2);
		}
		if (stateListener != null)
			stateListener.onStateChanged(state, this.view);
	}

	/**
	 * 当前TimeDown是否正在运行
	 * @return
	 */
	public boolean isRunning() {
		return running;
	}

	/**
	 * 设置时间段
	 * @param source
	 * @param start
	 * @param end
	 */
	public void setTimeRange(Date source, Date start, Date end) {
		if (source == null || start == null || end == null) {
			setCurrentState(State.END);
			return;
		}
		if (source.before(start)) {
			setCurrentState(State.NOT_BEGIN);
			// Example: 90,061,000 ms gives 25 hours, 1501 % 60 = 1 minute and 90061 % 60 = 1
			// second, which the handler shows as "1天" until hours drop below 24.
			long m = Math.abs(start.getTime() - source.getTime());
			startSeconds = m / 1000 % 60;
			startMinutes = m / 60000 % 60;
			startHours = m / 3600000;

			// End counters are loaded with the full length from start to end, so IS_DOING can
			// continue from them once the start countdown finishes.
			m = Math.abs(end.getTime() - start.getTime());
			endSeconds = m / 1000 % 60;
			endMinutes = m / 60000 % 60;
			endHours = m / 3600000;
		} else if (source.before(start) || source.after(end)) {
			setCurrentState(State.END);
		} else {
			setCurrentState(State.IS_DOING);
			long m = Math.abs(end.getTime() - source.getTime());
			endSeconds = m / 1000 % 60;
			endMinutes = m / 60000 % 60;
			endHours = m / 3600000;
		}
	}

	/**
	 * 设置所有文字的颜色
	 * @param color
	 */
	public void setColor(int color) {
		if (messageView != null) {
			messageView.setTextColor(color);
		}
		if (messageView2 != null) {
			messageView2.setTextColor(color);
		}
		if (hoursView != null) {
			hoursView.setTextColor(color);
		}
		if (extraText1 != null) {
			extraText1.setTextColor(color);
		}
		if (extraText2 != null) {
			extraText2.setTextColor(color);
		}
	}

	/**
	 * 设置提示信息的字体的颜色
	 * @param color
	 */
	public void setMessageColor(int color) {
		if (messageView != null) {
			messageView.setTextColor(color);
		}
		if (messageView2 != null) {
			messageView2.setTextColor(color);
		}
	}

	/**
	 * 设置提示信息的字体尺寸（像素）
	 * @param size
	 */
	public void setMessageSize(int size) {
		if (messageView != null) {
			messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
		if (messageView2 != null) {
			messageView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}

	/**
	 * 设置消息
	 * @param message
	 */
	public void setMessage(String message) {
		messageView.setText(message);
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	@Override
	public void run() {
		// A run while already at END still notifies the listener and redraws "已结束", then returns
		// without posting another tick.
		if (state == State.END) {
			if (stateListener != null)
				stateListener.onStateChanged(state, this.view);

			handler.sendEmptyMessage(0);
			running = false;
			return;
		}

		if (state == State.NOT_BEGIN) {
			startSeconds--;
			if (startSeconds < 0) {
				startMinutes--;
				// Borrowing: from 1:00:00 the seconds go to -1, so the minutes drop to -1 and the
				// seconds become 59, then the hours drop to 0 and the minutes become 59, giving
				// 0:59:59.
				startSeconds = 59;
				if (startMinutes < 0) {
					startHours--;
					startMinutes = 59;
				}
			}
			// Hours below zero catch a start less than a second away: all counters load as 0, and
			// the first tick borrows down to hours -1.
			if (startHours < 0 || (startSeconds == 0 && startMinutes == 0 && startHours == 0)) {
				setCurrentState(State.IS_DOING);
			}

			handler.sendEmptyMessage(0);
			// postDelayed is the View's own method, so ticks are queued on this view's UI thread.
			postDelayed(this, 1000);
			if (!running) {
				running = true;
			}
			return;
		}

		endSeconds--;
		if (endSeconds < 0) {
			endMinutes--;
			endSeconds = 59;
			if (endMinutes < 0) {
				endHours--;
				endMinutes = 59;
			}
		}

		// When run is on the handler's thread, this message is handled after run returns, so if
		// the check below sets END the redraw shows "已结束" rather than 00:00:00.
		handler.sendEmptyMessage(0);
		if (endHours < 0 || (endSeconds == 0 && endHours == 0 && endMinutes == 0)) {
			setCurrentState(State.END);
			running = false;
		} else {
			postDelayed(this, 1000);
			if (!running) {
				running = true;
			}
		}
	}

	public void setOnStateListener(StateListener stateListener) {
		this.stateListener = stateListener;
	}

	/**
	 * 格式化不足10的数字,补0
	 *
	 * @param time
	 */
	private String formatTime(long time) {
		// Pads single digits, e.g. 7 gives "07" and 12 stays "12".
		if (time < 10) {
			return "0" + time;
		}
		return String.valueOf(time);

	}

	public enum State {
		NOT_BEGIN, IS_DOING, END
	}

	public interface StateListener {
		public void onStateChanged(State newState, View view);
	}
}
