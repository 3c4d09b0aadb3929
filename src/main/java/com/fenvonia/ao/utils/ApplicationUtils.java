package com.fenvonia.ao.utils;

import android.app.ActivityManager;
import android.content.Context;

public class ApplicationUtils {

    private ApplicationUtils() {
    }

    public static AONotificationManager getNotificationManager(Context context) {
        return new AONotificationManager(context);
    }

    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
