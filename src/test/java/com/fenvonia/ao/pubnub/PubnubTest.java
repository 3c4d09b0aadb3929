/*
 * Tests of the app's PubNub handling against extra PubNub clients made by mHost.pubnubClient.
 * Events published on the team, private and misc channels must become app broadcasts, presence
 * must update the users table, the app's own vault event must reach other clients, and a message
 * event must refresh data and post a notification that opens the relationship, except when the
 * event came from the user's other device. setUp logs in and waits until the second client sees
 * the user present on TEAM, so every test starts with a live subscription; tearDown destroys that
 * client before the base teardown.
 */
package com.fenvonia.ao.pubnub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fenvonia.ao.AppHost;
import com.fenvonia.ao.AppTestBase;
import com.fenvonia.ao.R;
import com.fenvonia.ao.provider.AoContract;
import com.fenvonia.ao.pubnub.models.MsgEvent;
import com.fenvonia.ao.pubnub.models.VaultEvent;
import com.fenvonia.ao.pubnub.models.internal.PrivateTypeEvent;
import com.fenvonia.ao.ui.ContactActionsActivity;
import com.pubnub.api.PubNub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * Jobs 48 and 49: the app's PubNub client on the stand-in's relay; bob (and alice's other device) are other clients
 * of the real SDK with the company's keys.
 */
public class PubnubTest extends AppTestBase {

    /**
     * Package-visible so ForegroundTest waits for presence on the same team channel.
     */
    static final String TEAM = "ao_demo_101";
    private PubNub mBob;
    /**
     * Receives, through pubnubClient, the messages the extra clients hear; being a
     * CopyOnWriteArrayList, the test can stream over it while entries are appended.
     */
    private final List<String> mHeard = new CopyOnWriteArrayList<>();

    @Override
    @Before
    public void setUp() {
        super.setUp();
        mHost.loginToMain();
        mBob = mHost.pubnubClient("bob", mHeard);
        assertTrue("alice subscribed", mHost.runUntil(() -> AppHost.present(mBob, TEAM, "alice"), 20000));
    }

    @Override
    @After
    public void tearDown() {
        mBob.destroy();
        super.tearDown();
    }

    private void publish(PubNub from, String channel, Object message) throws Exception {
        // sync() blocks until the publish call returns, so the message has been sent before any
        // wait starts.
        from.publish().channel(channel).message(message).sync();
    }

    private List<String> broadcasts() {
        // Shadow broadcast intents accumulate for the whole test, so containsAll passes once each
        // action has appeared at least once, in any order.
        return shadowOf(mHost.app).getBroadcastIntents().stream().map(Intent::getAction).collect(Collectors.toList());
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) mHost.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void publicPrivateAndMiscEventsBecomeBroadcasts() throws Exception {
        // A second client of the same user, which publishes on the user's private channel as
        // another device would.
        PubNub aliceTablet = mHost.pubnubClient("alice-tablet", mHeard);
        publish(mBob, TEAM, new VaultEvent(1L, "folder", "Reports", "bob", "Bob Baker", "Demo Team", "101", null));
        publish(aliceTablet, "ao_demo_alice", new PrivateTypeEvent("alice", "Alice Archer", "", "tablet", 2L, "memo", "m1", "memo_update"));
        // A minimal map with only a type field is enough on the misc channel; it is expected to
        // surface as ACTION_SUBSCRIPTION.
        publish(mBob, "ao_demo_alice_misc", Collections.singletonMap("type", "S"));

        assertTrue(mHost.runUntil(() -> broadcasts().containsAll(List.of("com.alwaysorg.ao.pubnub.VAULT_EVENT",
                "com.alwaysorg.ao.pubnub.MEMO_EVENT", "com.alwaysorg.ao.pubnub.ACTION_SUBSCRIPTION")), 20000));
        aliceTablet.destroy();
    }

    @Test
    public void presenceOfAnotherClientIsStored() {
        // Subscribing the second client to TEAM makes it present there, which the app should store
        // as is_online 1.
        mBob.subscribe().channels(Collections.singletonList(TEAM)).execute();
        assertTrue(mHost.runUntil(() -> online("bob") == 1, 20000));

        mBob.unsubscribeAll();
        assertTrue(mHost.runUntil(() -> online("bob") == 0, 20000));
    }

    private int online(String user) {
        try (Cursor c = mHost.app.getContentResolver().query(AoContract.UsersContract.buildUserUri(user), null, null, null, null)) {
            // -1 for a missing row keeps "no user" apart from 0 (offline), so the wait for 0
            // cannot pass on a row that does not exist.
            return c != null && c.moveToFirst() ? c.getInt(c.getColumnIndexOrThrow("is_online")) : -1;
        }
    }

    @Test
    public void appPublishesItsOwnEvents() {
        mBob.subscribe().channels(Collections.singletonList(TEAM)).execute();
        // The condition is never true, so this only runs the looper for the full 1000 ms, giving
        // the subscription time to settle before the app publishes.
        mHost.runUntil(() -> false, 1000);

        PubnubManager.sendVaultEvent("folder", "Reports", "101", "Alice Archer", "Demo Team");

        // mHeard holds each message as text, so the check matches the event type marker, the
        // folder name and the JSON sender field.
        assertTrue(mHost.runUntil(() -> mHeard.stream().anyMatch(m -> m.contains("vault-event") && m.contains("Reports")
                && m.contains("\"sender\":\"alice\"")), 20000));
    }

    @Test
    public void messageEventRefreshesNotifiesAndATapOpensTheRelationship() throws Exception {
        View dashboard = mHost.top().findViewById(R.id.rv_dashboard_events);
        // The event reuses the SentTimeUTC of the history item just added to the server, so the
        // event and the history entry carry the same time.
        long now = bobsEmail("7101", "Quarterly report").path("ItemData").path("SentTimeUTC").asLong();

        publish(mBob, TEAM, new MsgEvent(now, "email", "101", "7101", "Quarterly report", "bob", "Bob Baker", "Demo Team"));

        assertTrue(mHost.runUntil(() -> notifications().stream().anyMatch(n ->
                String.valueOf(n.extras.get(Notification.EXTRA_TEXT)).contains("Quarterly report")), 20000));
        // Exactly one row for message 7101 shows that the event was stored once.
        assertTrue(mHost.runUntil(() -> rows(AoContract.MessageLogContract.buildUri("7101")) == 1, 10000));
        assertTrue("listed on the open dashboard tab", mHost.runUntil(() -> find(dashboard, "Quarterly report") != null, 20000));

        // get() cannot fail here, because the wait above has already seen a matching notification.
        Notification notification = notifications().stream().filter(n ->
                String.valueOf(n.extras.get(Notification.EXTRA_TEXT)).contains("Quarterly report")).findFirst().get();
        // Sending the contentIntent fires its PendingIntent as a tap on the notification would.
        notification.contentIntent.send();
        assertTrue(mHost.runUntil(() -> mHost.top() instanceof ContactActionsActivity, 20000));
        assertEquals("101", mHost.top().getIntent().getStringExtra("rel_id"));

        // Another email while the relationship's dashboard is open: it is listed there.
        View events = mHost.top().findViewById(R.id.fedrv_contact_actions_last_events);
        assertTrue(mHost.runUntil(() -> find(events, "Quarterly report") != null, 20000));
        // Idles 2000 ms so the open relationship screen has settled before the second email
        // arrives.
        mHost.runUntil(() -> false, 2000);
        bobsEmail("7104", "Budget approved");
        // now + 1 makes the second event strictly later than the first.
        publish(mBob, TEAM, new MsgEvent(now + 1, "email", "101", "7104", "Budget approved", "bob", "Bob Baker", "Demo Team"));
        assertTrue("listed on the open relationship dashboard", mHost.runUntil(() -> find(events, "Budget approved") != null, 20000));
    }

    @Test
    public void ownEventsFromAnotherDeviceAreNotNotified() throws Exception {
        PubNub aliceTablet = mHost.pubnubClient("alice-tablet", mHeard);
        publish(aliceTablet, TEAM, new MsgEvent(1L, "email", "101", "7102", "Sent from my tablet", "alice", "Alice Archer", "Demo Team"));
        publish(mBob, TEAM, new MsgEvent(2L, "email", "101", "7103", "Minutes attached", "bob", "Bob Baker", "Demo Team"));

        assertTrue(mHost.runUntil(() -> notifications().stream().anyMatch(n ->
                String.valueOf(n.extras.get(Notification.EXTRA_TEXT)).contains("Minutes attached")), 20000));
        // This is checked only after the later event's notification has appeared, which gives the
        // earlier own-device event time to be handled.
        assertTrue(notifications().stream().noneMatch(n -> String.valueOf(n.extras.get(Notification.EXTRA_TEXT)).contains("tablet")));
        aliceTablet.destroy();
    }

    /** A new email of Demo Team from bob, on the stand-in server. */
    private ObjectNode bobsEmail(String id, String subject) {
        // Builds the email with newEmail; the next line copies the first recipient into Sender,
        // and the item is then added to the server's history so a refresh can fetch it.
        ObjectNode item = newEmail(id, subject);
        ((ObjectNode) item.get("ItemData")).set("Sender", item.path("ItemData").path("RecipientList").get(0));
        mHost.server.store().list("history").add(item);
        return item;
    }

    private int rows(android.net.Uri uri) {
        try (Cursor c = mHost.app.getContentResolver().query(uri, null, null, null, null)) {
            // A null cursor counts as zero rows.
            return c == null ? 0 : c.getCount();
        }
    }
}
