/*
 * Drives three meeting flows through the running app under Robolectric and checks both the screens
 * and the fake server's store. One test lets simulated time pass after login and expects a badge
 * on a bottom-navigation tab to read 1. One fills the meeting form from a relationship's tools
 * screen and checks the stored meeting and the outgoing mail. One publishes a calling event as bob
 * on a relationship's public PubNub channel and checks that declining it sends a reply bob hears
 * and closes the call screen.
 */
package com.fenvonia.ao.converse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fenvonia.ao.R;
import com.fenvonia.ao.pubnub.PubnubUtils;
import com.fenvonia.ao.pubnub.models.CallEvent;
import com.fenvonia.ao.ui.IncomingCallActivity;
import com.fenvonia.ao.ui.OfficeToolsActivity;
import com.pubnub.api.PubNub;

import org.junit.Test;

import java.time.Duration;

/** Job 22: meetings in progress (poll and badge), scheduling a meeting, the incoming call screen. */
public class MeetingsTest extends ConverseTestBase {

    @Test
    public void meetingInProgressShowsOnTheBadge() {
        Activity main = mHost.loginToMain();
        // The badge is found by position: the tab is child 1 of the bottom navigation and the
        // badge is child 1 of that tab, so reordering either layout breaks this lookup or its
        // cast.
        ViewGroup tab = (ViewGroup) ((ViewGroup) main.findViewById(R.id.bottom_navigation)).getChildAt(1);
        TextView badge = (TextView) tab.getChildAt(1);
        // Advances the main looper's clock by 31 seconds so that timed work queued on it within
        // that span runs before the badge is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        await(() -> badge.getVisibility() == View.VISIBLE, "meetings badge");
        assertEquals("1", badge.getText().toString());
    }

    @Test
    public void scheduleMeeting() {
        // Action 7 on the Demo Team dashboard is expected to open OfficeToolsActivity, so the
        // index depends on the order of the dashboard's actions.
        action(openRelationship("Demo Team"), 7);
        Activity tools = screen(OfficeToolsActivity.class);
        ((EditText) tools.findViewById(R.id.et_meeting_subject)).setText("Quarterly review");
        ((EditText) tools.findViewById(R.id.et_meeting_duration)).setText("45");
        mHost.click(tools.findViewById(R.id.btn_send_meeting_invitation));

        JsonNode meeting = await(() -> {
            // Rescans every stored meeting on each await retry and returns null until one titled
            // "Quarterly review" exists, which keeps await waiting.
            for (JsonNode m : mHost.server.store().list("meetings")) if ("Quarterly review".equals(m.path("Title").asText())) return m;
            return null;
        }, "the meeting on the server");
        assertEquals("101", meeting.path("RelationId").asText());
        assertEquals(45, meeting.path("DurationMins").asInt());
        // The invitation is checked only by bob's address appearing somewhere in the text of the
        // server's outbox.
        await(() -> mHost.server.store().outbox().toString().contains("bob@demo.example"), "the invitation mailed to bob");
    }

    @Test
    public void incomingCallIsDeclined() {
        mHost.loginToMain();
        String channel = PubnubUtils.getPublicChannelName("demo", "103");
        PubNub bob = bob(channel);
        // Waits until alice's client listens on the channel before publishing, because a call
        // event sent earlier would not reach the app and the call screen would never open.
        awaitListening(bob, channel, "alice");
        try {
            // sync() publishes and blocks; any failure is rethrown as an AssertionError, so the
            // test fails at this point.
            bob.publish().channel(channel).message(new CallEvent("103", "bob", "Bob Baker", "Bob Baker", "call-1",
                    PubnubUtils.CallEventTypes.CALL_EVENT_CALLING, false)).sync();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        Activity call = screen(IncomingCallActivity.class);
        assertTrue(((TextView) call.findViewById(R.id.tv_incoming_call_caller)).getText().toString().contains("Bob Baker"));
        mHost.click(call.findViewById(R.id.btn_incoming_call_decline));
        // Bob's side collects what it hears in mHeard; the decline must carry "userbusy" and the
        // same call id, call-1.
        await(() -> mHeard.stream().anyMatch(m -> m.contains("userbusy") && m.contains("call-1")), "bob hears the call declined");
        assertTrue(call.isFinishing());
        bob.destroy();
    }
}
