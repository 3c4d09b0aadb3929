package com.fenvonia.ao.clean_architecture.presentation;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Opens the app's screens for presenters. It follows the activity on top, which is the one left or
 * asked for a result.
 */
public class Router implements Application.ActivityLifecycleCallbacks {

    private final Application mApplication;
    private WeakReference<Activity> mCurrentActivity = new WeakReference<>(null);

    public Router(Application application) {
        mApplication = application;
        application.registerActivityLifecycleCallbacks(this);
    }

    public void navigateBack() {
        Activity activity = mCurrentActivity.get();
        if (activity != null) {
            activity.finish();
        }
    }

    /** Starts the app over from its launcher screen, which opens the login when no session is kept. */
    public void navigateToLogin() {
        Intent intent = mApplication.getPackageManager().getLaunchIntentForPackage(mApplication.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mApplication.startActivity(intent);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mCurrentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (mCurrentActivity.get() == activity) {
            mCurrentActivity.clear();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
