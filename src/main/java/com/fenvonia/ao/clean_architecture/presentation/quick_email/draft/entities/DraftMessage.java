/*
 * Holds one email draft: its type, body, subject, ids, creation time and two preference flags,
 * plus its attachments and recipient contacts. The scalar fields are fixed at construction, while
 * the two lists can be swapped or added to. equals and hashCode cover every field, so two drafts
 * match only if their text, time, flags and list contents all match.
 */
package com.fenvonia.ao.clean_architecture.presentation.quick_email.draft.entities;

import com.fenvonia.ao.clean_architecture.presentation.quick_email.entities.ContactChipItem;
import com.fenvonia.ao.io.models.vault.FileInfo;

import java.util.ArrayList;

public class DraftMessage {

    private ArrayList<FileInfo> attachments;
    private ArrayList<ContactChipItem> contacts;
    private final String messageType;
    private final String message;
    private final String subject;
    /**
     * Creation time. DraftMessageMapper fills it in milliseconds, and DraftViewHolder divides it
     * by 1000 for display.
     */
    private final long data;
    private final String messageId;
    private final String channelName;
    private final String trustedDomainFwdInd;
    private final String internalOnlyFlag;

    /**
     * Starts with empty mutable lists, so addAttachment and addContact can be called right away.
     */
    public DraftMessage(String messageType, String message, String subject, String messageId, String channelName, long data, String trustedDomainFwdInd, String internalOnlyFlag) {
        this.messageType = messageType;
        this.message = message;
        this.subject = subject;
        this.data = data;
        this.messageId = messageId;
        this.channelName = channelName;
        this.trustedDomainFwdInd = trustedDomainFwdInd;
        this.internalOnlyFlag = internalOnlyFlag;
        this.attachments = new ArrayList<>();
        this.contacts = new ArrayList<>();
    }

    /**
     * The lists are stored as given, not copied, so this draft and the caller share them and later
     * changes on either side are seen by both.
     */
    public DraftMessage(String messageType,
                        String message,
                        String subject,
                        String messageId,
                        String channelName,
                        long data,
                        String trustedDomainFwdInd,
                        String internalOnlyFlag,
                        ArrayList<FileInfo> attachments,
                        ArrayList<ContactChipItem> contacts) {
        this.data = data;
        this.messageType = messageType;
        this.message = message;
        this.subject = subject;
        this.messageId = messageId;
        this.channelName = channelName;
        this.trustedDomainFwdInd = trustedDomainFwdInd;
        this.internalOnlyFlag = internalOnlyFlag;
        this.attachments = attachments;
        this.contacts = contacts;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getMessage() {
        return message;
    }

    public String getSubject() {
        return subject;
    }

    public long getData() {
        return data;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getTrustedDomainFwdInd() {
        return trustedDomainFwdInd;
    }

    public String getInternalOnlyFlag() {
        return internalOnlyFlag;
    }

    public ArrayList<FileInfo> getAttachments() {
        return attachments;
    }

    /**
     * Replaces the list reference. Later addAttachment calls then append to the new list.
     */
    public void setAttachments(ArrayList<FileInfo> attachments) {
        this.attachments = attachments;
    }

    public ArrayList<ContactChipItem> getContacts() {
        return contacts;
    }

    public void setContacts(ArrayList<ContactChipItem> contacts) {
        this.contacts = contacts;
    }

    /**
     * Appends to whichever list is currently held, which may be one shared with a caller.
     */
    public void addAttachment(FileInfo newAttacment) {
        attachments.add(newAttacment);
    }

    public void addContact(ContactChipItem contact) {
        contacts.add(contact);
    }

    /**
     * String fields are compared with equals on this object's value, so they are expected to be
     * non-null. The lists compare element by element, in order.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DraftMessage)) return false;

        DraftMessage that = (DraftMessage) o;

        if (data != that.data) return false;
        if (!messageType.equals(that.messageType)) return false;
        if (!message.equals(that.message)) return false;
        if (!subject.equals(that.subject)) return false;
        if (!messageId.equals(that.messageId)) return false;
        if (!channelName.equals(that.channelName)) return false;
        if (!trustedDomainFwdInd.equals(that.trustedDomainFwdInd)) return false;
        if (!internalOnlyFlag.equals(that.internalOnlyFlag)) return false;
        if (!attachments.equals(that.attachments)) return false;
        return contacts.equals(that.contacts);
    }

    @Override
    public int hashCode() {
        // XOR-ing the high and low 32 bits folds the long into an int. Each later field is then
        // mixed in with the usual multiplier of 31, over the same fields that equals checks.
        int result = (int) (data ^ (data >>> 32));
        result = 31 * result + messageType.hashCode();
        result = 31 * result + message.hashCode();
        result = 31 * result + subject.hashCode();
        result = 31 * result + messageId.hashCode();
        result = 31 * result + channelName.hashCode();
        result = 31 * result + trustedDomainFwdInd.hashCode();
        result = 31 * result + internalOnlyFlag.hashCode();
        result = 31 * result + attachments.hashCode();
        result = 31 * result + contacts.hashCode();
        return result;
    }
}
