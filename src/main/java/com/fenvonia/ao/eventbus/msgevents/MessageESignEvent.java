package com.fenvonia.ao.eventbus.msgevents;

import android.util.Pair;

import java.util.List;

public class MessageESignEvent {

    // Each pair is a conversation id and a file id.
    private final List<Pair<String, String>> eSingUpdates;

    public MessageESignEvent(List<Pair<String, String>> eSingUpdates) {
        this.eSingUpdates = eSingUpdates;
    }

    public List<Pair<String, String>> getESingUpdates() {
        return eSingUpdates;
    }
}
