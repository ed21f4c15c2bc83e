/*
 * Shows an hours-minutes-seconds countdown for an event that moves through not-started, running
 * and ended phases, with a pair of tip texts for each phase. updateCountdown picks the phase from
 * three dates and splits the remaining time into per-phase counters. Each call to run decrements
 * the current phase's counters and reposts itself every second with postDelayed. At zero it moves
 * to the next phase and queues a redraw through the handler. setCurrentState swaps the tip texts
 * and tells the listener, so the message setters only show their text once the state is set
 * afterwards. setLayout replaces the inflated content and rebinds every text view by id.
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
 * 倒计时View
 *
 */
public class TimeDownV6 extends FrameLayout implements Runnable {

    /**
     * Tip views for the phase texts. Only tipMsgView is bound in initViews; the second tip view
     * and the two unit-label views are looked up only in setLayout, so they stay null until then,
     * and each use checks for null.
     */
    private TextView tipMsgView;
    private TextView hoursTipView;
    private TextView minutesTipView;
    private TextView tipMsg2View;

    /**
     * Digit views, bound in initViews and rebound by setLayout; the handler writes to them on
     * every tick.
     */
    private TextView hoursView;
    private TextView minutesView;
    private TextView secondsView;

    /**
     * Remaining time of the running phase, split into hours (not wrapped at 24), minutes 0–59 and
     * seconds 0–59; run borrows across them when seconds drop below zero.
     */
    private long doingHours;
    private long doingMinutes;
    private long doingSeconds;

    /**
     * Remaining time until the start, kept in the same split form; a negative hour count after a
     * borrow means the time has run out.
     */
    private long notBeginHours;
    private long notBeginMinutes;
    private long notBeginSeconds;

    //活动状态，进行中／未开始／已结束
    private State currentState;

    public enum State {NOT_BEGIN, IS_DOING, END}

    public static interface StateChangeListener {
        public void onStateChanged(State currentState, View view);
    }

    /**
     * Set while run keeps reposting itself, cleared when run reaches the ended phase.
     */
    private boolean running;

    /**
     * Phase texts for the first and second tip views; they only reach the screen on the next
     * setCurrentState call.
     */
    private String isDoingMsg = "";
    private String isNotBeginMsg = "";
    private String isEndMsg = "";

    private String isDoingMsg2 = "";
    private String isNotBeginMsg2 = "";
    private String isEndMsg2 = "";

    private StateChangeListener stateListener;
    /**
     * Handed to the listener with every state change; set only through setView and distinct from
     * this layout itself.
     */
    private View view;
    private long activityId;
    /**
     * Holder inside the inflated layout whose child setLayout swaps out.
     */
    private FrameLayout contentLayout;

    public TimeDownV6(Context context) {
        super(context);
        initViews(context);
    }

    public TimeDownV6(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public TimeDownV6(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }


    public long getActivityId() {
        return activityId;
    }

    public void setActivityId(long activityId) {
        this.activityId = activityId;
    }

    /**
     * With a root and attach set to true, inflate returns the root, which is this FrameLayout; the
     * cast relies on that.
     */
    private void initViews(Context context) {
        FrameLayout view = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.view_time_down_v6, this, true);
        contentLayout = (FrameLayout) view.findViewById(R.id.fl_content);

        hoursView = (TextView) view.findViewById(R.id.tv_hours);
        minutesView = (TextView) view.findViewById(R.id.tv_minutes);
        secondsView = (TextView) view.findViewById(R.id.tv_seconds);

        tipMsgView = (TextView) view.findViewById(R.id.tv_tip_msg);
    }

    public void setIsNotBeginMsg(String msg) {
        this.isNotBeginMsg = msg;
    }

    public void setIsDoingMsg(String msg) {
        this.isDoingMsg = msg;
    }

    public void setIsEndMsg(String msg) {
        this.isEndMsg = msg;
    }

    public void setIsDoingMsg2(String msg2) {
        this.isDoingMsg2 = msg2;
    }

    public void setIsNotBeginMsg2(String msg2) {
        this.isNotBeginMsg2 = msg2;
    }

    public void setIsEndMsg2(String msg2) {
        this.isEndMsg2 = msg2;
    }

    /**
     * Any value other than NOT_BEGIN and IS_DOING, null included, falls to the ended texts.
     */
    public void setCurrentState(State state) {
        this.currentState = state;
        if (state == State.NOT_BEGIN) {
            if (tipMsgView != null) {
                tipMsgView.setText(isNotBeginMsg);
            }
            if (tipMsg2View != null) {
                tipMsg2View.setText(isNotBeginMsg2);
            }

        } else if (state == State.IS_DOING) {
            if (tipMsgView != null) {
                tipMsgView.setText(isDoingMsg);
            }
            if (tipMsg2View != null) {
                tipMsg2View.setText(isDoingMsg2);
            }

        } else {
            if (tipMsgView != null) {
                tipMsgView.setText(isEndMsg);
            }
            if (tipMsg2View != null) {
                tipMsg2View.setText(isEndMsg2);
            }
        }
        // Fires on every call, even when the state is unchanged, so listeners can hear the same
        // state more than once.
        if (stateListener != null) {
            stateListener.onStateChanged(state, view);
        }
    }


    public boolean isRunning() {
        return running;
    }

    /**
     * 根据当前时间、开始时间、结束时间判断状态，并设置倒计时时间
     */
    public void updateCountdown(Date nowDate, Date beginDate, Date endDate) {
        // A missing date is treated as an ended event.
        if (nowDate != null && beginDate != null && endDate != null) {
            // Before the start, a gap of 3,725,000 ms gives 1 hour, 2 minutes and 5 seconds. Hours
            // are not reduced modulo 24, so a two-day gap shows 48 hours.
            if (nowDate.before(beginDate)) {
                setCurrentState(State.NOT_BEGIN);
                long diff = Math.abs(beginDate.getTime() - nowDate.getTime());
                notBeginSeconds = diff / 1000 % 60;
                notBeginMinutes = diff / 60000 % 60;
                notBeginHours = diff / 3600000;
                // Preloads the running phase with the full begin-to-end length, so the view
                // carries on from there when the start countdown reaches zero, without another
                // updateCountdown.
                long doingDiff = Math.abs(endDate.getTime() - beginDate.getTime());
                doingSeconds = doingDiff / 1000 % 60;
                doingMinutes = doingDiff / 60000 % 60;
                doingHours = doingDiff / 3600000;
            } else if (!nowDate.before(beginDate) && !nowDate.after(endDate)) {
                setCurrentState(State.IS_DOING);
                long diff = Math.abs(endDate.getTime() - nowDate.getTime());
                doingSeconds = diff / 1000 % 60;
                doingMinutes = diff / 60000 % 60;
                doingHours = diff / 3600000;
            } else {
                // After the end the counters are left as they were; the handler draws zeros for
                // this phase whatever they hold.
                setCurrentState(State.END);
            }
        } else {
            setCurrentState(State.END);
        }
    }

    /**
     * 设置text 颜色
     */
    public void setColor(int color) {
        // Colours every text view that exists, digits and unit labels included; setMessageColor
        // below touches only the tip views.
        if (tipMsgView != null) {
            tipMsgView.setTextColor(color);
        }
        if (tipMsg2View != null) {
            tipMsg2View.setTextColor(color);
        }
        if (hoursView != null) {
            hoursView.setTextColor(color);
        }
        if (minutesView != null) {
            minutesView.setTextColor(color);
        }
        if (secondsView != null) {
            secondsView.setTextColor(color);
        }

        if (hoursTipView != null) {
            hoursTipView.setTextColor(color);
        }
        if (minutesTipView != null) {
            minutesTipView.setTextColor(color);
        }
    }

    /**
     * 设置text 颜色
     */
    public void setMessageColor(int color) {
        if (tipMsgView != null) {
            tipMsgView.setTextColor(color);
        }
        if (tipMsg2View != null) {
            tipMsg2View.setTextColor(color);
        }

    }

    /**
     * 设置text 大小
     */
    public void setMessageSize(int textSize) {
        // The size is taken in pixels, not scaled units.
        if (tipMsgView != null) {
            tipMsgView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        if (tipMsg2View != null) {
            tipMsg2View.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    public void setMessage(String msg) {
        // Sets the first tip text directly; the next setCurrentState call overwrites it.
        tipMsgView.setText(msg);
    }


    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    @Override
    public void run() {
        // Ended: notify the listener again, redraw once as zeros, and stop without reposting.
        if (currentState == State.END) {
            if (stateListener != null) {
                stateListener.onStateChanged(currentState, view);
            }
            handler.sendEmptyMessage(0);
            running = false;
        } else if (currentState == State.NOT_BEGIN) {
            // Counts down one second, borrowing a minute and then an hour when a field drops below
            // zero. For example, 1:00:00 becomes 0:59:59, and 0:00:00 becomes -1:59:59, which the
            // check below treats as finished.
            notBeginSeconds -= 1;
            if (notBeginSeconds < 0) {
                notBeginMinutes -= 1;
                notBeginSeconds = 59;

                if (notBeginMinutes < 0) {
                    notBeginHours -= 1;
                    notBeginMinutes = 59;
                }
            }
            // At zero the view switches to running; the doing fields were preloaded by updateCountdown,
            // and the next tick decrements them.
            if (notBeginHours < 0 || (notBeginSeconds == 0 && notBeginMinutes == 0 && notBeginHours == 0)) {
                setCurrentState(State.IS_DOING);
            }
            // The redraw is queued, and handleMessage reads the state when it is handled. After
            // the switch above, it therefore shows the preloaded running counters.
            handler.sendEmptyMessage(0);
            postDelayed(this, 1000);

            if (!running) {
                running = true;
            }
        } else {
            // Running phase: the same borrow steps, applied to the doing counters.
            doingSeconds -= 1;
            if (doingSeconds < 0) {
                doingMinutes -= 1;
                doingSeconds = 59;

                if (doingMinutes < 0) {
                    doingHours -= 1;
                    doingMinutes = 59;
                }
            }
            // Sent before the end check. If it is handled after the switch to END below,
            // handleMessage draws zeros instead of the counters.
            handler.sendEmptyMessage(0);

            // Stops at zero or after a borrow past zero; for example, 0:00:01 ticks to 0:00:00 and
            // ends the event with no further repost.
            if (doingHours < 0 || (doingSeconds == 0 && doingHours == 0 && doingMinutes == 0)) {
                setCurrentState(State.END);
                running = false;
            } else {
                postDelayed(this, 1000);
                if (!running) {
                    running = true;
                }
            }
        }
    }

    /**
     * Redraws the digits for whatever phase is current when the message is handled. Built with the
     * no-argument constructor, it is bound to the looper of the thread that creates this view.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (currentState == State.IS_DOING) {
                hoursView.setText(formatTime(doingHours));
                minutesView.setText(formatTime(doingMinutes));
                secondsView.setText(formatTime(doingSeconds));
            } else if (currentState == State.NOT_BEGIN) {
                hoursView.setText(formatTime(notBeginHours));
                minutesView.setText(formatTime(notBeginMinutes));
                secondsView.setText(formatTime(notBeginSeconds));
            } else {
                // The ended phase, and a state never set, both show zeros.
                hoursView.setText("00");
                minutesView.setText("00");
                secondsView.setText("00");
            }
        }
    };

    /**
     * 为view绑定状态改变时的监听函数；
     *
     */
    public void setOnStateListener(StateChangeListener listener) {
        this.stateListener = listener;
        // A state reached before the listener was set is told to it at once.
        if (listener != null && currentState != null) {
            listener.onStateChanged(currentState, view);
        }
    }


    /**
     * Pads single digits with a leading zero: 7 gives "07", while 125 stays "125".
     */
    private String formatTime(long time) {
        if (time < 10) {
            return "0" + time;
        } else {
            return String.valueOf(time);
        }
    }

    /**
     * Inflating with no parent means the new root's own layout parameters are not applied. Ids
     * missing from the new layout leave their field null, which setCurrentState and the colour and
     * size setters check for. Texts, colours and sizes set earlier are not carried over, so
     * setCurrentState and those setters must be called again afterwards.
     */
    public void setLayout(int resId) {
        View view = LayoutInflater.from(getContext()).inflate(resId, null);
        contentLayout.removeAllViews();
        contentLayout.addView(view);
        hoursView = (TextView) view.findViewById(R.id.tv_hours);
        minutesView = (TextView) view.findViewById(R.id.tv_minutes);
        secondsView = (TextView) view.findViewById(R.id.tv_seconds);

        tipMsgView = (TextView) view.findViewById(R.id.tv_tip_msg);
        tipMsg2View = (TextView) view.findViewById(R.id.tv_tip_msg2);

        hoursTipView = (TextView) view.findViewById(R.id.tv_hours_tip);
        minutesTipView = (TextView) view.findViewById(R.id.tv_minutes_tip);

    }
}
