/*
 * Drives the incoming-call screen: viewCreated stores the call's identifiers and fills in the
 * title and caller line, and the screen's buttons then lead to accept or decline. Accepting tells
 * CallStateManager and opens the call screen before closing this one. Declining marks the user
 * busy and sends a rejection carrying the stored identifiers. callFinished closes the screen only
 * for the stored call id, so viewCreated has to run first.
 */
package com.fenvonia.ao.clean_architecture.presentation.call.jitsi.incoming;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.BasePresenter;
import com.fenvonia.ao.clean_architecture.presentation.ResourceManager;
import com.fenvonia.ao.livevideo.CallStateManager;
import com.fenvonia.ao.pubnub.PubnubManager;
import com.fenvonia.ao.pubnub.PubnubUtils;

/**
 * An incoming call or meeting: shows who calls, answers or declines it, and closes when the call
 * ends or is taken on another device.
 */
public class IncomingCallPresenter extends BasePresenter<IncomingCallView> {

    private final ResourceManager mResourceManager;
    private String mCallId;
    private String mRelId;
    private String mSenderDN;
    private String mRelDN;

    public IncomingCallPresenter(ResourceManager resourceManager) {
        mResourceManager = resourceManager;
    }

    public void viewCreated(String callId, String relId, String senderDN, String relDN, String meetingType) {
        mCallId = callId;
        mRelId = relId;
        mSenderDN = senderDN;
        mRelDN = relDN;
        boolean meeting = PubnubUtils.CallEventTypes.CALL_EVENT_DIALING.equals(meetingType);
        // For a meeting with senderDN "Ann" and relDN "Team" the caller line reads "Ann (Team)";
        // otherwise, or when relDN is null, it is senderDN alone.
        mView.showCallInfo(mResourceManager.getLocalizedString(meeting ? R.string.misc_incoming_meeting_call : R.string.misc_incoming_call),
                meeting && relDN != null ? senderDN + " (" + relDN + ")" : senderDN, meeting);
    }

    public void acceptClicked() {
        CallStateManager.getInstance().onUserAccepted();
        mView.openCallScreen();
        mView.closeScreen();
    }

    public void declineClicked() {
        CallStateManager.getInstance().onUserBusy();
        PubnubManager.rejectCall(mRelId, mCallId, mSenderDN, mRelDN);
        mView.closeScreen();
    }

    public void callFinished(String callId) {
        if (mCallId != null && mCallId.equals(callId)) {
            mView.closeScreen();
        }
    }
}
