/*
 * Wraps the Amazon Appstore PurchasingService for the subscription screen. initManager registers
 * this object as the service's listener and asks for the user; the other public methods start
 * product, purchase and receipt requests. Their answers arrive in the PurchasingListener
 * callbacks, which pass only successful results on to the AmazonBillingUpdatesListener given at
 * construction.
 */
package com.fenvonia.ao.clean_architecture.presentation.subscription.utils;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.fenvonia.ao.ui.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * The Amazon Appstore side of subscriptions: the store user, the products, purchases and receipts.
 */
public class AmazonPurchasingManager implements PurchasingListener {

    private final BaseActivity activity;
    private final AmazonBillingUpdatesListener listener;

    public AmazonPurchasingManager(BaseActivity activity, AmazonBillingUpdatesListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void initManager() {
        // Registration comes first so that the user-data response below, and every later response,
        // reaches this object.
        PurchasingService.registerListener(activity.getApplicationContext(), this);
        PurchasingService.getUserData();
    }

    public void getPurchaseUpdates() {
        // true asks for all receipts from the start rather than only those since the last call.
        PurchasingService.getPurchaseUpdates(true);
    }

    public void getProductData(List<String> skuList) {
        // The list becomes a set, so a duplicate SKU is requested only once.
        PurchasingService.getProductData(new HashSet<>(skuList));
    }

    public void initPurchaseFlow(String sku) {
        PurchasingService.purchase(sku);
    }

    @Override
    public void onUserDataResponse(UserDataResponse response) {
        // On any other status the user id is never reported, so the listener does not hear of the
        // failure.
        if (response.getRequestStatus() == UserDataResponse.RequestStatus.SUCCESSFUL) {
            listener.onUserIdReceived(response.getUserData().getUserId());
        }
    }

    /** Without the store's answer the plans are shown without prices. */
    @Override
    public void onProductDataResponse(ProductDataResponse response) {
        listener.onProductDetailsReceived(response.getRequestStatus() == ProductDataResponse.RequestStatus.SUCCESSFUL
                ? new ArrayList<>(response.getProductData().values()) : new ArrayList<>());
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse response) {
        if (response.getRequestStatus() == PurchaseResponse.RequestStatus.SUCCESSFUL) {
            // A single purchase is wrapped as a one-item list, so the listener handles purchases
            // and receipt updates through the same path.
            listener.onReceiptsUpdated(Collections.singletonList(response.getReceipt()));
        }
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
        // An empty receipt list produces no callback, just like a failed request.
        if (response.getRequestStatus() == PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL
                && !response.getReceipts().isEmpty()) {
            listener.onReceiptsUpdated(response.getReceipts());
        }
    }

    public interface AmazonBillingUpdatesListener {

        void onReceiptsUpdated(List<Receipt> receipts);

        void onProductDetailsReceived(List<Product> products);

        void onUserIdReceived(String userId);
    }
}
