/*
 * Builds the vault presenter through its module and checks that attachItemClicked shows the
 * inactive-account dialog instead of the attach dialog while the account flag is N, and shows the
 * attach dialog once the flag is Y.
 */
package com.fenvonia.ao.clean_architecture.presentation.vault;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvonia.ao.clean_architecture.presentation.PresenterTestBase;
import com.fenvonia.ao.clean_architecture.presentation.di.module.vault.VaultModule;
import com.fenvonia.ao.utils.PrefsUtils;

import org.junit.Before;
import org.junit.Test;

/** Vault: adding files is refused while the account is inactive. */
public class VaultPresenterTest extends PresenterTestBase {

    private VaultPresenter mPresenter;

    @Override
    @Before
    public void setUp() {
        super.setUp();
        VaultFragment fragment = new VaultFragment();
        mApp.getApplicationComponent().plusVaultComponent(new VaultModule("201", true, false)).inject(fragment);
        mPresenter = fragment.mPresenter;
        attach(mPresenter, VaultView.class);
    }

    @Test
    public void addingFilesNeedsAnActiveAccount() {
        // The flag is read at click time, so changing it between clicks changes the outcome
        // without rebuilding the presenter.
        PrefsUtils.setAccountActive("N");
        mPresenter.attachItemClicked();
        assertTrue(mCalls.has("showAccountInactiveDialog"));
        assertFalse(mCalls.has("showAttachDialog"));

        PrefsUtils.setAccountActive("Y");
        mPresenter.attachItemClicked();
        assertTrue(mCalls.has("showAttachDialog"));
    }
}
