package com.fenvonia.ao.clean_architecture.presentation.chat.entity;

import java.io.Serializable;

/**
 * One message of a chat, as its screen shows it; passed whole through the message's dialogs.
 * The id is the message's identity on the channel and in the local log.
 */
public class ChatMessage implements Serializable {

    private final String id;
    private final String senderUserName;
    private final String senderDisplayName;
    private final String text;
    private final long timeSeconds;
    private final boolean mine;
    private final String fileNames;
    private final String fileIds;

    public ChatMessage(String id, String senderUserName, String senderDisplayName, String text, long timeSeconds,
                       boolean mine, String fileNames, String fileIds) {
        this.id = id;
        this.senderUserName = senderUserName;
        this.senderDisplayName = senderDisplayName;
        this.text = text;
        this.timeSeconds = timeSeconds;
        this.mine = mine;
        this.fileNames = fileNames;
        this.fileIds = fileIds;
    }

    public String getId() {
        return id;
    }

    public String getSenderUserName() {
        return senderUserName;
    }

    public String getSenderDisplayName() {
        return senderDisplayName;
    }

    public String getText() {
        return text;
    }

    public long getTimeSeconds() {
        return timeSeconds;
    }

    public boolean isMine() {
        return mine;
    }

    /** The attached files' names, comma separated; null without attachments. */
    public String getFileNames() {
        return fileNames;
    }

    /** The attached files' ids in the order of their names, comma separated; null without attachments. */
    public String getFileIds() {
        return fileIds;
    }
}
