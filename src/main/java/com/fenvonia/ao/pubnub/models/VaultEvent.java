/*
 * Builds the vault change payload for the public channel: the constructor fixes the kind to
 * vault-event and copies id, type, summary, relation id and file id into a new VaultMessage, so
 * message is never null after construction.
 */
package com.fenvonia.ao.pubnub.models;

/**
 * A change in a relationship's vault; type is one of PubnubUtils.VaultEventMessageTypes, id the event's time.
 */
public class VaultEvent extends PubnubDashboardEvent {

    public VaultMessage message;

    public VaultEvent(long id, String xType, String summary, String sender, String senderDN, String relDN, String relId,
                      String fileId) {
        super("vault-event", sender, senderDN, relDN);
        message = new VaultMessage();
        message.id = id;
        message.type = xType;
        message.summary = summary;
        message.relationId = relId;
        message.fileId = fileId;
    }

    public static class VaultMessage extends EventMessage {
        public long id;
        public String type;
        public String summary;
        public String fileId;
    }
}
