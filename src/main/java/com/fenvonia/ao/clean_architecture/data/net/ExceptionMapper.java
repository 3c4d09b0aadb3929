/*
 * Maps any request error to DefaultException or one of its subclasses, so callers can branch on
 * the type. Domain errors pass through unchanged. HTTP errors are classified by status code, using
 * fields read from the JSON error body. I/O errors become a no-internet error, and anything else
 * keeps its own message.
 */
package com.fenvonia.ao.clean_architecture.data.net;

import android.app.Application;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.data.auth.entities.LocalPinCodeValidationException;
import com.fenvonia.ao.clean_architecture.domain.exceptions.AccountInactiveException;
import com.fenvonia.ao.clean_architecture.domain.exceptions.DefaultException;
import com.fenvonia.ao.clean_architecture.domain.exceptions.NoInternetException;
import com.fenvonia.ao.clean_architecture.domain.exceptions.SubscriptionLimitException;
import com.fenvonia.ao.clean_architecture.domain.exceptions.UserNotAuthorizedException;
import com.fenvonia.ao.clean_architecture.domain.exceptions.UserRemovedFromRelationException;
import com.fenvonia.ao.io.models.user.LogoutReason;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import retrofit2.HttpException;

/**
 * Turns transport errors into domain exceptions. Error bodies are JSON: ErrorMsg, and by status
 * 401 TokenExpiredReasonInd, 402 ErrorCode ("AI" inactive account, "SL" subscription limit), 410 RelationId.
 */
public class ExceptionMapper {

    private final Application mApplication;
    private final ObjectMapper mObjectMapper;

    public ExceptionMapper(Application application, ObjectMapper objectMapper) {
        mApplication = application;
        mObjectMapper = objectMapper;
    }

    public DefaultException transformHttpToDomain(Throwable error) {
        // Domain errors are returned unchanged, so an error mapped twice keeps its type.
        if (error instanceof DefaultException) {
            return (DefaultException) error;
        }
        if (error instanceof HttpException) {
            HttpException http = (HttpException) error;
            JsonNode body = readBody(http);
            // path never returns null. A missing ErrorMsg gives a missing node, whose
            // asText(default) returns the generic failure text.
            String message = body.path("ErrorMsg").asText(mApplication.getString(R.string.net_request_failed));
            switch (http.code()) {
                case 401:
                    return new UserNotAuthorizedException(message,
                            LogoutReason.getReasonID(body.path("TokenExpiredReasonInd").asText(null)));
                case 402:
                    // A missing node's asText() is "", so a 402 without an ErrorCode also counts
                    // as an inactive account. Example: {"ErrorCode":"SL"} gives
                    // SubscriptionLimitException, and {} gives AccountInactiveException.
                    return "SL".equals(body.path("ErrorCode").asText())
                            ? new SubscriptionLimitException(message) : new AccountInactiveException(message);
                case 410:
                    return new UserRemovedFromRelationException(message, body.path("RelationId").asText(null));
                default:
                    return new DefaultException(message);
            }
        }
        // I/O failures, where no HTTP response arrived, become NoInternetException whatever their
        // cause, so a timeout is handled the same way as a missing network.
        if (error instanceof IOException) {
            return new NoInternetException(mApplication.getString(R.string.net_no_internet));
        }
        return new DefaultException(error.getMessage() != null ? error.getMessage() : mApplication.getString(R.string.net_request_failed));
    }

    public Throwable transformLocalPinValidationException(LocalPinCodeValidationException exception) {
        return new DefaultException(exception.getMessage());
    }

    private JsonNode readBody(HttpException http) {
        try {
            // Any failure, such as a null or non-JSON error body, gives an empty object node. The
            // lookups above then find nothing and fall back to their defaults.
            return mObjectMapper.readTree(http.response().errorBody().string());
        } catch (Exception e) {
            return mObjectMapper.createObjectNode();
        }
    }
}
