/*
 * Tests a login where the user's accepted terms on the server are behind. setUp sets alice's
 * AcceptedTermsId to "2", logs in, and waits up to 20 s for the terms fragment in the content of
 * an ActionActivity. Accepting must lead to the PIN screen and raise the stored id to "3".
 * Rejecting must return to the login with no auth token and the id still "2".
 */
package com.fenvonia.ao.ui.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvonia.ao.AppTestBase;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.terms.LoginTermsAndConditionsFragment;
import com.fenvonia.ao.ui.ActionActivity;
import com.fenvonia.ao.ui.LoginActivity;
import com.fenvonia.ao.ui.PinCodeActivity;
import com.fenvonia.ao.utils.PrefsUtils;

import org.junit.Before;
import org.junit.Test;

/** Job 6: terms still to accept at login: accepted on the server, then the PIN; rejected, back to the login. */
public class TermsTest extends AppTestBase {

    @Override
    @Before
    public void setUp() {
        super.setUp();
        // Must run before the login so the server already reports the older terms when the session
        // starts.
        mHost.server.store().user("alice").put("AcceptedTermsId", "2");
        mHost.login("demo", "alice", "Alice-pass1");
        assertTrue(mHost.runUntil(() -> mHost.top() instanceof ActionActivity && ((ActionActivity) mHost.top())
                .getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof LoginTermsAndConditionsFragment, 20000));
    }

    @Test
    public void acceptedTermsGoOnToThePin() {
        mHost.click(mHost.top().findViewById(R.id.hbtn_login_terms_accept));

        assertTrue(mHost.runUntil(() -> mHost.top() instanceof PinCodeActivity, 20000));
        assertEquals("3", mHost.server.store().user("alice").path("AcceptedTermsId").asText());
    }

    @Test
    public void rejectedTermsLeaveTheLoginScreenWithoutSession() {
        mHost.click(mHost.top().findViewById(R.id.hbtn_login_terms_reject));

        assertTrue(mHost.runUntil(() -> mHost.top() instanceof LoginActivity, 5000));
        // The condition is never true, so this only runs the host for 2 s and its result is
        // ignored. Any late navigation would happen in that time, before the next line checks that
        // the login is still on top.
        mHost.runUntil(() -> false, 2000);
        assertTrue(mHost.top() instanceof LoginActivity);
        assertTrue(PrefsUtils.getUserAuthToken() == null);
        assertEquals("2", mHost.server.store().user("alice").path("AcceptedTermsId").asText());
    }
}
