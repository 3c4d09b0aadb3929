/*
 * Posts a caller-built request body to the bug report endpoint; the Completable discards any
 * response content.
 */
package com.fenvonia.ao.clean_architecture.data.net.api;

import io.reactivex.Completable;

import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface FeedbackApi {

    @POST("bugReport.php")
    Completable sendFeedback(@Body RequestBody body);
}
