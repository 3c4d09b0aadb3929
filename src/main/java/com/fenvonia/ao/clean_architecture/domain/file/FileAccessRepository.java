package com.fenvonia.ao.clean_architecture.domain.file;

import io.reactivex.Single;

public interface FileAccessRepository {

    /**
     * The file event id stored for a file key, from the local file access history.
     */
    Single<String> getFileEventId(String fileKey);
}
