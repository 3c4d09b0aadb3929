package com.fenvonia.ao.pubnub;

import android.content.Context;
import android.content.Intent;

import com.fenvonia.ao.io.models.vault.FileInfo;
import com.fenvonia.ao.services.meeting.MeetingService;
import com.fenvonia.ao.utils.PrefsUtils;

import java.util.ArrayList;

/**
 * Sends the app's PubNub work to PubnubService as start intents; "op" names the operation there.
 * init must run first, from the Application.
 */
public class PubnubManager {

    private static Context sContext;

    private PubnubManager() {
    }

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    /** Starts PubnubService and, beside it, the meetings-in-progress poll. */
    public static void start() {
        sContext.startService(new Intent(sContext, PubnubService.class));
        sContext.startService(new Intent(sContext, MeetingService.class));
    }

    /** Connects with the session's keys and subscribes to the relationships', the private and the misc channels. */
    public static void subscribe() {
        send(2, "subscribe_key", PrefsUtils.getPubnubSubscribeKey(), "publish_key", PrefsUtils.getPubnubPublishKey(),
                "cipher_key", PrefsUtils.getPubnubCipherKey(), "sender", PrefsUtils.getSystemUserName(),
                "company_ident", PrefsUtils.getCompanyIdent());
    }

    /** Who is online in the relationships' channels, as NEW_PRESENCE_EVENT broadcasts. */
    public static void obtainCurrentStatuses() {
        send(4);
    }

    public static void rejectCall(String relId, String callId, String senderDN, String relDN) {
        send(8, "rel_id", relId, "event_id", callId, "sender_dn", senderDN, "relation_dn", relDN);
    }

    public static void sendMessage(String type, String msgId, String relId, String summary, String senderDN, String relDN) {
        send(13, "x_type", type, "event_id", msgId, "rel_id", relId, "summary", summary, "sender_dn", senderDN,
                "relation_dn", relDN);
    }

    /** A chat message on the relationship's channel, with its uploaded attachments (or null); timestamp in seconds. */
    public static void sendChatMessage(String relId, String eventId, String message, long timestamp, String senderDN, String relDN,
                                       ArrayList<FileInfo> files) {
        sContext.startService(new Intent(sContext, PubnubService.class).putExtra("op", 5).putExtra("rel_id", relId)
                .putExtra("event_id", eventId).putExtra("message", message).putExtra("timestamp", timestamp)
                .putExtra("sender_dn", senderDN).putExtra("relation_dn", relDN).putExtra("file-info-list", files).putExtra("m_id", eventId));
    }

    public static void sendVaultEvent(String xType, String summary, String relId, String senderDN, String relDN) {
        send(12, "x_type", xType, "summary", summary, "rel_id", relId, "sender_dn", senderDN, "relation_dn", relDN);
    }

    private static void send(int op, String... keysAndValues) {
        Intent intent = new Intent(sContext, PubnubService.class).putExtra("op", op);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        sContext.startService(intent);
    }
}
