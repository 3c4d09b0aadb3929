/*
 * Receives the terms text that TermsPresenter loads; loading and errors come through BaseView.
 */
package com.fenvonia.ao.clean_architecture.presentation.terms;

import com.fenvonia.ao.clean_architecture.presentation.BaseView;

public interface TermsView extends BaseView {

    void showTerms(String content);
}
