package com.fenvonia.ao.pubnub.models.e_sign;

import com.fenvonia.ao.pubnub.PubnubUtils;
import com.fenvonia.ao.pubnub.models.internal.PrivateTypeEvent;

/**
 * Tells the user's other devices that a document of a message (entry "esign-<msgId>-rel-<relId>", value file id) changed.
 */
public class ESignPrivateUpdate extends PrivateTypeEvent {

    public ESignPrivateUpdate(String sender, String senderDN, String relDN, long id, String relId, String msgId,
                              String fileId) {
        super(sender, senderDN, relDN, null, id, "esign_update",
                PubnubUtils.formatPrivateEventEntry("esign", msgId, relId), null);
        message.details.value = fileId;
    }
}
