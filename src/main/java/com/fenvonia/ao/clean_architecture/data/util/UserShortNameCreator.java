package com.fenvonia.ao.clean_architecture.data.util;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Initials for a user's avatar: the first letters of the first and last words of the name.
 */
public class UserShortNameCreator {

    public String createShortName(String name) {
        if (TextUtils.isEmpty(name) || name.trim().isEmpty()) {
            return "";
        }
        String[] words = name.trim().split("\\s+");
        String shortName = words[0].substring(0, 1);
        if (words.length > 1) {
            shortName += words[words.length - 1].substring(0, 1);
        }
        return shortName.toUpperCase(Locale.getDefault());
    }
}
