/*
 * Log-in tests through mHost.login with company ident, user name and password: the right password
 * leads to PinCodeActivity and stores the user name and a non-empty token in PrefsUtils, while a
 * wrong one leaves LoginActivity and stores no token.
 */
package com.fenvonia.ao.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvonia.ao.AppTestBase;
import com.fenvonia.ao.utils.PrefsUtils;

import org.junit.Test;

/** Job 5: log in with company, user name and password; the company's base URL, then the login, then PIN. */
public class LoginTest extends AppTestBase {

    @Test
    public void loginGoesOnToThePinScreen() {
        mHost.login("demo", "alice", "Alice-pass1");

        assertTrue(mHost.runUntil(() -> mHost.top() instanceof PinCodeActivity, 20000));
        assertEquals("alice", PrefsUtils.getSystemUserName());
        assertFalse(PrefsUtils.getUserAuthToken().isEmpty());
    }

    @Test
    public void pinOpensTheMainScreen() {
        assertTrue(mHost.loginToMain() instanceof MainActivity);
    }

    @Test
    public void wrongPasswordStaysOnTheLoginScreen() {
        mHost.login("demo", "alice", "wrong");

        // A failed login has no screen change to wait for, so the looper runs a fixed 3000 ms to
        // let the reply arrive before the checks.
        mHost.runUntil(() -> false, 3000);
        assertTrue(mHost.top() instanceof LoginActivity);
        // Both a null token and an empty one count as not stored.
        assertTrue(PrefsUtils.getUserAuthToken() == null || PrefsUtils.getUserAuthToken().isEmpty());
    }
}
