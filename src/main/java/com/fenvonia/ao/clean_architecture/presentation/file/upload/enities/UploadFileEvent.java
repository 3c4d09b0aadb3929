package com.fenvonia.ao.clean_architecture.presentation.file.upload.enities;

/**
 * Outcome of an upload, published to whoever waits for it.
 */
public abstract class UploadFileEvent {
}
