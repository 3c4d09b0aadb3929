package com.fenvonia.ao.utils;

/**
 * Notification switches kept on this device; a switch never written counts as on.
 */
public class NotificationPrefs extends PrefsUtils {

    public static boolean getNotificationSettingById(String settingId) {
        return getPrefs().getBoolean(settingId, true);
    }
}
