/*
 * Lets the user fill in a meeting's subject, start time and length in minutes, then posts them to
 * the proxy's meeting-invitation endpoint along with the user's credentials and the picked
 * relationship. One Calendar holds the start; both pickers edit it and showStart displays it. The
 * post runs on its own thread, and success is reported back on the UI thread. Failures go to
 * RequestExceptionHandler, and the FailedResultEvent and NetworkConnectionErrorEvent subscribers
 * end the progress and show the error.
 */
package com.fenvonia.ao.ui;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.di.CompatDIModule;
import com.fenvonia.ao.eventbus.BusProvider;
import com.fenvonia.ao.eventbus.FailedResultEvent;
import com.fenvonia.ao.eventbus.NetworkConnectionErrorEvent;
import com.fenvonia.ao.io.AOProxyClient;
import com.fenvonia.ao.io.AOProxyUrl;
import com.fenvonia.ao.io.rest.RequestExceptionHandler;
import com.fenvonia.ao.utils.PrefsUtils;
import com.fenvonia.ao.utils.ProgressManager;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Calendar;
import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Schedules a meeting with the picked relationship: subject, start and length are sent as a
 * meeting invitation to its members.
 */
public class OfficeToolsActivity extends BaseActivity {

    /**
     * The same request code is passed to the post and to the exception handler, which links a
     * failure to this request.
     */
    private static final int RC_MEETING_INVITATION = 43;

    /**
     * Starts as the current moment in the default time zone; onCreate rounds it, and the pickers
     * change it.
     */
    private final Calendar mStart = Calendar.getInstance();
    private EditText mEtSubject;
    private EditText mEtDuration;
    private TextView mTvDate;
    private TextView mTvTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_office_tools);
        setActionBarTitle(getLocalisedString(R.string.office_tools_schedule_meeting));
        mEtSubject = findViewById(R.id.et_meeting_subject);
        mEtDuration = findViewById(R.id.et_meeting_duration);
        mTvDate = findViewById(R.id.tv_meeting_date);
        mTvTime = findViewById(R.id.tv_meeting_time);
        TextView btnSend = findViewById(R.id.btn_send_meeting_invitation);
        mThemeManager.applyThemeRoundedBtns(btnSend);

        // The default start is the next full hour: at 14:37 the hour step gives 15:37 and the
        // minute step gives 15:00. Seconds and milliseconds keep their current values.
        mStart.add(Calendar.HOUR_OF_DAY, 1);
        mStart.set(Calendar.MINUTE, 0);
        showStart();
        mTvDate.setOnClickListener(v -> new DatePickerDialog(this, (view, year, month, day) -> {
            // Only the date fields change, so the hour and minute already chosen stay. The picker
            // and Calendar both count months from zero.
            mStart.set(year, month, day);
            showStart();
        }, mStart.get(Calendar.YEAR), mStart.get(Calendar.MONTH), mStart.get(Calendar.DAY_OF_MONTH)).show());
        mTvTime.setOnClickListener(v -> new TimePickerDialog(this, (view, hour, minute) -> {
            mStart.set(Calendar.HOUR_OF_DAY, hour);
            mStart.set(Calendar.MINUTE, minute);
            showStart();
        }, mStart.get(Calendar.HOUR_OF_DAY), mStart.get(Calendar.MINUTE), DateFormat.is24HourFormat(this)).show());
        btnSend.setOnClickListener(v -> sendInvitation());
    }

    private void showStart() {
        mTvDate.setText(DateFormat.getMediumDateFormat(this).format(mStart.getTime()));
        mTvTime.setText(DateFormat.getTimeFormat(this).format(mStart.getTime()));
    }

    private void sendInvitation() {
        String subject = mEtSubject.getText().toString().trim();
        String duration = mEtDuration.getText().toString().trim();
        // The duration must be a positive whole number. A blank subject, a blank duration or a
        // duration of 0 all get the same message.
        if (TextUtils.isEmpty(subject) || TextUtils.isEmpty(duration) || Integer.parseInt(duration) <= 0) {
            showErrorWithoutAction(getLocalisedString(R.string.office_tools_fill_in));
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("UserName", PrefsUtils.getSystemUserName());
        params.put("AuthToken", PrefsUtils.getUserAuthToken());
        params.put("RelationId", PrefsUtils.getPickedRelationshipId());
        params.put("MeetingSubject", subject);
        // Sent as epoch milliseconds. This instant does not depend on the device's time zone,
        // which only shaped how the picked date and time were read.
        params.put("MeetingStartTimeUTC", String.valueOf(mStart.getTimeInMillis()));
        params.put("MeetingDurationMins", duration);
        // Dismissed by the success callback below or by the failure subscribers at the end.
        ProgressManager.show(this);
        CompatDIModule di = AOApplication.getApplication(this).getCompatDIModule();
        RequestExceptionHandler exceptionHandler = new RequestExceptionHandler(this, di.getApplicationLogoutExecutor(), di.getUserRemovedExecutor());
        AOProxyClient client = new AOProxyClient(this);
        // The post blocks, so it runs off the main thread. Each view change is posted back through
        // runOnUiThread.
        new Thread(() -> {
            try {
                client.post(AOProxyUrl.SEND_MEETING_INVITATION, params, RC_MEETING_INVITATION, JsonNode.class);
                runOnUiThread(() -> {
                    ProgressManager.dismiss();
                    showSuccessMessage(R.string.office_tools_invitation_sent);
                    // Only the subject is cleared; the duration and start stay for the next
                    // invitation.
                    mEtSubject.setText("");
                });
            } catch (Exception e) {
                // The exception is handed over on the UI thread with the same request code the
                // post used.
                runOnUiThread(() -> exceptionHandler.handleException(e, RC_MEETING_INVITATION));
            }
        }).start();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequestFailed(FailedResultEvent event) {
        // Removing the sticky event keeps EventBus from delivering it again to a subscriber that
        // registers later.
        BusProvider.getInstance().removeStickyEvent(event);
        ProgressManager.dismiss();
        showErrorWithoutAction(event.getErrorMessage());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkConnectionError(NetworkConnectionErrorEvent event) {
        BusProvider.getInstance().removeStickyEvent(event);
        ProgressManager.dismiss();
        showConnectionError(R.string.n_check_connection_msg);
    }
}
