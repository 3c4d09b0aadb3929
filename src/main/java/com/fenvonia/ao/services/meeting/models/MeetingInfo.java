package com.fenvonia.ao.services.meeting.models;

// A meeting running now in one of the user's relationships.
public class MeetingInfo {
}
