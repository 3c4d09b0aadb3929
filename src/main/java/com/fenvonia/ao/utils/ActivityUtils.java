/*
 * Static helpers for the soft keyboard and for turning an activity's intent into fragment
 * arguments.
 */
package com.fenvonia.ao.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class ActivityUtils {

    private ActivityUtils() {
    }

    public static void hideKeyboard(Activity activity) {
        if (activity != null) {
            // The current focus may be null; the two-argument overload then falls back to the
            // decor view.
            hideKeyboard(activity, activity.getCurrentFocus());
        }
    }

    public static void hideKeyboard(Activity activity, View view) {
        if (activity == null) {
            return;
        }
        if (view == null) {
            // Any view in the window works here, since only its window token is used.
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(Context context, View view) {
        // The view is focused first because the input method shows for the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /** The intent's data and extras as fragment arguments. */
    public static Bundle intentToFragmentArguments(Intent intent) {
        Bundle arguments = new Bundle();
        if (intent == null) {
            return arguments;
        }
        if (intent.getData() != null) {
            arguments.putParcelable("_uri", intent.getData());
        }
        if (intent.getExtras() != null) {
            // Extras are copied after the data, so an extra named "_uri" replaces the data URI.
            arguments.putAll(intent.getExtras());
        }
        return arguments;
    }
}
