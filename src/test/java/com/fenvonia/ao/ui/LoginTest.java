package com.fenvonia.ao.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.fenvonia.ao.AppHost;
import com.fenvonia.ao.R;
import com.fenvonia.ao.utils.PrefsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/** Job 5: log in with company, user name and password; the company's base URL, then the login, then PIN. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LoginTest {

    private AppHost mHost;

    @Before
    public void setUp() {
        mHost = new AppHost(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        mHost.stop();
    }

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

        mHost.runUntil(() -> false, 3000);
        assertTrue(mHost.top() instanceof LoginActivity);
        assertTrue(PrefsUtils.getUserAuthToken() == null || PrefsUtils.getUserAuthToken().isEmpty());
    }
}
