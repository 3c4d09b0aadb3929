package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.Collections;
import java.util.Set;

/**
 * Stand-in for the Amazon In-App Purchasing library (not served by Maven Central). No Amazon store
 * is reachable here: it knows no user and no products, a purchase fails and the user owns nothing.
 * Answers reach the registered listener on the main thread, as the library's do.
 */
public final class PurchasingService {

    private static PurchasingListener sListener;

    private PurchasingService() {
    }

    public static void registerListener(Context context, PurchasingListener listener) {
        sListener = listener;
    }

    public static void getUserData() {
        post(() -> sListener.onUserDataResponse(new UserDataResponse(UserDataResponse.RequestStatus.FAILED, null)));
    }

    public static void getProductData(Set<String> skus) {
        post(() -> sListener.onProductDataResponse(
                new ProductDataResponse(ProductDataResponse.RequestStatus.FAILED, Collections.emptyMap())));
    }

    public static void purchase(String sku) {
        post(() -> sListener.onPurchaseResponse(new PurchaseResponse(PurchaseResponse.RequestStatus.FAILED, null)));
    }

    public static void getPurchaseUpdates(boolean reset) {
        post(() -> sListener.onPurchaseUpdatesResponse(
                new PurchaseUpdatesResponse(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, Collections.emptyList())));
    }

    private static void post(Runnable answer) {
        if (sListener != null) {
            new Handler(Looper.getMainLooper()).post(answer);
        }
    }
}
