/*
 * Parses the MeetingList array into nested Meeting objects, each holding a meeting id, the id of
 * the relationship it runs in and its title, with unknown keys skipped.
 */
package com.fenvonia.ao.io.models.meeting;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * Meetings that are running now in the user's relationships.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiMeetingList {

    @JsonProperty("MeetingList")
    public ArrayList<Meeting> meetingList;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Meeting {

        @JsonProperty("Id")
        public String id;

        @JsonProperty("RelationId")
        public String relationId;

        @JsonProperty("Title")
        public String title;
    }
}
