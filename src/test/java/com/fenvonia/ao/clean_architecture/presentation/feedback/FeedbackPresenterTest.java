package com.fenvonia.ao.clean_architecture.presentation.feedback;

import static org.junit.Assert.assertEquals;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.AppHost;
import com.fenvonia.ao.clean_architecture.presentation.ViewCalls;
import com.fenvonia.ao.clean_architecture.presentation.di.module.feedback.FeedbackModule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/** Feedback: submit is offered only with some text (a blank subject counts as empty) and a connection. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class FeedbackPresenterTest {

    private AppHost mHost;
    private final ViewCalls mCalls = new ViewCalls();
    private FeedbackPresenter mPresenter;

    @Before
    public void setUp() {
        mHost = new AppHost(RuntimeEnvironment.getApplication());
        AOApplication app = AOApplication.getApplication(mHost.app);
        app.recreateApplicationComponent();
        FeedbackFragment fragment = new FeedbackFragment();
        app.getApplicationComponent().plusFeedbackComponent(new FeedbackModule()).inject(fragment);
        mPresenter = fragment.presenter;
        mPresenter.attachView(mCalls.view(FeedbackView.class));
    }

    @After
    public void tearDown() {
        mPresenter.detachView();
        mHost.stop();
    }

    @Test
    public void submitNeedsSomeTextAndTheNetwork() {
        mPresenter.networkStateChanged(true);
        assertEquals(false, mCalls.last("setSubmitButtonEnabled"));
        mPresenter.subjectTextChanged("   ");
        assertEquals(false, mCalls.last("setSubmitButtonEnabled"));
        mPresenter.bodyTextChanged("It crashed");
        assertEquals(true, mCalls.last("setSubmitButtonEnabled"));
        mPresenter.networkStateChanged(false);
        assertEquals(false, mCalls.last("setSubmitButtonEnabled"));

        mPresenter.networkStateChanged(true);
        mPresenter.bodyTextChanged("");
        mPresenter.subjectTextChanged("Crash");
        assertEquals(true, mCalls.last("setSubmitButtonEnabled"));
    }
}
