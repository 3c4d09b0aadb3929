package com.fenvonia.ao.pubnub.models.textchat;

import com.fenvonia.ao.pubnub.models.PubnubDashboardEvent;

/**
 * A chat message ("ctm") or its delivery receipt ("ctr") on a relationship's public channel.
 */
public class TChatEvent extends PubnubDashboardEvent {

    public TChatMessage message;

    public TChatEvent(String sender, String senderDN, String relDN, TChatMessage message) {
        super("chat-event", sender, senderDN, relDN);
        this.message = message;
    }
}
