/*
 * Static helpers that turn an event, a sound id, or an FCM type and sound into a SoundInfo. Each
 * then either plays it now or sets it on a notification builder, and does nothing when that
 * SoundInfo says it cannot play.
 */
package com.fenvonia.ao.clean_architecture.presentation.sound;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;

import androidx.core.app.NotificationCompat;

import com.fenvonia.ao.pubnub.models.PubnubDashboardEvent;

/**
 * Plays the app's sounds, or sets them on notifications, when the user's sound settings allow it (see SoundInfo).
 */
public class SoundEventManager {

    /**
     * Not instantiable; all methods are static.
     */
    private SoundEventManager() {
    }

    public static void playNotificationSound(Context context, PubnubDashboardEvent event) {
        play(context, SoundInfo.from(context, event));
    }

    /** soundId: 200 chat sent, 201 email sent, 202 chat file sent. */
    public static void playActionSound(Context context, int soundId) {
        play(context, SoundInfo.from(context, soundId));
    }

    public static void setNotificationSound(Context context, NotificationCompat.Builder builder, PubnubDashboardEvent event) {
        setSound(builder, SoundInfo.from(context, event));
    }

    public static void setFcmNotificationSound(Context context, NotificationCompat.Builder builder, String type, String sound) {
        // Nulls become empty strings before reaching SoundInfo.
        setSound(builder, SoundInfo.from(context, type == null ? "" : type, sound == null ? "" : sound));
    }

    private static void setSound(NotificationCompat.Builder builder, SoundInfo info) {
        if (info.canPlay()) {
            builder.setSound(info.getUri());
        }
    }

    private static void play(Context context, SoundInfo info) {
        if (info.canPlay()) {
            // getRingtone can return null, so the check below is needed. The ringtone is looked up
            // with the application context.
            Ringtone ringtone = RingtoneManager.getRingtone(context.getApplicationContext(), info.getUri());
            if (ringtone != null) {
                ringtone.play();
            }
        }
    }
}
