/*
 * Jackson maps one message record onto public fields, building on BaseItem, with each JSON key
 * bound by its @JsonProperty name. Unknown keys are skipped, so extra server fields don't make
 * parsing fail. Attachments arrive as a parsed FileInfo list, not as a JSON string as in
 * DraftMessage.
 */
package com.fenvonia.ao.io.models.converse;

import com.fenvonia.ao.io.models.vault.FileInfo;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageItem extends BaseItem {

    @JsonProperty("ChatId")
    public String chatId;

    @JsonProperty("MsgId")
    public String msgId;

    @JsonProperty("MsgOriginInd")
    public String msgOriginInd;

    @JsonProperty("MsgIdent")
    public String msgIdent;

    @JsonProperty("MsgBody")
    public String msgBody;

    @JsonProperty("MsgSubject")
    public String msgSubject;

    @JsonProperty("MsgRoleTime")
    public String msgRoleTime;

    @JsonProperty("MsgRoleInd")
    public String msgRoleInd;

    @JsonProperty("SentTime")
    public String sentTime;

    @JsonProperty("MsgType")
    public String msgType;

    @JsonProperty("UserMsgNotes")
    public String userMsgNotes;

    @JsonProperty("CanDeleteFlag")
    public String canDeleteFlag;

    @JsonProperty("Sender")
    public ConvMember sender;

    @JsonProperty("SentStatus")
    public String sentStatus;

    @JsonProperty("RecipientList")
    public ArrayList<ConvMember> recipientList;

    /**
     * The UTC update and sent times are numbers here, while MsgRoleTimeUTC stays a String.
     */
    @JsonProperty("UpdateTimeUTC")
    public long updateTimeUTC;

    @JsonProperty("MsgRoleTimeUTC")
    public String msgRoleTimeUTC;

    @JsonProperty("SentTimeUTC")
    public long sentTimeUTC;

    @JsonProperty("Duration")
    public long duration;

    @JsonProperty("FileInfoList")
    public ArrayList<FileInfo> fileInfoList;

    /**
     * Both a null list and an empty one count as no attachments.
     */
    public boolean hasAttachments(){
        return fileInfoList != null && !fileInfoList.isEmpty();
    }
}
