/*
 * Loads a relationship's info, then its pending invitations, and shows members followed by
 * invitations. Name and default-client edits are kept across reloads and compared with the last
 * loaded info to enable saving once the menu exists. Reloads come from later resumes, from update
 * requests for the same relationship and after invitations are sent. Each reload replaces the
 * stored info, invitations and pending index, and applies the resolver's edit rules again.
 */
package com.fenvonia.ao.clean_architecture.presentation.relationship.settings;

import android.util.Pair;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.domain.invite.entity.InviteContact;
import com.fenvonia.ao.clean_architecture.domain.relationship.entities.RelationshipInfo;
import com.fenvonia.ao.clean_architecture.domain.relationship.entities.RelationshipUser;
import com.fenvonia.ao.clean_architecture.domain.relationship.settings.RelationshipSettingsInteractor;
import com.fenvonia.ao.clean_architecture.presentation.BasePresenter;
import com.fenvonia.ao.clean_architecture.presentation.relationship.settings.entities.RelationshipEditRulesResolver;
import com.fenvonia.ao.clean_architecture.presentation.relationship.settings.entities.RelationshipUserExcludeInfo;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Name, default-client flag, members and pending invitations of one relationship. The members are
 * followed by the invitations, which start at the pending index; a long press on an invitation sends
 * it again.
 */
public class RelationshipSettingsPresenter extends BasePresenter<RelationshipSettingsView> {

    private final RelationshipSettingsInteractor mInteractor;
    private String mRelId;
    private RelationshipEditRulesResolver mResolver;
    private RelationshipInfo mInfo;
    private List<InviteContact> mInvitations = new ArrayList<>();
    /**
     * -1 when there are no invitations, otherwise the member count, which is where invitations
     * start in the shown list: 3 members and 2 invitations give 3, with invitations at 3 and 4.
     */
    private int mPendingIndex = -1;
    private String mDisplayName = "";
    private boolean mDefaultClient;
    private boolean mMenuCreated;
    private boolean mResumedOnce;

    public RelationshipSettingsPresenter(RelationshipSettingsInteractor interactor) {
        mInteractor = interactor;
    }

    public void viewCreated(String relId, RelationshipEditRulesResolver resolver, boolean isChatFOSSCompany) {
        mRelId = relId;
        mResolver = resolver;
        load(mInteractor.getRelationshipInfo(relId));
    }

    public void viewResumed() {
        // The first resume follows viewCreated, which loads already.
        if (mResumedOnce && mInfo != null) {
            load(mInteractor.getRelationshipInfo(mRelId));
        }
        mResumedOnce = true;
    }

    public void checkRelForUpdateRequested(String relId, RelationshipEditRulesResolver resolver) {
        // relId must be non-null, and updates for other relationships are ignored. A matching one
        // takes the new resolver and reloads with refreshRelationshipInfo.
        if (relId.equals(mRelId)) {
            mResolver = resolver;
            load(mInteractor.refreshRelationshipInfo(mRelId));
        }
    }

    private void load(Single<RelationshipInfo> source) {
        // Invitations are fetched only after info arrives. Their failure becomes an empty list so
        // the relationship still shows, while an info failure goes to showErrorMessage.
        mCompositeDisposable.add(source
                .flatMap(info -> mInteractor.getInvitations(mRelId)
                        .onErrorReturnItem(new ArrayList<>())
                        .map(invitations -> new Pair<>(info, invitations)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> mView.showLoading(true))
                .doOnEvent((result, error) -> mView.hideLoading(true))
                .subscribe(result -> showRelationship(result.first, result.second), this::showErrorMessage));
    }

    private void showRelationship(RelationshipInfo info, List<InviteContact> invitations) {
        // Null until the first successful load.
        boolean isFirstLoad = mInfo == null;
        mInfo = info;
        mInvitations = invitations;
        mView.setInfoInActionBar(info);
        // An active member of the relationship counts as its admin.
        mView.applyEditRules(mResolver.resolve(info.getTypeIdent(), "A".equals(info.getUserStatusInRel())));
        if (isFirstLoad) {
            // Edits in progress are kept on later loads.
            mDisplayName = info.getDisplayName();
            mDefaultClient = info.isDefaultClient();
            mView.showInfo(info);
        }
        // A copy, so appending invitation rows leaves the info's own user list unchanged.
        List<RelationshipUser> users = new ArrayList<>(info.getUsers());
        mPendingIndex = invitations.isEmpty() ? -1 : users.size();
        for (InviteContact invitation : invitations) {
            // Invitation rows carry only the invitation name; long presses map them back through
            // mPendingIndex.
            users.add(new RelationshipUser(null, invitation.getName()));
        }
        mView.showUsers(users, mPendingIndex);
        updateSaveButton();
    }

    public void menuCreated() {
        mMenuCreated = true;
        updateSaveButton();
    }

    public void displayNameChanged(String displayName) {
        mDisplayName = displayName;
        updateSaveButton();
    }

    public void defaultChannelEnabled(boolean enabled) {
        mDefaultClient = enabled;
        updateSaveButton();
    }

    private void updateSaveButton() {
        // Nothing is sent to the view before menuCreated, which runs the check again.
        if (mMenuCreated) {
            // Enabled when info is loaded, the trimmed name has text, and the name or the default
            // flag differs from the loaded info. Loaded "Team" with "Team " typed and the flag
            // unchanged stays off.
            mView.setSaveButtonEnabled(mInfo != null && !mDisplayName.trim().isEmpty()
                    && (!mDisplayName.trim().equals(mInfo.getDisplayName()) || mDefaultClient != mInfo.isDefaultClient()));
        }
    }

    public void saveChangesClicked() {
        // Sends the current name and flag. On success the screen closes; on failure the error is
        // shown and the screen stays.
        mCompositeDisposable.add(mInteractor.saveSettings(mRelId, mDisplayName, mDefaultClient)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> mView.showLoading(true))
                .doOnEvent(error -> mView.hideLoading(true))
                .subscribe(() -> mView.finishScreen(), this::showErrorMessage));
    }

    public void addColleagueClicked() {
        ArrayList<String> names = new ArrayList<>();
        // Both the username and the personal name of each member are listed, plus invitation
        // names, so the picker can exclude by exact match on either. Before the first load the
        // list is empty.
        for (RelationshipUser user : mInfo != null ? mInfo.getUsers() : Collections.<RelationshipUser>emptyList()) {
            names.add(user.getUsername());
            names.add(user.getPersonalName());
        }
        for (InviteContact invitation : mInvitations) {
            names.add(invitation.getName());
        }
        mView.navigateToSelectContacts(new RelationshipUserExcludeInfo(names));
    }

    public void contactsAdded(List<InviteContact> contacts) {
        if (!contacts.isEmpty()) {
            invite(contacts, R.string.relationship_settings_invitations_sent);
        }
    }

    public void userLongClicked(RelationshipUser user, int position) {
        // Only rows from the pending index on are invitations, and position minus the index picks
        // one: position 4 with index 3 resends invitation 1.
        if (mPendingIndex >= 0 && position >= mPendingIndex) {
            invite(Collections.singletonList(mInvitations.get(position - mPendingIndex)), R.string.relationship_settings_invitation_resent);
        }
    }

    private void invite(List<InviteContact> contacts, int messageId) {
        // Shows no loading indicator. Success shows the given string and reloads with refreshed
        // info and invitations.
        mCompositeDisposable.add(mInteractor.inviteContacts(mRelId, contacts)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    mView.showSucceededMessage(mView.context().getString(messageId));
                    load(mInteractor.refreshRelationshipInfo(mRelId));
                }, this::showErrorMessage));
    }
}
