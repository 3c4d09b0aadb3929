/*
 * Immutable contact entry for quick e-mail, holding a display name, relationship id, user name,
 * email and phone. Any of these may be null, depending on where the entry came from.
 */
package com.fenvonia.ao.clean_architecture.domain.quick_email.entities;

public class ContactItem {

    private final String displayName;
    private final String relationId;
    /**
     * ContactItemMapper always leaves this null, for both relations and invite contacts.
     */
    private final String userName;
    private final String email;
    private final String phone;

    public ContactItem(String displayName, String relationId, String userName, String email, String phone) {
        this.displayName = displayName;
        this.relationId = relationId;
        this.userName = userName;
        this.email = email;
        this.phone = phone;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getRelationId() {
        return relationId;
    }

    public String getUserName() {
        return userName;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }
}
