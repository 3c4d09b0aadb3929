package com.fenvonia.ao.services.meeting.models;

// A meeting running now in one of the user's relationships.
public class MeetingInfo {

    public final String id;
    public final String relationId;
    public final String title;

    public MeetingInfo(String id, String relationId, String title) {
        this.id = id;
        this.relationId = relationId;
        this.title = title;
    }
}
