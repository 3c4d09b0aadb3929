/*
 * Hosts a swipeable, full-screen viewer over a list of PreviewItems delivered in the launching
 * intent's ARG_BUNDLE extras. onCreate injects the presenter and animator. It then builds a new
 * pager adapter, copies the open-source flags onto it, loads the items into both the adapter and
 * the presenter, and jumps to the requested page; onNewIntent repeats that rebuild. Page fragments
 * report removals, updates, back presses and full-screen toggles back here, and the activity keeps
 * the adapter, the presenter and the toolbar title in step. A file observer on the screenshots
 * folder and EventBus handlers for downloads, deletions and date updates feed further changes in.
 */
package com.fenvonia.ao.clean_architecture.presentation.preview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileObserver;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.BaseView;
import com.fenvonia.ao.clean_architecture.presentation.di.module.preview.PreviewViewerModule;
import com.fenvonia.ao.clean_architecture.presentation.preview.entity.PreviewItem;
import com.fenvonia.ao.clean_architecture.presentation.preview.utils.PreviewAnimator;
import com.fenvonia.ao.eventbus.FileToOpenDownloadedEvent;
import com.fenvonia.ao.eventbus.vaultevents.VaultFileDeletedEvent;
import com.fenvonia.ao.eventbus.vaultevents.utils.VaultDeleteType;
import com.fenvonia.ao.io.models.vault.FileInfo;
import com.fenvonia.ao.pubnub.PubnubManager;
import com.fenvonia.ao.ui.BaseActivity;
import com.fenvonia.ao.ui.views.internetstatebar.InternetStateBar;
import com.fenvonia.ao.utils.PrefsUtils;
import com.fenvonia.ao.utils.Utils;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.ArrayList;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;

public class PreviewViewerActivity extends BaseActivity implements PreviewFragment.OnPreviewListener,
        ViewPager.OnPageChangeListener, BaseView, PreviewViewerView {

    /**
     * Static so it can be read without a reference to this activity; it is recomputed from the
     * action bar dimension on every init.
     */
    public static int mToolbarHeight;
    /**
     * Static full-screen state shared the same way; init resets it to false and toggleFullScreen
     * flips it.
     */
    public static boolean isFullScreenMode;

    @Inject
    PreviewViewerPresenter mPresenter;
    @Inject
    PreviewAnimator previewAnimator;

    private PreviewViewPager mViewPager;
    private Toolbar mToolbar;
    private PreviewFragmentPagerAdapter mPageAdapter;
    private ViewGroup mPreviewViewer;
    private InternetStateBar mInternetStateBar;

    private boolean isProgressDialogShown;
    private FileObserver mFileObserver;
    private boolean isPickedRelationshipIdChanged;
    private boolean isNeedPubNub;
    /**
     * Relationship id of the first item in the current list; it is used to restore the picked
     * relationship on resume and to filter date updates.
     */
    private String mRelId;

    private boolean isPermissionRequestCall;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((AOApplication) getApplication()).getApplicationComponent()
                .plusPreviewViewerComponent(new PreviewViewerModule())
                .inject(this);

        setContentView(R.layout.activity_preview_viewer);

        // Injection must come first so that mPresenter is set. The steps after it depend on their
        // order: views before listeners, the action bar before any title is set, and the adapter
        // before the screenshot observer reads it.
        mPresenter.attachView(this);
        findViews();
        setListeners();
        init();
        setupPages(getIntent());
        setupDetectionScreenshot();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent rebuilds everything with a fresh adapter, and init clears the PubNub,
        // progress and full-screen flags left from the previous list.
        init();
        setupPages(intent);
        setupDetectionScreenshot();
    }

    @Override
    public Context context() {
        return null;
    }


    private void findViews() {
        mPreviewViewer = findViewById(R.id.fl_preview_viewer);
        mViewPager = findViewById(R.id.vp_preview);
        mToolbar = findViewById(R.id.tb_preview);
    }

    private void setListeners() {
        mViewPager.addOnPageChangeListener(this);
    }

    private void init() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        mToolbarHeight = getResources().getDimensionPixelSize(R.dimen.action_bar_height);
        isNeedPubNub = false;
        isProgressDialogShown = false;
        isFullScreenMode = false;
    }

    private void setActionBarTitle(int position) {
        // position + 1 is evaluated as an integer before the strings are joined, so position 2
        // with 5 pages gives the title "3 of 5".
        setActionBarTitle(String.valueOf(position + 1 + " of " + mPageAdapter.getCount()));
    }

    private void setupPages(Intent intent) {
        mPageAdapter = new PreviewFragmentPagerAdapter(getSupportFragmentManager());
        // Items and flags are loaded before the adapter is attached, so the first fragments are
        // built with the final flags.
        addPreviewItems(intent);
        mViewPager.setAdapter(mPageAdapter);
        mViewPager.setPageMargin(Utils.dpToPx(20));
        int position = 0;
        // Extras and bundle are non-null here because addPreviewItems would already have thrown.
        // The position arrives as a string, and a non-numeric value makes parseInt throw
        // NumberFormatException.
        if (intent.getExtras().getBundle("ARG_BUNDLE").getString("ARG_PREVIEW_CHOSEN_POSITION") != null) {
            position = Integer.parseInt(intent.getExtras().getBundle("ARG_BUNDLE").getString("ARG_PREVIEW_CHOSEN_POSITION"));
        }

        mViewPager.setCurrentItem(position);
        // For any other start page the title is set by onPageSelected when the pager moves;
        // staying on page 0 is not a page change, so the title is set directly.
        if (position == 0) {
            setActionBarTitle(position);
        }
    }

    private void addPreviewItems(Intent intent) {
        // Missing extras, bundle or list end in the IllegalArgumentException below; a list that is
        // present but empty fails at get(0).
        if (intent.getExtras() != null && intent.getExtras().getBundle("ARG_BUNDLE") != null && intent.getExtras().getBundle("ARG_BUNDLE").getSerializable("ARG_PREVIEW_LIST") != null) {
            ArrayList<PreviewItem> previewItems = (ArrayList<PreviewItem>) intent.getExtras().getBundle("ARG_BUNDLE").getSerializable("ARG_PREVIEW_LIST");
            mRelId = previewItems.get(0).getRelId();

            // Each flag defaults to false when its key is absent and is pushed onto the adapter
            // before the items, since fragments read the flags only when they are created.
            boolean isOpenFromEmail = intent.getExtras().getBundle("ARG_BUNDLE").getBoolean("ARG_FROM_EMAIL", false);
            mPageAdapter.setOpenFromEmail(isOpenFromEmail);

            boolean isOpenFromManagedOfflineFiles = intent.getExtras().getBundle("ARG_BUNDLE").getBoolean("ARG_FROM_MANAGED_OFFLINE_FILES", false);
            mPageAdapter.setOpenFromManagedOfflineFiles(isOpenFromManagedOfflineFiles);

            boolean isOpenFromChat = intent.getExtras().getBundle("ARG_BUNDLE").getBoolean("ARG_FROM_CHAT", false);
            mPageAdapter.setOpenFromChat(isOpenFromChat);

            boolean isOpenFromQuickEmail = intent.getExtras().getBundle("ARG_BUNDLE").getBoolean("ARG_FROM_QUICK_EMAIL", false);
            mPageAdapter.setOpenFromQuickEmail(isOpenFromQuickEmail);

            boolean isOpenFromVersionHistory = intent.getExtras().getBundle("ARG_BUNDLE").getBoolean("ARG_FROM_VERSION_HISTORY", false);
            mPageAdapter.setOpenFromVersionHistory(isOpenFromVersionHistory);

            boolean isOpenFromVault = intent.getExtras().getBundle("ARG_BUNDLE").getBoolean("ARG_FROM_VAULT", false);
            mPageAdapter.setOpenFromVault(isOpenFromVault);

            boolean isOpenFromFileInfo = intent.getExtras().getBundle("ARG_BUNDLE").getBoolean("ARG_FROM_FILE_INFO", false);
            mPageAdapter.setOpenFromFileInfo(isOpenFromFileInfo);

            boolean isOpenFromVersionedCreate = intent.getExtras().getBundle("ARG_BUNDLE").getBoolean("ARG_FROM_VERSIONED_CREATE", false);
            mPageAdapter.setOpenFromVersionedCreated(isOpenFromVersionedCreate);

            boolean isOpenFromMemo = intent.getExtras().getBundle("ARG_BUNDLE").getBoolean("ARG_FROM_MEMO", false);
            mPageAdapter.setOpenFromMemo(isOpenFromMemo);

            boolean isOpenFromShare = intent.getExtras().getBundle("ARG_BUNDLE").getBoolean("ARG_OPEN_FROM_SHARE", false);
            mPageAdapter.setOpenFromShare(isOpenFromShare);

            mPageAdapter.addPreviewItems(previewItems);

            // The presenter receives the deserialized list itself, while the adapter holds its own
            // copy of the references, so removals must be reported to both, as onItemRemoved does.
            mPresenter.setItems(previewItems);

        } else {
            throw new IllegalArgumentException("Extras is empty. Please add to intent preview list.");
        }
    }

    private void setupDetectionScreenshot() {
        String path;
        // From Android M upward, screenshots are watched under DCIM/Screenshots; on older
        // releases, under Pictures/Screenshots.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            path = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM +
                    File.separator + "Screenshots" + File.separator;
        } else {
            path = Environment.getExternalStorageDirectory()
                    + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "Screenshots" + File.separator;
        }
        // A previous observer (from an earlier intent) would otherwise keep reporting screenshots.
        if (null != mFileObserver) {
            mFileObserver.stopWatching();
        }
        // Only file creation is watched. The callback runs on the FileObserver's own thread, and
        // the path it receives is relative to the watched folder.
        mFileObserver = new FileObserver(path, FileObserver.CREATE) {
            @Override
            public void onEvent(int event, String path) {
                // Guards against an empty pager, where getPreviewItem(getCurrentItem()) would
                // throw.
                if (mPageAdapter.getCount() > 0) {
                    mPresenter.screenshotDetected(path, mPageAdapter.getPreviewItem(mViewPager.getCurrentItem()));
                }
            }
        };
        mFileObserver.startWatching();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setProgressDialogShown(false);
        // When told the picked relationship changed while away, writes this list's relationship id
        // back to preferences and clears the flag so this happens only once.
        if (isPickedRelationshipIdChanged) {
            refreshPickedRelId(mRelId);
            isPickedRelationshipIdChanged = false;
        }
        setUIFlags();

    }

    private void setUIFlags() {
        // The new flags are OR'd onto the current visibility bits, so bits already set stay set.
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
        int newUiOptions = uiOptions;

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        newUiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        newUiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

        getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops screenshot callbacks from reaching the presenter after the activity is gone.
        if (null != mFileObserver) {
            mFileObserver.stopWatching();
        }
        mPresenter.detachView();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up navigation goes through onBackPressed so the PubNub event is sent the same way.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void refreshPickedRelId(String mRelId) {
        PrefsUtils.setPickedRelationshipId(mRelId);
    }

    public void onInternetStateChanged(NetworkInfo.State state) {
        // Only CONNECTED counts as online; CONNECTING, DISCONNECTING and every other state are
        // reported as offline.
        mPresenter.internetStateChanged(state == NetworkInfo.State.CONNECTED);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int position) {
        setActionBarTitle(position);
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    public void setIsNeedPubNub() {
        this.isNeedPubNub = true;
    }


    public boolean isProgressDialogShown() {
        return isProgressDialogShown;
    }

    public void setProgressDialogShown(boolean isProgressDialogShown) {
        this.isProgressDialogShown = isProgressDialogShown;
    }

    public boolean isPermissionRequestCall() {
        return isPermissionRequestCall;
    }

    public void setPermissionRequestCall(boolean permissionRequestCall) {
        isPermissionRequestCall = permissionRequestCall;
    }

    @Override
    public void showLoading(boolean state) {

    }

    @Override
    public void hideLoading(boolean state) {

    }

    @Override
    public void showNoInternetError() {
    }

    @Override
    public void showErrorMessage(String exceptionMessage) {
    }

    @Override
    public void showSucceededMessage(String msg) {
    }

    @Override
    public void showUrlNotFoundError() {
    }

    /**
     * Created lazily on first request and reused after that; findViews must have run so that
     * mPreviewViewer is set.
     */
    public InternetStateBar getInternetStateBarInstance() {
        if (mInternetStateBar == null) {
            mInternetStateBar = InternetStateBar.make(mPreviewViewer);
        }
        return mInternetStateBar;
    }

    private void updateFragments() {
        mPageAdapter.updateFragments();
    }

    public void onPickedRelationshipIdChanged(boolean isPickedRelationshipIdChanged) {
        this.isPickedRelationshipIdChanged = isPickedRelationshipIdChanged;
    }

    @Override
    public void onItemRemoved(PreviewItem item) {
        // The presenter is told first, and the index is read before removal, because indexOf would
        // return -1 afterwards.
        mPresenter.itemRemoved(item);
        int currentPosition = mPageAdapter.getPreviewItemPosition(item);
        mPageAdapter.removeItem(item);
        // Picks the page to title. With 3 items, removing index 2 leaves 2 pages, and
        // currentPosition 2 equals the count, so it becomes 1 and the title reads "2 of 2". When
        // only one page is left, the position resets to 0, unless the viewer was opened from
        // version history; then it returns RESULT_OK with both source flags and closes.
        if (mPageAdapter.getCount() == 1) {
            if (mPageAdapter.isOpenFromVersionHistory()) {
                Intent intent = new Intent();
                intent.putExtra("ARG_FROM_VERSION_HISTORY", mPageAdapter.isOpenFromVersionHistory());
                intent.putExtra("ARG_FROM_VAULT", mPageAdapter.isOpenFromVault());
                setResult(Activity.RESULT_OK, intent);
                onBackPressed();
            } else {
                currentPosition = 0;
            }
        } else if (mPageAdapter.getCount() == currentPosition) {
            currentPosition = mPageAdapter.getCount() - 1;
        }
        setActionBarTitle(currentPosition);

        // An emptied list closes the viewer, returning RESULT_OK with the vault flag.
        if (mPageAdapter.getCount() == 0) {
            Intent intent = new Intent();
            intent.putExtra("ARG_FROM_VAULT", mPageAdapter.isOpenFromVault());
            setResult(Activity.RESULT_OK, intent);
            onBackPressed();
        }
    }

    @Override
    public void onItemUpdated(PreviewItem item) {
        // The item must be in the adapter's list; an absent item yields -1, and updateItem then
        // throws.
        int position = mPageAdapter.getPreviewItemPosition(item);
        mPageAdapter.updateItem(position, item.getLocalPath());
    }

    @Override
    public void onPreviewBackPressed() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The vault activity event goes out only if setIsNeedPubNub was called since the last
        // init; the activity finishes either way.
        if (isNeedPubNub) {
            PubnubManager.sendVaultEvent("vault_activity",
                    null,
                    PrefsUtils.getPickedRelationshipId(),
                    PrefsUtils.getUserPersonalName(),
                    PrefsUtils.getPickedRelationshipName());
        }
        finish();
    }

    @Override
    public void onToggleFullScreen() {
        toggleFullScreen();
    }

    public void toggleFullScreen() {
        // Flips toolbar and internet bar visibility together with the static flag, then notifies
        // the live fragments so they can react to the new mode.
        if (isFullScreenMode) {
            previewAnimator.showToolbar(mToolbar);
            mInternetStateBar.setViability(true);
            isFullScreenMode = false;
        } else {
            previewAnimator.dismissToolbar(mToolbar);
            mInternetStateBar.setViability(false);
            isFullScreenMode = true;
        }
        updateFragments();
    }

    @Subscribe
    public void onVaultFileDeletedEvent(VaultFileDeletedEvent vaultFileDeletedEvent) {
        // Reacts only to single-file deletions that the presenter confirms as a deleted versioned
        // file.
        if (vaultFileDeletedEvent.getVaultDeleteType() == VaultDeleteType.DELETE_FILE &&
                mPresenter.isVaultVersionedFileDeleted(vaultFileDeletedEvent.getFileId())) {
            showVaultVersionedFileDeletedSnackBar(getLocalisedString(R.string.n_these_file_versions_have_been_deleted));
        }
    }

    private void showVaultVersionedFileDeletedSnackBar(String msg) {
        Snackbar snackbar = Snackbar
                .make(findViewById(R.id.fl_preview_viewer), msg, 2500);
        snackbar.getView().setBackgroundColor(Color.RED);
        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setMaxLines(5);
        snackbar.show();
        snackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                super.onDismissed(snackbar, event);
                // Only a timeout closes the viewer; a swipe or a dismissal by another snackbar
                // leaves it open.
                if (event == DISMISS_EVENT_TIMEOUT) {
                    finish();
                }
            }
        });
    }

    @Subscribe
    public void onFileToOpenDownloaded(FileToOpenDownloadedEvent event) {
        FileInfo file = event.file;
        // A null local path is taken as a failed download, and handling ends here without touching
        // the pager.
        if (file.localPath == null) {
            showErrorWithoutAction(getLocalisedString(R.string.n_file_download_failed));
            return;
        }
        showSuccessMessage(R.string.n_file_download_finished);
        PreviewItem item = mPresenter.fileDownloaded(file.id, file.localPath);
        // A null item means the presenter has nothing to update, so the pager is left as it is.
        if (item == null) return;
        int position = mPageAdapter.getPreviewItemPosition(item);
        mPageAdapter.updateItem(position, item.getLocalPath());
    }

    @Override
    public void updateItemLastUpdateData(String relId, String fileId, String newDate) {
        // Date updates for other relationships are ignored; relId must be non-null.
        if (relId.equals(mRelId)) {
            mPageAdapter.updateItemLastUpdateData(fileId, newDate);
        }
    }
}
