/*
 * Static helpers that create the notification manager, check whether a service class is running,
 * and start or stop the PubNub connection and the meeting service.
 */
package com.fenvonia.ao.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.fenvonia.ao.pubnub.PubnubManager;
import com.fenvonia.ao.pubnub.PubnubService;
import com.fenvonia.ao.services.meeting.MeetingService;

public class ApplicationUtils {

    private ApplicationUtils() {
    }

    public static AONotificationManager getNotificationManager(Context context) {
        // Creates a new wrapper on every call; nothing is cached.
        return new AONotificationManager(context);
    }

    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // On Android O and later, this deprecated call lists only the app's own services.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** The signed-in session's PubNub connection (and meetings poll), e.g. when the app comes back to the foreground. */
    public static void startPubNubService(Context context) {
        // The context is not used; start runs before subscribe.
        PubnubManager.start();
        PubnubManager.subscribe();
    }

    public static void stopPubNubService(Context context) {
        // Stopping goes through startService with the extra "op" set to 3, which PubnubService
        // handles.
        context.startService(new Intent(context, PubnubService.class).putExtra("op", 3));
    }

    public static void stopMeetingService(Context context) {
        context.stopService(new Intent(context, MeetingService.class));
    }
}
