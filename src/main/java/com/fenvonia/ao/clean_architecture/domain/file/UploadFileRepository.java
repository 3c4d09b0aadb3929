package com.fenvonia.ao.clean_architecture.domain.file;

public interface UploadFileRepository {

    void cancelUpload();
}
