/*
 * Holds one quick-email recipient as four fixed strings plus a phone number that can be replaced
 * later, and presents it as a chip through Chip. The title falls back from the display name to the
 * email and then to the phone. The subtitle appears only beside a display name. Validity,
 * filterability and one-to-one relation are plain flags that callers set.
 */
package com.fenvonia.ao.clean_architecture.presentation.quick_email.entities;

import com.fenvonia.ao.clean_architecture.presentation.quick_email.view.Chip;

import java.util.Objects;

/**
 * A recipient of a quick email: a relationship, a user, an email address or a phone number.
 */
public class ContactChipItem implements Chip {

    private final String displayName;
    private final String relationId;
    private final String userName;
    private final String email;
    /**
     * Not final like the other strings, because setPhone replaces it. Since phone takes part in
     * equals and hashCode, changing it also changes which items this one equals.
     */
    private String phone;
    private boolean valid = true;
    private boolean filterable;
    private boolean oneToOneRelation;

    public ContactChipItem(String displayName, String relationId, String userName, String email, String phone) {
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

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public String getTitle() {
        // Example: with no display name but both email and phone set, the title is the email and
        // getSubtitle returns null, so the address is not shown twice.
        if (displayName != null) {
            return displayName;
        }
        return email != null ? email : phone;
    }

    @Override
    public String getSubtitle() {
        if (displayName == null) {
            return null;
        }
        return email != null ? email : phone;
    }

    @Override
    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public boolean isFilterable() {
        return filterable;
    }

    public void setFilterable(boolean filterable) {
        this.filterable = filterable;
    }

    public boolean isOneToOneRelation() {
        return oneToOneRelation;
    }

    public void setOneToOneRelation(boolean oneToOneRelation) {
        this.oneToOneRelation = oneToOneRelation;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ContactChipItem)) return false;
        ContactChipItem that = (ContactChipItem) o;
        // Only the five strings are compared, so two items that differ only in valid, filterable
        // or oneToOneRelation are equal.
        return Objects.equals(displayName, that.displayName) && Objects.equals(relationId, that.relationId)
                && Objects.equals(userName, that.userName) && Objects.equals(email, that.email)
                && Objects.equals(phone, that.phone);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, relationId, userName, email, phone);
    }
}
