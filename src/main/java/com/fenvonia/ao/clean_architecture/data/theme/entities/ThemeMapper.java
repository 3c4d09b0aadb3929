/*
 * Fills a GetCompanyThemeResult from the cursor's current row. The caller must position the cursor
 * first, because nothing here moves it. Each column is looked up by name, so a projection that
 * lacks a column leaves that setting null rather than throwing.
 */
package com.fenvonia.ao.clean_architecture.data.theme.entities;

import android.database.Cursor;

import com.fenvonia.ao.eventbus.themingevents.GetCompanyThemeResult;
import com.fenvonia.ao.provider.AoContract.ThemeSettingsContract;

/**
 * Maps the current row of the theme_settings table to the theme the app applies.
 */
public class ThemeMapper {

    public GetCompanyThemeResult transform(Cursor cursor) {
        GetCompanyThemeResult theme = new GetCompanyThemeResult();
        theme.setBgColor(string(cursor, ThemeSettingsContract.BG_COLOR));
        theme.setBorderColor(string(cursor, ThemeSettingsContract.BORDER_COLOR));
        theme.setBorderDisabledColor(string(cursor, ThemeSettingsContract.BORDER_DISABLED_COLOR));
        theme.setColor(string(cursor, ThemeSettingsContract.COLOR));
        theme.setColorDisabled(string(cursor, ThemeSettingsContract.COLOR_DISABLED));
        theme.setNavBtnColor(string(cursor, ThemeSettingsContract.COLOR_NAV_BTN));
        theme.setNavBtnHighlightColor(string(cursor, ThemeSettingsContract.COLOR_NAV_BTN_HIGHLIGHT));
        theme.setLogo(string(cursor, ThemeSettingsContract.LOGO_ROOT));
        theme.setSliderRangeBgColor(string(cursor, ThemeSettingsContract.SLIDER_RANGE_BG_COLOR));
        theme.setWidgetActiveBgColor(string(cursor, ThemeSettingsContract.WIDGET_ACTIVE_BG_COLOR));
        theme.setWidgetHoverBgColor(string(cursor, ThemeSettingsContract.WIDGET_HOVER_BG_COLOR));
        // The logo alpha is read as a float and is set only when the column exists; otherwise the
        // result keeps whatever default GetCompanyThemeResult gives it.
        int alpha = cursor.getColumnIndex(ThemeSettingsContract.LOGO_ALPHA);
        if (alpha >= 0) {
            theme.setLogoAlpha(cursor.getFloat(alpha));
        }
        return theme;
    }

    /**
     * getColumnIndex returns -1 for an absent column, and this turns that into null instead of an
     * exception.
     */
    private static String string(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index >= 0 ? cursor.getString(index) : null;
    }
}
