/*
 * Screen operations RelationshipSettingsPresenter calls to show the relationship, apply edit
 * rules, list users, open the contact picker and close after saving.
 */
package com.fenvonia.ao.clean_architecture.presentation.relationship.settings;

import com.fenvonia.ao.clean_architecture.domain.relationship.entities.RelationshipInfo;
import com.fenvonia.ao.clean_architecture.domain.relationship.entities.RelationshipUser;
import com.fenvonia.ao.clean_architecture.presentation.BaseView;
import com.fenvonia.ao.clean_architecture.presentation.relationship.settings.entities.RelationshipEditRules;
import com.fenvonia.ao.clean_architecture.presentation.relationship.settings.entities.RelationshipUserExcludeInfo;

import java.util.List;

public interface RelationshipSettingsView extends BaseView {

    /**
     * Called only after the options menu exists.
     */
    void setSaveButtonEnabled(boolean enabled);

    void applyEditRules(RelationshipEditRules editRules);

    void setInfoInActionBar(RelationshipInfo relationshipInfo);

    void showInfo(RelationshipInfo relationshipInfo);

    /**
     * users holds members then invitations. pendingIndex is where invitations start, or -1 when
     * there are none.
     */
    void showUsers(List<RelationshipUser> users, int pendingIndex);

    void navigateToSelectContacts(RelationshipUserExcludeInfo excludeInfo);

    void finishScreen();
}
