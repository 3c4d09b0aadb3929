/*
 * Converts the raw counts to strings once in the constructor, so the getters return ready text and
 * the values cannot change afterwards.
 */
package com.fenvonia.ao.clean_architecture.presentation.storage_usage.entities;

/**
 * The user's usage figures as the screen shows them; storage in whole MB.
 */
public class UserUsage {

    private final String filesStored;
    private final String storageUsedMb;
    private final String storageAllowanceMb;
    private final String emailSent;
    private final String emailReceived;
    private final String notesMade;

    public UserUsage(int filesStored, double storageUsedMb, int storageAllowanceMb, int emailSent, int emailReceived,
                     int notesMade) {
        this.filesStored = String.valueOf(filesStored);
        // Math.round gives the nearest whole MB with halves rounded up: 12.5 becomes "13" and 12.4
        // becomes "12".
        this.storageUsedMb = String.valueOf(Math.round(storageUsedMb));
        // The allowance is already whole MB and is only converted to text.
        this.storageAllowanceMb = String.valueOf(storageAllowanceMb);
        this.emailSent = String.valueOf(emailSent);
        this.emailReceived = String.valueOf(emailReceived);
        this.notesMade = String.valueOf(notesMade);
    }

    public String getFilesStored() {
        return filesStored;
    }

    public String getStorageUsedMb() {
        return storageUsedMb;
    }

    public String getStorageAllowanceMb() {
        return storageAllowanceMb;
    }

    public String getEmailSent() {
        return emailSent;
    }

    public String getEmailReceived() {
        return emailReceived;
    }

    public String getNotesMade() {
        return notesMade;
    }
}
