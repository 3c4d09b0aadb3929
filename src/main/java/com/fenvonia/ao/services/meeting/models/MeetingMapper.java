/*
 * Turns the API's meeting list into MeetingInfo objects, one for each entry and in the same order.
 */
package com.fenvonia.ao.services.meeting.models;

import com.fenvonia.ao.clean_architecture.domain.exceptions.DefaultException;
import com.fenvonia.ao.io.models.meeting.ApiMeetingList;

import java.util.ArrayList;

public class MeetingMapper {

    public ArrayList<MeetingInfo> parse(ApiMeetingList apiMeetingList) {
        // A null response or a null list is an error rather than an empty result; an empty list
        // gives an empty ArrayList.
        if (apiMeetingList == null || apiMeetingList.meetingList == null) {
            throw new DefaultException("The meeting list is missing");
        }
        ArrayList<MeetingInfo> meetings = new ArrayList<>();
        for (ApiMeetingList.Meeting meeting : apiMeetingList.meetingList) {
            meetings.add(new MeetingInfo(meeting.id, meeting.relationId, meeting.title));
        }
        return meetings;
    }
}
