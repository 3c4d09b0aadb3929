/*
 * Base for presenters: it keeps the attached view, ends subscriptions on detach and maps errors to
 * the view's error calls.
 */
package com.fenvonia.ao.clean_architecture.presentation;

import com.fenvonia.ao.clean_architecture.domain.exceptions.DefaultException;
import com.fenvonia.ao.clean_architecture.domain.exceptions.NoInternetException;

import io.reactivex.disposables.CompositeDisposable;

import java.io.IOException;

import retrofit2.HttpException;

/**
 * Holds the view between attachView and detachView; every subscription added to
 * mCompositeDisposable ends at detachView.
 */
public abstract class BasePresenter<V extends BaseView> {

    protected V mView;
    protected final CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    public void attachView(V view) {
        mView = view;
        onViewAttached();
    }

    public void detachView() {
        // Clearing first stops callbacks before the view goes. Unlike dispose, clear leaves the
        // container usable after a later attachView.
        mCompositeDisposable.clear();
        onViewDetached();
        mView = null;
    }

    protected void onViewAttached() {
    }

    protected void onViewDetached() {
    }

    protected void showErrorMessage(Throwable throwable) {
        if (mView == null) {
            return;
        }
        // Order matters: an IOException counts as no internet and only HTTP 404 is special. Other
        // HTTP codes fall to the last branch with the exception's message, and nothing is shown
        // once the view is detached.
        if (throwable instanceof NoInternetException || throwable instanceof IOException) {
            mView.showNoInternetError();
        } else if (throwable instanceof HttpException && ((HttpException) throwable).code() == 404) {
            mView.showUrlNotFoundError();
        } else if (throwable instanceof DefaultException) {
            mView.showErrorMessage(((DefaultException) throwable).getDetails());
        } else {
            mView.showErrorMessage(throwable.getMessage());
        }
    }
}
