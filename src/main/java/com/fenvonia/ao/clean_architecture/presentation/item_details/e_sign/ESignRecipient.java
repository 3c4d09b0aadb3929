/*
 * Immutable record of one e-sign recipient as received: name, status letter, status time, IP
 * address and access description, all kept as strings.
 */
package com.fenvonia.ao.clean_architecture.presentation.item_details.e_sign;

/**
 * One person asked to e-sign a file, with where their answer stands.
 */
public class ESignRecipient {

    private final String displayName;
    private final String statusInd;
    /**
     * Kept as a string; ESignRecipientAdapter only formats it when it is non-empty and made of
     * digits alone.
     */
    private final String statusTimeUTC;
    private final String ipAddress;
    private final String accessDesc;

    public ESignRecipient(String displayName, String statusInd, String statusTimeUTC, String ipAddress,
                          String accessDesc) {
        this.displayName = displayName;
        this.statusInd = statusInd;
        this.statusTimeUTC = statusTimeUTC;
        this.ipAddress = ipAddress;
        this.accessDesc = accessDesc;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** A accepted, R rejected, P pending. */
    public String getStatusInd() {
        return statusInd;
    }

    public String getStatusTimeUTC() {
        return statusTimeUTC;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getAccessDesc() {
        return accessDesc;
    }
}
