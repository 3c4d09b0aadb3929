package com.fenvonia.ao.clean_architecture.presentation.invite.new_user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.AppHost;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.ResourceManager;
import com.fenvonia.ao.clean_architecture.presentation.ViewCalls;
import com.fenvonia.ao.clean_architecture.presentation.di.module.invite.NewUserModule;
import com.fenvonia.ao.io.models.InvitedUserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/** A new contact: a name of 2 to 30 characters and a valid email or mobile number; the mobile goes on with its country code. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class NewUserPresenterTest {

    private AppHost mHost;
    private ResourceManager mResources;
    private final ViewCalls mCalls = new ViewCalls();
    private NewUserPresenter mPresenter;

    @Before
    public void setUp() {
        mHost = new AppHost(RuntimeEnvironment.getApplication());
        AOApplication app = AOApplication.getApplication(mHost.app);
        app.recreateApplicationComponent();
        mResources = app.getCompatDIModule().getResourceManager();
        NewUserFragment fragment = new NewUserFragment();
        app.getApplicationComponent().plusNewUserComponent(new NewUserModule()).inject(fragment);
        mPresenter = fragment.mPresenter;
        mPresenter.attachView(mCalls.view(NewUserView.class));
        mPresenter.viewCreated(true);
    }

    @After
    public void tearDown() {
        mPresenter.detachView();
        mHost.stop();
    }

    @Test
    public void contactNeedsANameAndAValidEmailOrMobile() {
        mPresenter.inviteClicked(" D ", "", "+44", " ");
        assertEquals(mResources.getLocalizedString(R.string.inv_invalid_name), mCalls.last("showNameError"));
        assertEquals(mResources.getLocalizedString(R.string.new_user_email_or_mobile), mCalls.last("showEmailError"));
        mPresenter.inviteClicked("Dan", "dan@", "+44", "77-00");
        assertEquals(mResources.getLocalizedString(R.string.inv_invalid_email), mCalls.last("showEmailError"));
        assertEquals(mResources.getLocalizedString(R.string.inv_invalid_mobile), mCalls.last("showMobileError"));
        assertFalse(mCalls.has("returnInvitedUser"));

        mPresenter.inviteClicked(" Dan ", "", "+44", "7700 900-123");
        InvitedUserInfo contact = (InvitedUserInfo) mCalls.last("returnInvitedUser");
        assertEquals("Dan", contact.getPersonalName());
        assertNull(contact.getEmail());
        assertEquals("+447700900123", contact.getMobileNumber());
    }
}
