/*
 * Retrofit endpoints for reading registration state and storing a store purchase; both are
 * form-encoded POSTs with AuthToken and UserName that decode to ApiRegistrationInfo.
 */
package com.fenvonia.ao.clean_architecture.data.net.api;

import com.fenvonia.ao.clean_architecture.data.registration.entities.ApiRegistrationInfo;

import io.reactivex.Single;

import okhttp3.ResponseBody;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Registration of a personal account; the store purchase is checked by the server.
 */
public interface RegistrationApi {

    @FormUrlEncoded
    @POST("getRegistrationInfo.php")
    Single<ApiRegistrationInfo> getRegistrationInfo(@Field("AuthToken") String token, @Field("UserName") String username);

    /**
     * Sends the platform indicator, product Sku and PurchaseToken; the answer has the same type as
     * that of getRegistrationInfo.
     */
    @FormUrlEncoded
    @POST("storeRegistrationPurchase.php")
    Single<ApiRegistrationInfo> storeRegistrationPurchase(@Field("AuthToken") String token, @Field("UserName") String username, @Field("PlatformInd") String platformInd,
                                                          @Field("Sku") String sku, @Field("PurchaseToken") String purchaseToken);
}
