package com.fenvonia.ao.livevideo;

/**
 * Whether an incoming call is ringing here and not yet answered; a hang-up then counts as a missed call.
 */
public class CallStateManager {

    private static final CallStateManager sInstance = new CallStateManager();

    private volatile boolean mIncomingRinging;

    public static CallStateManager getInstance() {
        return sInstance;
    }

    public void onIncomingCall() {
        mIncomingRinging = true;
    }

    public boolean isNotAcceptedIncomingCall() {
        return mIncomingRinging;
    }

    /** Answered or rejected on another device of this user. */
    public void onStopRinging() {
        mIncomingRinging = false;
    }

    public void onUserAccepted() {
        mIncomingRinging = false;
    }

    public void onUserBusy() {
        mIncomingRinging = false;
    }

    public void onUserHungUp() {
        mIncomingRinging = false;
    }
}
