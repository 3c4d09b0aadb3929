/*
 * Screen callbacks driven by InviteContactsPresenter: the filtered list with its checked set, the
 * empty state, and the Done button. It also covers the two ends of Done, returning a result in
 * pick mode or showing the summary, and the confirmation listing the invited names.
 */
package com.fenvonia.ao.clean_architecture.presentation.invite;

import com.fenvonia.ao.clean_architecture.domain.invite.entity.InviteContact;
import com.fenvonia.ao.clean_architecture.presentation.BaseView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public interface InviteContactsView extends BaseView {

    void showContacts(List<InviteContact> contacts, Set<InviteContact> selected);

    void showEmptyState(boolean visible);

    void setDoneEnabled(boolean enabled);

    void returnContacts(InviteContactsResult result);

    void showSummary(ArrayList<InviteContact> contacts);

    void showInvitationsSent(ArrayList<String> invitedNames);
}
