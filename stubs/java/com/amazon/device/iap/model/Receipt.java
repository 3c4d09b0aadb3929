package com.amazon.device.iap.model;

/** Stand-in for the Amazon In-App Purchasing library (not served by Maven Central): a purchase receipt. */
public final class Receipt {

    private final String sku;
    private final String receiptId;

    Receipt(String sku, String receiptId) {
        this.sku = sku;
        this.receiptId = receiptId;
    }

    public String getSku() {
        return sku;
    }

    public String getReceiptId() {
        return receiptId;
    }
}
