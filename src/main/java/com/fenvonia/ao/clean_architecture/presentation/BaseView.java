/*
 * The screen calls every presenter relies on: a Context, a loading indicator, and success or error
 * messages.
 */
package com.fenvonia.ao.clean_architecture.presentation;

import android.content.Context;

public interface BaseView {

    Context context();

    void showLoading(boolean userCanSee);

    void hideLoading(boolean userCanSee);

    void showSucceededMessage(String message);

    void showErrorMessage(String errorMessage);

    void showNoInternetError();

    void showUrlNotFoundError();
}
