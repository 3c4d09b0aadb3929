/*
 * Session-end tests that reuse MainTestBase helpers (tab, await, find, tap). setUp logs in and
 * waits until users are cached, and assertLoggedOut then requires the login screen, a null token
 * and an empty users table. The session is ended in three ways: logging out in the settings, a
 * log_out private event published by another client of the same user, and a 401 met after another
 * device signs the user out. otherDevice() sends form-encoded API calls to the test server as that
 * other device would.
 */
package com.fenvonia.ao.ui.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenvonia.ao.AppHost;
import com.fenvonia.ao.R;
import com.fenvonia.ao.provider.AoContract;
import com.fenvonia.ao.pubnub.models.internal.PrivateTypeEvent;
import com.fenvonia.ao.ui.LoginActivity;
import com.fenvonia.ao.ui.SettingsActivity;
import com.fenvonia.ao.ui.main.MainTestBase;
import com.fenvonia.ao.utils.PrefsUtils;
import com.pubnub.api.PubNub;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/** Job 9: the session ends (log out, signed out on another device, a 401): cached data wiped, back to the login. */
public class LogoutTest extends MainTestBase {

    @Override
    @Before
    public void setUp() {
        super.setUp();
        mHost.loginToMain();
        // The cache must be non-empty first, so that zero cached users later proves the wipe.
        assertTrue(mHost.runUntil(() -> cachedUsers() > 0, 10000));
    }

    private int cachedUsers() {
        try (Cursor c = mHost.app.getContentResolver().query(AoContract.UsersContract.CONTENT_URI, null, null, null, null)) {
            return c == null ? 0 : c.getCount();
        }
    }

    private void openSettings() {
        // Child 2 of the bottom navigation is the third tab, which holds the settings action.
        mHost.click(((ViewGroup) mHost.top().findViewById(R.id.bottom_navigation)).getChildAt(2));
        mHost.click(mHost.top().findViewById(R.id.iv_dashboard_action_settings));
        assertTrue(mHost.runUntil(() -> mHost.top() instanceof SettingsActivity, 5000));
    }

    private void assertLoggedOut() {
        assertTrue(mHost.runUntil(() -> mHost.top() instanceof LoginActivity, 20000));
        assertNull(PrefsUtils.getUserAuthToken());
        assertEquals(0, cachedUsers());
    }

    /** A call of alice's other device to the stand-in's API. */
    private HttpURLConnection otherDevice(String api, String... params) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(mHost.server.baseUrl() + "/ao_ws/api/" + api).openConnection();
        // setDoOutput together with writing the body makes HttpURLConnection send a POST.
        http.setDoOutput(true);
        StringBuilder body = new StringBuilder();
        // params alternate name and value, for example ("AuthToken", "t1", "UserName", "u") gives
        // AuthToken=t1&UserName=u; only values are URL-encoded, and an odd count makes params[i +
        // 1] go out of bounds.
        for (int i = 0; i < params.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // The connection is returned unread, so the caller chooses getResponseCode() or
        // getInputStream(), and either of those completes the request.
        return http;
    }

    @Test
    public void logOutFromTheSettings() throws Exception {
        // The token is kept before logging out, so it can be tried against the server afterwards.
        String token = PrefsUtils.getUserAuthToken();
        openSettings();
        mHost.click(mHost.top().findViewById(R.id.tv_settings_log_out));

        assertLoggedOut();
        // The server now rejects the old token with 401, which shows the log out ended the session
        // on the server, not just locally.
        assertEquals(401, otherDevice("getUserInfo.php", "AuthToken", token, "UserName", "alice").getResponseCode());
    }

    @Test
    public void signedOutElsewhereByAPrivateEvent() throws Exception {
        PubNub tablet = mHost.pubnubClient("alice-tablet", new ArrayList<>());
        try {
            // Presence of the user on the private channel confirms that the app listens there
            // before the event is sent.
            assertTrue(mHost.runUntil(() -> AppHost.present(tablet, "ao_demo_alice", "alice"), 20000));
            tablet.publish().channel("ao_demo_alice").message(new PrivateTypeEvent(77L, "log_out", "alice", "Alice Archer", "")).sync();

            assertLoggedOut();
        } finally {
            // The finally block destroys the tablet client even if an assertion fails.
            tablet.destroy();
        }
    }

    @Test
    public void aRequestAnswered401EndsTheSession() throws Exception {
        // The relationships are listed before the sign-out; the dashboard opened then loads the relationship's history and meets the 401.
        Activity main = mHost.top();
        // Tab 1 lists the relationships, which must be shown before the sign-out.
        tab(main, 1);
        TextView team = await(() -> find(main.findViewById(R.id.rv_relationships), "Demo Team"), "relationship Demo Team");
        // A second log in under another device identifier gives a separate token for the same
        // user.
        String other = new ObjectMapper().readTree(otherDevice("authUserLogin.php", "CompanyIdent", "demo", "UserName", "alice", "Password", "Alice-pass1",
                "DeviceIdentifier", "stub-device-alice").getInputStream()).path("AuthToken").asText();
        // Signing out elsewhere with that token ends the app's session, so its next request is
        // answered 401.
        assertEquals(200, otherDevice("signOutElsewhere.php", "AuthToken", other, "UserName", "alice").getResponseCode());
        tap(team);

        assertLoggedOut();
        // The toast tells the user why the session ended.
        assertEquals("You were signed out from another device", ShadowToast.getTextOfLatestToast());
    }
}
