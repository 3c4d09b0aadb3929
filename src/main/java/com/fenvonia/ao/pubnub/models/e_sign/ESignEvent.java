package com.fenvonia.ao.pubnub.models.e_sign;

import com.fenvonia.ao.pubnub.models.PubnubDashboardEvent;

/**
 * A document of the relationship was signed or rejected; status as the e-sign screens send it.
 */
public class ESignEvent extends PubnubDashboardEvent {

    public ESignMessage message;

    public ESignEvent(String status, String sender, String senderDN, String relDN) {
        super("esign-event", sender, senderDN, relDN);
        message = new ESignMessage();
        message.status = status;
    }

    public static class ESignMessage {
        public String status;
    }
}
