package com.fenvonia.ao.pubnub.models;

/**
 * The user was taken out of a relationship (relId), or out of the one on screen when relId is null.
 */
public class RemoveUserPubnubEvent {

    private final String relId;

    public RemoveUserPubnubEvent(String relId) {
        this.relId = relId;
    }

    public String getRelId() {
        return relId;
    }
}
