/*
 * Immutable value object carrying a file id, a relationship id and a last-update time kept as a
 * string, each set once in the constructor and read back through getters.
 */
package com.fenvonia.ao.eventbus;

public class UpdateFilePreviewEvent {

    private final String fileId;
    private final String relId;
    private final String lastUpdateDataInMillis;

    public UpdateFilePreviewEvent(String fId, String relId, String lastUpdateDataInMillis) {
        fileId = fId;
        this.relId = relId;
        this.lastUpdateDataInMillis = lastUpdateDataInMillis;
    }

    public String getFileId() {
        return fileId;
    }

    public String getRelId() {
        return relId;
    }

    public String getLastUpdateDataInMillis() {
        return lastUpdateDataInMillis;
    }

}
