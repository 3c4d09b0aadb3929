package com.amazon.device.iap.model;

import java.util.Map;

/** Stand-in for the Amazon In-App Purchasing library (not served by Maven Central). */
public final class ProductDataResponse {

    public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

    private final RequestStatus requestStatus;
    /**
     * Unlike the Amazon library, this stub has no getUnavailableSkus() or request id.
     */
    private final Map<String, Product> productData;

    public ProductDataResponse(RequestStatus requestStatus, Map<String, Product> productData) {
        this.requestStatus = requestStatus;
        this.productData = productData;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    public Map<String, Product> getProductData() {
        return productData;
    }
}
