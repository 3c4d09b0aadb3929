/*
 * Builds Android notifications for real-time dashboard events (text chat, messages, vault files
 * and calls), plus a notification for a ready media file. The public entry points dispatch on the
 * event's type to a per-kind builder. Each builder composes a localised title and text and picks a
 * request code (100 call, 101 sms or recording, 102 chat, 103 vault, 104 email) and a channel
 * type. All four kinds funnel into buildBigNotification, which settles the channel, styling, sound
 * and the tap PendingIntent, and also writes the relationship id to preferences on every build.
 * All methods are static, and the only state is two constants.
 */
package com.fenvonia.ao.pubnub;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.AOConstants;
import com.fenvonia.ao.AppForeground;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.chat.ChatActivity;
import com.fenvonia.ao.clean_architecture.presentation.sound.SoundEventManager;
import com.fenvonia.ao.io.models.vault.FileInfo;
import com.fenvonia.ao.pubnub.models.CallEvent;
import com.fenvonia.ao.pubnub.models.MsgEvent;
import com.fenvonia.ao.pubnub.models.NotificationEvent;
import com.fenvonia.ao.pubnub.models.PubnubDashboardEvent;
import com.fenvonia.ao.pubnub.models.VaultEvent;
import com.fenvonia.ao.pubnub.models.textchat.TChatEvent;
import com.fenvonia.ao.ui.ContactActionsActivity;
import com.fenvonia.ao.ui.LoginActivity;
import com.fenvonia.ao.ui.PlayerActivity;
import com.fenvonia.ao.utils.AONotificationManager;
import com.fenvonia.ao.utils.ApplicationUtils;
import com.fenvonia.ao.utils.PrefsUtils;
import com.fenvonia.ao.utils.notification.NotificationChannelType;

public class PBEventNotificationBuilder {

    private static final String TAG = "PBEventNotificationBuilder";

    /**
     * Separates lines in composed titles and texts.
     */
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * Any event that is not a chat, message or vault event is cast to CallEvent, so any other
     * subtype throws ClassCastException. The builder is returned unbuilt so callers can still
     * adjust it, as buildGroupNotification does.
     */
    public static NotificationCompat.Builder buildEventNotification(Context context,
                                                                    PubnubDashboardEvent pubnubEvent) {
        NotificationCompat.Builder notification;
        if (pubnubEvent instanceof TChatEvent) {
            notification = buildChatNotification(context, (TChatEvent) pubnubEvent);
        } else if (pubnubEvent instanceof MsgEvent) {
            notification = buildMessageEventNotification(context, (MsgEvent) pubnubEvent);
        } else if (pubnubEvent instanceof VaultEvent) {
            notification = buildVaultFileAddEventNotification(context, (VaultEvent) pubnubEvent);
        } else {
            notification = buildCallEventNotification(context, (CallEvent) pubnubEvent);
        }
        return notification;
    }

    /**
     * Only the "hangingup" event type gets body text (the missed-call string); any other type
     * yields empty text under the "From sender" title. Request code 100 and the missed-call
     * channel are used regardless.
     */
    private static NotificationCompat.Builder buildCallEventNotification(Context context, CallEvent callEvent) {
        String eventType = callEvent.message.eventType;
        StringBuilder textBuilder = new StringBuilder();
        StringBuilder titleBuilder = new StringBuilder();
        if ("hangingup".equals(eventType)) {
            AOApplication aoApplication = (AOApplication) context.getApplicationContext();
            String notificationMessage = aoApplication.getLocalisedString(R.string.misc_missed_call);
            textBuilder.append(notificationMessage);
        }
        titleBuilder.append(buildSenderTitle(context, callEvent.senderDN));
        return buildBigNotification(context,
                textBuilder.toString(),
                titleBuilder.toString(),
                100,
                callEvent.message.getRelationId(),
                callEvent.relDN,
                callEvent.senderDN,
                callEvent,
                ContactActionsActivity.class,
                NotificationChannelType.MISSED_CALL);
    }

    /**
     * type must be non-null, since a switch on a String throws on null. An unlisted type leaves
     * text and title empty and the channel UNKNOWN. SMS and email put the sender plus summary in
     * the title; recordings put only the sender. The request code is 104 for email and 101 for
     * everything else, so "sms" and "recorded-message" share 101.
     */
    private static NotificationCompat.Builder buildMessageEventNotification(Context context, MsgEvent event) {
        AOApplication aoApplication = (AOApplication) context.getApplicationContext();
        String type = event.message.type;
        StringBuilder textBuilder = new StringBuilder();
        StringBuilder titleBuilder = new StringBuilder();
        NotificationChannelType notificationChannelType = NotificationChannelType.UNKNOWN;
        switch (type) {
            case "sms":
                textBuilder.append(aoApplication.getLocalisedString(R.string.n_sms_received_text));
                titleBuilder.append(generateMessage(context, event));
                notificationChannelType = NotificationChannelType.SMS;
                break;
            case "email":
                textBuilder.append(aoApplication.getLocalisedString(R.string.n_new_email));
                titleBuilder.append(generateMessage(context, event));
                notificationChannelType = NotificationChannelType.EMAIL;
                break;
            case "recorded-message":
                textBuilder.append(aoApplication.getLocalisedString(R.string.misc_recording));
                titleBuilder.append(buildSenderTitle(context, event.senderDN));
                notificationChannelType = NotificationChannelType.RECORDING;
                break;
        }
        int requestCode = type.equals("email") ? 104 : 101;
        return buildBigNotification(context,
                textBuilder.toString(),
                titleBuilder.toString(),
                requestCode,
                event.message.getRelationId(),
                event.relDN,
                event.senderDN,
                event,
                ContactActionsActivity.class,
                notificationChannelType);
    }

    /**
     * Produces "From <sender>", then, if the summary is non-empty, a line break and the summary
     * with HTML markup stripped. For example, "<b>Hi</b>" becomes "Hi".
     */
    private static StringBuilder generateMessage(Context context, MsgEvent event) {
        StringBuilder titleBuilder = new StringBuilder();
        String fromTitle = buildSenderTitle(context, event.senderDN);
        titleBuilder.append(fromTitle);
        if (!TextUtils.isEmpty(event.message.summary)) {
            String summary = event.message.summary;
            summary = Html.fromHtml(summary).toString();
            titleBuilder.append(LINE_SEPARATOR);
            titleBuilder.append(summary);
        }
        return titleBuilder;
    }

    /**
     * The fixed "chat message received" string is passed as the notification title, and the
     * composed body (message or file notice, line break, "From sender") as the text. The intent
     * receives the display name from NotificationEvent, not senderDN.
     */
    private static NotificationCompat.Builder buildChatNotification(Context context, TChatEvent event) {
        AOApplication aoApplication = (AOApplication) context.getApplicationContext();
        NotificationEvent notificationEvent = NotificationEvent.from(event);
        StringBuilder textBuilder = new StringBuilder();
        String notificationMessage = aoApplication.getLocalisedString(R.string.n_chat_message_received);
        textBuilder
                .append(buildSenderTextChatMessage(aoApplication, event))
                .append(LINE_SEPARATOR)
                .append(buildSenderTitle(context, notificationEvent.getSenderForTitle()));
        String message = "" + notificationMessage;
        return buildBigNotification(context,
                message,
                textBuilder.toString(),
                102,
                event.message.relationId,
                event.relDN,
                notificationEvent.getSenderDisplayName(),
                event,
                ChatActivity.class,
                NotificationChannelType.TEXT_CHAT);
    }

    /**
     * Joins the localised "from" prefix and the name with one space; a null name is appended as
     * the text "null".
     */
    private static String buildSenderTitle(Context context, String senderName) {
        AOApplication aoApplication = (AOApplication) context.getApplicationContext();
        String localisedString = aoApplication.getLocalisedString(R.string.n_from);
        return new StringBuilder(localisedString).append(" ").append(senderName).toString();
    }

    /**
     * With no files (list null or empty), the message text is used. With one or more files, a
     * generic new-file notice replaces it, so any accompanying message text is not shown.
     */
    private static String buildSenderTextChatMessage(AOApplication context, TChatEvent event) {
        StringBuilder messageBuilder = new StringBuilder();
        if (event.message.fileInfoList == null || event.message.fileInfoList.size() == 0) {
            messageBuilder.append(event.message.getMessage());
        } else {
            String fileMessage = context.getLocalisedString(R.string.n_notification_text_chat_new_file);
            messageBuilder.append(fileMessage);
        }
        return messageBuilder.toString();
    }

    /**
     * The title is the fixed vault-event string; the text is the file summary, a line break, then
     * the localised "by" and the sender name.
     */
    private static NotificationCompat.Builder buildVaultFileAddEventNotification(Context context,
                                                                                VaultEvent vaultEvent) {
        AOApplication aoApplication = (AOApplication) context.getApplicationContext();
        StringBuilder textBuilder = new StringBuilder();
        String notificationMessage = aoApplication.getLocalisedString(R.string.n_vault_event_received);
        textBuilder.append(vaultEvent.message.summary)
                .append(LINE_SEPARATOR)
                .append(aoApplication.getLocalisedString(R.string.l_by))
                .append(" ").append(vaultEvent.senderDN);
        String message = "" + notificationMessage;
        return buildBigNotification(context,
                message,
                textBuilder.toString(),
                103,
                vaultEvent.message.getRelationId(),
                vaultEvent.relDN,
                vaultEvent.senderDN,
                vaultEvent,
                ContactActionsActivity.class,
                NotificationChannelType.VAULT);
    }


    /**
     * notificationRequestCode identifies the notification kind and also seeds the PendingIntent
     * request code. aClass is the activity opened when the app is not paused.
     */
    private static NotificationCompat.Builder buildBigNotification(Context context,
                                                                   String title,
                                                                   String text,
                                                                   int notificationRequestCode,
                                                                   String relId,
                                                                   String relDN,
                                                                   String senderDN,
                                                                   PubnubDashboardEvent event,
                                                                   Class aClass,
                                                                   NotificationChannelType channelType) {

        // Written on every build, so the stored id is the relationship notified most recently.
        PrefsUtils.setNotificationRelId(relId);
        String channelId = channelType.getChannelId();
        // Channels exist only from Android O. There, a channel not yet created falls back to
        // UNKNOWN so the notification still lands on a channel; below O the platform ignores the
        // channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean isChannelCreated =
                    ApplicationUtils.getNotificationManager(context).isChannelCreated(channelType);
            if (!isChannelCreated) {
                channelType = NotificationChannelType.UNKNOWN;
            }
            channelId = channelType.getChannelId();
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setSmallIcon(AONotificationManager.getNotificationIcon());
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        // BigTextStyle lets long text expand instead of being cut to one line.
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));
        builder.setAutoCancel(true);
        // The theme colour is applied only for one build identity.
        boolean isStayPrivate = "stayprivatemail".equals(AOConstants.COMPANY_IDENT);
        if (isStayPrivate) {
            AOApplication application = AOApplication.getApplication(context);
            int color = application.getThemeManager().getColor();
            builder.setColor(color);
        }
        SoundEventManager.setNotificationSound(context, builder, event);

        Intent resultIntent;
        // While the app is paused, a tap opens LoginActivity with the sender name and request code
        // as extras. Otherwise it opens the target activity directly with the "contact_dashboard"
        // action.
        if (AppForeground.get(context).isAppPaused()) {
            resultIntent = new Intent(context, LoginActivity.class);
            resultIntent.putExtra("sender_dn", senderDN);
            resultIntent.putExtra("notification_request_code", notificationRequestCode);
        } else {
            resultIntent = new Intent(context, aClass);
            resultIntent.setAction("contact_dashboard");
        }
        // CLEAR_TOP with SINGLE_TOP delivers the intent to an existing instance of the activity
        // instead of stacking a new copy.
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        resultIntent.setFlags(flags);
        // Both branches carry rel_id and rel_name.
        resultIntent.putExtra("rel_id", relId);
        resultIntent.putExtra("rel_name", getRelDN(relDN, senderDN));

        // Adds the target activity's declared parent chain so Back navigates within the app.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntentWithParentStack(resultIntent);
        // PendingIntents match on the intent's action and component, not its extras. The request
        // code is derived from the relationship and notification kind, so each relationship keeps
        // its own PendingIntent, and FLAG_UPDATE_CURRENT only refreshes that one's extras.
        int pendingRequestCode = 31 * notificationRequestCode + (relId == null ? 0 : relId.hashCode());
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(pendingRequestCode, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        return builder;
    }

    /**
     * When the relationship's display name equals the user's own personal name, the sender's name
     * is shown instead. relDN must be non-null, since equals is called on it.
     */
    private static String getRelDN(String relDN, String senderDN) {
        if (relDN.equals(PrefsUtils.getUserPersonalName())) {
            return senderDN;
        }
        return relDN;
    }

    /**
     * Unlike the event builders, this returns a finished Notification on the UNKNOWN channel, with
     * default sound, vibration and lights and no channel-existence check.
     */
    public static Notification buildReadyMediaUrlNotification(Context context, String title, String text, FileInfo info) {
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, NotificationChannelType.UNKNOWN.getChannelId());
        builder.setSmallIcon(AONotificationManager.getNotificationIcon());
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));
        builder.setAutoCancel(true);

        Intent intent = new Intent(context, PlayerActivity.class);
        intent.putExtra("_uri", info.stream);
        intent.putExtra("ARG_FILE_NAME", info.name);
        intent.putExtra("ARG_TYPE", info.getMimeType());
        // All these intents share request code 0 and PlayerActivity, so FLAG_CANCEL_CURRENT
        // cancels any earlier one and creates a new one with this file's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(pendingIntent);
        return builder.build();
    }

    /**
     * Same type dispatch as buildEventNotification, with the result then marked as a group
     * summary.
     */
    public static NotificationCompat.Builder buildGroupNotification(Context context,
                                                                    PubnubDashboardEvent event,
                                                                    String groupKey) {
        NotificationCompat.Builder notification;
        if (event instanceof TChatEvent) {
            notification = buildChatNotification(context, (TChatEvent) event);
        } else if (event instanceof MsgEvent) {
            notification = buildMessageEventNotification(context, (MsgEvent) event);
        } else if (event instanceof VaultEvent) {
            notification = buildVaultFileAddEventNotification(context, (VaultEvent) event);
        } else {
            notification = buildCallEventNotification(context, (CallEvent) event);
        }
        // Makes this notification the summary for groupKey, so notifications with the same key are
        // bundled under it.
        notification.setGroupSummary(true).setGroup(groupKey);
        return notification;
    }
}
