/*
 * Robolectric tests that drive the logged-in app through mHost to check three things: sending it
 * to the background stops the PubNub service and drops the user's presence on the team channel,
 * bringing it back restarts the service and pulls in server changes made while it was away, and
 * losing the network shows an InternetStateView bar. The private helpers only read state: whether
 * the service runs, a relationship's display name through the content resolver, and a depth-first
 * search for a visible bar. network() fakes connectivity by setting the shadowed
 * ConnectivityManager and then broadcasting the change. Each wait goes through mHost.runUntil with
 * a timeout in milliseconds.
 */
package com.fenvonia.ao.pubnub;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fenvonia.ao.AppHost;
import com.fenvonia.ao.AppTestBase;
import com.fenvonia.ao.provider.AoContract;
import com.fenvonia.ao.utils.ApplicationUtils;
import com.fenvonia.ao.ui.views.internetstatebar.InternetStateView;
import com.pubnub.api.PubNub;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;

/** Job 51: going to the background stops PubNub; coming back refreshes the data and starts it again; the connection bar. */
public class ForegroundTest extends AppTestBase {

    @Test
    public void backgroundStopsPubnubAndForegroundRefreshesAndRestartsIt() {
        // The dashboard view is captured before leaving, so the final check proves that this same
        // view was refreshed in place after the return.
        View dashboard = mHost.loginToMain().findViewById(com.fenvonia.ao.R.id.rv_dashboard_events);
        PubNub bob = mHost.pubnubClient("bob", new ArrayList<>());
        // The second client must see the user present on TEAM before the background step, so the
        // later loss of presence can only come from leaving.
        assertTrue(mHost.runUntil(() -> AppHost.present(bob, PubnubTest.TEAM, "alice"), 20000));

        // leaveApp(true) sends the app to the background and leaveApp(false) brings it back; the
        // wait needs both the service stopped and the presence gone.
        mHost.leaveApp(true);
        assertTrue(mHost.runUntil(() -> !running() && !AppHost.present(bob, PubnubTest.TEAM, "alice"), 20000));

        ((ObjectNode) mHost.server.store().list("relationships").get(0)).put("DisplayName", "Demo Team North");
        // meanwhile an email came on the server
        mHost.server.store().list("history").add(newEmail("7102", "Site visit"));
        // The server data is changed while the app is in the background, so only the refresh on
        // return can bring it in.
        mHost.leaveApp(false);
        assertTrue(mHost.runUntil(() -> running() && AppHost.present(bob, PubnubTest.TEAM, "alice"), 20000));
        // Reading through the content provider checks that the renamed relationship "101" reached
        // the local store, not only the screen.
        assertTrue(mHost.runUntil(() -> "Demo Team North".equals(displayName("101")), 20000));
        assertTrue("listed on the open dashboard tab", mHost.runUntil(() -> find(dashboard, "Site visit") != null, 20000));
        bob.destroy();
    }

    private boolean running() {
        return ApplicationUtils.isServiceRunning(mHost.app, PubnubService.class);
    }

    private String displayName(String relId) {
        // A null cursor or one with no row gives null, so runUntil keeps polling instead of
        // failing; try-with-resources closes the cursor each poll.
        try (Cursor c = mHost.app.getContentResolver().query(AoContract.RelationshipsContract.buildUri(relId), null, null, null, null)) {
            return c != null && c.moveToFirst() ? c.getString(c.getColumnIndexOrThrow("display_name")) : null;
        }
    }

    @Test
    public void connectionBarShowsWhileTheNetworkIsLost() {
        View main = mHost.loginToMain().getWindow().getDecorView();

        network(NetworkInfo.State.DISCONNECTED);
        assertTrue(mHost.runUntil(() -> bar(main) != null, 5000));

        network(NetworkInfo.State.CONNECTED);
        // Recovery gets a longer timeout than loss, 10000 against 5000 ms.
        assertTrue(mHost.runUntil(() -> bar(main) == null, 10000));
    }

    private void network(NetworkInfo.State state) {
        ConnectivityManager cm = (ConnectivityManager) mHost.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The detailed state is chosen to match the plain state, and the network is reported as an
        // available Wi-Fi network, so CONNECTED and DISCONNECTED differ only in state.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(state == NetworkInfo.State.CONNECTED
                ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, state));
        // Setting the shadow only changes what a later query returns; the CONNECTIVITY_ACTION
        // broadcast is what reaches the listeners.
        mHost.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Returns the first InternetStateView whose isShown() is true, which needs it and every
     * ancestor to be visible; a bar that exists but is hidden counts as absent and gives null.
     */
    private static View bar(View root) {
        if (root instanceof InternetStateView && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = bar(((ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
