/*
 * Holds the body of a chat event: the constructor sets the chat type, relation id, event id, text
 * and send time, while the recipient and file lists stay null until assigned.
 */
package com.fenvonia.ao.pubnub.models.textchat;

import com.fenvonia.ao.io.models.vault.FileInfo;
import com.fenvonia.ao.pubnub.models.PubnubDashboardEvent;
import com.fenvonia.ao.pubnub.models.Recipient;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Keys as in PubnubUtils' TAG_CHAT_* names.
 */
public class TChatMessage extends PubnubDashboardEvent.EventMessage {

    @SerializedName("c-type")
    public String chatType;

    @SerializedName("mId")
    public String mId;

    /**
     * Without an annotation, Gson writes this under its field name, eventId.
     */
    public String eventId;

    @SerializedName("msg")
    public String msg;

    @SerializedName("sent")
    public long sent;

    /**
     * Filled only by direct assignment; no constructor argument sets it.
     */
    @SerializedName("r")
    public List<Recipient> recipientsList;

    @SerializedName("files")
    public List<FileInfo> fileInfoList;

    public TChatMessage(String chatType, String relationId, String eventId, String msg, long sent) {
        this.chatType = chatType;
        this.relationId = relationId;
        this.eventId = eventId;
        this.msg = msg;
        this.sent = sent;
    }

    public String getMessage() {
        return msg;
    }
}
