package com.amazon.device.iap.model;

import java.util.List;

/** Stand-in for the Amazon In-App Purchasing library (not served by Maven Central). */
public final class PurchaseUpdatesResponse {

    public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

    private final RequestStatus requestStatus;
    /**
     * Unlike the Amazon library, this stub has no hasMore(), so answers never come in pages.
     */
    private final List<Receipt> receipts;

    public PurchaseUpdatesResponse(RequestStatus requestStatus, List<Receipt> receipts) {
        this.requestStatus = requestStatus;
        this.receipts = receipts;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    public List<Receipt> getReceipts() {
        return receipts;
    }
}
