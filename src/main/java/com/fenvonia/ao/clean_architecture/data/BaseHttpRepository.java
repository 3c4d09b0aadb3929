/*
 * Base for repositories that call the HTTP API: it turns a failed request's Throwable into a
 * domain exception through the shared ExceptionMapper and decides how the reactive chain ends.
 * Subclasses pass one of the three handle methods to onErrorResumeNext, one for each of
 * Observable, Single and Completable, and all three branch the same way. A 401 result logs the
 * user out and leaves the stream silent, except on the two upload endpoints, where the 401 goes on
 * as a plain error. A removed-from-relation result drops the relationship and also goes silent.
 * Every other mapped exception is emitted as an error.
 */
package com.fenvonia.ao.clean_architecture.data;

import android.content.Context;

import com.fenvonia.ao.clean_architecture.data.net.AuthHolder;
import com.fenvonia.ao.clean_architecture.data.net.ExceptionMapper;
import com.fenvonia.ao.clean_architecture.domain.exceptions.DefaultException;
import com.fenvonia.ao.clean_architecture.domain.exceptions.UserNotAuthorizedException;
import com.fenvonia.ao.clean_architecture.domain.exceptions.UserRemovedFromRelationException;
import com.fenvonia.ao.clean_architecture.presentation.ApplicationLogoutExecutor;
import com.fenvonia.ao.clean_architecture.presentation.UserRemovedExecutor;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.Objects;

import retrofit2.HttpException;
import retrofit2.Response;

public abstract class BaseHttpRepository {
    /**
     * Protected so subclasses can read the token, username and device identifier, and map errors
     * themselves.
     */
    protected final Context mContext;
    protected final AuthHolder mAuthHolder;
    protected final ExceptionMapper mExceptionMapper;

    /**
     * Private: only the handle methods below invoke these executors.
     */
    private final ApplicationLogoutExecutor applicationLogoutExecutor;
    private final UserRemovedExecutor userRemovedExecutor;

    public BaseHttpRepository(Context context,
                              AuthHolder authHolder,
                              ExceptionMapper exceptionMapper,
                              ApplicationLogoutExecutor applicationLogoutExecutor,
                              UserRemovedExecutor userRemovedExecutor) {
        mContext = context;
        mAuthHolder = authHolder;
        mExceptionMapper = exceptionMapper;
        this.applicationLogoutExecutor = applicationLogoutExecutor;
        this.userRemovedExecutor = userRemovedExecutor;
    }

    protected <T> Observable<T> handleObservableRequestHttpError(Throwable error) {
        DefaultException exception = mExceptionMapper.transformHttpToDomain(error);

        if (exception instanceof UserNotAuthorizedException) {
            // Upload requests are exempt, so the caller gets the 401 as an ordinary error and no
            // logout starts.
            if (isUploadFile(error)) {
                return Observable.error(exception);
            } else {
                applicationLogoutExecutor.logoutUserAfter401((UserNotAuthorizedException) exception);
                // never() neither emits nor terminates, so the subscriber sees no error while the
                // logout runs and the chain just stays open.
                return Observable.never();
            }
        } else if (exception instanceof UserRemovedFromRelationException) {
            // relId from the mapped exception names the relationship to remove; the stream then
            // goes silent, as in the logout case.
            userRemovedExecutor.removeRelationshipByHttpException(((UserRemovedFromRelationException) exception).relId);
            return Observable.never();
        }

        return Observable.error(exception);
    }

    /**
     * Same branching as the Observable variant, returning a Single for use in Single chains.
     */
    protected <T> Single<T> handleSingleRequestHttpError(Throwable error) {
        DefaultException exception = mExceptionMapper.transformHttpToDomain(error);

        if (exception instanceof UserNotAuthorizedException) {
            if (isUploadFile(error)) {
                return Single.error(exception);
            } else {
                applicationLogoutExecutor.logoutUserAfter401((UserNotAuthorizedException) exception);
                return Single.never();
            }
        } else if (exception instanceof UserRemovedFromRelationException) {
            userRemovedExecutor.removeRelationshipByHttpException(((UserRemovedFromRelationException) exception).relId);
            return Single.never();
        }

        return Single.error(exception);
    }

    protected <T> Completable handleCompletableRequestHttpError(Throwable error) {
        DefaultException exception = mExceptionMapper.transformHttpToDomain(error);

        if (exception instanceof UserNotAuthorizedException) {
            if (isUploadFile(error)) {
                return Completable.error(exception);
            } else {
                applicationLogoutExecutor.logoutUserAfter401((UserNotAuthorizedException) exception);
                return Completable.never();
            }
        } else if (exception instanceof UserRemovedFromRelationException) {
            userRemovedExecutor.removeRelationshipByHttpException(((UserRemovedFromRelationException) exception).relId);
            return Completable.never();
        }

        return Completable.error(exception);
    }

    private boolean isUploadFile(Throwable error) {
        // Only retrofit HttpExceptions carry the request URL; any other Throwable, such as an I/O
        // failure, is not treated as an upload.
        if (error instanceof HttpException) {
            HttpException httpException = (HttpException) error;
            // Matches by substring of the full request URL; requireNonNull throws
            // NullPointerException if the exception holds no response.
            if (Objects.requireNonNull(httpException.response()).raw().request().url().toString().contains("uploadConverseFile.php") ||
                    Objects.requireNonNull(httpException.response()).raw().request().url().toString().contains("uploadVaultFile.php")) {
                return true;
            }
        }
        return false;
    }
}
