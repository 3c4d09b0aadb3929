/*
 * Small static helpers: a company type check on stored preferences, checks of the device maker and
 * id, density conversions to pixels, theme-colored switches, wrapping HTML with a viewport and a
 * font, and starting a multi-file picker from a fragment.
 */
package com.fenvonia.ao.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.util.TypedValue;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.fenvonia.ao.AppForeground;

public class Utils {

    /** Request code under which the picked files come back to the fragment. */
    private static final int REQUEST_CHOOSE_FILES = 3;

    private Utils() {
    }

    public static boolean isPersonalCompany() {
        return "PERSONAL".equals(PrefsUtils.getCompanyType());
    }

    public static boolean isServiceRunning(Class<?> serviceClass, Context context) {
        // Delegates to ApplicationUtils, which takes the context first.
        return ApplicationUtils.isServiceRunning(context, serviceClass);
    }

    public static boolean isAmazonDevice(Context context) {
        // Compares the build manufacturer with one fixed name, ignoring case.
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isGoogleDevice(Context context) {
        // Every device that isAmazonDevice does not match counts here, so the two checks always
        // disagree.
        return !isAmazonDevice(context);
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static int dpToPx(int dp) {
        return dpToPx((float) dp);
    }

    public static int dpToPx(float dp) {
        // Uses the system display density, so no context is needed: 10 dp at density 2.75 is 27.5,
        // which rounds to 28 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int spToPx(int sp, Context context) {
        // Takes the context's metrics, so the user's font scale is applied on top of the density.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics()));
    }

    public static void changeSwitchColor(Context context, SwitchCompat switchCompat, ThemeManager themeManager) {
        // State lists match in order, so the checked entry must come before the empty catch-all;
        // checked switches take the theme color and all others are gray.
        int[][] states = {{android.R.attr.state_checked}, {}};
        int color = themeManager.getColor();
        switchCompat.setThumbTintList(new ColorStateList(states, new int[]{color, Color.LTGRAY}));
        switchCompat.setTrackTintList(new ColorStateList(states,
                new int[]{Color.argb(0x66, Color.red(color), Color.green(color), Color.blue(color)), Color.GRAY}));
    }

    /** Wraps an HTML body so it is shown in the app's font. */
    public static String getHtmlDataWithCustomFont(String html) {
        // A null body gives an empty page body.
        return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<style>body{font-family:'Helvetica Neue',Helvetica,Arial,sans-serif;}</style></head><body>"
                + (html != null ? html : "") + "</body></html>";
    }

    /** Lets the user pick one or more files; they come back to the fragment under request code 3. */
    public static void showFileChooserForResult(Fragment fragment) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Several files can come back at once; only openable content is offered, of any MIME type.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        AppForeground.get(fragment.requireContext()).setOpenActivityForResult(true);
        fragment.startActivityForResult(Intent.createChooser(intent, null), REQUEST_CHOOSE_FILES);
    }
}
