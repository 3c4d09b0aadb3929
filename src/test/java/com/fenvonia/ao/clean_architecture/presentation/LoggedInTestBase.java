/*
 * Logs alice in before each presenter test by posting the login form straight to the login
 * endpoint, skipping the login and PIN screens. The reply is saved in the auth holder, so the
 * repositories that tests build from mDi send her token. It runs after PresenterTestBase.setUp,
 * which has already rebuilt mDi against mHost.server.
 */
package com.fenvonia.ao.clean_architecture.presentation;

import com.fenvonia.ao.clean_architecture.data.auth.entities.ApiUserLogin;
import com.fenvonia.ao.io.AOProxyClient;
import com.fenvonia.ao.io.AOProxyUrl;

import org.junit.Before;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;

/** Presenter tests that need a session: alice logs in on the stand-in through the app's own request client. */
public abstract class LoggedInTestBase extends PresenterTestBase {

    @Override
    @Before
    public void setUp() {
        super.setUp();
        HashMap<String, String> params = new HashMap<>();
        params.put("CompanyIdent", "demo");
        params.put("UserName", "alice");
        params.put("Password", "Alice-pass1");
        // The identifier comes from the auth holder, so the login and the later requests name the
        // same device.
        params.put("DeviceIdentifier", mDi.getAuthHolder().getDeviceIdentifier());
        try {
            mDi.getAuthHolder().saveLogin(new AOProxyClient(mApp).post(AOProxyUrl.USER_LOGIN, params, 0, ApiUserLogin.class));
        } catch (IOException e) {
            // Wrapped unchecked because the overridden setUp declares no checked exceptions.
            throw new UncheckedIOException(e);
        }
    }
}
