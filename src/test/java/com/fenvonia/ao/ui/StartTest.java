package com.fenvonia.ao.ui;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.AppHost;
import com.fenvonia.ao.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/** Job 1: the app starts from its launcher, shows the splash, then the login screen. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartTest {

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
    public void splashGoesOnToTheLoginScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AOApplication);
        mHost.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        assertTrue(mHost.top() instanceof SplashActivity);

        assertTrue(mHost.runUntil(() -> mHost.top() instanceof LoginActivity, 10000));
        assertTrue(mHost.top().findViewById(R.id.et_company_ident).isShown());
    }
}
