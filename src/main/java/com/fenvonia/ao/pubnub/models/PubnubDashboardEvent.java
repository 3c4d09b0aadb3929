package com.fenvonia.ao.pubnub.models;

import java.io.Serializable;

/**
 * An event sent on a relationship's public channel; "type" tells its kind (chat-event, call-event...).
 */
public abstract class PubnubDashboardEvent implements Serializable {

    public String type;
    public String sender;
    public String senderDN;
    public String relDN;

    protected PubnubDashboardEvent(String type, String sender, String senderDN, String relDN) {
        this.type = type;
        this.sender = sender;
        this.senderDN = senderDN;
        this.relDN = relDN;
    }

    public static class EventMessage implements Serializable {
        public String relationId;

        public String getRelationId() {
            return relationId;
        }
    }
}
