/*
 * Checks which preview menu items the presenter shows for each value of the logged-in user's vault
 * right. Each case rewrites the CAN_VAULT entry in the user record of the host's server store,
 * fetches user info over the proxy client into the shared UserController, then opens a new preview
 * item and asks for the initial menu visibility. mCalls is cleared before viewCreated, so each
 * last() read reflects only the current case.
 */
package com.fenvonia.ao.clean_architecture.presentation.preview;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.Fragment;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fenvonia.ao.clean_architecture.presentation.LoggedInTestBase;
import com.fenvonia.ao.clean_architecture.presentation.di.module.preview.PreviewModule;
import com.fenvonia.ao.clean_architecture.presentation.preview.entity.PreviewItem;
import com.fenvonia.ao.clean_architecture.presentation.preview.entity.PreviewPresenterArguments;
import com.fenvonia.ao.io.AOProxyClient;
import com.fenvonia.ao.io.AOProxyUrl;
import com.fenvonia.ao.io.models.user.UserInfo;
import com.fenvonia.ao.ui.delegate.TransferFilesToVaultDelegate;
import com.fenvonia.ao.utils.PrefsUtils;
import com.fenvonia.ao.utils.UserController;

import org.junit.Before;
import org.junit.Test;

import java.util.HashMap;

/** The vault access rules of the preview: delete from the vault needs full access, move to the vault upload-new or full. */
public class PreviewPresenterTest extends LoggedInTestBase {

    private UserController mUserController;
    private PreviewPresenter mPresenter;

    @Override
    @Before
    public void setUp() {
        super.setUp();
        // The controller filled here is the same one passed to viewCreated, so the user info the
        // helper fetches reaches the presenter.
        mUserController = mApp.getUserController();
        PreviewFragment fragment = new PreviewFragment();
        mApp.getApplicationComponent().plusPreviewComponent(new PreviewModule()).inject(fragment);
        mPresenter = fragment.mPresenter;
        mPresenter.attachView(mCalls.view(PreviewView.class));
    }

    @Test
    public void vaultAccessDecidesDeleteAndMoveToVault() throws Exception {
        // For a vault file with no converse type, right Y shows delete and right R hides it.
        openWithVaultAccess("Y", null);
        assertEquals(true, mCalls.last("setDeleteMenuItemVisible"));
        openWithVaultAccess("R", null);
        assertEquals(false, mCalls.last("setDeleteMenuItemVisible"));

        // For a chat file with converse type T, right U shows move to vault and right R hides it.
        openWithVaultAccess("U", "T");
        assertEquals(true, mCalls.last("setMoveToVaultMenuItemVisible"));
        openWithVaultAccess("R", "T");
        assertEquals(false, mCalls.last("setMoveToVaultMenuItemVisible"));
    }

    /** Gives alice the vault right on the server, loads her user info as the app does and opens a vault file (or a chat file). */
    private void openWithVaultAccess(String vaultRight, String converseType) throws Exception {
        // Edits the stored right list in place. path() gives a missing node for absent fields, so
        // a user without the list or the right is left unchanged rather than failing.
        for (JsonNode right : mHost.server.store().user("alice").path("UserRightList")) {
            if ("CAN_VAULT".equals(right.path("Ident").asText())) {
                ((ObjectNode) right).put("Value", vaultRight);
            }
        }
        // Fetches user info with the stored user name and token, so the presenter sees the right
        // only through the parsed UserInfo.
        mUserController.setUserInfo(new AOProxyClient(mApp).post(AOProxyUrl.USER_INFO,
                params("UserName", PrefsUtils.getSystemUserName(), "AuthToken", PrefsUtils.getUserAuthToken()), 0, UserInfo.class));
        boolean chat = converseType != null;
        // Only a chat item gets a converse type and the converse id 5001; a vault item gets
        // neither.
        PreviewItem item = new PreviewItem("201", "7001", "report.pdf", null, converseType, chat ? "5001" : null, null, "F", null, null);
        mCalls.clear();
        // The chat flag and its negation fill two argument slots, so each case opens either a chat
        // file or a vault file, never both.
        mPresenter.viewCreated(new PreviewPresenterArguments(item, false, chat, false, false, false, !chat, false, false, false, false),
                mUserController, new TransferFilesToVaultDelegate(new Fragment()));
        mPresenter.setInitialMenuVisibility();
    }

    /**
     * Reads the varargs as key, value pairs. An odd count makes kv[i + 1] index past the end and
     * throws.
     */
    private static HashMap<String, String> params(String... kv) {
        HashMap<String, String> out = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            out.put(kv[i], kv[i + 1]);
        }
        return out;
    }
}
