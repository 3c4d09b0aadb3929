package com.amazon.device.iap.model;

/** Stand-in for the Amazon In-App Purchasing library (not served by Maven Central): a product. */
public final class Product {

    private final String sku;
    private final String price;

    Product(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
