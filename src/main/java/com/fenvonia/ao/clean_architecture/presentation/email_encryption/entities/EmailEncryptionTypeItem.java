/*
 * Immutable row value: every field is set once in the constructor and only read back, with no
 * checks, so nulls pass through unchanged.
 */
package com.fenvonia.ao.clean_architecture.presentation.email_encryption.entities;

/** One security level of an email as the screens show it: its title, description and icon glyph. */
public class EmailEncryptionTypeItem {

    private final EncryptionType type;
    private final String title;
    private final String text;
    private final String encryptionIcon;
    /**
     * Computed by the presenter from prefs; since the flag rows all differ, at most one item of a
     * list is true.
     */
    private final boolean selected;

    public EmailEncryptionTypeItem(EncryptionType type, String title, String text, String encryptionIcon, boolean selected) {
        this.type = type;
        this.title = title;
        this.text = text;
        this.encryptionIcon = encryptionIcon;
        this.selected = selected;
    }

    public EncryptionType getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getEncryptionIcon() {
        return encryptionIcon;
    }

    public boolean isSelected() {
        return selected;
    }
}
