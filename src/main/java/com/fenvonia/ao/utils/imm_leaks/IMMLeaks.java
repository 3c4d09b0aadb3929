/*
 * Registers an activity lifecycle callback at most once, and only on API 23 or lower. Each time an
 * activity is destroyed, the callback reads InputMethodManager's mServedView and mNextServedView
 * fields by reflection. It nulls any of them that holds a view of that activity. All other
 * lifecycle events are ignored.
 */
package com.fenvonia.ao.utils.imm_leaks;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

/**
 * On API 21-23 InputMethodManager keeps its last focused views, and with them a destroyed activity.
 * Those references are cleared when an activity is destroyed.
 */
public class IMMLeaks {

    /**
     * Set by the first call that gets past the version check, so later calls return at once and
     * the callback is never registered twice.
     */
    private static boolean sInstalled;

    public static void fixFocusedViewLeak(Application application) {
        if (sInstalled || Build.VERSION.SDK_INT > 23) {
            return;
        }
        sInstalled = true;
        final InputMethodManager imm = (InputMethodManager) application.getSystemService(Context.INPUT_METHOD_SERVICE);
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity activity) {
                // Both fields are read and cleared while holding the manager instance's monitor.
                synchronized (imm) {
                    for (String name : new String[]{"mServedView", "mNextServedView"}) {
                        try {
                            Field field = InputMethodManager.class.getDeclaredField(name);
                            field.setAccessible(true);
                            View view = (View) field.get(imm);
                            // The view's context must be the destroyed activity object itself; a
                            // view whose context wraps the activity does not match and is left in
                            // place.
                            if (view != null && view.getContext() == activity) {
                                field.set(imm, null);
                            }
                        } catch (ReflectiveOperationException ignored) {
                            // field not present on this platform build
                        }
                    }
                }
            }

            // These callbacks are required by the interface and do nothing here.
            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
        });
    }
}
