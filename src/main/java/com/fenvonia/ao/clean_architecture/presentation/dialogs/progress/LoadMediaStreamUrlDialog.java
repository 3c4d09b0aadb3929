/*
 * Determinate dialog whose bar fills from elapsed time, not from real progress. bind records the
 * start time and posts mTick on the main looper. mTick reschedules itself every TICK ms until
 * onDestroyView removes it.
 */
package com.fenvonia.ao.clean_architecture.presentation.dialogs.progress;

import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

/**
 * Shown while the server prepares a media stream; the bar fills over the estimated time (seconds).
 */
public class LoadMediaStreamUrlDialog extends ProcessingProgressDialog {

    /**
     * Interval between bar updates, in milliseconds.
     */
    private static final long TICK = 250;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private long mStartTime;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // The argument is in seconds, and 1 is the default; multiplying by 1000L gives
            // milliseconds without int overflow.
            long estimated = requireArguments().getInt("ARG_ESTIMATED_LOAD_URL_TIME", 1) * 1000L;
            long elapsed = System.currentTimeMillis() - mStartTime;
            // With an estimate of 4 s and 1000 ms elapsed: 1000 * 100 / 4000 = 25. The cap of 99
            // keeps the bar short of full however long the wait runs, and max(1, …) avoids
            // division by zero when the estimate is 0.
            mProgressBar.setProgress((int) Math.min(99, elapsed * 100 / Math.max(1, estimated)));
            // Reschedules itself; only removeCallbacks in onDestroyView ends the loop.
            mHandler.postDelayed(this, TICK);
        }
    };

    @Override
    protected boolean isDeterminate() {
        return true;
    }

    @Override
    protected void bind(AlertDialog.Builder builder) {
        builder.setTitle(requireArguments().getString("ARG_TITLE"));
        setMessage(requireArguments().getString("ARG_MESSAGE"));
        mStartTime = System.currentTimeMillis();
        // The post runs after onCreateDialog returns, by which time mProgressBar has been created.
        mHandler.post(mTick);
    }

    @Override
    public void onDestroyView() {
        // Stops the loop before the view goes away, so no tick touches the bar of a destroyed
        // dialog.
        mHandler.removeCallbacks(mTick);
        super.onDestroyView();
    }
}
