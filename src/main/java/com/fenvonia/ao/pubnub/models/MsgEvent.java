/*
 * Builds the payload of a relationship message for the public channel: the constructor fixes the
 * kind to msg-event and fills a new MsgMessage with the message's id, type, relation id, event id
 * and summary.
 */
package com.fenvonia.ao.pubnub.models;

/**
 * A message sent in a relationship: type is email, sms or recorded-message.
 */
public class MsgEvent extends PubnubDashboardEvent {

    public MsgMessage message;

    public MsgEvent(long id, String xType, String relId, String eventId, String summary, String sender, String senderDN,
                    String relDN) {
        super("msg-event", sender, senderDN, relDN);
        message = new MsgMessage();
        message.id = id;
        message.type = xType;
        message.relationId = relId;
        message.eventId = eventId;
        message.summary = summary;
    }

    public static class MsgMessage extends EventMessage {
        public long id;
        public String type;
        public String eventId;
        public String summary;
    }
}
