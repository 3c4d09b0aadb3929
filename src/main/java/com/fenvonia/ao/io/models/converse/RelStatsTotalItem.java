/*
 * Jackson binds the per-type item totals of one relationship. The counts are primitive ints, so a
 * key the server leaves out reads as 0, while a missing relationId stays null.
 */
package com.fenvonia.ao.io.models.converse;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * History item counts of one relationship.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RelStatsTotalItem {

    @JsonProperty("RelationId")
    public String relationId;

    /**
     * Only the call key ends in Count; every other total key ends in Total.
     */
    @JsonProperty("CallItemCount")
    public int callItemCount;

    @JsonProperty("TextChatItemTotal")
    public int textChatItemTotal;

    @JsonProperty("SmsItemTotal")
    public int smsItemTotal;

    @JsonProperty("EmailItemTotal")
    public int emailItemTotal;

    @JsonProperty("RecordMsgItemTotal")
    public int recordMsgItemTotal;

    @JsonProperty("PostMsgItemTotal")
    public int postMsgItemTotal;

    @JsonProperty("FileAccessItemTotal")
    public int fileAccessItemTotal;

    @JsonProperty("AccountManageItemTotal")
    public int accountManageItemTotal;
}
