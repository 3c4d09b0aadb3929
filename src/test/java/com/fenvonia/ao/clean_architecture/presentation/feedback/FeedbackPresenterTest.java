/*
 * Builds FeedbackPresenter through the app's own feedback component, then feeds it network and
 * text changes. After each step it checks the last value given to setSubmitButtonEnabled.
 */
package com.fenvonia.ao.clean_architecture.presentation.feedback;

import static org.junit.Assert.assertEquals;

import com.fenvonia.ao.clean_architecture.presentation.PresenterTestBase;
import com.fenvonia.ao.clean_architecture.presentation.di.module.feedback.FeedbackModule;

import org.junit.Before;
import org.junit.Test;

/** Feedback: submit is offered only with some text (a blank subject counts as empty) and a connection. */
public class FeedbackPresenterTest extends PresenterTestBase {

    private FeedbackPresenter mPresenter;

    @Override
    @Before
    public void setUp() {
        super.setUp();
        FeedbackFragment fragment = new FeedbackFragment();
        // The fragment is never attached or shown; it only receives the injected presenter.
        mApp.getApplicationComponent().plusFeedbackComponent(new FeedbackModule()).inject(fragment);
        mPresenter = fragment.presenter;
        attach(mPresenter, FeedbackView.class);
    }

    @Test
    public void submitNeedsSomeTextAndTheNetwork() {
        // Connected but with both fields empty, submit stays off.
        mPresenter.networkStateChanged(true);
        assertEquals(false, mCalls.last("setSubmitButtonEnabled"));
        // A subject of spaces counts as empty.
        mPresenter.subjectTextChanged("   ");
        assertEquals(false, mCalls.last("setSubmitButtonEnabled"));
        // Body text alone is enough.
        mPresenter.bodyTextChanged("It crashed");
        assertEquals(true, mCalls.last("setSubmitButtonEnabled"));
        mPresenter.networkStateChanged(false);
        assertEquals(false, mCalls.last("setSubmitButtonEnabled"));

        mPresenter.networkStateChanged(true);
        // With the body cleared, the subject "Crash" alone turns submit on again.
        mPresenter.bodyTextChanged("");
        mPresenter.subjectTextChanged("Crash");
        assertEquals(true, mCalls.last("setSubmitButtonEnabled"));
    }
}
