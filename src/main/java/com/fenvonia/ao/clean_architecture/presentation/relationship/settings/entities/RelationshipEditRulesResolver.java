/*
 * Turns a company type, two index strings and an invitation flag into a RelationshipEditRules
 * value holding five flags for one relationship. Callers construct it with the company type, call
 * the setters, then call resolve; resolve only reads the stored fields, so one configured instance
 * can serve many relationship IDs.
 */
package com.fenvonia.ao.clean_architecture.presentation.relationship.settings.entities;

import com.fenvonia.ao.io.models.relations.RelationshipTypes;
import com.fenvonia.ao.utils.Utils;

public class RelationshipEditRulesResolver {

    private final String companyType;
    private String editRelationshipIndex;
    private String reqDefaultRelationshipIndex;
    private boolean canSendInvitation;

    public RelationshipEditRulesResolver(String companyType) {
        this.companyType = companyType;
    }

    /**
     * A null index is stored as "N", which makes resolve return every flag false. resolve calls
     * equals on this field, so this setter has to run before resolve.
     */
    public void setEditRelationshipIndex(String editRelationshipIndex) {
        this.editRelationshipIndex = (editRelationshipIndex == null) ? "N" : editRelationshipIndex;
    }

    /**
     * Stored unchecked; resolve calls equals on it whenever the edit index is "Y" or "P" and the
     * company is not PERSONAL, so it must be non-null then.
     */
    public void setReqDefaultRelationshipIndex(String reqDefaultRelationshipIndex) {
        this.reqDefaultRelationshipIndex = reqDefaultRelationshipIndex;
    }

    public void setCanSendInvitation(boolean canSendInvitation) {
        this.canSendInvitation = canSendInvitation;
    }

    public RelationshipEditRules resolve(String relationshipID, boolean isRelationshipAdmin) {
        boolean disable = false;
        boolean bIsNewInvitationVisible = false;
        boolean bIsUnregisteredButtonsVisible = false;
        boolean bIsGroupTeamButtonsVisible = false;
        boolean bIsEditButtonVisible = false;

        boolean isGroupRelationship = RelationshipTypes.isGroupRelation(relationshipID);

        if (editRelationshipIndex.equals("Y") || editRelationshipIndex.equals("P")) {
            // A PERSONAL company with edit rights gets only the disable flag set.
            if (!companyType.equals("PERSONAL")) {
                // Edit allowed
                if (isGroupRelationship) {
                    disable = true;
                } else {
                    if (canSendInvitation) {
                        bIsNewInvitationVisible = true;
                    }
                }
                // There are three cases: "N", "Y", and any other value. With "Y", a CLIENTGROUP
                // shows the group/team buttons only for a relationship admin. With another value,
                // a CLIENTGROUP shows the buttons and the new invitation only for a non-admin.
                // Other group IDs show both in either case.
                if (!reqDefaultRelationshipIndex.equals("N")) {
                    if (reqDefaultRelationshipIndex.equals("Y")) {
                        if (isGroupRelationship) {
                            if (!relationshipID.equals("CLIENTGROUP") || isRelationshipAdmin) {
                                bIsGroupTeamButtonsVisible = true;
                            }
                            bIsNewInvitationVisible = true;
                        }
                    } else {
                        if (isGroupRelationship)
                            if (!relationshipID.equals("CLIENTGROUP") || !isRelationshipAdmin) {
                                bIsGroupTeamButtonsVisible = true;
                                bIsNewInvitationVisible = true;
                            }
                    }
                } else {
                    if (isGroupRelationship) {
                        bIsNewInvitationVisible = true;
                    }
                    if (relationshipID.equals("TEAM")) {
                        bIsGroupTeamButtonsVisible = true;
                    }

                }

                if (!reqDefaultRelationshipIndex.equals("N") && RelationshipTypes.isClientRelation(relationshipID)) {
                    // Example: edit index "P" with a non-"N" default and a client relationship
                    // hides the edit button but still shows the unregistered buttons.
                    bIsEditButtonVisible = editRelationshipIndex.equals("Y");
                    bIsUnregisteredButtonsVisible = true;
                }
            } else {
                disable = true;
            }
        }
        return new RelationshipEditRules(disable, bIsEditButtonVisible, bIsNewInvitationVisible, bIsUnregisteredButtonsVisible, bIsGroupTeamButtonsVisible);
    }
}
