/*
 * Counts down a span of milliseconds on a main-thread Handler: onTick is called at each interval,
 * onFinish is called once the deadline passes, and the count can be paused and resumed. start()
 * sets an absolute deadline from elapsedRealtime plus the time left, then posts one Runnable that
 * reschedules itself. cancel() removes that Runnable. pause() saves the remaining time in
 * mMillisLeft before cancelling, and resume() restarts from it. The mRunning flag makes a tick
 * that is already queued do nothing once the timer has stopped.
 */
package com.dramevo.sticker.gif.template.customComponents;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A count-down like android.os.CountDownTimer that can also pause and resume from the time left.
 * Callbacks run on the main thread.
 */
public abstract class CountDownTimer {
    private final long mCountdownInterval;
    /**
     * Time still to count. It holds the constructor value until a pause overwrites it, so any
     * later start() begins from the paused remainder.
     */
    private long mMillisLeft;
    /**
     * Absolute deadline on the elapsedRealtime clock. Each tick measures the real time left from
     * it instead of summing intervals, so late ticks don't stretch the count.
     */
    private long mStopTimeInFuture;
    private boolean mRunning;
    private boolean mPaused;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            tick();
        }
    };

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        mMillisLeft = millisInFuture;
        mCountdownInterval = countDownInterval;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public final CountDownTimer start() {
        mRunning = true;
        mPaused = false;
        mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisLeft;
        // Posted rather than called directly, so the first onTick arrives on the main thread after
        // start() has returned.
        mHandler.post(mTick);
        return this;
    }

    public final void cancel() {
        mRunning = false;
        mPaused = false;
        mHandler.removeCallbacks(mTick);
    }

    /**
     * Stops the count and keeps the time left for resume.
     */
    public final void pause() {
        if (mRunning) {
            // Clamped at zero: pausing after the deadline leaves 0, and a later resume finishes on
            // its first tick.
            mMillisLeft = Math.max(0, mStopTimeInFuture - SystemClock.elapsedRealtime());
            cancel();
            // Set after cancel(), because cancel() clears mPaused.
            mPaused = true;
        }
    }

    public final void resume() {
        if (mPaused) {
            start();
        }
    }

    private void tick() {
        if (!mRunning) {
            return;
        }
        long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();
        if (millisLeft <= 0) {
            mRunning = false;
            onFinish();
            return;
        }
        onTick(millisLeft);
        // onTick may have cancelled the timer
        if (mRunning) {
            // The delay never exceeds the time left. With 1000 ms left and a 150 ms interval the
            // next tick comes in 150 ms; with 100 ms left it comes in 100 ms, lands on the
            // deadline and finishes.
            mHandler.postDelayed(mTick, Math.min(millisLeft, mCountdownInterval));
        }
    }
}
