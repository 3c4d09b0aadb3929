/*
 * Retrofit endpoints to read, update and cancel the user's subscription; every call is a
 * form-encoded POST with AuthToken and UserName and decodes to ApiSubscriptionInfo.
 */
package com.fenvonia.ao.clean_architecture.data.net.api;

import com.fenvonia.ao.clean_architecture.data.subscription.entities.ApiSubscriptionInfo;

import io.reactivex.Single;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * PlatformInd "ANDROID" (Google Play, PurchaseToken) or "KINDLE" (Amazon, receipt id); the server verifies purchases.
 */
public interface SubscriptionApi {

    @FormUrlEncoded
    @POST("getSubscriptionInfo.php")
    Single<ApiSubscriptionInfo> getSubscriptionInfo(@Field("AuthToken") String token, @Field("UserName") String username);

    /**
     * Sku names the product, and PurchaseToken carries whichever token or receipt id the given
     * PlatformInd uses.
     */
    @FormUrlEncoded
    @POST("updateSubscription.php")
    Single<ApiSubscriptionInfo> updateSubscription(@Field("AuthToken") String token, @Field("UserName") String username, @Field("PlatformInd") String platformInd,
                                                   @Field("Sku") String sku, @Field("PurchaseToken") String purchaseToken);

    /**
     * Cancels by platform only; no Sku or purchase token is sent.
     */
    @FormUrlEncoded
    @POST("cancelSubscription.php")
    Single<ApiSubscriptionInfo> cancelSubscription(@Field("AuthToken") String token, @Field("UserName") String username, @Field("PlatformInd") String platformInd);
}
