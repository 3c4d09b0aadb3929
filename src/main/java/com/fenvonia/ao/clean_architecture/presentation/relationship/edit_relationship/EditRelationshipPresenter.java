/*
 * Loads a relationship and the users the current user manages, lists the managed users with
 * members checked, and enables save only after an edit while the name has text. The view reports
 * each edit through the public callbacks, which update the name, the changed flag or a row's
 * selection. Saving sends the checked usernames with the values the view passes in, and closes the
 * screen on success.
 */
package com.fenvonia.ao.clean_architecture.presentation.relationship.edit_relationship;

import android.os.Bundle;
import android.util.Pair;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.domain.relationship.entities.RelationshipInfo;
import com.fenvonia.ao.clean_architecture.domain.relationship.entities.RelationshipUser;
import com.fenvonia.ao.clean_architecture.domain.relationship.managed_relationship.ManagedRelationshipInteractor;
import com.fenvonia.ao.clean_architecture.presentation.BasePresenter;
import com.fenvonia.ao.clean_architecture.presentation.ResourceManager;
import com.fenvonia.ao.clean_architecture.presentation.relationship.edit_relationship.entity.EditRelationshipUser;
import com.fenvonia.ao.io.models.relations.RelationshipTypes;
import com.fenvonia.ao.utils.UserController;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Edits a relationship the user manages (rel_id argument): its name, the group and default flags and
 * its members among the managed users. Save is allowed once something changed and the name is not empty.
 */
public class EditRelationshipPresenter extends BasePresenter<EditRelationshipView> {

    private final ManagedRelationshipInteractor mInteractor;
    private final ResourceManager mResourceManager;
    /**
     * Rows shared with the view: check changes mutate these objects, and saving reads their
     * selection.
     */
    private final ArrayList<EditRelationshipUser> mUsers = new ArrayList<>();
    private String mRelId;
    /**
     * Set only by nameChanged, so save stays off until the view reports a name.
     */
    private String mName = "";
    private boolean mChanged;

    public EditRelationshipPresenter(ManagedRelationshipInteractor interactor, ResourceManager resourceManager) {
        mInteractor = interactor;
        mResourceManager = resourceManager;
    }

    public void viewCreated(Bundle arguments, UserController userController) {
        mRelId = arguments.getString("rel_id");
        mView.setDefaultLabels(mResourceManager.getLocalizedString(R.string.edit_relationship_create_group),
                mResourceManager.getLocalizedString(R.string.edit_relationship_create_group_info));
        // zip emits only when both requests succeed. A failure of either goes to showErrorMessage,
        // and loading is hidden on both outcomes.
        mCompositeDisposable.add(Single.zip(mInteractor.getRelationship(mRelId), mInteractor.getManagedUsers(), Pair::new)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> mView.showLoading(true))
                .doOnEvent((result, error) -> mView.hideLoading(true))
                .subscribe(result -> showRelationship(result.first, result.second, userController), this::showErrorMessage));
    }

    private void showRelationship(RelationshipInfo info, List<RelationshipUser> managedUsers, UserController userController) {
        boolean isClient = RelationshipTypes.isClientRelation(info.getTypeIdent());
        boolean isGroup = RelationshipTypes.isGroupRelation(info.getTypeIdent());
        mView.populateRelationshipName(info.getDisplayName());
        if (info.isDefaultClient()) {
            mView.setDefaultRelationship();
        }
        // A colleague relationship can become a team; a group stays one.
        mView.showGroupSwitcher(!isClient);
        // For a group this passes (true, false); otherwise it passes (false, canEditRelation),
        // e.g. (false, true) for a colleague relationship the user may edit.
        mView.enableGroupSwitcher(isGroup, !isGroup && userController.canEditRelation());
        mView.showDefaultSwitcher(isClient);
        Set<String> members = new HashSet<>();
        for (RelationshipUser user : info.getUsers()) {
            members.add(user.getUsername());
        }
        mUsers.clear();
        // Only managed users become rows, matched to members by username: members {a, b} and
        // managed {b, c} give b checked and c unchecked, and a is not listed.
        for (RelationshipUser user : managedUsers) {
            mUsers.add(new EditRelationshipUser(user.getUsername(), user.getPersonalName(), members.contains(user.getUsername())));
        }
        mView.showUsers(mUsers);
        // Filling the views reported changes; only the user's own edits count.
        mChanged = false;
        updateSaveButton();
    }

    public void optionsMenuCreate() {
        updateSaveButton();
    }

    public void nameChanged(String name) {
        mName = name;
        changed();
    }

    /**
     * Switch values are not kept. Any toggle counts as a change, and the final values come as
     * arguments to saveButtonClicked.
     */
    public void groupSwitcherCheckedChanged(boolean checked) {
        changed();
    }

    public void defaultStatusSwitcherCheckedChanged(boolean checked) {
        changed();
    }

    public void onCheckedChanged(boolean isChecked, EditRelationshipUser user) {
        user.setSelected(isChecked);
        changed();
    }

    public void saveButtonClicked(String name, boolean isManaged, boolean isDefault) {
        // An empty name ends the click with no request and no message.
        if (name.isEmpty()) {
            return;
        }
        List<String> members = new ArrayList<>();
        for (EditRelationshipUser user : mUsers) {
            if (user.isSelected()) {
                members.add(user.getUserName());
            }
        }
        // Turned off before the request so another tap cannot start a second save meanwhile.
        mView.disableSaveButton();
        mCompositeDisposable.add(mInteractor.saveRelationship(mRelId, name, isManaged, isDefault, members)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> mView.showLoading(true))
                .doOnEvent(error -> mView.hideLoading(true))
                .subscribe(() -> {
                    mView.completeRelationProcessing();
                    mView.finish();
                }, error -> {
                    showErrorMessage(error);
                    // The button goes back to what the current edits allow, so the user can retry.
                    updateSaveButton();
                }));
    }

    private void changed() {
        mChanged = true;
        updateSaveButton();
    }

    private void updateSaveButton() {
        // Both conditions must hold; a name of only spaces keeps save off.
        mView.setEditButtonEnabled(mChanged && !mName.trim().isEmpty());
    }
}
