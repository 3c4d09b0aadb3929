/*
 * Builds a new DraftMessage from the compose screen's current values. It stamps the draft with the
 * current time and reads the trusted-domain and internal-only flags from preferences when the
 * draft is built.
 */
package com.fenvonia.ao.clean_architecture.presentation.quick_email.draft.entities;

import com.fenvonia.ao.clean_architecture.presentation.quick_email.entities.ContactChipItem;
import com.fenvonia.ao.io.models.vault.FileInfo;
import com.fenvonia.ao.utils.PrefsUtils;

import java.util.ArrayList;

public class DraftMessageMapper {
    public DraftMessage transform(String messageId,
                                  String channelName,
                                  String subject,
                                  String message,
                                  ArrayList<FileInfo> attachments,
                                  ArrayList<ContactChipItem> contacts) {
        // The type is always "E". The time is taken in milliseconds at the moment of the call, so
        // mapping the same input twice gives drafts that differ in time and therefore are not
        // equal.
        return new DraftMessage("E",
                                message,
                                subject,
                                messageId,
                                channelName,
                                System.currentTimeMillis(),
                                PrefsUtils.getTrustedDomainFwdInd(),
                                PrefsUtils.getInternalOnlyFlag(),
                                attachments,
                                contacts);
    }
}
