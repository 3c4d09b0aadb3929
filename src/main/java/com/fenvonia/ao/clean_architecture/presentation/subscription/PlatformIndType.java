package com.fenvonia.ao.clean_architecture.presentation.subscription;

/**
 * Where a subscription was bought; the name is the code the server uses.
 */
public enum PlatformIndType {
    ANDROID("Google Play"),
    KINDLE("Amazon"),
    GENERAL("General"),
    IOS("Apple"),
    WEB("Web");

    private final String platform;

    PlatformIndType(String platform) {
        this.platform = platform;
    }

    public String getPlatform() {
        return platform;
    }
}
