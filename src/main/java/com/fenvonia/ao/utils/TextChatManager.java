/*
 * Creates the event objects for outgoing chat text, for messages with attached files and for
 * delivery receipts. New messages get their recipients from the relationship's member rows, minus
 * the sender. Receipts copy the relation, event and message ids of the message they acknowledge
 * and carry no text. One instance per process is kept, built from the application context.
 */
package com.fenvonia.ao.utils;

import android.content.Context;
import android.database.Cursor;

import com.fenvonia.ao.io.models.vault.FileInfo;
import com.fenvonia.ao.provider.AoContract;
import com.fenvonia.ao.pubnub.PubnubUtils;
import com.fenvonia.ao.pubnub.models.Recipient;
import com.fenvonia.ao.pubnub.models.textchat.TChatEvent;
import com.fenvonia.ao.pubnub.models.textchat.TChatMessage;

import java.util.ArrayList;

/**
 * Builds the chat events PubnubService publishes; the recipients are the relationship's other members.
 */
public class TextChatManager {

    private static TextChatManager sInstance;

    private final Context mContext;

    private TextChatManager(Context context) {
        // The application context is kept because the singleton outlives whatever screen asked for
        // it.
        mContext = context.getApplicationContext();
    }

    public static synchronized TextChatManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TextChatManager(context);
        }
        return sInstance;
    }

    public TChatEvent buildChatTextMessage(String message, String eventId, String relId, long timestamp,
                                           String senderDN, String relDN, String sender) {
        TChatMessage chatMessage = new TChatMessage(PubnubUtils.ChatEventTypes.CT_EVENT_MESSAGE, relId, eventId, message, timestamp);
        chatMessage.recipientsList = getRecipients(relId, sender);
        return new TChatEvent(sender, senderDN, relDN, chatMessage);
    }

    public TChatEvent buildChatTextAttachmentMessage(String message, String mId, String eventId, String relId, long timestamp,
                                                     ArrayList<FileInfo> files, String senderDN, String relDN, String sender) {
        // The plain message is built first, recipients included, and then gets the message id and
        // the files.
        TChatEvent event = buildChatTextMessage(message, eventId, relId, timestamp, senderDN, relDN, sender);
        event.message.mId = mId;
        event.message.fileInfoList = files;
        return event;
    }

    /**
     * The receipt for a received message, sent back by this user (sender).
     */
    public TChatEvent updateDeliveryStatus(TChatEvent received, String sender) {
        TChatMessage receipt = new TChatMessage(PubnubUtils.ChatEventTypes.CT_EVENT_RECEIVED, received.message.relationId,
                received.message.eventId, null, System.currentTimeMillis());
        receipt.mId = received.message.mId;
        // The sender's display name is read from stored preferences, while the relationship name
        // is copied from the received event.
        return new TChatEvent(sender, PrefsUtils.getUserPersonalName(), received.relDN, receipt);
    }

    private ArrayList<Recipient> getRecipients(String relId, String sender) {
        ArrayList<Recipient> recipients = new ArrayList<>();
        // try-with-resources closes the cursor even if reading throws, and skips closing when the
        // query returns null.
        try (Cursor cursor = mContext.getContentResolver().query(
                AoContract.RelationshipMembersContract.buildRelationMembersUri(relId, false),
                new String[]{"user_id"}, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                String userName = cursor.getString(0);
                // Null ids and the sender are skipped, so a relationship whose only member is the
                // sender gives an empty list.
                if (userName != null && !userName.equals(sender)) {
                    recipients.add(new Recipient(userName));
                }
            }
        }
        return recipients;
    }
}
