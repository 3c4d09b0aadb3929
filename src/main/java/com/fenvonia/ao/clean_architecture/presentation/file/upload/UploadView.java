package com.fenvonia.ao.clean_architecture.presentation.file.upload;

/**
 * A view that uploads files (see CompatibilityBaseUploadFragment).
 */
public interface UploadView {
}
