package com.fenvonia.ao.clean_architecture.presentation.file.upload.enities;

/**
 * The server refused an upload because the subscription limit is reached.
 */
public class UploadFileSubscriptionLimitEvent extends UploadFileEvent {
}
