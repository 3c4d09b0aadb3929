/*
 * Sends a user feedback report to the server as one multipart form through FeedbackApi. The report
 * fields are serialised to JSON with the application's shared parser and sent with the account's
 * token and user name. Errors from the request and from building the JSON both go to the base
 * class handler for completable requests.
 */
package com.fenvonia.ao.clean_architecture.data.feedback;

import android.content.Context;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.clean_architecture.data.BaseHttpRepository;
import com.fenvonia.ao.clean_architecture.data.net.AuthHolder;
import com.fenvonia.ao.clean_architecture.data.net.ExceptionMapper;
import com.fenvonia.ao.clean_architecture.data.net.api.FeedbackApi;
import com.fenvonia.ao.clean_architecture.domain.feedback.FeedbackRepository;
import com.fenvonia.ao.clean_architecture.presentation.ApplicationLogoutExecutor;
import com.fenvonia.ao.clean_architecture.presentation.UserRemovedExecutor;
import com.fasterxml.jackson.core.JsonProcessingException;

import io.reactivex.Completable;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class FeedbackRepositoryImpl extends BaseHttpRepository implements FeedbackRepository {

    private final FeedbackApi api;

    public FeedbackRepositoryImpl(Context context,
                                  FeedbackApi api,
                                  AuthHolder authHolder,
                                  ExceptionMapper mapper,
                                  ApplicationLogoutExecutor applicationLogoutExecutor,
                                  UserRemovedExecutor removedExecutor) {
        super(context, authHolder, mapper, applicationLogoutExecutor, removedExecutor);
        this.api = api;
    }

    @Override
    public Completable sendFeedback(String subject, String body) {
        // The body is built before the request exists, so a JSON error is thrown here
        // synchronously. It is turned into the handler's Completable instead of reaching the
        // caller as an exception.
        try {
            return api.sendFeedback(composeFeedbackReport(subject, body))
                    .onErrorResumeNext(this::handleCompletableRequestHttpError);
        } catch (JsonProcessingException e) {
            return handleCompletableRequestHttpError(e);
        }
    }

    private RequestBody composeFeedbackReport(String subject, String body) throws JsonProcessingException {
        ApiFeedbackReport apiReport = new ApiFeedbackReport();
        apiReport.type = "User generated";
        apiReport.appType = getAppType();
        apiReport.appVersion = "6.7.0";
        apiReport.subject = subject;
        apiReport.body = body;
        // The form has four parts: token, user name, the fixed type "general", and the report
        // JSON, whose own type field is "User generated".
        return new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("AuthToken", mAuthHolder.getToken())
                .addFormDataPart("UserName", mAuthHolder.getUsername())
                .addFormDataPart("type", "general")
                .addFormDataPart("report", AOApplication.getJsonParser().writeValueAsString(apiReport))
                .build();
    }

    private String getAppType() {
        // Always yields "SECUREPORTAL".
        return "secureportal".toUpperCase();
    }
}
