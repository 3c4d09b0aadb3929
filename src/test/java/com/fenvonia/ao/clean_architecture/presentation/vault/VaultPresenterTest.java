package com.fenvonia.ao.clean_architecture.presentation.vault;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.AppHost;
import com.fenvonia.ao.clean_architecture.presentation.ViewCalls;
import com.fenvonia.ao.clean_architecture.presentation.di.module.vault.VaultModule;
import com.fenvonia.ao.utils.PrefsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/** Vault: adding files is refused while the account is inactive. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class VaultPresenterTest {

    private AppHost mHost;
    private final ViewCalls mCalls = new ViewCalls();
    private VaultPresenter mPresenter;

    @Before
    public void setUp() {
        mHost = new AppHost(RuntimeEnvironment.getApplication());
        AOApplication app = AOApplication.getApplication(mHost.app);
        app.recreateApplicationComponent();
        VaultFragment fragment = new VaultFragment();
        app.getApplicationComponent().plusVaultComponent(new VaultModule("201", true, false)).inject(fragment);
        mPresenter = fragment.mPresenter;
        mPresenter.attachView(mCalls.view(VaultView.class));
    }

    @After
    public void tearDown() {
        mPresenter.detachView();
        mHost.stop();
    }

    @Test
    public void addingFilesNeedsAnActiveAccount() {
        PrefsUtils.setAccountActive("N");
        mPresenter.attachItemClicked();
        assertTrue(mCalls.has("showAccountInactiveDialog"));
        assertFalse(mCalls.has("showAttachDialog"));

        PrefsUtils.setAccountActive("Y");
        mPresenter.attachItemClicked();
        assertTrue(mCalls.has("showAttachDialog"));
    }
}
