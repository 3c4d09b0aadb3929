/*
 * Payload for a private flag update: sender, device id and a message that carries a private type,
 * a timestamp id and details with the entry, the update name and a boolean value. The constructor
 * builds the whole nested tree at once. Gson uses the SerializedName keys; the Jackson annotations
 * drop null fields and ignore unknown properties.
 */
package com.fenvonia.ao.pubnub.models.internal;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.google.gson.annotations.SerializedName;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class UpdateFlagPrivateEvent  {
    @SerializedName("message")
    public UpdateFlagMessage message;

    @SerializedName("sender")
    public String sender;

    @SerializedName("senderDN")
    public String senderDN;

    @SerializedName("relDN")
    public String relDN;

    @SerializedName("senderDeviceId")
    public String deviceId;

    public UpdateFlagPrivateEvent(String sender, String deviceId, String privateType,
                                  String update, String entry, boolean value) {
        // The message id is the creation time in milliseconds, so two events made in the same
        // millisecond share an id.
        long currentTimeStamp = System.currentTimeMillis();
        this.sender = sender;
        // Empty strings rather than null, so the NON_NULL rule still writes the senderDN and relDN
        // keys.
        this.senderDN = "";
        this.relDN = "";
        this.deviceId = deviceId;
        this.message = new UpdateFlagMessage();
        this.message.privateType = privateType;
        this.message.id = currentTimeStamp;
        // The details class is a non-static inner class, so it needs its enclosing message
        // instance to be created.
        this.message.details = this.message.new UpdateFlagDetails();
        this.message.details.update = update;
        this.message.details.value = value;
        this.message.details.entry = entry;
    }

    /**
     * Non-static inner classes: each instance is tied to an outer instance.
     */
    public class UpdateFlagMessage{
        @SerializedName("id")
        public long id;

        @SerializedName("private-type")
        public String privateType;

        @SerializedName("details")
        public UpdateFlagDetails details;

        public class UpdateFlagDetails{
            @SerializedName("update")
            public String update;

            @SerializedName("value")
            public boolean value;

            @SerializedName("entry")
            public String entry;
        }
    }
}
