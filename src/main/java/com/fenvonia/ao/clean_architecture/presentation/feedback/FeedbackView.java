/*
 * Contract for a feedback screen: toggles its submit button and shows completion or error dialogs
 * built from string resource ids.
 */
package com.fenvonia.ao.clean_architecture.presentation.feedback;

import com.fenvonia.ao.clean_architecture.presentation.BaseView;

public interface FeedbackView extends BaseView {

    void setSubmitButtonEnabled(boolean enabled);

    void showCompleteDialog(int titleResId, int messageResId, int positiveButtonResId);

    void showErrorDialog(int titleResId, int messageResId, int positiveButtonResId);
}
