package com.fenvonia.ao;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks whether any activity of the app is shown. The app counts as background a moment after
 * its last activity pauses without another one resuming.
 */
public class AppForeground implements Application.ActivityLifecycleCallbacks {

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    private static final long CHECK_DELAY = 500;
    private static AppForeground sInstance;
    private static Application sApplication;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Listener> mListeners = new CopyOnWriteArrayList<>();
    private boolean mForeground;
    private boolean mPaused = true;
    /** Activities resumed and not yet paused: the next screen may resume before the last one pauses. */
    private int mResumed;
    private boolean mOpenActivityForResult;
    private Runnable mCheck;

    /** One tracker per Application object: a host that creates several in one process gets a fresh one each time. */
    public static synchronized AppForeground init(Application application) {
        if (sInstance == null || sApplication != application) {
            sInstance = new AppForeground();
            sApplication = application;
            application.registerActivityLifecycleCallbacks(sInstance);
        }
        return sInstance;
    }

    public static AppForeground get(Context context) {
        return sInstance != null ? sInstance : init((Application) context.getApplicationContext());
    }

    public static AppForeground get() {
        if (sInstance == null) {
            throw new IllegalStateException("AppForeground is not initialised");
        }
        return sInstance;
    }

    public boolean isForeground() {
        return mForeground;
    }

    public boolean isBackground() {
        return !mForeground;
    }

    public boolean isAppPaused() {
        return mPaused;
    }

    /** Set before starting another app's screen for a result, so leaving for it is not a trip to the background. */
    public void setOpenActivityForResult(boolean openActivityForResult) {
        mOpenActivityForResult = openActivityForResult;
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mResumed++;
        mPaused = false;
        mOpenActivityForResult = false;
        boolean wasBackground = !mForeground;
        mForeground = true;
        if (mCheck != null) {
            mHandler.removeCallbacks(mCheck);
        }
        if (wasBackground) {
            for (Listener listener : mListeners) {
                listener.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        mResumed = Math.max(0, mResumed - 1);
        mPaused = mResumed == 0;
        if (mCheck != null) {
            mHandler.removeCallbacks(mCheck);
        }
        mHandler.postDelayed(mCheck = () -> {
            if (mForeground && mPaused && !mOpenActivityForResult) {
                mForeground = false;
                for (Listener listener : mListeners) {
                    listener.onBecameBackground();
                }
            }
        }, CHECK_DELAY);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
