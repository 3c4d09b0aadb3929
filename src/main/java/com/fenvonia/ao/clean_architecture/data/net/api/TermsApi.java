/*
 * Retrofit endpoint fetching terms and conditions by TermsId, as a form-encoded POST with
 * AuthToken and UserName decoded to ApiTerms.
 */
package com.fenvonia.ao.clean_architecture.data.net.api;

import com.fenvonia.ao.clean_architecture.data.terms.entities.ApiTerms;

import io.reactivex.Single;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface TermsApi {

    /**
     * Without TermsId the current terms are returned.
     */
    @FormUrlEncoded
    @POST("getTermsAndConditions.php")
    Single<ApiTerms> getTerms(@Field("AuthToken") String token, @Field("UserName") String username, @Field("TermsId") String termsId);
}
