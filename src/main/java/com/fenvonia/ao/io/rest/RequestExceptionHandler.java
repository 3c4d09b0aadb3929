/*
 * Turns a failed request's exception into a user-facing outcome. Most errors become a localised
 * message posted on the event bus, while authorisation and removal errors are handed to the logout
 * and user-removal executors. handleException is the single entry point: it tests the exception
 * type in a fixed order, and the first match wins. The caller's requestCode changes the routing
 * for some requests: 97 and 86 in onFailedResult, 97 in onNetworkDown, and 11 for the cancel
 * message. The application context is captured at construction and used for every localised string
 * lookup.
 */
package com.fenvonia.ao.io.rest;

import android.content.Context;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.domain.exceptions.AccountInactiveException;
import com.fenvonia.ao.clean_architecture.domain.exceptions.SubscriptionLimitException;
import com.fenvonia.ao.clean_architecture.domain.exceptions.UserNotAuthorizedException;
import com.fenvonia.ao.clean_architecture.presentation.ApplicationLogoutExecutor;
import com.fenvonia.ao.clean_architecture.presentation.UserRemovedExecutor;
import com.fenvonia.ao.eventbus.BusProvider;
import com.fenvonia.ao.eventbus.FailedResultEvent;
import com.fenvonia.ao.eventbus.NetworkConnectionErrorEvent;
import com.fenvonia.ao.eventbus.RelationshipFavoriteIndexErrorEvent;
import com.fenvonia.ao.eventbus.RequestCanceledEvent;
import com.fenvonia.ao.eventbus.SubscriptionEvent;
import com.fenvonia.ao.eventbus.UrlNotFoundEvent;
import com.fenvonia.ao.io.models.ResultError;
import com.fenvonia.ao.io.models.user.LogoutReason;
import com.fenvonia.ao.io.rest.exception.CancelRequestException;
import com.fenvonia.ao.io.rest.exception.HandledServerErrorException;
import com.fenvonia.ao.io.rest.exception.ServerErrorException;
import com.fenvonia.ao.io.rest.exception.UnprocessableEntityException;
import com.fenvonia.ao.io.rest.exception.UrlNotFoundException;
import com.fenvonia.ao.io.rest.exception.UserRemovedFromRelationException;
import com.fenvonia.ao.io.rest.exception.UserUnauthorizedException;
import com.fenvonia.ao.services.AOService;
import com.fenvonia.ao.utils.UserController;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

public class RequestExceptionHandler {

    private static final String TAG = AOService.class.getSimpleName();

    /**
     * Cast to AOApplication so getLocalisedString is available; the constructor throws
     * ClassCastException if the context's application is not an AOApplication.
     */
    private AOApplication mContext;

    private final ApplicationLogoutExecutor applicationLogoutExecutor;
    private final UserRemovedExecutor userRemovedExecutor;

    public RequestExceptionHandler(Context context, ApplicationLogoutExecutor applicationLogoutExecutor, UserRemovedExecutor userRemovedExecutor) {
        mContext = (AOApplication) context.getApplicationContext();
        this.applicationLogoutExecutor = applicationLogoutExecutor;
        this.userRemovedExecutor = userRemovedExecutor;
    }

    /**
     * Order matters: SocketTimeoutException, UnknownHostException and SSLException all extend
     * IOException, so they must be tested before the generic IOException branch or they would be
     * reported as unknown connection errors. Anything left unmatched falls to the final branch
     * with the unknown-connection message.
     */
    public void handleException(Exception error, int requestCode) {

        if (error instanceof UserUnauthorizedException) {
            // Called when access token is invalid or expired.
            onNotAuthorized((UserUnauthorizedException) error);

        } else if (error instanceof UserRemovedFromRelationException) {
            // User got removed from the relationship.
            String relId = ((UserRemovedFromRelationException) error).relId;
            // Removal is delegated entirely; no event is posted here.
            userRemovedExecutor.removeRelationshipByHttpException(relId);

        } else if (error instanceof UrlNotFoundException) {

            onUrlNotFound();

        } else if (error instanceof UnprocessableEntityException) {

            String errorMessage = ((UnprocessableEntityException) error).getErrorMessage();
            onFailedResult(requestCode, errorMessage);

        } else if (error instanceof HandledServerErrorException) {

            // The server's own error text from the parsed response is shown, not a generic one.
            String errorMessage = ((HandledServerErrorException) error).getResponseError().errorMsg;
            onFailedResult(requestCode, errorMessage);

        } else if (error instanceof ServerErrorException) {

            // A server error without usable content gets a generic localised message.
            String errorMessage = mContext.getLocalisedString(R.string.n_something_wrong_error);
            onFailedResult(requestCode, errorMessage);

        } else if (error instanceof SocketTimeoutException) {

            String errorMessage = mContext.getLocalisedString(R.string.n_server_access_error);
            onFailedResult(requestCode, errorMessage);

        } else if (error instanceof CancelRequestException){

            // Cancellation posts a RequestCanceledEvent rather than a failure.
            onRequestCanceled(getRequestCanceledMessage(requestCode));

        }else if (error instanceof UnknownHostException || error instanceof SSLException) {

            // Both an unresolvable host and a TLS failure are treated as the network being down.
            onNetworkDown(requestCode);

        } else if (error instanceof AccountInactiveException) {
            // The account is inactive.
            AccountInactiveException aiException = ((AccountInactiveException) error);
            // Inactive accounts and reached subscription limits both post a SubscriptionEvent,
            // told apart by the tag "AI" or "SL" and carrying the exception's details.
            BusProvider.getInstance().post(new SubscriptionEvent("AI", aiException.getDetails()));

        } else if (error instanceof SubscriptionLimitException) {
            // The subscription limit has been reached.
            SubscriptionLimitException slException = ((SubscriptionLimitException) error);
            BusProvider.getInstance().post(new SubscriptionEvent("SL", slException.getDetails()));
        } else if (error instanceof IOException) {

            // A plain IOException whose message contains "Canceled" is handled like
            // CancelRequestException; the null check is needed because getMessage may return null.
            if (error.getMessage() != null && error.getMessage().contains("Canceled")) {
                onRequestCanceled(getRequestCanceledMessage(requestCode));
            } else {
                onFailedResult(requestCode, mContext.getLocalisedString(R.string.msg_unknown_connection_error));
                error.printStackTrace();
            }

        } else {

            String defaultErrorMessage = mContext.getLocalisedString(R.string.msg_unknown_connection_error);
            onFailedResult(requestCode, defaultErrorMessage);
        }
    }

    /**
     * For request 97 the network event is wrapped with the failed-result slot null and posted
     * normally; every other request posts it as a sticky event.
     */
    private void onNetworkDown(int requestCode) {
        final NetworkConnectionErrorEvent networkErrorEvent = new NetworkConnectionErrorEvent();
        // 97: favorite relation index search
        if (requestCode == 97) {
            BusProvider.getInstance().post(new RelationshipFavoriteIndexErrorEvent(networkErrorEvent, null));
        } else {
            BusProvider.getInstance().postSticky(networkErrorEvent);
        }
    }

    /**
     * Three routes: 97 wraps the event with the network slot null; 86 posts nothing at all; every
     * other code posts a sticky FailedResultEvent. Example: requestCode 42 with "Timeout" gives a
     * sticky FailedResultEvent("Timeout").
     */
    private void onFailedResult(int requestCode, String errorMsg) {

        FailedResultEvent failedResultEvent = new FailedResultEvent(errorMsg);
        // 97: favorite relation index search
        if (requestCode == 97) {
            BusProvider.getInstance().post(new RelationshipFavoriteIndexErrorEvent(null, failedResultEvent));
        } else {
            // 86: login
            if (requestCode != 86) {
                BusProvider.getInstance().postSticky(new FailedResultEvent(errorMsg));
            }
        }
    }

    private void onRequestCanceled(String message) {
        BusProvider.getInstance().post(new RequestCanceledEvent(message));
    }

    /**
     * With no user logged in, the server message is posted as a sticky failure. Otherwise the
     * token-expired reason indicator is mapped to a LogoutReason, and the logout executor handles
     * the 401.
     */
    private void onNotAuthorized(UserUnauthorizedException e) {

        ResultError resultError = e.getResponseError();
        String errorMessage = resultError.errorMsg;
        boolean isUserLoggedIn = UserController.isUserLoggedIn();
        if (!isUserLoggedIn) {
            BusProvider.getInstance().postSticky(new FailedResultEvent(errorMessage));
        } else {
            LogoutReason reasonInd = LogoutReason.getReasonID(resultError.tokenExpiredReasonInd);
            UserNotAuthorizedException notAuthorized = new UserNotAuthorizedException(errorMessage, reasonInd);
            applicationLogoutExecutor.logoutUserAfter401(notAuthorized);
        }
    }

    private void onUrlNotFound() {

        BusProvider.getInstance().postSticky(new UrlNotFoundEvent());
    }


    /**
     * Only request code 11 gets the upload-specific text; every other code, including unknown
     * ones, gets the default cancel text, so the initial empty string is always replaced.
     */
    private String getRequestCanceledMessage(int requestCode) {
        String message = "";
        switch (requestCode) {
            // 11: file upload
            case 11:
                message = mContext.getLocalisedString(R.string.n_msg_file_upload_canceled);
                break;
            default:
                message = mContext.getLocalisedString(R.string.n_msg_default_request_canceled);
                break;
        }
        return message;
    }

}
