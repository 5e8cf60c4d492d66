package com.sonyericsson.android.camera;

import android.os.Handler;
import android.os.SystemClock;

import com.sonyericsson.android.camera.util.CameraLogger;

/**
 * Count down timer that reports to a handler. At the end of each interval it sends message 0
 * with arg1 set to the remaining time in ms. When the total time has passed it sends message 1
 * with arg1 set to 0, instead of a last message 0. A timer whose interval equals its total time
 * is a one-shot timeout. The timing runs on the looper of the given handler, and after cancel()
 * nothing more is sent.
 */
public class SelfTimer {

    private static final String TAG = "SelfTimer";

    /**
     * Message for an elapsed interval; arg1 is the remaining time in ms.
     */
    private static final int MSG_COUNT_DOWN = 0;

    /**
     * Message for the elapsed total time; arg1 is 0.
     */
    private static final int MSG_TIME_OUT = 1;

    private final long mTotalTime;
    private final long mInterval;
    private final Handler mHandler;
    private final String mName;
    private long mStartTime;
    private long mElapsedTime;

    /**
     * Runs at the end of each interval. The remaining time is counted in whole intervals from the
     * start, so the reported values do not drift with the looper's delays.
     */
    private final Runnable mStep = new Runnable() {
        @Override
        public void run() {
            mElapsedTime = Math.min(mElapsedTime + mInterval, mTotalTime);
            if (mElapsedTime < mTotalTime) {
                send(MSG_COUNT_DOWN, (int) (mTotalTime - mElapsedTime));
                scheduleNextStep();
            } else {
                send(MSG_TIME_OUT, 0);
            }
        }
    };

    /**
     * Constructor.
     *
     * @param totalTime time in ms until the time out.
     * @param interval time in ms between the count down messages.
     * @param handler handler receiving the messages.
     * @param name name of the timer, for the log.
     */
    public SelfTimer(long totalTime, long interval, Handler handler, String name) {
        mTotalTime = totalTime;
        mInterval = interval;
        mHandler = handler;
        mName = name;
    }

    /**
     * Starts counting down.
     */
    public void start() {
        CameraLogger.d(TAG, mName + ": start " + mTotalTime + " ms");
        mStartTime = SystemClock.uptimeMillis();
        mElapsedTime = 0;
        scheduleNextStep();
    }

    /**
     * Stops counting down. Messages not yet handled are dropped.
     */
    public void cancel() {
        CameraLogger.d(TAG, mName + ": cancel");
        mHandler.removeCallbacksAndMessages(this);
    }

    private void scheduleNextStep() {
        mHandler.postAtTime(mStep, this,
                mStartTime + Math.min(mElapsedTime + mInterval, mTotalTime));
    }

    private void send(int what, int remainingTime) {
        // The timer is the message's obj, so cancel() also drops messages sent but not handled.
        mHandler.sendMessage(mHandler.obtainMessage(what, remainingTime, 0, this));
    }
}
