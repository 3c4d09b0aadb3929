/*
 * Jackson binds a call event's JSON onto these fields, and the shared relation, read and flag
 * fields come from BaseItem.
 */
package com.fenvonia.ao.io.models.converse;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * A call or meeting; EventRole "I" when the user started it, "R" when the user was called.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CallItem extends BaseItem {

    @JsonProperty("EventId")
    public String eventId;

    @JsonProperty("EventType")
    public String eventType;

    @JsonProperty("EventRole")
    public String eventRole;

    @JsonProperty("MediaType")
    public String mediaType;

    @JsonProperty("Status")
    public String status;

    /**
     * startTimeUTC and duration are primitives, so a missing key leaves them 0, which can't be
     * told apart from a real zero.
     */
    @JsonProperty("StartTimeUTC")
    public long startTimeUTC;

    @JsonProperty("Duration")
    public long duration;

    @JsonProperty("AnsweredInd")
    public String answeredInd;

    @JsonProperty("InitiatorName")
    public String initiatorName;

    @JsonProperty("RecordFlag")
    public String recordFlag;

    @JsonProperty("ConfCallInd")
    public String confCallInd;

    /**
     * Each receiver is parsed as a ConvMember; the list stays null when the JSON has no
     * ReceiverList key.
     */
    @JsonProperty("ReceiverList")
    public ArrayList<ConvMember> receiverList;

    @JsonProperty("UserNotes")
    public String userNotes;
}
