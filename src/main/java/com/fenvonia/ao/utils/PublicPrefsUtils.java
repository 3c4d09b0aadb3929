package com.fenvonia.ao.utils;

import android.content.Context;

/**
 * Device values that outlive the user session, kept apart from the session prefs.
 */
public class PublicPrefsUtils {

    public static void setBiometricFirstAsked() {
        PrefsUtils.sContext.getSharedPreferences("ao_public_prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("biometric_first_asked", true).apply();
    }

    public static boolean isBiometricFirstAsked() {
        return PrefsUtils.sContext.getSharedPreferences("ao_public_prefs", Context.MODE_PRIVATE)
                .getBoolean("biometric_first_asked", false);
    }
}
