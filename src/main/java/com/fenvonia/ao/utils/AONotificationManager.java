/*
 * Wraps the system NotificationManager. It posts and cancels notifications by id and lists active
 * ids. On Android O and later it creates or deletes one channel per NotificationChannelType,
 * according to the user's permissions from UserController. Notification ids are derived from a
 * relationship id and a channel type, so one relationship gets a separate notification for each
 * type.
 */
package com.fenvonia.ao.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import androidx.annotation.RequiresApi;

import com.fenvonia.ao.R;
import com.fenvonia.ao.utils.notification.NotificationChannelType;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * Posts and cancels the app's notifications and keeps its channels in line with the user's rights.
 */
public class AONotificationManager {

    private final Context mContext;
    private final NotificationManager mManager;

    public AONotificationManager(Context context) {
        // The application context is kept so the manager does not hold on to an activity.
        mContext = context.getApplicationContext();
        mManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static int getNotificationIcon() {
        return R.drawable.ic_notification;
    }

    /** The push type letter is turned into the channel's position, which follows FCMType. */
    public static int composeNotificationId(String relId, String type) {
        return composeNotificationId(relId, NotificationChannelType.findNotificationChannelType(type).ordinal());
    }

    public static int composeNotificationId(String relId, int type) {
        // Joins the two decimal strings, then keeps the low 32 bits. For example, relId "42" and
        // type 3 give "423" and the id 423. A longer number wraps, and a non-numeric relId throws
        // NumberFormatException.
        return new BigInteger(relId + type).intValue();
    }

    public void sendNotification(int id, Notification notification) {
        mManager.notify(id, notification);
    }

    public void cancelNotification(int id) {
        mManager.cancel(id);
    }

    public Iterable<String> getActiveNotificationId() {
        List<String> ids = new ArrayList<>();
        // getActiveNotifications exists only from API 23, so earlier versions get an empty list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (StatusBarNotification notification : mManager.getActiveNotifications()) {
                ids.add(String.valueOf(notification.getId()));
            }
        }
        return ids;
    }

    /** Creates the channels the user's rights allow and removes the others. */
    public void adjustedNotificationChannels(UserController userController) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        // Any vault access type other than "no" counts as vault access, and it also unlocks
        // FILE_UPLOAD below.
        boolean vault = !userController.isVaultAccessTypeNo();
        for (NotificationChannelType type : NotificationChannelType.values()) {
            boolean allowed;
            switch (type) {
                case TEXT_CHAT:
                    allowed = userController.canDoTextChat();
                    break;
                case RECORDING:
                case MISSED_CALL:
                    allowed = userController.canDoSystemCalls();
                    break;
                case EMAIL:
                case SMS:
                    allowed = userController.canSendMessage();
                    break;
                case VAULT:
                    allowed = vault;
                    break;
                case FILE_UPLOAD:
                    allowed = vault || userController.canSendMessage();
                    break;
                // Any channel type not listed above is always created.
                default:
                    allowed = true;
                    break;
            }
            if (allowed) {
                createChannel(type);
            } else {
                // Disallowed types lose their channel each time this runs, even if the channel was
                // created earlier.
                mManager.deleteNotificationChannel(type.getChannelId());
            }
        }
    }

    public boolean isChannelCreated(NotificationChannelType type) {
        // Before Android O there are no channels, so every type counts as created.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                || mManager.getNotificationChannel(type.getChannelId()) != null;
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private void createChannel(NotificationChannelType type) {
        // Existing channels are skipped, so their current name and settings stay as they are.
        if (mManager.getNotificationChannel(type.getChannelId()) == null) {
            mManager.createNotificationChannel(new NotificationChannel(type.getChannelId(),
                    mContext.getString(type.getNameRes()), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }
}
