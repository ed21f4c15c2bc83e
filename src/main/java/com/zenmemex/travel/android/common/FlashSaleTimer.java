/*
 * Counts a timed sale down in whole seconds. setTimeRange picks a state from three dates and loads
 * hour, minute and second counters. run decrements them once per second by re-posting itself on a
 * Handler. When the start countdown reaches zero the state becomes IS_DOING and the preloaded end
 * counters take over; when those reach zero it becomes END and posting stops.
 */
package com.zenmemex.travel.android.common;

import android.os.Handler;

import java.util.Date;

/**
 * 倒计时
 */
public class FlashSaleTimer implements Runnable {
	private State state;
	private long endHours;
	private long endMinutes;
	private long endSeconds;
	private long startHours;
	private long startMinutes;
	private long startSeconds;
	private Handler handler;
	private StateListener listener;

	private boolean running;

	public FlashSaleTimer() {
		// The no-argument Handler binds to the Looper of the constructing thread, so the timer
		// must be built on a thread that has one, and every tick runs there.
		handler = new Handler();
	}

	public void setState(State state) {
		// The listener hears every state set, including the initial one from setTimeRange, so it
		// must be set before that call to see it.
		this.state = state;
		if (listener != null)
			listener.onStateChanged(state);
	}

	public boolean isRunning() {
		return running;
	}

	public void setTimeRange(Date source, Date start, Date end) {
		if (source == null || start == null || end == null) {
			setState(State.END);
			return;
		}

		if (source.before(start)) {
			setState(State.NOT_BEGIN);
			// Example: 3,725,000 ms gives 1 hour, 62 % 60 = 2 minutes and 3725 % 60 = 5 seconds.
			long m = Math.abs(start.getTime() - source.getTime());
			startHours = m / 3600000;
			startMinutes = m / 60000 % 60;
			startSeconds = m / 1000 % 60;

			m = Math.abs(end.getTime() - start.getTime());
			endHours = m / 3600000;
			endMinutes = m / 60000 % 60;
			endSeconds = m / 1000 % 60;
		} else if (source.before(start) || source.after(end)) {
			setState(State.END);
		} else {
			setState(State.IS_DOING);
			long m = Math.abs(end.getTime() - source.getTime());
			endHours = m / 3600000;
			endMinutes = m / 60000 % 60;
			endSeconds = m / 1000 % 60;
		}
	}

	@Override
	public void run() {
		if (state == State.END) {
			if (listener != null)
				listener.onStateChanged(state);
			running = false;
			return;
		}

		if (state == State.NOT_BEGIN) {
			startSeconds--;

			if (startSeconds < 0) {
				startMinutes--;
				startSeconds = 59;

				if (startMinutes < 0) {
					startHours--;
					startMinutes = 59;
				}
			}

			// Hours below zero cover a start less than a second away: all counters load as 0, and
			// the first tick borrows down to hours -1.
			if ((startSeconds == 0 && startMinutes == 0 && startHours == 0) || startHours < 0)
				setState(State.IS_DOING);

			handler.postDelayed(this, 1000);
			if (!running)
				running = true;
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

		if ((endSeconds == 0 && endHours == 0 && endMinutes == 0) || endHours < 0) {
			setState(State.END);
			running = false;
		} else {
			handler.postDelayed(this, 1000);
			if (!running)
				running = true;
		}
	}

	/** Stops the ticking; no tick posted before runs. */
	public void cancel() {
		handler.removeCallbacks(this);
		running = false;
	}

	public void setListener(StateListener listener) {
		this.listener = listener;
	}

	public enum State {
		NOT_BEGIN, IS_DOING, END
	}

	public interface StateListener {
		public void onStateChanged(State newState);
	}
}
