/*
 * Models an event on the user's private channel: sender fields at the top, and a PrivateMessage
 * holding an id, the private type and a Details record. Both public constructors end in the full
 * one, which always creates message and details, so subclasses can write into message.details
 * right after calling super.
 */
package com.fenvonia.ao.pubnub.models.internal;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

/**
 * An event on the user's own private channel; read with Gson and with Jackson, so the renamed keys carry both names.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PrivateTypeEvent {

    public PrivateMessage message;
    public String sender;
    public String senderDN;
    public String relDN;

    @SerializedName("senderDeviceId")
    @JsonProperty("senderDeviceId")
    public String deviceId;

    /**
     * An empty instance that the JSON readers fill field by field; message stays null until they
     * do.
     */
    PrivateTypeEvent() {
    }

    public PrivateTypeEvent(long id, String privateType, String sender, String senderDN, String relDN) {
        // Device id, entry and update are left null here.
        this(sender, senderDN, relDN, null, id, privateType, null, null);
    }

    public PrivateTypeEvent(String sender, String senderDN, String relDN, String deviceId, long id, String privateType,
                            String entry, String update) {
        this.sender = sender;
        this.senderDN = senderDN;
        this.relDN = relDN;
        this.deviceId = deviceId;
        message = new PrivateMessage();
        message.id = id;
        message.privateType = privateType;
        message.details = new Details();
        message.details.entry = entry;
        message.details.update = update;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class PrivateMessage {
        public long id;

        @SerializedName("private-type")
        @JsonProperty("private-type")
        public String privateType;

        public Details details;
    }
}
