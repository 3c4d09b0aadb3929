/*
 * Immutable value the presenter passes in a list to setSubscriptionOptions; every field is final
 * and set once by the constructor, which does not check its arguments.
 */
package com.fenvonia.ao.clean_architecture.presentation.subscription.entities;

/**
 * A plan the server offers, with its limits; 0 storage means unlimited.
 */
public class SubscriptionOption {

    private final String levelCode;
    private final String levelName;
    /**
     * A plain int, so unlike the nullable email limit the fragment checks on SkuData, it cannot be
     * absent.
     */
    private final int totalEmailLimit;
    /**
     * Stored as given; the getter does no unit conversion.
     */
    private final double fileStorageLimitGB;
    private final int fileSizeLimitMB;

    public SubscriptionOption(String levelCode, String levelName, int totalEmailLimit, double fileStorageLimitGB,
                              int fileSizeLimitMB) {
        this.levelCode = levelCode;
        this.levelName = levelName;
        this.totalEmailLimit = totalEmailLimit;
        this.fileStorageLimitGB = fileStorageLimitGB;
        this.fileSizeLimitMB = fileSizeLimitMB;
    }

    public String getLevelCode() {
        return levelCode;
    }

    public String getLevelName() {
        return levelName;
    }

    public int getTotalEmailLimit() {
        return totalEmailLimit;
    }

    public double getFileStorageLimitGB() {
        return fileStorageLimitGB;
    }

    public int getFileSizeLimitMB() {
        return fileSizeLimitMB;
    }
}
