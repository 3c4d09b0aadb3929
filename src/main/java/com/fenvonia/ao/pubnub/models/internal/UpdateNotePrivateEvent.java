/*
 * Payload for a private note update, with the same shape as the flag event but with a string value
 * and no device id. The constructor fills the message with a private type, a millisecond timestamp
 * id and details naming the entry, the update and the value. Unknown properties are ignored when
 * Jackson reads it.
 */
package com.fenvonia.ao.pubnub.models.internal;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.gson.annotations.SerializedName;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UpdateNotePrivateEvent {

    @SerializedName("message")
    public UpdateNoteMessage message;

    @SerializedName("sender")
    public String sender;

    @SerializedName("senderDN")
    public String senderDN;

    @SerializedName("relDN")
    public String relDN;

    public UpdateNotePrivateEvent(String sender, String privateType, String update, String entry, String value) {
        // Used as the message id; events created in the same millisecond share it.
        long currentTimeStamp = System.currentTimeMillis();
        this.sender = sender;
        this.senderDN = "";
        this.relDN = "";
        this.message = new UpdateNoteMessage();
        this.message.privateType = privateType;
        this.message.id = currentTimeStamp;
        // The details class is an inner class of the message, so it is created through
        // this.message.
        this.message.details = this.message.new UpdateNoteDetails();
        this.message.details.update = update;
        this.message.details.value = value;
        this.message.details.entry = entry;
    }

    public class UpdateNoteMessage {
        @SerializedName("id")
        public long id;

        @SerializedName("private-type")
        public String privateType;

        @SerializedName("details")
        public UpdateNoteDetails details;

        public class UpdateNoteDetails {
            @SerializedName("update")
            public String update;

            @SerializedName("value")
            public String value;

            @SerializedName("entry")
            public String entry;
        }
    }
}
