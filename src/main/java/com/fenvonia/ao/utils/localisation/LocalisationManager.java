package com.fenvonia.ao.utils.localisation;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Gives the company's own wording for an app text when one is stored, else the text itself.
 */
public class LocalisationManager {

    private static final String PREFS_NAME = "ao_localisation";

    private final Context mContext;

    public LocalisationManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public String getValueIfExists(String text) {
        if (text == null) {
            return null;
        }
        SharedPreferences labels = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return labels.getString(text, text);
    }

    public String getValueIfExists(int stringRes) {
        return getValueIfExists(mContext.getString(stringRes));
    }
}
