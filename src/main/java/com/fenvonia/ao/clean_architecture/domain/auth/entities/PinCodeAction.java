package com.fenvonia.ao.clean_architecture.domain.auth.entities;

/**
 * Signals for the PIN check. NavigationToGalleryForUpload: the app leaves for a picker or camera,
 * so the next return to the foreground asks no PIN.
 */
public abstract class PinCodeAction {

    public static final class NavigationToGalleryForUpload extends PinCodeAction {
        public static final NavigationToGalleryForUpload ACTION = new NavigationToGalleryForUpload();

        private NavigationToGalleryForUpload() {
        }
    }
}
