/*
 * Shows who is calling and plays a ring while the presenter decides what happens. Accept and
 * decline go to the presenter, which answers with showCallInfo, openCallScreen or closeScreen.
 * Three EventBus events for the call all pass their call id to the presenter's callFinished:
 * accepted on another device, rejected on another device, and a hang-up. openCallScreen,
 * closeScreen and onDestroy each stop all sounds, so the ring does not outlive the screen.
 */
package com.fenvonia.ao.clean_architecture.presentation.call.jitsi.incoming;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.di.module.jitsi.IncomingCallModule;
import com.fenvonia.ao.eventbus.callevents.CallAcceptedOnOtherDeviceEvent;
import com.fenvonia.ao.eventbus.callevents.CallRejectedOnOtherDeviceEvent;
import com.fenvonia.ao.eventbus.callevents.UserHangUpEvent;
import com.fenvonia.ao.eventbus.themingevents.GetCompanyThemeResult;
import com.fenvonia.ao.ui.fragments.base.BaseFragment;
import com.fenvonia.ao.utils.SoundManager;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;

/**
 * The ringing screen of an incoming call; arguments call_id, rel_id, sender_dn, rel_dn and
 * meeting_type come from the call event.
 */
public class IncomingCallFragment extends BaseFragment implements IncomingCallView {

    @Inject
    IncomingCallPresenter mPresenter;

    private TextView mTvTitle;
    private TextView mTvCaller;
    private TextView mBtnAccept;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((AOApplication) getActivity().getApplication()).getApplicationComponent()
                .plusIncomingCallComponent(new IncomingCallModule()).inject(this);
        // Attached right after injection, so presenter calls from viewCreated onward reach this
        // view.
        mPresenter.attachView(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_incoming_call, container, false);
        mTvTitle = view.findViewById(R.id.tv_incoming_call_title);
        mTvCaller = view.findViewById(R.id.tv_incoming_call_caller);
        mBtnAccept = view.findViewById(R.id.btn_incoming_call_accept);
        mBtnAccept.setOnClickListener(v -> mPresenter.acceptClicked());
        view.findViewById(R.id.btn_incoming_call_decline).setOnClickListener(v -> mPresenter.declineClicked());
        // Runs after mBtnAccept is found, since it themes that button.
        applyTheme(null);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // Bundle.getString returns null for a missing key, so absent arguments reach the presenter
        // as null.
        mPresenter.viewCreated(args.getString("call_id"), args.getString("rel_id"), args.getString("sender_dn"),
                args.getString("rel_dn"), args.getString("meeting_type"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the ring if the screen goes away without an accept or a close.
        SoundManager.stopAllSounds();
        mPresenter.detachView();
    }

    @Override
    public void applyTheme(GetCompanyThemeResult result) {
        mThemeManager.applyThemeRoundedBtns(mBtnAccept);
    }

    /**
     * EventBus delivers these only while this object is registered. Each handler passes on just
     * the call id and leaves the decision to the presenter.
     */
    @Subscribe
    public void onCallAcceptedOnOtherDevice(CallAcceptedOnOtherDeviceEvent event) {
        mPresenter.callFinished(event.callId);
    }

    @Subscribe
    public void onCallRejectedOnOtherDevice(CallRejectedOnOtherDeviceEvent event) {
        mPresenter.callFinished(event.callId);
    }

    @Subscribe
    public void onUserHangUp(UserHangUpEvent event) {
        mPresenter.callFinished(event.callId);
    }

    @Override
    public void showCallInfo(String title, String caller, boolean meeting) {
        mTvTitle.setText(title);
        mTvCaller.setText(caller);
        // A meeting rings with the meeting tone, and anything else with the call tone.
        SoundManager.playSound(getActivity(), meeting ? SoundManager.SoundTypes.MEETING_RING : SoundManager.SoundTypes.CALL_RING);
    }

    @Override
    public void openCallScreen() {
        // Stops the ring before switching to the call screen.
        SoundManager.stopAllSounds();
        mRouter.navigateToCallScreen(true);
    }

    @Override
    public void closeScreen() {
        SoundManager.stopAllSounds();
        // The fragment may already be detached; getActivity is then null and nothing is finished.
        if (getActivity() != null) getActivity().finish();
    }

    /**
     * Both loading calls do nothing, so presenter loading states leave this screen unchanged.
     */
    @Override
    public void showLoading(boolean userCanSee) {
    }

    @Override
    public void hideLoading(boolean userCanSee) {
    }
}
