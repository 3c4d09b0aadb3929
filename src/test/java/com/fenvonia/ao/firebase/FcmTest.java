/*
 * Exercises the app's FCM service, created by Robolectric after login. One test sends the app to
 * the background and hands two data pushes to onMessageReceived from one worker thread. It checks
 * that each push becomes a notification with its own title, and fires both content intents to
 * check that each opens its own relationship. The other test passes a new token and waits for it
 * to appear in alice's PushTokens on the server.
 */
package com.fenvonia.ao.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvonia.ao.AppForeground;
import com.fenvonia.ao.AppTestBase;
import com.fenvonia.ao.ui.ContactActionsActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Job 50: an FCM push handed to the app's messaging service while the app is away; a new FCM token. */
public class FcmTest extends AppTestBase {

    private AOFirebaseMessagingService mService;

    @Override
    @Before
    public void setUp() {
        super.setUp();
        mHost.loginToMain();
        // Built after login, so the service runs with a signed-in user.
        mService = Robolectric.buildService(AOFirebaseMessagingService.class).create().get();
    }

    private Optional<Notification> shown(String text) {
        // Finds a notification by its EXTRA_TEXT; String.valueOf turns a missing extra into "null"
        // instead of throwing.
        return shadowOf((NotificationManager) mHost.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()
                .stream().filter(n -> text.equals(String.valueOf(n.extras.get(Notification.EXTRA_TEXT)))).findFirst();
    }

    @Test
    public void pushWhileAwayShowsANotificationThatOpensTheRelationship() throws Exception {
        mHost.leaveApp(true);
        // The pushes are handed over only once AppForeground reports the background, so the
        // service takes its away path.
        assertTrue(mHost.runUntil(() -> AppForeground.get().isBackground(), 5000));

        // FCM hands the pushes to the service one after the other on a thread of its own.
        ExecutorService fcm = Executors.newSingleThreadExecutor();
        fcm.execute(() -> mService.onMessageReceived(new RemoteMessage.Builder("fcm@demo").addData("rel_id", "101").addData("title", "Demo Team")
                .addData("body", "New email from Bob Baker").addData("type", "E").build()));
        fcm.execute(() -> mService.onMessageReceived(new RemoteMessage.Builder("fcm@demo").addData("rel_id", "102").addData("title", "Carol Client")
                .addData("body", "New message from Carol Client").addData("type", "T").build()));
        // shutdown lets the two queued tasks run in order but does not wait for them; the wait
        // comes from runUntil below.
        fcm.shutdown();

        assertTrue(mHost.runUntil(() -> shown("New email from Bob Baker").isPresent() && shown("New message from Carol Client").isPresent(), 20000));
        assertEquals("Demo Team", String.valueOf(shown("New email from Bob Baker").get().extras.get(Notification.EXTRA_TITLE)));
        Notification notification = shown("New message from Carol Client").get();
        assertEquals("Carol Client", String.valueOf(notification.extras.get(Notification.EXTRA_TITLE)));
        // Tapping the newer notification must open ContactActionsActivity with rel_id 102 in its
        // intent.
        notification.contentIntent.send();
        assertTrue(mHost.runUntil(() -> mHost.top() instanceof ContactActionsActivity, 20000));
        assertEquals("102", mHost.top().getIntent().getStringExtra("rel_id"));

        // The older notification still opens its own relationship.
        shown("New email from Bob Baker").get().contentIntent.send();
        // After the second notification has been opened, the first still leads to Demo Team,
        // checked through the action bar title.
        assertTrue(mHost.runUntil(() -> "Demo Team".contentEquals(((AppCompatActivity) mHost.top()).getSupportActionBar().getTitle()), 20000));
    }

    @Test
    public void newTokenIsSentToTheServer() {
        mService.onNewToken("fcm-token-1");

        // The whole PushTokens node is searched as text, so the token may sit anywhere in it.
        assertTrue(mHost.runUntil(() -> mHost.server.store().user("alice").path("PushTokens").toString().contains("fcm-token-1"), 10000));
    }
}
