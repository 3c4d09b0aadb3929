/*
 * A failed upload, carrying the details text and the name of the file that failed.
 */
package com.fenvonia.ao.clean_architecture.domain.exceptions;

public class UploadFileFailedException extends DefaultException {

    /**
     * Lets the caller say which file failed when several are uploaded together.
     */
    private final String fileName;

    public UploadFileFailedException(String details, String fileName) {
        super(details);
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }
}
