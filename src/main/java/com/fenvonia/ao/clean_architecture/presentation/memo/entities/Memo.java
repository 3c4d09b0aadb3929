/*
 * Holds one memo's id, relation id, subject, HTML body, modification time and attachments in final
 * fields set once by the constructor; being Serializable, it can be written out with Java
 * serialization.
 */
package com.fenvonia.ao.clean_architecture.presentation.memo.entities;

import com.fenvonia.ao.io.models.vault.FileInfo;

import java.io.Serializable;
import java.util.List;

public class Memo implements Serializable {

    private final String id;
    private final String relationId;
    private final String subject;
    private final String messagePreview;
    private final long timeMemoModifiedUTC;
    private final List<FileInfo> attachments;

    public Memo(String id, String relationId, String subject, String messagePreview, long timeMemoModifiedUTC,
                List<FileInfo> attachments) {
        this.id = id;
        this.relationId = relationId;
        this.subject = subject;
        this.messagePreview = messagePreview;
        this.timeMemoModifiedUTC = timeMemoModifiedUTC;
        this.attachments = attachments;
    }

    public String getId() {
        return id;
    }

    public String getRelationId() {
        return relationId;
    }

    public String getSubject() {
        return subject;
    }

    /** The memo body as HTML. */
    public String getMessagePreview() {
        return messagePreview;
    }

    public long getTimeMemoModifiedUTC() {
        return timeMemoModifiedUTC;
    }

    /**
     * Returns the very list passed to the constructor, not a copy, so callers that change it or
     * its FileInfo objects change this memo too.
     */
    public List<FileInfo> getAttachments() {
        return attachments;
    }
}
