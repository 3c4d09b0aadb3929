/*
 * Screen operations EditRelationshipPresenter calls: it fills labels, name, switches and user
 * rows, toggles the save button, and closes the screen after a successful save.
 */
package com.fenvonia.ao.clean_architecture.presentation.relationship.edit_relationship;

import com.fenvonia.ao.clean_architecture.presentation.BasePermissionView;
import com.fenvonia.ao.clean_architecture.presentation.relationship.edit_relationship.entity.EditRelationshipUser;

import java.util.ArrayList;

public interface EditRelationshipView extends BasePermissionView {

    void setDefaultRelationship();

    void setDefaultLabels(String groupLabel, String defaultLabel);

    void populateRelationshipName(String localizedName);

    void disableSaveButton();

    void showUsers(ArrayList<EditRelationshipUser> allUsers);

    void completeRelationProcessing();

    void finish();

    /**
     * The presenter passes whether the relationship is a group, then true only for a non-group the
     * user may edit.
     */
    void enableGroupSwitcher(boolean isManaged, boolean checked);

    void showGroupSwitcher(boolean visible);

    void showDefaultSwitcher(boolean visible);

    void setEditButtonEnabled(boolean enabled);
}
