/*
 * Holds one subscription option for display and purchase: title, price text, billing type, limits
 * as text and an optional billing SkuDetails. Once details are set they overwrite price and sku,
 * so the shown price follows the store listing. PRICE_COMPARATOR orders options by the store
 * micro-amount, with options that have no details counted as zero.
 */
package com.fenvonia.ao.clean_architecture.presentation.subscription.entities;

import com.android.billingclient.api.SkuDetails;
import com.fenvonia.ao.SubscriptionType;

import java.util.Comparator;

public class SkuData {
    /**
     * One stateless comparator shared by all callers; an option without details sorts as price 0,
     * so in ascending order it comes before any priced option (none vs 4990000 micros puts the one
     * without details first).
     */
    public static final Comparator<SkuData> PRICE_COMPARATOR = new PriceComparator();
    /**
     * The only field set by both constructors and never changed afterwards.
     */
    private final String billingType;
    private boolean isActive;
    private String sku;
    private SkuDetails details;
    private SubscriptionType subscriptionType;
    private String title;
    private String price;
    private String totalEmailLimit;
    private String storageLimit;
    private String fileSizeLimit;

    public SkuData(String title, String price, String billingType) {
        this.title = title;
        this.price = price;
        this.billingType = billingType;
    }

    /**
     * Leaves title and price null until a setter or setDetails fills them.
     */
    public SkuData(String billingType) {
        this.billingType = billingType;
    }

    public String getBillingType() {
        return billingType;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTotalEmailLimit() {
        return totalEmailLimit;
    }

    public void setTotalEmailLimit(String totalEmailLimit) {
        this.totalEmailLimit = totalEmailLimit;
    }

    public String getStorageLimit() {
        return storageLimit;
    }

    public void setStorageLimit(String storageLimit) {
        this.storageLimit = storageLimit;
    }

    public String getFileSizeLimit() {
        return fileSizeLimit;
    }

    public void setFileSizeLimit(String fileSizeLimit) {
        this.fileSizeLimit = fileSizeLimit;
    }

    public SkuDetails getDetails() {
        return details;
    }

    /**
     * details must be non-null, since price and sku are read from it at once, replacing any price
     * given to the constructor.
     */
    public void setDetails(SkuDetails details) {
        this.details = details;
        setPrice(details.getPrice());
        setSku(details.getSku());
    }

    public SubscriptionType getSubscriptionType() {
        return subscriptionType;
    }

    public void setSubscriptionType(SubscriptionType subscriptionType) {
        this.subscriptionType = subscriptionType;
    }

    private static class PriceComparator implements Comparator<SkuData> {

        private PriceComparator() {

        }

        @Override
        public int compare(SkuData cmp1, SkuData cmp2) {
            // Micros are millionths of the currency unit, so a price of 4.99 compares as 4990000.
            final long p1 = cmp1.details != null ? cmp1.details.getPriceAmountMicros() : 0;
            final long p2 = cmp2.details != null ? cmp2.details.getPriceAmountMicros() : 0;
            return Long.compare(p1, p2);
        }
    }
}
