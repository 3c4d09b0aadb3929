/*
 * Starts SplashActivity with ACTION_MAIN as a launcher would, after checking that the Application
 * object is an AOApplication, and waits for the splash to hand over to LoginActivity with the
 * company field shown.
 */
package com.fenvonia.ao.ui;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.AppTestBase;
import com.fenvonia.ao.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 1: the app starts from its launcher, shows the splash, then the login screen. */
public class StartTest extends AppTestBase {

    @Test
    public void splashGoesOnToTheLoginScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AOApplication);
        mHost.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        // Checked right after launch, before the looper runs, so the splash is still on top.
        assertTrue(mHost.top() instanceof SplashActivity);

        assertTrue(mHost.runUntil(() -> mHost.top() instanceof LoginActivity, 10000));
        // isShown() needs the field and all its ancestors to be visible, so the check fails if the
        // field exists but its form is hidden.
        assertTrue(mHost.top().findViewById(R.id.et_company_ident).isShown());
    }
}
