/*
 * Shows one file in the preview pager and passes menu, play and info actions to the injected
 * PreviewPresenter, which is attached to this fragment as its view. newInstance packs the item and
 * ten origin flags into the arguments. onCreate injects and attaches the presenter, and
 * onViewCreated rebuilds the flags into PreviewPresenterArguments, then sets up the menu and the
 * layout. Menu state lives in boolean fields that the presenter sets and that onPrepareOptionsMenu
 * applies after each invalidateOptionsMenu. Content is shown by making one of the image, web and
 * audio views visible, and full-screen changes arrive through update, which reads the activity's
 * static flag.
 */
package com.fenvonia.ao.clean_architecture.presentation.preview;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.di.module.preview.PreviewModule;
import com.fenvonia.ao.clean_architecture.presentation.dialogs.alert.base.AlertDialogFragment;
import com.fenvonia.ao.clean_architecture.presentation.dialogs.alert.base.DialogArgumentsBuilder;
import com.fenvonia.ao.clean_architecture.presentation.preview.entity.PreviewItem;
import com.fenvonia.ao.clean_architecture.presentation.preview.entity.PreviewPresenterArguments;
import com.fenvonia.ao.clean_architecture.presentation.preview.utils.GlideUrlWithToken;
import com.fenvonia.ao.clean_architecture.presentation.preview.utils.PreviewAnimator;
import com.fenvonia.ao.clean_architecture.presentation.vault_versioned.DeleteVersionedFileBottomActionsDialog;
import com.fenvonia.ao.eventbus.themingevents.GetCompanyThemeResult;
import com.fenvonia.ao.ui.delegate.LoadMediaUrlDelegate;
import com.fenvonia.ao.ui.delegate.TransferFilesToVaultDelegate;
import com.fenvonia.ao.ui.fragments.base.BaseFragment;
import com.fenvonia.ao.utils.IOUtils;
import com.fenvonia.ao.utils.PrefsUtils;
import com.fenvonia.ao.utils.RequestPermissionHelper;
import com.fenvonia.ao.utils.mimetype.MimeType;
import com.fenvonia.ao.utils.mimetype.MimeTypeResolver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Observable;
import java.util.Observer;

import javax.inject.Inject;

/**
 * One page of the preview viewer: the file's picture, document or player, the menu of what can
 * be done with it, and its messages. Full screen hides the name and the messages.
 */
public class PreviewFragment extends BaseFragment implements PreviewView, Observer {

    /**
     * The hosting activity implements this, because onAttach casts the context to it; a context
     * that does not implement it makes onAttach throw ClassCastException.
     */
    public interface OnPreviewListener {
        void onItemRemoved(PreviewItem item);

        void onItemUpdated(PreviewItem item);

        void onPreviewBackPressed();

        void onToggleFullScreen();
    }

    /**
     * These are the Bundle keys for the origin flags, in the same order as the boolean parameters
     * of newInstance and of PreviewPresenterArguments. Index i must mean the same origin in all
     * three places, or the origins get swapped. Example: FLAGS[2] stores fromManagedOfflineFiles
     * and is read back as the fourth constructor argument, openFromManagedOfflineFiles.
     */
    private static final String[] FLAGS = {"ARG_FROM_EMAIL", "ARG_FROM_CHAT", "ARG_FROM_MANAGED_OFFLINE_FILES",
            "ARG_FROM_QUICK_EMAIL", "ARG_FROM_VERSION_HISTORY", "ARG_FROM_VAULT", "ARG_FROM_FILE_INFO",
            "ARG_FROM_VERSIONED_CREATE", "ARG_FROM_MEMO", "ARG_OPEN_FROM_SHARE"};

    @Inject
    PreviewPresenter mPresenter;
    @Inject
    PreviewAnimator previewAnimator;

    /**
     * Read from the arguments in onCreate. The play handler, the menu actions and every display
     * method read its path, name or type.
     */
    private PreviewItem mItem;
    private OnPreviewListener mListener;

    private TextView mTvName;
    private ImageView mIvImage;
    private ImageView mIvPlay;
    private WebView mWvDocument;
    private View mLlAudio;
    private TextView mTvInfo;
    private View mTvOffline;

    /**
     * Menu state that the presenter sets through the setter methods below and that
     * onPrepareOptionsMenu applies. Visibility starts false, so these items stay hidden until the
     * presenter shows them, while download and delete start enabled.
     */
    private boolean isDownloadVisible;
    private boolean isDownloadEnabled = true;
    private boolean isDeleteVisible;
    private boolean isDeleteEnabled = true;
    private boolean isMoveToVaultVisible;
    private boolean isOpenInVisible;
    private boolean isShareVisible;
    private boolean isRemoveFromDeviceVisible;

    public static PreviewFragment newInstance(PreviewItem item, boolean fromEmail, boolean fromChat,
                                              boolean fromManagedOfflineFiles, boolean fromQuickEmail,
                                              boolean fromVersionHistory, boolean fromVault, boolean fromFileInfo,
                                              boolean fromVersionedCreated, boolean fromMemo, boolean fromShare) {
        // The order matches FLAGS entry by entry. The loop indexes both arrays with the same i, so
        // the two must keep the same length of ten.
        boolean[] values = {fromEmail, fromChat, fromManagedOfflineFiles, fromQuickEmail, fromVersionHistory, fromVault,
                fromFileInfo, fromVersionedCreated, fromMemo, fromShare};
        Bundle args = new Bundle();
        // The item is stored as a Parcelable, so onCreate can read it back from the arguments
        // whenever the fragment is created, including after recreation.
        args.putParcelable("ARG_PREVIEW_ITEM", item);
        for (int i = 0; i < FLAGS.length; i++) {
            args.putBoolean(FLAGS[i], values[i]);
        }
        PreviewFragment fragment = new PreviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeping the host as the listener lets the page report removals, updates and full-screen
        // taps without knowing the activity's class.
        mListener = (OnPreviewListener) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((AOApplication) getActivity().getApplication()).getApplicationComponent()
                .plusPreviewComponent(new PreviewModule())
                .inject(this);
        // The item is read here, before any view exists, because the play handler built in
        // onCreateView and the setup in onViewCreated both use it.
        mItem = getArguments().getParcelable("ARG_PREVIEW_ITEM");
        // The presenter holds this fragment from here until onDestroy detaches it, which covers
        // any rebuild of the view hierarchy in between.
        mPresenter.attachView(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_preview, container, false);
        mTvName = view.findViewById(R.id.tv_preview_name);
        mIvImage = view.findViewById(R.id.iv_preview_image);
        mIvPlay = view.findViewById(R.id.iv_preview_play);
        mWvDocument = view.findViewById(R.id.wv_preview_document);
        mLlAudio = view.findViewById(R.id.ll_preview_audio);
        mTvInfo = view.findViewById(R.id.tv_preview_info);
        mTvOffline = view.findViewById(R.id.tv_preview_offline);
        // Tapping the picture toggles full screen through the host, not the presenter.
        mIvImage.setOnClickListener(v -> mListener.onToggleFullScreen());
        // Tapping the info message asks the presenter to lay the page out again.
        mTvInfo.setOnClickListener(v -> mPresenter.updateLayout());
        mIvPlay.setOnClickListener(v -> {
            // One play button serves both media kinds: an audio MIME type starts audio, and any
            // other type starts video.
            if (MimeTypeResolver.isAudio(mItem.getMimeType())) {
                mPresenter.playAudioSelected();
            } else {
                mPresenter.playVideoSelected();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // The delegate is handed over before viewCreated, so it is already in place during that
        // call.
        mPresenter.setLoadMediaUrlDelegate(new LoadMediaUrlDelegate(this, mItem.getRelId(), mItem.getConverseType(),
                mItem.getConverseId()));
        // The flags are read back by index in FLAGS order, and a key missing from the bundle reads
        // as false.
        mPresenter.viewCreated(new PreviewPresenterArguments(mItem, args.getBoolean(FLAGS[0]), args.getBoolean(FLAGS[1]),
                        args.getBoolean(FLAGS[2]), args.getBoolean(FLAGS[3]), args.getBoolean(FLAGS[4]),
                        args.getBoolean(FLAGS[5]), args.getBoolean(FLAGS[6]), args.getBoolean(FLAGS[7]),
                        args.getBoolean(FLAGS[8]), args.getBoolean(FLAGS[9])),
                mUserController, new TransferFilesToVaultDelegate(this));
        // The presenter decides whether this page has a menu at all. The initial visibility and
        // the layout follow, in that order.
        setHasOptionsMenu(mPresenter.isSetHasOptionsMenu());
        mPresenter.setInitialMenuVisibility();
        mPresenter.updateLayout();
        // Applies the current full-screen state at once, because a page can be created while the
        // viewer is already in full screen. The null arguments are ignored by update.
        update(null, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.detachView();
    }

    @Override
    public void applyTheme(GetCompanyThemeResult result) {
        // Tints the play icon with the theme colour.
        mIvPlay.setColorFilter(mThemeManager.getColor());
    }

    /** The viewer switched full screen: the overlays follow it. */
    @Override
    public void update(Observable observable, Object arg) {
        // The views stay null until onCreateView has run, so a notification that comes before then
        // changes nothing.
        if (mTvName != null) {
            mTvName.setVisibility(PreviewViewerActivity.isFullScreenMode ? View.GONE : View.VISIBLE);
        }
        if (mTvInfo != null) {
            // Full screen hides the message with INVISIBLE rather than GONE, to mark it as hidden
            // by full screen. Only such a message returns when full screen ends. Example: showOnly
            // sets GONE, so a message it cleared does not come back on leaving full screen.
            if (PreviewViewerActivity.isFullScreenMode && mTvInfo.getVisibility() == View.VISIBLE) {
                mTvInfo.setVisibility(View.INVISIBLE);
            } else if (!PreviewViewerActivity.isFullScreenMode && mTvInfo.getVisibility() == View.INVISIBLE) {
                mTvInfo.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_preview, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Runs after every refreshMenu, so the items always reflect the latest field values.
        setItem(menu, R.id.action_preview_download, isDownloadVisible, isDownloadEnabled);
        setItem(menu, R.id.action_preview_delete, isDeleteVisible, isDeleteEnabled);
        // Move to vault, open in, share and remove from device are always enabled whenever they
        // are visible.
        setItem(menu, R.id.action_preview_move_to_vault, isMoveToVaultVisible, true);
        setItem(menu, R.id.action_preview_open_in, isOpenInVisible, true);
        setItem(menu, R.id.action_preview_share, isShareVisible, true);
        setItem(menu, R.id.action_preview_remove_from_device, isRemoveFromDeviceVisible, true);
    }

    /**
     * An id not found in the menu is skipped. On every prepare, the title is replaced with
     * getLocalisedString applied to the item's current title text.
     */
    private void setItem(Menu menu, int id, boolean visible, boolean enabled) {
        MenuItem item = menu.findItem(id);
        if (item != null) {
            item.setVisible(visible);
            item.setEnabled(enabled);
            item.setTitle(getLocalisedString(item.getTitle().toString()));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Known ids return true, meaning handled. Any other id falls through to the superclass.
        if (id == R.id.action_preview_download) {
            // true: the finished download is announced, so the viewer shows the file from the device.
            mPresenter.downloadFile(true);
        } else if (id == R.id.action_preview_delete) {
            mPresenter.removeClicked();
        } else if (id == R.id.action_preview_move_to_vault) {
            mPresenter.moveToVaultClicked();
        } else if (id == R.id.action_preview_open_in) {
            // Opening uses the item's own name, local path and type.
            mPresenter.openFileClicked(mItem.getFileName(), mItem.getLocalPath(), mItem.getMimeType());
        } else if (id == R.id.action_preview_share) {
            mPresenter.shareClicked();
        } else if (id == R.id.action_preview_remove_from_device) {
            mPresenter.removeFromDeviceClicked();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The code 30 matches the one showRemoveDialog passes to showAlert. Only the positive
        // button confirms the removal.
        if (requestCode == 30 && resultCode == AlertDialogFragment.RESULT_OK) {
            mPresenter.removeFilesConfirmed();
        } else if (requestCode == 63 && resultCode == Activity.RESULT_OK) {
            int button = data.getIntExtra("ARG_DELETE_VERSIONED_FILE_DIALOG_BUTTON", 0);
            // Buttons 1 and 2 both confirm, and 2 passes true. Any other value, including the
            // default 0 when the extra is absent, does nothing.
            if (button == 1 || button == 2) {
                mPresenter.deleteVaultVersionedFileConfirm(button == 2);
            }
        } else if (requestCode == 103) {
            // Code 103 is forwarded whatever its result code, together with the full result, so
            // the presenter makes the decision.
            mPresenter.moveToVaultConfirmed(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The presenter hears only of grants. If the helper does not report the results as
        // granted, nothing is called.
        if (RequestPermissionHelper.isPermissionsAfterRequestGranted(grantResults)) {
            mPresenter.permissionGranted(requestCode);
        }
    }

    @Override
    protected void onConnectedState() {
        // Connectivity changes from the base fragment are passed on as true when connected and
        // false when disconnected.
        mPresenter.internetStateChanged(true);
    }

    @Override
    protected void onDisconnectedState() {
        mPresenter.internetStateChanged(false);
    }

    /** Files live in the app's own folders, which need the storage permission only before Android 10. */
    @Override
    public boolean isPermissionGranted(int permissionCode) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || RequestPermissionHelper.isPermissionGranted(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public void requestPermission(int permissionCode) {
        // The code passed here comes back as requestCode in onRequestPermissionsResult, which
        // hands it to permissionGranted.
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionCode);
    }

    @Override
    public void setPreviewName(String previewName) {
        mTvName.setText(previewName);
    }

    /**
     * Leaves exactly one of the three content views visible and hides the play button and the info
     * message. Callers that need the play button turn it back on afterwards, as the video and
     * audio setups do.
     */
    private void showOnly(View shown) {
        for (View view : new View[]{mIvImage, mWvDocument, mLlAudio}) {
            view.setVisibility(view == shown ? View.VISIBLE : View.GONE);
        }
        mIvPlay.setVisibility(View.GONE);
        mTvInfo.setVisibility(View.GONE);
    }

    @Override
    public void setViewVisibilityForImage(boolean isImageRefreshServerRequest) {
        showOnly(mIvImage);
    }

    @Override
    public void setViewVisibilityForVideo(boolean isVideoRefreshServerRequest) {
        // Video is shown as its preview image, with the play button on top.
        showOnly(mIvImage);
        mIvPlay.setVisibility(View.VISIBLE);
    }

    @Override
    public void setViewVisibilityForAudio() {
        showOnly(mLlAudio);
        mIvPlay.setVisibility(View.VISIBLE);
    }

    @Override
    public void setViewVisibilityForPdf() {
        // A PDF uses the image view, because displayPdf draws its page into a bitmap.
        showOnly(mIvImage);
    }

    @Override
    public void setViewVisibilityForHtml() {
        // HTML and plain text both use the web view.
        showOnly(mWvDocument);
    }

    @Override
    public void setViewVisibilityForTxt() {
        showOnly(mWvDocument);
    }

    /**
     * invalidateOptionsMenu makes the framework call onPrepareOptionsMenu again. While the
     * fragment is detached, the call is skipped, but the fields keep their values and apply when
     * the menu is next prepared.
     */
    private void refreshMenu() {
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void setDownloadMenuItemVisible(boolean isVisible) {
        isDownloadVisible = isVisible;
        refreshMenu();
    }

    @Override
    public void setDownloadButtonEnabled(boolean isEnabled) {
        isDownloadEnabled = isEnabled;
        refreshMenu();
    }

    @Override
    public void setMoveToVaultMenuItemVisible(boolean isVisible) {
        isMoveToVaultVisible = isVisible;
        refreshMenu();
    }

    @Override
    public void setOpenInMenuItemVisible(boolean isVisible) {
        isOpenInVisible = isVisible;
        refreshMenu();
    }

    @Override
    public void setShareMenuItemVisible(boolean isVisible) {
        isShareVisible = isVisible;
        refreshMenu();
    }

    @Override
    public void setDeleteButtonEnabled(boolean isEnabled) {
        isDeleteEnabled = isEnabled;
        refreshMenu();
    }

    @Override
    public void setRemoveFromDeviceMenuItemVisible(boolean isVisible) {
        isRemoveFromDeviceVisible = isVisible;
        refreshMenu();
    }

    @Override
    public void setDeleteMenuItemVisible(boolean isVisible) {
        isDeleteVisible = isVisible;
        refreshMenu();
    }

    @Override
    public void setOfflineFileIconVisible(boolean isVisible) {
        mTvOffline.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showStartDownloadMessage() {
        showSuccessMessage(R.string.n_file_download_started);
    }

    @Override
    public void showFileDownloadFailed() {
        showErrorWithoutAction(R.string.n_file_download_failed);
    }

    @Override
    public void showFileDownloadFinished() {
        showSuccessMessage(R.string.n_file_download_finished);
    }

    /** The first page of the PDF, drawn into the picture. */
    @Override
    public void displayPdf() {
        // try-with-resources closes the page, the renderer and the descriptor in reverse order,
        // even when rendering throws. The bitmap keeps its pixels after they are closed.
        try (ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(new File(mItem.getLocalPath()),
                ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(descriptor);
             PdfRenderer.Page page = renderer.openPage(0)) {
            // The page is drawn at twice its size. Example: a 612 by 792 page gives a 1224 by 1584
            // bitmap, about 7.8 MB at four bytes per pixel.
            Bitmap bitmap = Bitmap.createBitmap(page.getWidth() * 2, page.getHeight() * 2, Bitmap.Config.ARGB_8888);
            // The renderer draws only the page content, so without a white fill the untouched
            // areas of the bitmap would stay transparent.
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            showOnly(mIvImage);
            mIvImage.setImageBitmap(bitmap);
            mPresenter.previewDownloaded();
        } catch (Exception | LinkageError e) {
            addInfoMessageForUnsupportedFile(true);
        }
    }

    @Override
    public void displayHtml() {
        showOnly(mWvDocument);
        // The web view loads the file through a file URL. The presenter is told the preview is
        // ready straight away, not when the page finishes loading.
        mWvDocument.loadUrl(Uri.fromFile(new File(mItem.getLocalPath())).toString());
        mPresenter.previewDownloaded();
    }

    @Override
    public void displayTxt() {
        try {
            // Reads the whole file into memory as UTF-8, and byte sequences that are not valid
            // UTF-8 become replacement characters.
            String text = new String(Files.readAllBytes(new File(mItem.getLocalPath()).toPath()), StandardCharsets.UTF_8);
            showOnly(mWvDocument);
            // The text is HTML-escaped, so markup inside the file shows as plain characters; for
            // example, "a<b" appears literally. The pre tag with pre-wrap keeps the line breaks
            // and wraps long lines.
            mWvDocument.loadDataWithBaseURL(null, "<pre style=\"white-space:pre-wrap\">"
                    + android.text.TextUtils.htmlEncode(text) + "</pre>", "text/html", "UTF-8", null);
            mPresenter.previewDownloaded();
        } catch (Exception e) {
            addInfoMessageForUnsupportedFile(true);
        }
    }

    private void showInfo(int text) {
        mTvInfo.setText(getLocalisedString(text));
        mTvInfo.setVisibility(View.VISIBLE);
    }

    @Override
    public void addInfoMessageForUnsupportedFile(boolean isInfoMessageVisible) {
        // true picks the unsupported-local message, and false picks the unsupported-download
        // message.
        showInfo(isInfoMessageVisible ? R.string.preview_unsupported_local : R.string.preview_unsupported_download);
    }

    @Override
    public void addInfoMessageForTextFile() {
        showInfo(R.string.preview_text_download);
    }

    /**
     * Casts the host to PreviewViewerActivity, so this call works only while the page sits in that
     * activity.
     */
    @Override
    public void setIsPubNubNeed() {
        ((PreviewViewerActivity) getActivity()).setIsNeedPubNub();
    }

    @Override
    public void refreshStateOfDownloadButton(PreviewItem previewItem) {
        // Download is offered only while the item has no local path, and it disappears once the
        // file is on the device.
        setDownloadMenuItemVisible(previewItem.getLocalPath() == null);
    }

    @Override
    public void setEnablePlayButton(boolean isEnabled, boolean isReady) {
        // The button is always shown. isReady alone decides whether it is clickable, and a button
        // that is not ready is dimmed to 40% opacity.
        mIvPlay.setVisibility(View.VISIBLE);
        mIvPlay.setEnabled(isReady);
        mIvPlay.setAlpha(isReady ? 1f : 0.4f);
    }

    @Override
    public void showRefreshPreviewMessage(boolean isPlayingState, boolean isDaggerInit) {
        // While playing, isDaggerInit picks between the refresh message and the offline message.
        // Otherwise the message is hidden with GONE, so leaving full screen does not bring it
        // back.
        if (isPlayingState) {
            showInfo(isDaggerInit ? R.string.preview_refresh : R.string.preview_offline);
        } else {
            mTvInfo.setVisibility(View.GONE);
        }
    }

    @Override
    public void displayLocalFilePreview(String path) {
        // The Glide load is asynchronous, so previewDownloaded is called once the load has been
        // started, not when it finishes.
        Glide.with(this).load(new File(path)).into(mIvImage);
        mPresenter.previewDownloaded();
    }

    @Override
    public void displayPreview(String previewUrl, String fileName, boolean isImageRefreshServerRequest, String mimeType) {
        // For a refresh request, the play button appears before the picture loads.
        if (isImageRefreshServerRequest) {
            mIvPlay.setVisibility(View.VISIBLE);
        }
        // GlideUrlWithToken keeps the token out of the cache key, and the MIME type signature
        // caches the same URL separately for each type. RESOURCE caches only the decoded picture
        // on disk.
        Glide.with(this)
                .load(new GlideUrlWithToken(previewUrl, PrefsUtils.getUserAuthToken()))
                .signature(new ObjectKey(mimeType))
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                                                boolean isFirstResource) {
                        // The callback can arrive after the fragment has been removed, so the
                        // presenter is told only while the fragment is still added.
                        if (isAdded()) mPresenter.previewDownloadFailed();
                        // Returning false lets Glide go on with its own failure handling for the
                        // target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        if (isAdded()) {
                            // Both calls are made in this order. Returning false afterwards lets
                            // Glide place the drawable into the image view.
                            mPresenter.previewDownloaded();
                            mPresenter.downloadPreviewFinished();
                        }
                        return false;
                    }
                })
                .into(mIvImage);
    }

    @Override
    public void openFile(String fileName, String filePath, MimeType mimeType) {
        IOUtils.openFile(getActivity(), fileName, filePath, mimeType);
    }

    @Override
    public void displayPreviewThumbnail(String previewUrl, String fileName) {
        // A null URL leaves the image as it is. Here the signature is the file name, not the MIME
        // type.
        if (previewUrl != null) {
            Glide.with(this).load(new GlideUrlWithToken(previewUrl, PrefsUtils.getUserAuthToken()))
                    .signature(new ObjectKey(fileName)).into(mIvImage);
        }
    }

    @Override
    public void refreshActivity() {
        // The host is told the item was removed from the pager.
        mListener.onItemRemoved(mItem);
    }

    @Override
    public void refreshActivityAfterRemoveFileFromDevice() {
        // After a removal from the device, the item stays in the pager, and the host is told it
        // changed.
        mListener.onItemUpdated(mItem);
    }

    @Override
    public void showRemoveDialog(String fileName) {
        // The message is the text the presenter passes in, and the request code 30 is the one
        // onActivityResult checks for confirmation.
        showAlert(DialogArgumentsBuilder.builder(mLocalisationManager)
                .setMessage(fileName)
                .setPositiveButtonMessage(R.string.misc_delete)
                .setNegativeButtonMessage(R.string.misc_cancel), 30);
    }

    @Override
    public void showDeleteVersionedFileDialog() {
        DialogFragment dialog = new DeleteVersionedFileBottomActionsDialog();
        // Targeting this fragment with code 63 sends the dialog's result to onActivityResult,
        // where the button extra decides whether to delete.
        dialog.setTargetFragment(this, 63);
        dialog.show(getParentFragmentManager(), dialog.getClass().getSimpleName());
    }

    @Override
    public void openShareActivity() {
        // FileProvider turns the local path into a content URI. The read grant below lets the
        // receiving app open the file, and the MIME type comes from the file name.
        Uri uri = FileProvider.getUriForFile(requireContext(), "com.alwaysorg.ao", new File(mItem.getLocalPath()));
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType(MimeTypeResolver.getInstance().getNativeMimeType(mItem.getFileName()))
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, getLocalisedString(R.string.misc_share)));
    }

    @Override
    public void finishActivityAfterDeleteVersionHistory() {
        // Reports a version-history deletion to whoever started the viewer, then closes the whole
        // activity, not only this page.
        getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("ARG_FROM_VERSION_HISTORY", true));
        getActivity().finish();
    }
}
