/*
 * Polls the server for in-progress meetings every 30 seconds on its own background thread and
 * publishes each result on the event bus as a MeetingsInfoEvent. onCreate must run first, because
 * it builds the client, the HandlerThread and the Handler that startFirstRequest and the polling
 * runnable post to. Each run of meetingRequest reschedules itself until the app is paused; at that
 * point it cancels the client request and stops the meeting service. Any request failure posts an
 * event with a null list so subscribers clear their meetings, and an unauthorized reply also logs
 * the user out.
 */
package com.fenvonia.ao.services.meeting;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.AppForeground;
import com.fenvonia.ao.clean_architecture.domain.exceptions.DefaultException;
import com.fenvonia.ao.clean_architecture.domain.exceptions.UserNotAuthorizedException;
import com.fenvonia.ao.clean_architecture.presentation.ApplicationLogoutExecutor;
import com.fenvonia.ao.eventbus.BusProvider;
import com.fenvonia.ao.eventbus.MeetingsInfoEvent;
import com.fenvonia.ao.io.AOProxyClient;
import com.fenvonia.ao.io.models.ResultError;
import com.fenvonia.ao.io.models.meeting.ApiMeetingList;
import com.fenvonia.ao.io.models.user.LogoutReason;
import com.fenvonia.ao.io.rest.exception.BaseRequestException;
import com.fenvonia.ao.io.rest.exception.UserUnauthorizedException;
import com.fenvonia.ao.services.meeting.models.MeetingInfo;
import com.fenvonia.ao.services.meeting.models.MeetingMapper;
import com.fenvonia.ao.utils.ApplicationUtils;
import com.fenvonia.ao.utils.PrefsUtils;

import java.io.IOException;
import java.util.ArrayList;

public class MeetingExecutor {
    /**
     * Delay in milliseconds (30 s), used both for the first request and for every reschedule.
     */
    private static final int DURATION = 30000;

    private static final String TAG = MeetingExecutor.class.getSimpleName();
    private Context mContext;
    private AOProxyClient mClient;
    private HandlerThread mHandlerThread;
    private Handler mHandler;
    private MeetingMapper mMeetingMapper;
    private ApplicationLogoutExecutor applicationLogoutExecutor;

    public MeetingExecutor(Context context) {
        mContext = context;
    }

    /**
     * Must run before startFirstRequest, since mHandler is only created here. The handler is bound
     * to the HandlerThread's looper, so the network call in meetingRequest never runs on the
     * caller's thread.
     */
    public void onCreate() {
        mClient = new AOProxyClient(mContext);
        mHandlerThread = new HandlerThread(TAG);
        mHandlerThread.start();

        mHandler = new Handler(mHandlerThread.getLooper());

        mMeetingMapper = new MeetingMapper();
        applicationLogoutExecutor = AOApplication.getApplication(mContext).getCompatDIModule()
                .getApplicationLogoutExecutor();
    }

    public void startFirstRequest() {
        // The first request is not immediate: it waits one full DURATION.
        mHandler.postDelayed(meetingRequest, DURATION);
    }

    /**
     * Credentials are read from preferences on every tick, so a later login or logout is picked
     * up. If either value is null, no request is made and no event is posted, so subscribers keep
     * the last list they received.
     */
    private void executeMeetingRequest() throws IOException, DefaultException {
        String userId = PrefsUtils.getSystemUserName();
        String token = PrefsUtils.getUserAuthToken();

        if (userId != null && token != null) {
            try {
                ApiMeetingList meetingList = mClient.getMeetingsInProgress(userId, token, 92);
                ArrayList<MeetingInfo> meetingInfos = mMeetingMapper.parse(meetingList);

                // Posted from the handler thread, not the main thread.
                BusProvider.getInstance().post(new MeetingsInfoEvent(meetingInfos));
            } catch (BaseRequestException e) {
                handleException(e);
            }
        }
    }

    /**
     * The clearing event is posted first, so every request failure empties the meeting list. Only
     * an unauthorized reply goes on to log out, with the reason built from the error's expiry
     * indicator.
     */
    private void handleException(BaseRequestException e) throws IOException {
        sendForceClearMeetingsEvent();
        if (e instanceof UserUnauthorizedException) {
            ResultError error = ((UserUnauthorizedException) e).getResponseError();
            LogoutReason reason = LogoutReason.getReasonID(error.tokenExpiredReasonInd);
            String errorMessage = error.errorMsg;

            applicationLogoutExecutor.logoutUserAfter401(new UserNotAuthorizedException(
                    errorMessage, reason));
        }
    }

    /**
     * Whether a request is made depends on isForeground, but rescheduling depends only on
     * isAppPaused. A tick that is not in the foreground and not paused therefore skips the request
     * but keeps the loop alive. DefaultException is swallowed so polling continues.
     */
    private Runnable meetingRequest = new Runnable() {
        @Override
        public void run() {
            try {
                if (AppForeground.get(mContext).isForeground()) {
                    executeMeetingRequest();
                }
            } catch (IOException e) {
                sendForceClearMeetingsEvent();
            } catch (DefaultException ignore) {
            }

            if (!AppForeground.get(mContext).isAppPaused()) {
                mHandler.postDelayed(meetingRequest, DURATION);
            } else {
                // Pausing ends the loop: no further post is made, so startFirstRequest must be
                // called again to resume polling.
                mClient.cancel(92);
                ApplicationUtils.stopMeetingService(mContext);
            }
        }
    };

    private void sendForceClearMeetingsEvent() {
        // A null list is the signal for subscribers to clear their meetings.
        BusProvider.getInstance().post(new MeetingsInfoEvent(null));
    }

    public void onDestroy() {
        // Quitting the looper drops the pending delayed runnable, so no further polls run.
        mHandlerThread.quit();
    }
}
