package com.fenvonia.ao.utils;

import android.graphics.Color;
import android.text.TextUtils;

public class ColorUtils {

    private ColorUtils() {
    }

    /** A missing or malformed colour (theme not loaded yet) gives the default theme colour. */
    public static int parseColor(String color) {
        if (!TextUtils.isEmpty(color)) {
            try {
                return Color.parseColor(color.trim());
            } catch (IllegalArgumentException ignored) {
            }
        }
        return Color.parseColor(ThemeManager.DefaultTheme.COLOR);
    }

    public static String intColorToHex(int color) {
        return String.format("#%08X", color);
    }

    /** Black text on light backgrounds, white on dark ones. */
    public static int detectTextColorDependingOnBg(int bgColor) {
        double luminance = (0.299 * Color.red(bgColor) + 0.587 * Color.green(bgColor)
                + 0.114 * Color.blue(bgColor)) / 255;
        return luminance > 0.5 ? Color.BLACK : Color.WHITE;
    }
}
