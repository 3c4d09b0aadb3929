package com.fenvonia.ao.eventbus;

import org.greenrobot.eventbus.EventBus;

public class BusProvider {

    // Set by the chat screen while it shows a conversation and by the call screen while a call runs.
    public static volatile boolean sChatAvailable;
    public static volatile boolean sCallStarted;

    private BusProvider() {
    }

    public static EventBus getInstance() {
        return EventBus.getDefault();
    }

    public static boolean isChatAvailable() {
        return sChatAvailable;
    }

    public static boolean isCallStarted() {
        return sCallStarted;
    }
}
