/*
 * Builds the sender details for a chat notification from a text-chat event. Conversation name and
 * recipients are kept only when the message has more than one recipient. That group status then
 * picks the title as "sender@conversation" and the display name as the conversation name.
 */
package com.fenvonia.ao.pubnub.models;

import com.fenvonia.ao.pubnub.models.textchat.TChatEvent;
import com.fenvonia.ao.pubnub.models.textchat.TChatMessage;

import java.util.List;

public class NotificationEvent {

    private final String sender;
    private final String relation;
    private final List<Recipient> recipients;

    private NotificationEvent(String sender, String relation, List<Recipient> recipients) {
        this.sender = sender;
        this.relation = relation;
        this.recipients = recipients;
    }

    /**
     * handle recipients of a group chat event
     */
    public static NotificationEvent from(TChatEvent tChatEvent) {

        TChatMessage message = tChatEvent.message;
        // A null or single-recipient list gives a one-to-one event with relation and recipients
        // null, so isGroupEvent is false.
        if (message.recipientsList != null && message.recipientsList.size() > 1) {
            return new NotificationEvent(tChatEvent.senderDN, tChatEvent.relDN, message.recipientsList);
        } else {
            return new NotificationEvent(tChatEvent.senderDN, null, null);
        }
    }

    /**
     * Title in format Sender@conversationName in group chat event
     */
    public String getSenderForTitle() {
        if (isGroupEvent()) {
            // For example, sender "Ann" and relation "Team" give "Ann@Team".
            return sender + "@" + relation;
        } else {
            return sender;
        }

    }

    /**
     * Sender Display name
     */
    public String getSenderDisplayName() {
        if (isGroupEvent()) {
            return relation;
        } else {
            return sender;
        }
    }

    /**
     * is this a group chat event
     */
    public boolean isGroupEvent() {
        // Also false when relDN was null, even if there were several recipients.
        return relation != null && recipients != null && recipients.size() > 1;
    }
}
