/*
 * Links a countdown worker to the UI thread. Worker runnables post tick and ready messages, and
 * handleMessage updates the button. The stopped flag is shared by every task of one handler, so a
 * stop task ends whichever countdown is running.
 */
package com.zenmemex.travel.android.background;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;

/**
 * Drives the "get SMS code" button: while a countdown runs on a worker thread the button is not
 * clickable and shows the seconds left; when it ends or is stopped the button can be tapped again.
 * The tasks are started as new Thread(handler.new CountdownTask(handler)).
 */
public class VerifyCodeHandler extends Handler {

    private static final int MSG_TICK = 1;
    private static final int MSG_READY = 2;

    private Button button;
    private volatile boolean stopped;

    public VerifyCodeHandler(Button button, Context context) {
        // Bound to the main looper, so handleMessage runs on the UI thread whichever thread builds
        // the handler.
        super(context.getMainLooper());
        this.button = button;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_TICK) {
            button.setClickable(false);
            button.setText(msg.arg1 + "秒后重新获取");
        } else if (msg.what == MSG_READY) {
            button.setClickable(true);
            button.setText("获取验证码");
        }
    }

    /** Counts down from seconds (120 by default) once a second; setSeconds(0) ends it early. */
    public class CountdownTask implements Runnable {
        /**
         * Volatile because setSeconds may be called from another thread while run reads the value.
         */
        private volatile int seconds = 120;

        public CountdownTask(VerifyCodeHandler handler) {
        }

        public int getSeconds() {
            return seconds;
        }

        public void setSeconds(int seconds) {
            this.seconds = seconds;
        }

        @Override
        public void run() {
            // Clears a stop left by an earlier stop task, so a new countdown can run.
            stopped = false;
            while (seconds > 0 && !stopped) {
                // The tick carries the seconds left in arg1. Starting at 120, the button shows
                // 120, then 119 a second later, and so on down to 1.
                sendMessage(obtainMessage(MSG_TICK, seconds, 0));
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // An interrupt ends the countdown early and still falls through to the ready
                    // message.
                    break;
                }
                seconds--;
            }
            // Zeroing lets getSeconds report the countdown as over, whether it ran out, was
            // stopped or was interrupted.
            seconds = 0;
            sendEmptyMessage(MSG_READY);
        }
    }

    /** The countdown started after a code was sent again. */
    public class ResendRunnable extends CountdownTask {
        public ResendRunnable(VerifyCodeHandler handler) {
            super(handler);
        }
    }

    /** Ends a running countdown and makes the button clickable again. */
    public class StopCountdownTask implements Runnable {
        public StopCountdownTask(VerifyCodeHandler handler) {
        }

        @Override
        public void run() {
            // The running loop sees the flag after its current sleep, at most about a second
            // later. The ready message sent here re-enables the button at once.
            stopped = true;
            sendEmptyMessage(MSG_READY);
        }
    }

    /** Used once the code has done its job (e.g. the password was changed). */
    public class CountDownRunnable extends StopCountdownTask {
        public CountDownRunnable(VerifyCodeHandler handler) {
            super(handler);
        }
    }
}
