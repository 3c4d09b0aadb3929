/*
 * Builds the new-user presenter through the app's dependency graph, attaches a view whose calls
 * mCalls records, and drives inviteClicked with bad and then good input. The view must be attached
 * before viewCreated so that the presenter's first calls are recorded.
 */
package com.fenvonia.ao.clean_architecture.presentation.invite.new_user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.PresenterTestBase;
import com.fenvonia.ao.clean_architecture.presentation.di.module.invite.NewUserModule;
import com.fenvonia.ao.io.models.InvitedUserInfo;

import org.junit.Before;
import org.junit.Test;

/** A new contact: a name of 2 to 30 characters and a valid email or mobile number; the mobile goes on with its country code. */
public class NewUserPresenterTest extends PresenterTestBase {

    private NewUserPresenter mPresenter;

    @Override
    @Before
    public void setUp() {
        super.setUp();
        NewUserFragment fragment = new NewUserFragment();
        // Injection fills fragment.mPresenter, so the presenter can only be read from the fragment
        // after this call.
        mApp.getApplicationComponent().plusNewUserComponent(new NewUserModule()).inject(fragment);
        mPresenter = fragment.mPresenter;
        attach(mPresenter, NewUserView.class);
        mPresenter.viewCreated(true);
    }

    @Test
    public void contactNeedsANameAndAValidEmailOrMobile() {
        // A one-letter name padded with spaces, an empty email and a blank mobile get both the
        // name error and the email-or-mobile error.
        mPresenter.inviteClicked(" D ", "", "+44", " ");
        assertEquals(mResources.getLocalizedString(R.string.inv_invalid_name), mCalls.last("showNameError"));
        assertEquals(mResources.getLocalizedString(R.string.new_user_email_or_mobile), mCalls.last("showEmailError"));
        // Here the email and the mobile each fail their own format check, and neither attempt
        // returns a contact.
        mPresenter.inviteClicked("Dan", "dan@", "+44", "77-00");
        assertEquals(mResources.getLocalizedString(R.string.inv_invalid_email), mCalls.last("showEmailError"));
        assertEquals(mResources.getLocalizedString(R.string.inv_invalid_mobile), mCalls.last("showMobileError"));
        assertFalse(mCalls.has("returnInvitedUser"));

        // The name is trimmed, the empty email becomes null, and the mobile keeps only its digits
        // after the country code, so "+44" and "7700 900-123" give +447700900123.
        mPresenter.inviteClicked(" Dan ", "", "+44", "7700 900-123");
        InvitedUserInfo contact = (InvitedUserInfo) mCalls.last("returnInvitedUser");
        assertEquals("Dan", contact.getPersonalName());
        assertNull(contact.getEmail());
        assertEquals("+447700900123", contact.getMobileNumber());
    }
}
