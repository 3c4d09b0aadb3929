package com.fenvonia.ao.clean_architecture.presentation.change_pin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.AppHost;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.data.auth.entities.ApiUserLogin;
import com.fenvonia.ao.clean_architecture.domain.user.UserInteractorImpl;
import com.fenvonia.ao.clean_architecture.presentation.ResourceManager;
import com.fenvonia.ao.clean_architecture.presentation.ViewCalls;
import com.fenvonia.ao.clean_architecture.presentation.di.CompatDIModule;
import com.fenvonia.ao.io.AOProxyClient;
import com.fenvonia.ao.io.AOProxyUrl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.util.HashMap;

/** Change PIN: both PINs of 4 digits and a matching confirmation; a wrong current PIN is refused by the server. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ChangePinPresenterTest {

    private AppHost mHost;
    private ResourceManager mResources;
    private final ViewCalls mCalls = new ViewCalls();
    private ChangePinPresenter mPresenter;

    @Before
    public void setUp() throws Exception {
        mHost = new AppHost(RuntimeEnvironment.getApplication());
        AOApplication app = AOApplication.getApplication(mHost.app);
        app.recreateApplicationComponent();
        CompatDIModule di = app.getCompatDIModule();
        HashMap<String, String> params = new HashMap<>();
        params.put("CompanyIdent", "demo");
        params.put("UserName", "alice");
        params.put("Password", "Alice-pass1");
        params.put("DeviceIdentifier", di.getAuthHolder().getDeviceIdentifier());
        di.getAuthHolder().saveLogin(new AOProxyClient(app).post(AOProxyUrl.USER_LOGIN, params, 0, ApiUserLogin.class));
        mResources = di.getResourceManager();
        mPresenter = new ChangePinPresenter(mResources, new UserInteractorImpl(di.getUserRepository()));
        mPresenter.attachView(mCalls.view(ChangePinView.class));
    }

    @After
    public void tearDown() {
        mPresenter.detachView();
        mHost.stop();
    }

    @Test
    public void badPinsAreRefusedAndThePinStays() {
        mPresenter.changePinClicked("1234", "12a4", "12a4");
        assertEquals(mResources.getLocalizedString(R.string.ac_pin_must_have_4_digits), mCalls.last("showErrorMessage"));
        mPresenter.changePinClicked("1234", "4321", "4322");
        assertEquals(mResources.getLocalizedString(R.string.pin_not_match_message), mCalls.last("showErrorMessage"));

        mPresenter.changePinClicked("9999", "4321", "4321");
        assertTrue(mHost.runUntil(() -> mCalls.of("showErrorMessage").size() == 3, 10000));
        assertEquals("The PIN is not correct", mCalls.last("showErrorMessage"));
        assertFalse(mCalls.has("closeScreen"));
        assertEquals("1234", mHost.server.store().user("alice").path("PinCode").asText());
    }
}
