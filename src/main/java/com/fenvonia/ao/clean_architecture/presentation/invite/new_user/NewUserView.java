/*
 * Screen callbacks for the new contact form: one error per field, handing the details back in pick
 * mode, and reloading relationship data after an invite.
 */
package com.fenvonia.ao.clean_architecture.presentation.invite.new_user;

import com.fenvonia.ao.clean_architecture.presentation.BaseView;
import com.fenvonia.ao.io.models.InvitedUserInfo;

public interface NewUserView extends BaseView {

    void showNameError(String error);

    void showEmailError(String error);

    void showMobileError(String error);

    void returnInvitedUser(InvitedUserInfo invitedUserInfo);

    void refreshRelationships();
}
