package com.fenvonia.ao.clean_architecture.presentation.change_password;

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

/** Change password: empty fields and a differing confirmation stop at once; a wrong current password is refused by the server. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ChangePasswordPresenterTest {

    private AppHost mHost;
    private ResourceManager mResources;
    private final ViewCalls mCalls = new ViewCalls();
    private ChangePasswordPresenter mPresenter;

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
        mPresenter = new ChangePasswordPresenter(mResources, new UserInteractorImpl(di.getUserRepository()));
        mPresenter.attachView(mCalls.view(ChangePasswordView.class));
    }

    @After
    public void tearDown() {
        mPresenter.detachView();
        mHost.stop();
    }

    @Test
    public void badInputIsRefusedAndThePasswordStays() {
        mPresenter.changePasswordClicked("", "New-pass12", "New-pass12");
        assertEquals(mResources.getLocalizedString(R.string.ac_fill_all_fields), mCalls.last("showErrorMessage"));
        mPresenter.changePasswordClicked("Alice-pass1", "New-pass12", "New-pass13");
        assertEquals(mResources.getLocalizedString(R.string.ac_password_and_confirm_password_do_not_match), mCalls.last("showErrorMessage"));

        mPresenter.changePasswordClicked("wrong-pass1", "New-pass12", "New-pass12");
        assertTrue(mHost.runUntil(() -> mCalls.of("showErrorMessage").size() == 3, 10000));
        assertEquals("The current password is not correct", mCalls.last("showErrorMessage"));
        assertFalse(mCalls.has("closeScreen"));
        assertEquals("Alice-pass1", mHost.server.store().user("alice").path("Password").asText());
    }
}
