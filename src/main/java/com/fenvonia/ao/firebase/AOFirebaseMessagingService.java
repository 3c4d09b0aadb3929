/*
 * Receives push messages and token refreshes and hands them to a presenter, acting as that
 * presenter's view. Both entry points inject the presenter on first use and attach this service to
 * it. A data message is parsed into five fields that the service keeps between calls. When the app
 * is not in the foreground, the presenter is asked to update the relationship, and
 * showNotification builds a notification from whatever those fields last held. The notification
 * opens the contact actions screen for the relationship and, from Android N on, is grouped under a
 * per-relationship summary.
 */
package com.fenvonia.ao.firebase;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.AOConstants;
import com.fenvonia.ao.AppForeground;
import com.fenvonia.ao.clean_architecture.presentation.di.module.firebase.AOFirebaseModule;
import com.fenvonia.ao.clean_architecture.presentation.sound.SoundEventManager;
import com.fenvonia.ao.ui.ContactActionsActivity;
import com.fenvonia.ao.utils.AONotificationManager;
import com.fenvonia.ao.utils.ApplicationUtils;
import com.fenvonia.ao.utils.PrefsUtils;
import com.fenvonia.ao.utils.notification.NotificationChannelType;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.math.BigInteger;
import java.util.Map;

import javax.inject.Inject;

public class AOFirebaseMessagingService extends FirebaseMessagingService implements AOFirebaseView {

    private static final String TAG = AOFirebaseMessagingService.class.getSimpleName();

    /**
     * Stays null until the first message or token arrives. Both callbacks check for null and
     * inject through the application component, so injection runs once per service instance.
     */
    @Inject
    AOFirebasePresenter presenter;

    /**
     * These fields are shared between onMessageReceived, which fills them, and showNotification,
     * which reads them. Each holds the value from the latest data message, or null if that key was
     * absent.
     */
    private String relId;
    private String body;
    private String title;
    private String type;
    private String sound;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The cast requires the application context to be an AOApplication.
        if (presenter == null) {
            ((AOApplication) getApplicationContext())
                    .getApplicationComponent()
                    .plusAOFirebaseComponent(new AOFirebaseModule())
                    .inject(this);
            // Attaching after injection lets the presenter call back into the view methods below.
            presenter.attachView(this);
        }
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Messages without a data payload, such as notification-only messages, stop here, before
        // any field is reset.
        if (remoteMessage.getData().size() <= 0) {
            return;
        }

        Log.d(TAG, "Message data payload: " + remoteMessage.getData());

        // All five are reset so that a key missing from this message does not keep the value from
        // a previous one.
        relId = body = title = type = sound = null;
        for (Map.Entry<String, String> locField: remoteMessage.getData().entrySet()){
            String key = locField.getKey();
            String value = locField.getValue();
            Log.d(TAG, "key, " + key + " value " + value);
            // Keys other than these five are logged and otherwise ignored.
            switch (key) {
                case "rel_id":
                    relId = value;
                    break;
                case "body":
                    body = value;
                    break;
                case "title":
                    title = value;
                    break;
                case "type":
                    type = value;
                    break;
                case "sound":
                    sound = value;
                    break;
            }
        }
        // The presenter is asked to update the relationship only while the app is in the
        // background. In the foreground the message is parsed into the fields and nothing more
        // happens here.
        if (!AppForeground.get(getApplicationContext()).isForeground()) {
            presenter.updateRelationship(relId);

        }


    }

    @Override
    public void onMessageSent(String s) {
        super.onMessageSent(s);

    }

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token received");

        // If you want to send messages to this application instance or
        // manage this apps subscriptions on the server side, send the
        // Instance ID token to your app server.

        if (presenter == null) {
            ((AOApplication) getApplicationContext())
                    .getApplicationComponent()
                    .plusAOFirebaseComponent(new AOFirebaseModule())
                    .inject(this);
            presenter.attachView(this);
        }
        presenter.updatePushMsgDeviceToken(token);
    }
    private void scheduleJob() {
        OneTimeWorkRequest work =
                new OneTimeWorkRequest.Builder(AOWorker.class)
                        .build();
        WorkManager.getInstance(this)
                .beginWith(work)
                .enqueue();
    }

    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }

    private void sendNotification(String relId, String title, String body, String type, String sound) {
        Intent intent = new Intent(AOApplication.getApplication(this), ContactActionsActivity.class);

        intent.setAction("contact_dashboard");
        intent.putExtra("rel_id", relId);
        // CLEAR_TOP reuses an existing instance of the activity in the task by finishing the
        // activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        // Adding the activity's declared parent chain makes Back from the notification go through
        // the parents instead of leaving the app.
        stackBuilder.addNextIntentWithParentStack(intent);
        // The request code is the hash of the relationship id, so each relationship gets its own
        // PendingIntent. A repeat for the same id replaces its extras through FLAG_UPDATE_CURRENT.
        // A null relId hashes as the text "null".
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(String.valueOf(relId).hashCode(), PendingIntent.FLAG_UPDATE_CURRENT);

        PrefsUtils.setNotificationRelId(relId);

        // The message's type picks the channel. Before Android O this id is still given to the
        // builder, but channels do not exist there.
        NotificationChannelType notificationChannelType = NotificationChannelType.findNotificationChannelType(type);
        String channelId = notificationChannelType.getChannelId();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Fall back to the generic channel when the specific one has not been created
            if (!ApplicationUtils.getNotificationManager(this).isChannelCreated(notificationChannelType)) {
                notificationChannelType = NotificationChannelType.UNKNOWN;
            }
            // Read again after the possible fallback so that the builder gets a channel that
            // exists.
            channelId = notificationChannelType.getChannelId();
        }

        @SuppressLint("WrongConstant")
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setSmallIcon(AONotificationManager.getNotificationIcon())
                .setContentIntent(pendingIntent);

        // The theme colour is applied only when the company identifier equals this fixed value;
        // the summary builder below repeats the same check.
        if ("stayprivatemail".equals(AOConstants.COMPANY_IDENT)) {
            notificationBuilder.setColor(AOApplication.getApplication(this).getThemeManager().getColor());
        }

        AONotificationManager notificationManager =
                ApplicationUtils.getNotificationManager(this);

        // From Android N on, a summary with the same title, body and intent is posted under group
        // key relId, and the notification joins that group, so one relationship's notifications
        // stack together.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
           @SuppressLint("WrongConstant")
            NotificationCompat.Builder groupBuilder = new NotificationCompat.Builder(this, channelId)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setGroupSummary(true)
                    .setGroup(relId)
                    .setAutoCancel(true)
                    .setSmallIcon(AONotificationManager.getNotificationIcon())
                    .setContentIntent(pendingIntent);

            if ("stayprivatemail".equals(AOConstants.COMPANY_IDENT)) {
                groupBuilder.setColor(AOApplication.getApplication(this).getThemeManager().getColor());
            }

            notificationBuilder.setGroup(relId);

            // The summary id is relId parsed as a decimal integer, and only the low 32 bits of a
            // larger value are kept; for example "42" gives 42. A null or non-numeric relId throws
            // here.
            notificationManager.sendNotification(new BigInteger(relId).intValue(), groupBuilder.build());
        }

        // Before Android O, sound and priority are set on each notification, because there are no
        // channels to carry them.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            SoundEventManager.setFcmNotificationSound(this, notificationBuilder, type, sound);
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        }

        // The notification's id is derived from both relId and type and is separate from the
        // summary's id.
        notificationManager.sendNotification(AONotificationManager.composeNotificationId(relId, type),
                notificationBuilder.build());
    }

    /**
     * The loading and message callbacks of the view interface do nothing in this service; only
     * showNotification and context act.
     */
    @Override
    public void showLoading(boolean showLoader) {

    }

    @Override
    public void hideLoading(boolean hideLoader) {

    }

    @Override
    public void showUrlNotFoundError() {

    }

    @Override
    public void showErrorMessage(String errMessage) {

    }

    @Override
    public void showSucceededMessage(String message) {

    }

    @Override
    public void showNoInternetError() {

    }

    @Override
    public void showNotification() {
        // Uses the fields set by the latest onMessageReceived, so the notification reflects the
        // last parsed data message.
        sendNotification(relId, title, body, type, sound);
    }

    @Override
    public Context context() {
        // The service itself is the Context handed to the presenter.
        return this;
    }
}
