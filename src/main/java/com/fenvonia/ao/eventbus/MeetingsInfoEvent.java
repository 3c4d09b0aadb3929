/*
 * Holds a list of meetings in one final public field; the constructor stores the list it is given,
 * without copying it.
 */
package com.fenvonia.ao.eventbus;

import com.fenvonia.ao.services.meeting.models.MeetingInfo;

import java.util.ArrayList;

public class MeetingsInfoEvent {

    public final ArrayList<MeetingInfo> mApiMeetingList;

    public MeetingsInfoEvent(ArrayList<MeetingInfo> meetingList) {
        mApiMeetingList = meetingList;
    }
}
