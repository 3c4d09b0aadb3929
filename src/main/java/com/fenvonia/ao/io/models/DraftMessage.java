/*
 * Holds one saved message draft, with its attachments kept as a JSON string rather than a list.
 * setAttachments and the list-taking constructor serialize FileInfo items with the app's shared
 * ObjectMapper. getParsedAttachments turns that string back into a list and drops any non-vault
 * entry whose local file no longer exists. hasRemovedAttachments only reports such drops after
 * getParsedAttachments has been called.
 */
package com.fenvonia.ao.io.models;

import android.text.TextUtils;
import android.util.Log;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.io.models.vault.FileInfo;
import com.fenvonia.ao.utils.IOUtils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DraftMessage {

    private String type;
    private String subject;
    private String body;
    private long date;
    /**
     * JSON array of FileInfo, or null when there are none or serialization failed; hasAttachments
     * treats null and the empty string alike.
     */
    private String attachments;
    /**
     * Set to true only inside getParsedAttachments, when a missing local file is dropped; nothing
     * here sets it back to false.
     */
    private boolean hasRemovedAttachments;
    private String preparedMessageId;

    @SuppressWarnings("unused")
    public DraftMessage(String type, String body, long date) {
        this.type = type;
        this.body = body;
        this.date = date;
    }

    public DraftMessage(String type, String subject, String body, long date, String attachments, String preparedMessageId) {
        this.date = date;
        this.subject = subject;
        this.body = body;
        this.type = type;
        this.attachments = attachments;
        this.preparedMessageId = preparedMessageId;
    }

    /**
     * Unlike the String overload, this one serializes the list through setAttachments, so an empty
     * list stores null.
     */
    public DraftMessage(String type, String subject, String body, long date, List<FileInfo> inputAttachments, String preparedMessageId) {
        this.date = date;
        this.subject = subject;
        this.body = body;
        this.type = type;
        this.preparedMessageId = preparedMessageId;
        setAttachments(inputAttachments);
    }

    public String getType() {
        return type;
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }

    public long getDate() {
        return date;
    }

    public String getAttachments() {
        return attachments;
    }

    public String getPreparedMessageId() {
        return preparedMessageId;
    }

    @SuppressWarnings("unchecked")
    public void setAttachments(List<FileInfo> inputAttachments) {
        if (inputAttachments != null && inputAttachments.size() > 0) {
            ObjectMapper mapper = AOApplication.getJsonParser();
            try {
                this.attachments = mapper.writeValueAsString(inputAttachments);
            } catch (JsonProcessingException e) {
                Log.e(DraftMessage.class.getSimpleName(), e.getMessage());
                this.attachments = null;
            }
        } else {
            attachments = null;
        }
    }

    /**
     * Returns null when there are no attachments or the JSON can't be read; otherwise a new list
     * with missing local files already removed. The stored string is not rewritten, so each call
     * parses and filters again.
     */
    public List<FileInfo> getParsedAttachments() {
        List<FileInfo> parsedAttachments = null;
        if (this.hasAttachments()) {
            try {
                // The anonymous subclass keeps the generic element type, so Jackson builds
                // FileInfo objects instead of plain maps.
                TypeReference<ArrayList<FileInfo>> typeRef = new TypeReference<ArrayList<FileInfo>>() {
                };
                parsedAttachments = AOApplication.getJsonParser().readValue(attachments, typeRef);
                deleteRemovedAttachments(parsedAttachments);
            } catch (IOException e) {
                Log.e(DraftMessage.class.getSimpleName(), e.getMessage());
            }
        }
        return parsedAttachments;
    }

    /**
     * Vault files are always kept; only non-vault entries are checked by localPath. The iterator's
     * own remove lets the list be pruned while it is walked.
     */
    private void deleteRemovedAttachments(List<FileInfo> parsedAttachments) {
        Iterator<FileInfo> iterator = parsedAttachments.iterator();
        while (iterator.hasNext()) {
            FileInfo item = iterator.next();
            if (!item.isVaultFile()) {
                if (!IOUtils.isFileExists(item.localPath)) {
                    hasRemovedAttachments = true;
                    iterator.remove();
                }
            }
        }
    }

    public boolean hasAttachments() {
        return !TextUtils.isEmpty(attachments);
    }

    public boolean hasRemovedAttachments() {
        return hasRemovedAttachments;
    }
}
