/*
 * Three media kinds with MIME patterns; audio and video use wildcard subtypes.
 */
package com.fenvonia.ao.utils;

public enum MimeTypes {
    AUDIO("audio/*"),
    VIDEO("video/*"),
    TEXT_HTML("text/html");

    private final String mPattern;

    MimeTypes(String pattern) {
        mPattern = pattern;
    }

    public String getPattern() {
        return mPattern;
    }
}
