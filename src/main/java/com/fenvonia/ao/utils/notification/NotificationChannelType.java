/*
 * Each constant holds a notification channel id, the push type letter that routes to it, and the
 * channel's name resource. findNotificationChannelType scans values() for an equal letter. An
 * unknown letter or null gives UNKNOWN, the general channel.
 */
package com.fenvonia.ao.utils.notification;

import com.fenvonia.ao.R;

/**
 * Notification channels of the app. The order follows FCMType, and the push type letters are the
 * ones the server sends in the "type" field.
 */
public enum NotificationChannelType {
    TEXT_CHAT("ao_text_chat", "T", R.string.notification_channel_text_chat),
    RECORDING("ao_recording", "R", R.string.notification_channel_recording),
    EMAIL("ao_email", "E", R.string.notification_channel_email),
    SMS("ao_sms", "S", R.string.notification_channel_sms),
    /**
     * No push letter, so this is only returned as the lookup's fallback; FILE_UPLOAD, also without
     * a letter, is never returned by it.
     */
    UNKNOWN("ao_general", null, R.string.notification_channel_general),
    VAULT("ao_vault", "V", R.string.notification_channel_vault),
    MISSED_CALL("ao_missed_call", "C", R.string.notification_channel_missed_call),
    FILE_UPLOAD("ao_file_upload", null, R.string.notification_channel_file_upload);

    private final String channelId;
    private final String pushType;
    private final int nameRes;

    NotificationChannelType(String channelId, String pushType, int nameRes) {
        this.channelId = channelId;
        this.pushType = pushType;
        this.nameRes = nameRes;
    }

    public String getChannelId() {
        return channelId;
    }

    public int getNameRes() {
        return nameRes;
    }

    public static NotificationChannelType findNotificationChannelType(String pushType) {
        for (NotificationChannelType type : values()) {
            // Constants without a letter are skipped before comparing, and a null argument matches
            // no letter.
            if (type.pushType != null && type.pushType.equals(pushType)) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
