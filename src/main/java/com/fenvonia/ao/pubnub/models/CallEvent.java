package com.fenvonia.ao.pubnub.models;

/**
 * A step of a call: eventType is dialing/calling, accepted, userbusy, hangingup or leftmeeting; eventData the call id.
 */
public class CallEvent extends PubnubDashboardEvent {

    public CallMessage message;

    public CallEvent(String relId, String sender, String senderDN, String relDN, String callId, String eventType,
                     boolean video) {
        super("call-event", sender, senderDN, relDN);
        message = new CallMessage();
        message.relationId = relId;
        message.eventData = callId;
        message.eventType = eventType;
        message.video = video;
    }

    public static class CallMessage extends EventMessage {
        public String eventType;
        public String eventData;
        public boolean video;
    }
}
