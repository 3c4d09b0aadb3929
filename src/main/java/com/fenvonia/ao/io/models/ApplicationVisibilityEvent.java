/*
 * Pairs an activity name with one State. Each of the four isActivity checks compares against a
 * single State, so exactly one is true for a non-null state and none is true for null.
 */
package com.fenvonia.ao.io.models;

/**
 * An activity of the app changed its lifecycle state.
 */
public class ApplicationVisibilityEvent {

    public enum State { CREATED, RESUMED, STOPPED, DESTROYED }

    private final String mCurrentActivityName;
    private final State mState;

    public ApplicationVisibilityEvent(String currentActivityName, State state) {
        mCurrentActivityName = currentActivityName;
        mState = state;
    }

    public String getCurrentActivityName() {
        return mCurrentActivityName;
    }

    public boolean isActivityCreated() {
        return mState == State.CREATED;
    }

    public boolean isActivityResumed() {
        return mState == State.RESUMED;
    }

    public boolean isActivityStopped() {
        return mState == State.STOPPED;
    }

    public boolean isActivityDestroyed() {
        return mState == State.DESTROYED;
    }
}
