package com.fenvonia.ao.clean_architecture.presentation;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.AppTestBase;
import com.fenvonia.ao.clean_architecture.presentation.di.CompatDIModule;

import org.junit.After;
import org.junit.Before;

/** Presenter tests: the app's own graph on the stand-in server, and a view that records what the presenter shows. */
public abstract class PresenterTestBase extends AppTestBase {

    protected AOApplication mApp;
    protected CompatDIModule mDi;
    protected ResourceManager mResources;
    protected final ViewCalls mCalls = new ViewCalls();
    private BasePresenter<?> mAttached;

    @Override
    @Before
    public void setUp() {
        super.setUp();
        mApp = AOApplication.getApplication(mHost.app);
        mApp.recreateApplicationComponent();
        mDi = mApp.getCompatDIModule();
        mResources = mDi.getResourceManager();
    }

    /** Attaches the recording view to the presenter; it is detached after the test. */
    protected <V extends BaseView> void attach(BasePresenter<V> presenter, Class<V> viewType) {
        mAttached = presenter;
        presenter.attachView(mCalls.view(viewType));
    }

    @Override
    @After
    public void tearDown() {
        if (mAttached != null) {
            mAttached.detachView();
        }
        super.tearDown();
    }
}
