/*
 * Shows the folders and files of one relationship's vault in a RecyclerView and acts as the view
 * half of VaultPresenter. User input goes to the presenter: taps, long taps, the menu, the bottom
 * bar, the breadcrumb path, pull-to-refresh and the search box. The presenter calls back through
 * the VaultView methods here to render lists, animations and dialogs, or to launch other
 * activities. Each dialog or child activity is started with a request code, and onActivityResult
 * sends its answer back to the matching presenter method. The relationship id is held in relId and
 * written into the picked-relationship preference on every resume; in attachment-selection mode
 * the earlier pick is kept and restored on leaving. Granted permissions are stored in
 * mPermissionRequestID and passed on to the presenter in onResume.
 */
package com.fenvonia.ao.clean_architecture.presentation.vault;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.domain.auth.entities.PinCodeAction;
import com.fenvonia.ao.clean_architecture.domain.relationship.entities.RelationshipInfo;
import com.fenvonia.ao.clean_architecture.presentation.di.module.vault.VaultModule;
import com.fenvonia.ao.clean_architecture.presentation.dialogs.alert.base.AlertDialogFragment;
import com.fenvonia.ao.clean_architecture.presentation.dialogs.alert.base.DialogArgumentsBuilder;
import com.fenvonia.ao.clean_architecture.presentation.dialogs.bottom_sheet.AttachItemDialog;
import com.fenvonia.ao.clean_architecture.presentation.dialogs.old.edit.EditDialog;
import com.fenvonia.ao.clean_architecture.presentation.file.download.SaveFileActivity;
import com.fenvonia.ao.clean_architecture.presentation.file.upload.BaseUploadFragment;
import com.fenvonia.ao.clean_architecture.presentation.vault.entity.BaseFileItem;
import com.fenvonia.ao.clean_architecture.presentation.vault.entity.MovedVaultFileInfo;
import com.fenvonia.ao.clean_architecture.presentation.vault.entity.VaultFile;
import com.fenvonia.ao.clean_architecture.presentation.vault.entity.VaultFileClickInfo;
import com.fenvonia.ao.clean_architecture.presentation.vault.views.VaultBottomBar;
import com.fenvonia.ao.clean_architecture.presentation.vault_versioned.DeleteVersionedFileBottomActionsDialog;
import com.fenvonia.ao.clean_architecture.presentation.vault_versioned.create.VaultVersionedCreateArguments;
import com.fenvonia.ao.clean_architecture.presentation.views.NavigateView;
import com.fenvonia.ao.eventbus.BusProvider;
import com.fenvonia.ao.eventbus.FailedResultEvent;
import com.fenvonia.ao.eventbus.NetworkConnectionErrorEvent;
import com.fenvonia.ao.eventbus.VaultUpdateEvent;
import com.fenvonia.ao.eventbus.themingevents.GetCompanyThemeResult;
import com.fenvonia.ao.io.models.ShareContent;
import com.fenvonia.ao.io.models.VaultPathItem;
import com.fenvonia.ao.io.models.converse.RecordVoiceMessageInfo;
import com.fenvonia.ao.io.models.vault.FileInfo;
import com.fenvonia.ao.ui.ActionActivity;
import com.fenvonia.ao.ui.TransferVaultFilesActivity;
import com.fenvonia.ao.ui.fragments.RecordVoiceFragment;
import com.fenvonia.ao.ui.views.IconedTextView;
import com.fenvonia.ao.utils.Drawing;
import com.fenvonia.ao.utils.IOUtils;
import com.fenvonia.ao.utils.PrefsUtils;
import com.fenvonia.ao.utils.ProgressManager;
import com.fenvonia.ao.utils.RequestPermissionHelper;
import com.fenvonia.ao.utils.Utils;
import com.fenvonia.ao.utils.item_decorations.FileDecoration;
import com.fenvonia.ao.utils.mimetype.MimeType;
import com.fenvonia.ao.utils.mimetype.MimeTypeResolver;

import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;

/**
 * Besides the VaultView contract, the fragment listens to list rows, section headers, the bottom
 * bar, the breadcrumb view, pull-to-refresh and the animator's completion, so every user event
 * passes through here before it reaches the presenter.
 */
public class VaultFragment extends BaseUploadFragment implements VaultView, View.OnClickListener,
    SwipeRefreshLayout.OnRefreshListener, OnFileActionListener, VaultBottomBar.OnVaultBottomViewClickListener,
    VaultAdapter.OnSectionClickListener, NavigateView.OnNavigationListener, VaultFileAnimator.OnAnimationCompleteListener {

  private static final String TAG = VaultFragment.class.getName();

  /**
   * The two values allowed for mLayoutManagerType; the chosen one is saved under
   * ARG_LAYOUT_MANAGER_TYPE and read back in initListComponents after recreation.
   */
  public final static int LINEAR_LAYOUT_MANAGER = 1;
  public final static int GRID_LAYOUT_MANAGER = 2;

  /**
   * Grid column counts; section header rows take the whole count through gridSizeLookup, so a
   * header fills a full row in either orientation.
   */
  private static final int SPAN_COUNT_PORTRAIT = 2;
  private static final int SPAN_COUNT_LANDSCAPE = 3;

  /**
   * Source-only retention, so the restriction to the two layout constants is checked by lint and
   * has no effect at runtime.
   */
  @IntDef({ LINEAR_LAYOUT_MANAGER, GRID_LAYOUT_MANAGER })
  @Retention(RetentionPolicy.SOURCE)
  public @interface LayoutManagerType {}

  /**
   * Filled by the vault component in onCreate; every method that touches it depends on that
   * injection having run first.
   */
  @Inject
  VaultPresenter mPresenter;

  /**
   * Read from the arguments in getData and handed to presenter.viewCreated; in attachment mode
   * getData is skipped, so both stay null.
   */
  private String folderId;
  private String folderName;

  /**
   * Created in initListComponents; gridSizeLookup also queries it to find section rows.
   */
  private VaultAdapter mAdapter;
  private SwipeRefreshLayout mSrlLoading;

  private RecyclerView mRvFiles;
  private VaultBottomBar mBbActions;
  private IconedTextView mItvEmptyStateIcon;
  private NavigateView mNavigateView;
  private TextView mEmptyPlaceholder;

  /**
   * Toggled by the list-type menu item and restored from saved state; the adapter, the layout
   * manager, the menu icon and the animator all receive this same value.
   */
  @LayoutManagerType
  private int mLayoutManagerType;

  /**
   * Selector drawables built in applyTheme(GetCompanyThemeResult); setLayoutTypeIcon shows the
   * grid icon while the list is linear and the linear icon while it is a grid.
   */
  private Drawable mDwGridListType;
  private Drawable mDwLinearListType;

  /**
   * Assigned only in onCreateOptionsMenu, and the options menu is enabled only outside attachment
   * mode; showShareMenu and setLayoutTypeIcon use these fields directly.
   */
  private MenuItem miListType;
  private MenuItem miAttach;
  private MenuItem miShare;
  /**
   * Built in onActivityCreated with the bottom bar and the current layout type, and updated
   * whenever the user switches layout.
   */
  private VaultFileAnimator mVaultFileAnimator;

  private TextView mTvShare;

  /**
   * -1 means no pending grant; permissionGranted stores a request id and onResume passes it to the
   * presenter once, then resets the field to -1.
   */
  private int mPermissionRequestID;

  // get relationshipId from external source
  private String relId;
  // backup previous relationship in case select as attachment mode is opened and relId has been loaded
  private String previousSelectedRelationId;


  /**
   * Set in initSearchView, so it stays null until the options menu is created.
   */
  private SearchView mSearchView;

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // In attachment-selection mode the current pick is kept so it can be restored on leaving. The
    // solo relationship is then made the picked one. After recreation the kept id is read back
    // from saved state and the solo relationship is used again.
    if (isMyAreaSelectAttachmentMode()) {
      if (savedInstanceState == null) {
        previousSelectedRelationId = PrefsUtils.getPickedRelationshipId();
        PrefsUtils.setPickedRelationshipId(PrefsUtils.getSoloRelId());
        relId = PrefsUtils.getSoloRelId();
      } else {
        previousSelectedRelationId = savedInstanceState.getString("ARG_OLD_PICKED_RELATION_ID");
        relId = PrefsUtils.getSoloRelId();
      }
    } else {
      // Outside attachment mode there is no earlier pick to restore. A fragment opened from a
      // notification writes the notification's rel_id as the picked relationship. The first branch
      // does so when relId differs from it, the second when relId is null; when they are equal
      // nothing is written.
      previousSelectedRelationId = null;
      if (getArguments() != null) {
        if (getArguments().getBoolean("OPEN_FROM_NOTIFICATION", false)) {
          String notificationRelId = getArguments().getString("rel_id");
          if (relId != null && !relId.equals(notificationRelId)) {
            PrefsUtils.setPickedRelationshipId(notificationRelId);
          } else if (relId == null) {
            PrefsUtils.setPickedRelationshipId(notificationRelId);
          }
        }
      }
      // relId is always read back from the preference here, so a relationship id from a
      // notification is the one the vault module is built with.
      relId = PrefsUtils.getPickedRelationshipId();
    }

    ((AOApplication) getActivity().getApplication())
        .getApplicationComponent()
        .plusVaultComponent(new VaultModule(relId,
            isMyAreaSelectAttachmentMode() || isMyAreaSelected(),
            isMyAreaSelectAttachmentMode()))
        .inject(VaultFragment.this);
    // The component built just above receives relId and two flags (attachment mode or My Area, and
    // attachment mode alone) before it injects mPresenter, so attachView must come after
    // injection.
    mPresenter.attachView(this);
    // Attachment mode does not read the share or folder arguments, so the presenter starts at its
    // default location.
    if(!isMyAreaSelectAttachmentMode()) {
      getData();
    }
    mPermissionRequestID = -1;
  }

  public boolean isMyAreaSelectAttachmentMode() {
    if (getArguments() != null) {
      return getArguments().getBoolean("ARG_IS_SELECT_ATTACHMENT_MODE", false);
    }
    return false;
  }

  private void getData() {
    if (getArguments() != null) {
      // When opened from a share, the shared content goes to the presenter; finish() is requested
      // when the object or its file list is null.
      if (getArguments().getBoolean("ARG_OPEN_FROM_SHARE")) {
        ShareContent sharedObject = (ShareContent) getArguments().getSerializable("ARG_SHARED_OBJECT");
        if (sharedObject == null || sharedObject.getFiles() == null) {
          getActivity().finish();
        }
        mPresenter.openFromShare(sharedObject);
      }

      // Either value is null when the arguments lack that key.
      folderId = getArguments().getString("folder_id");
      folderName = getArguments().getString("folder_name");
    }
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_vault, container, false);
  }

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Order matters: the views must be found before listeners attach and before initListComponents
    // uses mRvFiles; the second applyTheme call builds the layout-type drawables and themes the
    // bottom bar.
    findViews(view);
    setListeners();
    initListComponents(savedInstanceState);
    applyTheme();
    initEmptyState();
    applyTheme(null);

  }

  private void findViews(View view) {
    mRvFiles = (RecyclerView) view.findViewById(R.id.rv_vault_files);
    mSrlLoading = (SwipeRefreshLayout) view.findViewById(R.id.srl_vault_loading);
    mBbActions = (VaultBottomBar) view.findViewById(R.id.vbv_actions);
    mItvEmptyStateIcon = (IconedTextView) view.findViewById(R.id.itv_vault_empty_state_icon);
    mNavigateView = (NavigateView) view.findViewById(R.id.vnv_vault_navigation);
    mEmptyPlaceholder = view.findViewById(R.id.fv_empty_place_holder);
  }

  private void setListeners() {
    mNavigateView.setOnPathItemClickListener(this);
    mSrlLoading.setOnRefreshListener(this);
    mBbActions.setClickListener(this);
  }

  private void initListComponents(@Nullable Bundle savedInstanceState) {
    // A fresh start defaults to the linear list; after recreation the saved type is restored so
    // the user's last choice survives rotation.
    if (savedInstanceState == null) {
      mLayoutManagerType = LINEAR_LAYOUT_MANAGER;
    } else {
      mLayoutManagerType = savedInstanceState.getInt("ARG_LAYOUT_MANAGER_TYPE");
    }

    // The adapter gets the layout type both in its constructor and through the setter, so its row
    // layouts match the manager set next.
    mAdapter = new VaultAdapter(this, this, mLayoutManagerType, mThemeManager, isMyAreaSelectAttachmentMode());
    mAdapter.setLayoutManagerType(mLayoutManagerType);
    setLayoutManager(mLayoutManagerType);
    // setLayoutManager runs before the adapter is attached, and it also records the first fully
    // visible row when a manager already exists.
    mRvFiles.addItemDecoration(createVaultFileDecoration());
    // The cast that follows assumes the RecyclerView's default SimpleItemAnimator; turning off
    // change animations lets rows updated with notifyItemChanged redraw in place without a
    // crossfade.
    mRvFiles.setAdapter(mAdapter);
    ((SimpleItemAnimator)mRvFiles.getItemAnimator()).setSupportsChangeAnimations(false);
  }

  private FileDecoration createVaultFileDecoration() {
    // Converts 2dp to pixels for the current screen; for example, at density 3.0 the offset is 6
    // px.
    int offset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
    return new FileDecoration(getActivity(), offset);
  }

  private void applyTheme() {
    // Only the breadcrumb view is themed here; drawables and the bottom bar are themed in the
    // overload that takes the theme event.
    mNavigateView.applyTheme(mThemeManager);
  }

  private void initEmptyState() {
    // The empty-state glyph is the icon of the mime type resolved for an empty name with type code
    // "D".
    MimeType folderMimeType = MimeTypeResolver.getInstance().resolveMimeType("", "D");
    mItvEmptyStateIcon.setText(folderMimeType.getIconResource());
  }

  @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    if(!isMyAreaSelectAttachmentMode()) {
      // Attachment mode shows no options menu, so miListType, miAttach, miShare and mSearchView
      // stay unset in that mode.
      setHasOptionsMenu(true);
    }
    // folderId and folderName may be null here, in attachment mode or when the arguments lack
    // them.
    mPresenter.viewCreated(folderId, folderName);
    // Created here rather than in onViewCreated; by this point the bottom bar and the restored
    // layout type are both available.
    mVaultFileAnimator = new VaultFileAnimator(this, mBbActions, mLayoutManagerType);
    // Objects.equals copes with a null relId; the solo relationship gets its own empty-list text.
    if (Objects.equals(relId, PrefsUtils.getSoloRelId())){
      mEmptyPlaceholder.setText(getLocalisedString(R.string.misc_no_items_yet_myarea));
    } else {
      mEmptyPlaceholder.setText(getLocalisedString(R.string.misc_no_items_yet));
    }
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    // The previous pick is written only when present, so onCreate reads null for it after
    // recreation outside attachment mode.
    outState.putInt("ARG_LAYOUT_MANAGER_TYPE", mLayoutManagerType);
    if (previousSelectedRelationId != null) {
      outState.putString("ARG_OLD_PICKED_RELATION_ID", previousSelectedRelationId);
    }
  }

  @Override public void onResume() {
    super.onResume();
    // Writes this fragment's relationship into the shared preference every time the fragment comes
    // to the foreground.
    PrefsUtils.setPickedRelationshipId(relId);
    // A permission granted while the fragment was paused is passed on now; otherwise the vault is
    // refreshed. Only one of the two runs on each resume.
    if (mPermissionRequestID != -1) {
      mPresenter.permissionGranted(mPermissionRequestID);
      mPermissionRequestID = -1;
    } else {
      mPresenter.vaultUpdated();
    }
  }

  @Override public void onDestroy() {
    super.onDestroy();
    // Detaching on destroy pairs with attachView in onCreate, so the presenter holds the view only
    // for the fragment's lifetime.
    mPresenter.detachView();
  }

  @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.menu_vault, menu);
    miListType = menu.findItem(R.id.menu_item_vault_list_type);
    miAttach = menu.findItem(R.id.menu_item_attach);
    miShare = menu.findItem(R.id.menu_item_vault_share);
    // The share item uses a custom action view whose text is themed and clickable; taps reach
    // onClick through tv_vault_share.
    mTvShare = (TextView) miShare.getActionView().findViewById(R.id.tv_vault_share);
    mTvShare.setVisibility(View.VISIBLE);
    mTvShare.setTextColor(mThemeManager.getColor());
    mTvShare.setAllCaps(true);
    mTvShare.setOnClickListener(this);
    // The icon is set from the restored layout type, so after rotation the menu matches the list.
    setLayoutTypeIcon(mLayoutManagerType);
    // Users whose vault access type is none or read-only get no add button; others get a themed
    // selector icon with enabled and disabled colors.
    if (mUserController.isVaultAccessTypeNo() || mUserController.isVaultAccessTypeReadOnly()) {
      miAttach.setVisible(false);
    } else {
      miAttach.setVisible(true);
      Drawable drawable = Drawing.createDrawableSelector(getActivity(),
          R.drawable.ic_add, mThemeManager.getColorDisabled(), mThemeManager.getColor());
      miAttach.setIcon(drawable);
    }
    // Called after the three menu items are assigned, so a presenter callback such as
    // showShareMenu made during this call finds them set.
    mPresenter.onCreateOptionsMenu();
    initSearchView(menu);
  }

  private void initSearchView(Menu menu) {
    mSearchView = (SearchView) menu.findItem(R.id.action_vault_search).getActionView();
    mSearchView.setOnQueryTextListener(
        new SearchView.OnQueryTextListener() {
          // Submitting only clears focus, which hides the keyboard; filtering already happens on
          // every text change, and returning false keeps SearchView's default submit handling.
          @Override
          public boolean onQueryTextSubmit(String query) {
            mSearchView.clearFocus();
            return false;
          }

          @Override
          public boolean onQueryTextChange(String newText) {
            // Each keystroke is sent to the presenter, which filters the list.
            mPresenter.searchChanged(newText);
            return false;
          }
        });
    // Clearing the query with submit set triggers onQueryTextChange with an empty string, so the
    // presenter drops its filter; returning false lets SearchView close normally.
    mSearchView.setOnCloseListener(() -> {
      mSearchView.setQuery("", true);
      return false;
    });
    // Keeps the keyboard from switching to the fullscreen extract UI
    mSearchView.setImeOptions(mSearchView.getImeOptions()| EditorInfo.IME_FLAG_NO_EXTRACT_UI);
    // Without an unlimited maximum width the expanded search field would not stretch across the
    // action bar.
    mSearchView.setMaxWidth(Integer.MAX_VALUE);
    // search_button and search_close_btn are ids from the AppCompat SearchView layout; the casts
    // rely on them being ImageViews.
    ImageView searchButton = (ImageView) mSearchView.findViewById(R.id.search_button);
    ImageView closeButton = (ImageView) mSearchView.findViewById(R.id.search_close_btn);
    // Tint the search and close icons with the theme color
    searchButton.setColorFilter(mThemeManager.getColor());
    closeButton.setColorFilter(mThemeManager.getColor());
  }

  @Override public void applyTheme(GetCompanyThemeResult resultEvent) {
    // Colors come from mThemeManager, not from the event, so calling this with null (as
    // onViewCreated does) works the same way.
    mDwGridListType = Drawing.createDrawableSelector(getActivity(),
        R.drawable.ic_vault_grid_type, mThemeManager.getColorDisabled(), mThemeManager.getColor());

    mDwLinearListType = Drawing.createDrawableSelector(getActivity(),
        R.drawable.ic_vault_linear_type, mThemeManager.getColorDisabled(), mThemeManager.getColor());

    mBbActions.applyTheme(mThemeManager);
  }

  @Override public boolean isPermissionGranted(int permissionRequestId) {
    // Maps each request id to the permissions it needs; any id not listed returns false. For
    // example, 1005 and 1006 are granted only when both camera and storage write are held.
    boolean isGranted = false;
    switch (permissionRequestId) {
      case 1000:
        isGranted = RequestPermissionHelper.isPermissionGranted(getContext(), Manifest.permission.READ_CONTACTS);
        break;
      case 1004:
      case 1008:
        isGranted = RequestPermissionHelper.isPermissionGranted(getContext(), Manifest.permission.RECORD_AUDIO);
        break;
      case 1005:
        isGranted = RequestPermissionHelper.isPermissionGranted(getContext(),
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        break;
      case 1006:
        isGranted = RequestPermissionHelper.isPermissionGranted(getContext(),
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        break;
      case 1007:
      case 1010:
      case 1011:
      case 1012:
      case 1013:
        isGranted = RequestPermissionHelper.isPermissionGranted(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        break;
    }

    return isGranted;
  }

  @Override public void requestPermission(int permissionRequestId) {
    // Uses the same id-to-permission mapping as isPermissionGranted; an id not listed requests
    // nothing. The answer arrives in onRequestPermissionsResult under the same id.
    switch (permissionRequestId) {
      case 1000:
        requestPermissions(new String[] { Manifest.permission.READ_CONTACTS }, permissionRequestId);
        break;

      case 1004:
      case 1008:
        requestPermissions(new String[] { Manifest.permission.RECORD_AUDIO }, permissionRequestId);
        break;

      case 1005:
      case 1006:
        requestPermissions(new String[] {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestId);
        break;

      case 1007:
      case 1010:
      case 1011:
      case 1012:
      case 1013:
        requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestId);
        break;
    }
  }

  @Override public void onRefresh() {
    mPresenter.onRefreshCalled();
  }

  @Override public Context context() {
    return getActivity();
  }

  @Override public void showLoading(boolean isBlocked) {
    // Non-blocking loads use the pull-to-refresh spinner; blocking loads show a modal progress
    // dialog, so hideLoading must be called with the same flag to dismiss the right one.
    if (!isBlocked) {
      mSrlLoading.setRefreshing(true);
    } else {
      ProgressManager.show(getActivity());
    }
  }

  @Override public void hideLoading(boolean isBlocked) {
    if (!isBlocked) {
      mSrlLoading.setRefreshing(false);
    } else {
      ProgressManager.dismiss();
    }
  }

  @Override public void showSucceededMessage(String message) {
    showSuccessMessage(message);
  }

  @Override public void showErrorMessage(String message) {
    showErrorWithoutAction(message);
  }

  @Override public void showNoInternetError() {
    // Reuses the internet state bar path by reporting a disconnected state.
    onInternetStateChanged(NetworkInfo.State.DISCONNECTED);
  }

  @Override public void showUrlNotFoundError() {
    showUrlNotFoundDialog();
  }

  @Override public void navigateBack() {
    // In attachment mode the pick saved in onCreate is restored. Otherwise, a preference that
    // points elsewhere is reset to relId and relId is cleared. For example, relId "A" with
    // preference "B" leaves the preference at "A".
    if (isMyAreaSelectAttachmentMode()) {
      PrefsUtils.setPickedRelationshipId(previousSelectedRelationId);
    } else {
      String pickedRelId = PrefsUtils.getPickedRelationshipId();
      if (pickedRelId != null && !pickedRelId.equals(relId)) {
        PrefsUtils.setPickedRelationshipId(relId);
        relId = null;
      }
    }
    getActivity().finish();
  }

  @Override public void showFiles(List<VaultFile> files) {
    if (mSearchView != null) {
      // The adapter replaces its whole list with the given files.
      mAdapter.refreshFiles(files);
    } else {
      mAdapter.refreshFiles(files);
    }
  }

  @Override public void showEmptyState(boolean filterIsEmpty) {
    // True hides the whole pull-to-refresh container; false shows it again.
    if (filterIsEmpty) {
      mSrlLoading.setVisibility(View.GONE);
    } else {
      mSrlLoading.setVisibility(View.VISIBLE);
    }
  }

  @Override public void setChoiceMode(boolean choiceMode) {
    // Rebinds every row, since entering or leaving choice mode changes how each row looks.
    mAdapter.setChoiceMode(choiceMode);
    mAdapter.notifyDataSetChanged();
  }

  @Override public void notifyPressedItemChanged(int position) {
    mAdapter.notifyItemChanged(position);
  }

  @Override public void changeSelectedFilesBarInfo(int selectedFilesCount) {
    // Shows the count of selected files in the bottom bar.
    mBbActions.updateItemsInformation(selectedFilesCount);
  }

  @Override public void showFileActionsDialog(boolean isOtherFileAreaAllowed, boolean isAttachedToVersionedFile, boolean isSendable) {
    // Picks the dialog cause from the two flags: both set gives 9, only other-area gives 6, only
    // versioned gives 8, neither gives 1. isSendable is passed only with cause 6.
    if (isOtherFileAreaAllowed && isAttachedToVersionedFile) {
      showActionsDialog(9, false);
    } else if (isOtherFileAreaAllowed) {
      showActionsDialog(6, isSendable);
    } else if (isAttachedToVersionedFile) {
      showActionsDialog(8, false);
    } else {
      showActionsDialog(1, false);
    }
  }

  @Override public void showFolderActionsDialog() {
    showActionsDialog(3, false);
  }

  @Override public void showBottomBarActionsDialog(String type, boolean isFileAccessAllowed,
          boolean isMultiSelectAction, boolean onShare, boolean isSelectable) {
    // Multi-select wins and gives 20. A type of "F" gives 6 (with isSelectable as the sendable
    // flag) when access is allowed, or 2 when it is not. Any other non-null type gives 4. A null
    // type gives 21 when sharing and 5 otherwise.
    if (isMultiSelectAction) {
      showActionsDialog(20, false);
    } else if (type != null) {
      if (type.equals("F")) {
        if (isFileAccessAllowed) {
          showActionsDialog(6, isSelectable);
        } else {
          showActionsDialog(2, false);
        }
      } else {
        showActionsDialog(4, false);
      }
    } else {
      if (onShare) {
        showActionsDialog(21, false);
      } else {
        showActionsDialog(5, false);
      }
    }
  }

  public void showActionsDialog(int cause, boolean isSendable) {
    // Request code 29 makes the chosen button come back in onActivityResult as
    // ARG_VAULT_DIALOG_BUTTON for fileActionSelected; a cancel returns the cause under
    // ARG_DIALOG_CAUSE_APPEARANCE.
    DialogFragment vaultBottomActionsDialog = VaultBottomActionsDialog.newInstance(cause, isMyAreaSelected(), isSendable);
    vaultBottomActionsDialog.setTargetFragment(VaultFragment.this, 29);
    vaultBottomActionsDialog.show(getFragmentManager(), vaultBottomActionsDialog.getClass().getSimpleName());
  }

  @Override public void showFirstItemAnimation(VaultFileClickInfo clickInfo) {
    // The animator drives the bottom-bar transition; when it finishes it calls
    // onVaultBottomAnimationCompleted, which tells the presenter.
    mVaultFileAnimator.showFirstItemAnimation(clickInfo);
  }

  @Override public void showSecondItemAnimation(VaultFileClickInfo clickInfo) {
    mVaultFileAnimator.showSecondItemAnimation(clickInfo);
  }

  @Override public void showEndItemAnimation() {
    mVaultFileAnimator.showEndItemAnimation();
  }

  @Override public void completeAnimation(int color) {
    // Called by the animator when it finishes, to settle the bottom bar on its final color.
    mBbActions.changeBackground(color);
  }

  @Override public void showMoveToActivity(ArrayList<MovedVaultFileInfo> selectedFiles, String selectedFileSenderName) {
    // The four transfer screens differ only in the operation code: move 103, move to another area
    // 102, copy 104, copy to another area 101.
    showTransferFilesActivity(selectedFiles, selectedFileSenderName, 103);
  }

  @Override public void showMoveToOtherAreaActivity(ArrayList<MovedVaultFileInfo> selectedFiles, String selectedFileSenderName) {
    showTransferFilesActivity(selectedFiles, selectedFileSenderName, 102);
  }

  @Override public void showCopyToActivity(ArrayList<MovedVaultFileInfo> selectedFiles, String selectedFileSenderName) {
    showTransferFilesActivity(selectedFiles, selectedFileSenderName, 104);
  }

  @Override public void showCopyToOtherAreaActivity(ArrayList<MovedVaultFileInfo> selectedFiles, String selectedFileSenderName) {
    showTransferFilesActivity(selectedFiles, selectedFileSenderName, 101);
  }

  private void showTransferFilesActivity(ArrayList<MovedVaultFileInfo> selectedFiles, String selectedFileSenderName, int operationType) {
    Intent intent = new Intent(getContext(), TransferVaultFilesActivity.class);
    intent.putExtra("ARG_FILE_TRANSFER_OPERATION", operationType);
    intent.putParcelableArrayListExtra("ARG_SELECTED_FILE", selectedFiles);
    // The sender name is attached only for a single file; result code 7 shows the destination
    // folder name and makes the presenter reload.
    if (selectedFiles.size() == 1) {
      intent.putExtra("ARG_FILE_NAME", selectedFileSenderName);
    }
    startActivityForResult(intent, 7);
  }

  @Override public void showRemoveDialog(String message) {
    DialogArgumentsBuilder argumentBuilder = DialogArgumentsBuilder.builder(mLocalisationManager);
    argumentBuilder.setMessage(message)
        .setPositiveButtonMessage(R.string.misc_delete)
        .setNegativeButtonMessage(R.string.misc_cancel);
    AlertDialogFragment secondDialogFragment = new AlertDialogFragment();
    secondDialogFragment.setArguments(argumentBuilder.getArguments());
    // Code 30 calls removeFiles only when the dialog's result code equals
    // DialogFragment.STYLE_NO_TITLE; any other result leaves the files in place.
    secondDialogFragment.setTargetFragment(this, 30);
    secondDialogFragment.show(getFragmentManager(), AlertDialogFragment.TAG);
  }

  @Override public void showSaveDialog(String fileId, String fileName) {
    // Started without a result code, so nothing comes back to onActivityResult from the save
    // screen.
    Intent intent = new Intent(getActivity(), SaveFileActivity.class);
    intent.putExtra("ARG_FILE_ID", fileId);
    intent.putExtra("ARG_FILE_NAME", fileName);
    startActivity(intent);
  }

  @Override public void showRenameDialog(String fileUId, String fileName) {
    // EditDialog mode 2 is pre-filled with the current name; code 32 returns both the old and the
    // new name to renameFileConfirmed.
    DialogFragment dialog = EditDialog.newInstance(2, fileName,
        getLocalisedString(R.string.misc_rename), fileUId);
    dialog.setTargetFragment(this, 32);
    dialog.show(getFragmentManager(), dialog.getClass().getSimpleName());
  }

  @Override public void showSuccessfullyRenameMessage(String uIId, String newName) {
    // The new name is shown as the message, and a full rebind displays it in the list.
    showSuccessMessage(newName);
    mAdapter.notifyDataSetChanged();
  }

  @Override public void showSuccessfullyDeleteMessage(String deletedItemMessage) {
    showSuccessMessage(deletedItemMessage);
  }

  @Override public void deleteFilesFromList(ArrayList<String> filesFileUIds) {
    // Removes rows by their UI ids rather than by position.
    mAdapter.deleteFiles(filesFileUIds);
  }

  @Override public void updateNavigationView(VaultPathItem pathItem) {
    mNavigateView.openFolder(pathItem);
  }

  @Override public void showAttachDialog() {
    DialogFragment attachDialog = new AttachItemDialog();
    // Code 33 passes the chosen button to attachActionSelected.
    attachDialog.setTargetFragment(this, 33);
    attachDialog.show(getFragmentManager(), attachDialog.getClass().getSimpleName());
  }

  @Override public void showCreateFolderDialog() {
    // EditDialog mode 3 with an empty id; code 34 returns the typed name to createFolderConfirmed.
    DialogFragment folderDialog = EditDialog.newInstance(3,
        getLocalisedString(R.string.misc_create_folder), getLocalisedString(R.string.misc_create), "");
    folderDialog.setTargetFragment(this, 34);
    folderDialog.show(getFragmentManager(), folderDialog.getClass().getSimpleName());
  }

  @Override public void showSuccessfullyCreateFolderMessage(String message) {
    showSuccessMessage(message);
  }

  @Override public void showFileChooserForResult(PublishSubject<PinCodeAction> pinCodeAction) {
    Utils.showFileChooserForResult(this);
    // Emitted on the subject right after the chooser is launched, so the presenter learns the app
    // is going to an outside picker.
    pinCodeAction.onNext(PinCodeAction.NavigationToGalleryForUpload.ACTION);
  }

  @Override public void showStartDownloadMessage() {
    showSuccessMessage(getLocalisedString(R.string.n_file_download_started));
  }

  @Override public void sendRecordVideoIntent(File videoFile, PublishSubject<PinCodeAction> pinCodeAction) {
    Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
    // When no installed app can capture video, nothing starts and no pin-code action is emitted.
    if (takeVideoIntent.resolveActivity(getActivity().getPackageManager()) != null) {
      // EXTRA_OUTPUT carries a FileProvider content URI, so the camera app writes into videoFile;
      // code 2 then uploads with a single null entry instead of a path from the intent.
      takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT,
          FileProvider.getUriForFile(getContext(), "com.alwaysorg.ao", videoFile));
      startActivityForResult(takeVideoIntent, 2);
      pinCodeAction.onNext(PinCodeAction.NavigationToGalleryForUpload.ACTION);
    }
  }

  @Override public void sendRecordAudioIntent() {
    Intent recordVoiceIntent = new Intent(getActivity(), ActionActivity.class);
    // ActionActivity hosts the fragment named by ACTION_CLASS_NAME; code 4 reads the recorded
    // file's path back from ARG_DATA.
    recordVoiceIntent.putExtra("ACTION_CLASS_NAME", RecordVoiceFragment.class.getName());
    startActivityForResult(recordVoiceIntent, 4);
  }

  @Override public void sendTakePhotoIntent(File photoFile, PublishSubject<PinCodeAction> subject) {
    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    // Mirrors sendRecordVideoIntent: skipped when no camera app resolves, and code 1 uploads with
    // a single null entry.
    if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
      takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
          FileProvider.getUriForFile(getContext(), "com.alwaysorg.ao", photoFile));
      startActivityForResult(takePictureIntent, 1);
      subject.onNext(PinCodeAction.NavigationToGalleryForUpload.ACTION);
    }
  }

  @Override public void sortAdapter(int sortType, Comparator comparator) {
    mAdapter.sortData(sortType, comparator);
  }

  @Override public void showRelationshipInfo(RelationshipInfo relationshipInfo) {
    setRelationshipInfoInActionBar(relationshipInfo);
  }

  @Override public void showShareMenu() {
    // Share mode swaps the list-type and add items for the share button; the menu must already
    // exist, since these fields are set only in onCreateOptionsMenu.
    miListType.setVisible(false);
    miAttach.setVisible(false);
    miShare.setVisible(true);
    mTvShare.setVisibility(View.VISIBLE);
  }

  @Override public void shareCompleted() {
    Toast.makeText(getActivity(), getLocalisedString(R.string.n_share_completed), Toast.LENGTH_SHORT).show();
    // RESULT_OK tells the activity that started this screen that the share finished before it
    // closes.
    getActivity().setResult(Activity.RESULT_OK);
    getActivity().finish();
  }

  @Override public void showFileDownloadFinished() {
    showSuccessMessage(R.string.n_file_download_finished);
  }

  @Override public void openFile(FileInfo fileResponse, MimeType fileType) {
    IOUtils.openFile(getActivity(), fileResponse.name, fileResponse.localPath, fileType);
  }

  @Override public void updateClickedItem(VaultFile fileInfo) {
    // Redraws only the row of the given file instead of the whole list.
    mAdapter.refreshFile(fileInfo);
  }

  @Override public void showFileDownloadFailed() {
    showErrorWithoutAction(R.string.n_file_download_failed);
  }
  
  @Override
  public void onHomeNavigationClick() {
    mPresenter.homeNavigationClicked();
  }

  @Override
  public void onPathItemClick(VaultPathItem pathItem) {
    // The breadcrumb is updated first, then the presenter loads the chosen folder.
    mNavigateView.openFolder(pathItem);
    mPresenter.navigationItemClicked(pathItem);
  }

  @Override public void updateDownloadedItem(VaultFile file) {
    mAdapter.refreshFile(file);
  }

  @Override public void showCreateVersionedDialog(VaultVersionedCreateArguments createArguments) {
    DialogArgumentsBuilder argumentBuilder = DialogArgumentsBuilder.builder(mLocalisationManager);
    // The file name is formatted into the message, and the arguments go in as a parcelable so code
    // 60 gets them back. Null data there means upload canceled; otherwise resultCode 1 counts as
    // confirmation.
    argumentBuilder.setTitle(R.string.n_dialog_vault_versioned_create_title)
        .setMessage(String.format(getLocalisedString(R.string.n_dialog_vault_versioned_create_message), createArguments.getFileName()))
        .setPositiveButtonMessage(R.string.misc_create)
        .setNegativeButtonMessage(R.string.misc_no)
        .setParcelable("ARG_VAULT_VERSIONED_CREATE_ARGUMENTS", createArguments);
    VaultVersionedCreateDialog alertDialogFragment = new VaultVersionedCreateDialog();
    alertDialogFragment.setArguments(argumentBuilder.getArguments());
    alertDialogFragment.setTargetFragment(this, 60);
    alertDialogFragment.show(getFragmentManager(), AlertDialogFragment.TAG);
  }

  @Override public void showDeleteVersionedFileActionSheet() {
    DialogFragment actionsDialog = new DeleteVersionedFileBottomActionsDialog();
    // Code 63: RESULT_OK passes the button to deleteActionSelected, and RESULT_CANCELED tells the
    // presenter that no action was taken.
    actionsDialog.setTargetFragment(this, 63);
    actionsDialog.show(getFragmentManager(), actionsDialog.getClass().getSimpleName());
  }

  @Override public void setBottomBarSelectAttachmentModeButtonsVisibility() {
    // In attachment mode the bottom bar swaps delete and move for the select button.
    mBbActions.setDeleteButtonVisibility(false);
    mBbActions.setMoveButtonVisibility(false);
    mBbActions.setSelectAttachmentVisibility(true);
  }

  @Override public void showSelectAsAttachmentDialog(String title, String message, boolean byEmailVisible, boolean quickEmail,
      boolean selectAsAttachment, boolean sendByMemo) {
    DialogArgumentsBuilder argumentBuilder = DialogArgumentsBuilder.builder(mLocalisationManager);
    // The four flags go into the dialog's arguments; code 89 reads the same four keys back from
    // the result intent, each defaulting to false, and only when the result code is 1.
    argumentBuilder.setTitle(title)
        .setMessage(message)
        .setPositiveButtonMessage(R.string.n_select)
        .setNegativeButtonMessage(R.string.misc_cancel)
        .setBoolean("ARG_SEND_BY_EMAIL", byEmailVisible)
        .setBoolean("ARG_SEND_BY_QUICK_EMAIL", quickEmail)
        .setBoolean("ARG_SELECT_AS_ATTACHMENT", selectAsAttachment)
        .setBoolean("ARG_SEND_BY_MEMO", sendByMemo);

    SelectAsAttachmentDialog alertDialogFragment = new SelectAsAttachmentDialog();
    alertDialogFragment.setArguments(argumentBuilder.getArguments());
    alertDialogFragment.setTargetFragment(this, 89);
    alertDialogFragment.show(getFragmentManager(), AlertDialogFragment.TAG);
  }

  @Override public void showNonMatchingFilenameDialog() {
    DialogArgumentsBuilder argumentBuilder = DialogArgumentsBuilder.builder(mLocalisationManager);
    argumentBuilder.setTitle(R.string.n_non_matching_filenames)
        .setMessage(R.string.n_non_matching_filenames_message)
        .setPositiveButtonMessage(R.string.misc_yes)
        .setNegativeButtonMessage(R.string.misc_no)
        .setCanceledOnTouchOutside(false);

    AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
    alertDialogFragment.setArguments(argumentBuilder.getArguments());
    // Code 61 reports true only for result code 1.
    alertDialogFragment.setTargetFragment(this, 61);
    alertDialogFragment.show(getFragmentManager(), AlertDialogFragment.TAG);
  }

  @Override public void returnSelectAttachments(ArrayList<FileInfo> attachmentsFiles) {
    Bundle bundle = new Bundle();
    // The list travels in a Bundle nested under ARG_BUNDLE; the caller must unpack it in two
    // steps.
    bundle.putSerializable("ARG_SELECTED_FILES", attachmentsFiles);
    Intent intent = new Intent();
    intent.putExtra("ARG_BUNDLE", bundle);
    getActivity().setResult(Activity.RESULT_OK, intent);
    // Restores the pick from before attachment mode so that leaving through a selection matches
    // leaving through navigateBack.
    if (isMyAreaSelectAttachmentMode()) {
      PrefsUtils.setPickedRelationshipId(previousSelectedRelationId);
    }
    getActivity().finish();
  }

  @Override public void updateFiles(List<VaultFile> vaultFiles) {
    // Updates only the given files in the adapter instead of replacing the list.
    mAdapter.refreshSomeFiles(vaultFiles);
  }

  @Override public void updateFilesAfterDeselection(List<VaultFile> vaultFiles) {
    mAdapter.refreshSomeFiles(vaultFiles);
  }

  @Override
  public void showAccountInactiveDialog() {
    DialogArgumentsBuilder argumentBuilder = DialogArgumentsBuilder.builder(mLocalisationManager);
    argumentBuilder.setTitle(getLocalisedString(R.string.subscription_account_inactive_title))
        .setMessage(getLocalisedString(R.string.subscription_account_inactive))
        .setPositiveButtonMessage(getLocalisedString(R.string.subscription_more_details))
        .setNegativeButtonMessage(R.string.misc_cancel);
    AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
    alertDialogFragment.setArguments(argumentBuilder.getArguments());
    // Codes 83 and 84 both open subscription details when the positive button returns 1.
    alertDialogFragment.setTargetFragment(this, 83);
    alertDialogFragment.show(getFragmentManager(), AlertDialogFragment.TAG);
  }

  @Override
  public void showSubscriptionLimitDialog(String note) {
    DialogArgumentsBuilder argumentBuilder = DialogArgumentsBuilder.builder(mLocalisationManager);
    argumentBuilder.setTitle(getLocalisedString(R.string.subscription_account_sl_title))
        .setPositiveButtonMessage(getLocalisedString(R.string.subscription_more_details))
        .setNegativeButtonMessage(R.string.misc_cancel);
    // The note, when present, follows the standard text after a three-line gap.
    if (note != null) {
      argumentBuilder.setMessage(getLocalisedString(R.string.subscription_account_sl_exceeded) + "\n\n\n" + note);
    } else {
      argumentBuilder.setMessage(getLocalisedString(R.string.subscription_account_sl_exceeded));
    }
    AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
    alertDialogFragment.setArguments(argumentBuilder.getArguments());
    alertDialogFragment.setTargetFragment(this, 84);
    alertDialogFragment.show(getFragmentManager(), AlertDialogFragment.TAG);
  }

  @Override
  public void showUploadInterruptedDialog(String title, String message) {
    DialogArgumentsBuilder argumentBuilder = DialogArgumentsBuilder.builder(mLocalisationManager);
    argumentBuilder.setTitle(title)
            .setMessage(message)
            .setPositiveButtonMessage(R.string.misc_ok);
    AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
    alertDialogFragment.setArguments(argumentBuilder.getArguments());
    // Code 81 has no branch of its own in onActivityResult, so a canceled result reaches
    // presenter.activityResultCanceled through the fallback switch.
    alertDialogFragment.setTargetFragment(this, 81);
    alertDialogFragment.show(getFragmentManager(), AlertDialogFragment.TAG);
  }

  @Override
  public void showFileSizeLimitationIsExceededDialog(String title, String message) {
    DialogArgumentsBuilder argumentBuilder = DialogArgumentsBuilder.builder(mLocalisationManager);
    argumentBuilder.setTitle(title)
            .setMessage(message)
            .setPositiveButtonMessage(R.string.misc_continue_title)
            .setNegativeButtonMessage(R.string.misc_cancel)
            .setCanceledOnTouchOutside(false);
    AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
    alertDialogFragment.setArguments(argumentBuilder.getArguments());
    // Code 82 with result 1 tells the presenter to go on and leave out the files over the limit.
    alertDialogFragment.setTargetFragment(this, 82);
    alertDialogFragment.show(getFragmentManager(), AlertDialogFragment.TAG);
  }

  @Override
  public void openShareActivity(VaultFile fileInfo) {
    Intent shareIntent = new Intent();
    shareIntent.setAction(Intent.ACTION_SEND);
    // The MIME type is derived from the file name, since the item carries only a name and a local
    // path.
    shareIntent.setType(MimeTypeResolver.getInstance().getNativeMimeType(fileInfo.getName()));
    shareIntent.putExtra(Intent.EXTRA_SUBJECT, getLocalisedString(R.string.misc_share));
    shareIntent.putExtra(Intent.EXTRA_TEXT, fileInfo.getName());
    File newFile = new File(fileInfo.getLocalPath());
    Uri uri;
    // FileProvider throws IllegalArgumentException for a file outside its configured paths; the
    // error is logged and no chooser is shown.
    try {
      uri = FileProvider.getUriForFile(
    	  Objects.requireNonNull(getActivity().getApplicationContext()),
              "com.alwaysorg.ao",
              newFile);
    } catch (IllegalArgumentException e) {
      Log.e("File Selector", "The selected file can't be shared: " + newFile.toString());
      return;
    }
    shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
    startActivity(Intent.createChooser(shareIntent, getLocalisedString(R.string.misc_share)));
  }

  @Override public void showRelationshipName() {
    setCustomActionBarTitle(PrefsUtils.getPickedRelationshipName());
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Dialog codes are handled first, whatever their result code. All other codes fall to the last
    // branch, which splits on RESULT_OK and RESULT_CANCELED and ignores every other result.
    if (requestCode == 30) {
      if (resultCode == DialogFragment.STYLE_NO_TITLE) {
        mPresenter.removeFiles();
      }
    } else if (requestCode == 63) {
      if (resultCode == Activity.RESULT_OK) {
        // A missing extra gives 0, which deleteActionSelected ignores.
        deleteActionSelected(data.getIntExtra("ARG_DELETE_VERSIONED_FILE_DIALOG_BUTTON", 0));
      } else if (resultCode == Activity.RESULT_CANCELED) {
        mPresenter.noActionSelected();
      }
    } else if (requestCode == 60) {
      if (data != null) {
        VaultVersionedCreateArguments createNoteArgs = data.getParcelableExtra("ARG_VAULT_VERSIONED_CREATE_ARGUMENTS");
        mPresenter.versionedCreateClicked(resultCode == 1, createNoteArgs);
      } else {
        mPresenter.uploadFilesCanceled();
      }
    } else if (requestCode == 61) {
      mPresenter.nonMatchingDialogResultSelected(resultCode == 1);
    }
    else if (requestCode == 89) {
      if (resultCode == 1) {
        mPresenter.selectAsAttachmentConfirmed(
                data.getBooleanExtra("ARG_SEND_BY_EMAIL", false),
                data.getBooleanExtra("ARG_SEND_BY_QUICK_EMAIL", false),
                data.getBooleanExtra("ARG_SELECT_AS_ATTACHMENT", false),
                data.getBooleanExtra("ARG_SEND_BY_MEMO", false));
      }
    } else if (requestCode == 90) {
      if (resultCode == Activity.RESULT_OK) {
        mPresenter.relationForAttachmentSelected(data.getStringExtra("ARG_CHOSEN_REL_ID"));
      }
    } else if (requestCode == 83) {
      if (resultCode == 1) {
        mPresenter.showSubscriptionClicked();
      }
    } else if (requestCode == 84) {
      if (resultCode == 1) {
        mPresenter.showSubscriptionClicked();
      }
    } else if (requestCode == 82) {
      if (resultCode == 1) {
        mPresenter.uploadFileExcludedExceedLimit();
      }
    } else if (requestCode == 94) {
      // After code 94 the picked relationship goes back to the solo one whatever the result; the
      // success message appears only on RESULT_OK.
      PrefsUtils.setPickedRelationshipId(PrefsUtils.getSoloRelId());
      if (resultCode == Activity.RESULT_OK) {
        showSucceededMessage(getLocalisedString(R.string.n_quick_email_success));
      }
    } else if (requestCode == 95) {
      if (resultCode == Activity.RESULT_OK) {
        showSucceededMessage(getLocalisedString(R.string.n_quick_email_success));
      }
    } else {
      if (resultCode == Activity.RESULT_OK) {
        switch (requestCode) {
          case 1:
            // Photo (1) and video (2) captures write to a file given up front, so the presenter
            // gets a one-element list holding null.
            mPresenter.uploadSelectedFiles(Collections.singletonList((String) null));
            break;
          case 2:
            mPresenter.uploadSelectedFiles(Collections.singletonList((String) null));
            break;
          case 3:
            // Code 3 collects every path the picker returned and uploads them together.
            List<String> multiplePaths = IOUtils.getMultiplePaths(getActivity(), data);
            mPresenter.uploadSelectedFiles(multiplePaths);
            break;

          case 4:
            String path = ((RecordVoiceMessageInfo.RecordMsgItem) data.getSerializableExtra("ARG_DATA")).path;
            mPresenter.uploadSelectedFiles(Collections.singletonList(path));
            break;

          case 6:
            // Defaults to 1000 when the extra is absent; downloadActionSelected acts only on 1003.
            downloadActionSelected(data.getIntExtra("ARG_ACTION", 1000));
            break;

          case 7:
            // After a transfer the destination folder name is shown, then the presenter finishes
            // the transfer and reloads the files.
            showSuccessMessage(data.getStringExtra("ARG_FOLDER_DESTINATION_NAME"));
            mPresenter.transferToVaultCompleted();
            mPresenter.filesWasChanged();
            break;

          case 11:
            mPresenter.filesWasChanged();
            break;

          case 29:
            // A missing button id falls back to 0, and fileActionSelected throws
            // IllegalArgumentException for it.
            fileActionSelected(data.getIntExtra("ARG_VAULT_DIALOG_BUTTON", 0));
            break;

          case 32:
            String oldName = data.getStringExtra("ARG_DIALOG_OLD_MESSAGE");
            String newName = data.getStringExtra("ARG_DIALOG_EDIT_MESSAGE");
            mPresenter.renameFileConfirmed(newName, oldName);
            break;

          case 33:
            attachActionSelected(data.getIntExtra("ARG_VAULT_DIALOG_BUTTON", 0));
            break;

          case 34:
            String newFolderName = data.getStringExtra("ARG_DIALOG_EDIT_MESSAGE");
            mPresenter.createFolderConfirmed(newFolderName);
            break;

          case 35:
            dismissProgressDialog();
            break;

          case 36:
            int sortType = data.getIntExtra("ARG_DIALOG_SORT_TYPE", 0);
            mPresenter.newSortSelected(sortType);
            break;
          default:
            break;
        }
      } else if (resultCode == Activity.RESULT_CANCELED) {
        switch (requestCode) {
          case 3:
            mPresenter.uploadFilesCanceled();
            break;
          case 29:
            // Only causes 1 and 3 report a dismissed action dialog to the presenter; a missing
            // cause reads as -1 and is ignored.
            int cause = data.getIntExtra("ARG_DIALOG_CAUSE_APPEARANCE", -1);
            if (cause == 1 || cause == 3) {
              mPresenter.noActionSelected();
            }
            break;
          case 35:
            dismissProgressDialog();
            break;
          default:
            // Any other canceled code, including those with no dedicated case, goes to the
            // presenter's general cancel handler.
            mPresenter.activityResultCanceled();
            break;
        }
      }
    }
  }

  private void fileActionSelected(int action) {
    // Maps action-dialog buttons to presenter calls; any id outside 1–12 and 14–19 throws
    // IllegalArgumentException. Button 11 downloads with the same argument as download action
    // 1003.
    switch (action) {
      case 1:
        mPresenter.moveToActionClicked();
        break;
      case 2:
        mPresenter.copyToActionClicked();
        break;
      case 3:
        mPresenter.removeActionClicked();
        break;
      case 4:
        mPresenter.renameActionClicked();
        break;
      case 5:
        mPresenter.saveActionClicked();
        break;
      case 6:
        mPresenter.copyToOtherAreaActionClicked();
        break;
      case 7:
        mPresenter.moveToOtherAreaActionClicked();
        break;
      case 8:
        mPresenter.clearSelectedFilesActionClicked();
        break;
      case 9:
        mPresenter.openFileInfoActionClicked();
        break;
      case 10:
        mPresenter.removeFromDeviceClicked();
        break;
      case 11: {
        mPresenter.downloadFile(true);
        break;
      }
      case 12: {
        mPresenter.shareClicked();
        break;
      }
      case 14:
        mPresenter.versionedHistoryClicked();
        break;
      case 15:
        mPresenter.uploadNewVersionClicked();
        break;
      case 16:
        mPresenter.selectAsAttachmentClicked();
        break;
      case 17: {
        mPresenter.sendByEmailClicked();
        break;
      }
      case 18: {
        mPresenter.sendByQuickEmailClicked();
        break;
      }
      case 19: {
        mPresenter.sendByMemoClicked();
        break;
      }
      default:
        throw new IllegalArgumentException("Incorrect dialog action.");
    }
  }

  private void deleteActionSelected(int button) {
    // Button 1 removes the versioned files; button 2 runs the same plain removal as the delete
    // confirmation; other values do nothing.
    switch (button) {
      case 1:
        mPresenter.removeVersionedFilesConfirmed();
        break;
      case 2:
        mPresenter.removeFiles();
        break;
    }
  }

  private void downloadActionSelected(int action) {
    // Only 1003 downloads; every other value, including the 1000 default, is ignored.
    if (action == 1003) {
      mPresenter.downloadFile(true);
    }
  }

  private void attachActionSelected(int action) {
    // Buttons 1 to 5 map to create folder, upload, video, audio and photo; other values are
    // ignored.
    switch (action) {
      case 1:
        mPresenter.createFolderActionClicked();
        break;
      case 2:
        mPresenter.uploadFileActionClicked();
        break;
      case 3:
        mPresenter.recordVideoActionClicked();
        break;
      case 4:
        mPresenter.recordAudioActionClicked();
        break;
      case 5:
        mPresenter.takePictureActionClicked();
        break;
      default:
        break;
    }
  }

  public void permissionGranted(int requestCode) {
    // Only stores the id; onResume makes the presenter call, so it runs once the fragment is back
    // in the foreground.
    mPermissionRequestID = requestCode;
  }

  @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // On denial nothing is stored, so the next onResume only refreshes the vault.
    if (RequestPermissionHelper.isPermissionsAfterRequestGranted(grantResults)) {
      permissionGranted(requestCode);
    }
  }

  @Override public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Only a grid depends on orientation; the cast relies on the manager being a grid whenever the
    // type is GRID_LAYOUT_MANAGER.
    if (mLayoutManagerType == GRID_LAYOUT_MANAGER) {
      GridLayoutManager layoutManager = (GridLayoutManager) mRvFiles.getLayoutManager();
      int spanCount = getSpanCountAccordingToOrientation(newConfig.orientation);
      layoutManager.setSpanCount(spanCount);
    }
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    boolean defaultReturnValue = true;
      switch (item.getItemId()) {
          case R.id.menu_item_attach:
              mPresenter.attachItemClicked();
              break;
          case R.id.menu_item_vault_list_type:
              // The adapter, the manager, the menu icon and the animator all receive the new type,
              // so row layouts and animations match the visible arrangement.
              mLayoutManagerType = (mLayoutManagerType == LINEAR_LAYOUT_MANAGER)
                      ? GRID_LAYOUT_MANAGER : LINEAR_LAYOUT_MANAGER;
              mAdapter.setLayoutManagerType(mLayoutManagerType);
              setLayoutManager(mLayoutManagerType);
              setLayoutTypeIcon(mLayoutManagerType);
              mVaultFileAnimator.setLayoutManagerType(mLayoutManagerType);
              break;
          default:
              // Unhandled items return false so the activity or other fragments can handle them.
              defaultReturnValue = false;
              break;
      }

    return defaultReturnValue;
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.tv_vault_share:
        mPresenter.shareButtonClicked();
        break;
      default:
        break;
    }
  }

  private void setLayoutTypeIcon(int managerType) {
    // The icon shows the layout the user would switch to, not the current one.
    if (managerType == LINEAR_LAYOUT_MANAGER) {
      miListType.setIcon(mDwGridListType);
    } else {
      miListType.setIcon(mDwLinearListType);
    }
  }

  @Override public boolean onBackPressed() {
    // The presenter and the breadcrumb both step back one level, and the press is always consumed,
    // so leaving the screen depends on the presenter calling navigateBack.
    mPresenter.backPressed();
    mNavigateView.openPreviousFolder();
    return true;
  }

  @Override public void onVaultBottomAnimationCompleted() {
    mPresenter.animationCompleted();
  }

  @Override public void onFileClick(BaseFileItem baseFileItem, int position, View itemView) {
    // The row's on-screen position and height go to the animator through the presenter; false
    // marks a normal tap, and the presenter also receives the adapter's current list.
    VaultFileClickInfo clickInfo = new VaultFileClickInfo(false, itemView.getX(), itemView.getY(),
            itemView.getHeight(), position, (VaultFile) baseFileItem);
    mPresenter.fileClicked(clickInfo, mAdapter.getFileList());
  }

  @Override public void onFileLongClick(BaseFileItem baseFileItem, int position, View itemView) {
    // Same data as a tap, but flagged as a long press for choice mode.
    VaultFileClickInfo clickInfo = new VaultFileClickInfo(true, itemView.getX(), itemView.getY(),
            itemView.getHeight(), position, (VaultFile) baseFileItem);
    mPresenter.fileLongClicked(clickInfo);
  }

  @Override public void onFileMoreActionsClick(BaseFileItem baseFileItem, int position) {
    mPresenter.fileMoreActionsClicked((VaultFile) baseFileItem);
  }

  @Override
  public void onBottomBarMoreActionsClick() {
    mPresenter.bottomBarMoreActionsClicked();
  }

  @Override public void onBottomBarMoveActionClick() {
    mPresenter.moveToActionClicked();
  }

  @Override public void onBottomBarDeleteActionClick() {
    mPresenter.removeActionClicked();
  }

  @Override
  public void onBottomBarSelectAsAttachmentClick() {
    mPresenter.selectAsAttachmentClicked();
  }

  @Override public void onSortClick(int sortType) {
    DialogFragment sortDialog = VaultSortDialog.newInstance(sortType);
    // Code 36 returns the chosen sort type; the theme manager is set after newInstance, before
    // show.
    sortDialog.setTargetFragment(this, 36);
    ((VaultSortDialog)sortDialog).setThemeManager(mThemeManager);
    sortDialog.show(getFragmentManager(), "VaultSortDialog");
  }

  @Subscribe
  public void onVaultUpdatedEvent(VaultUpdateEvent event) {
    // Bus updates take the same presenter path as an ordinary resume without a pending permission.
    mPresenter.vaultUpdated();
  }

  @Override public void onNetworkConnectionError(NetworkConnectionErrorEvent event) {
    // Removing the sticky event stops the bus from delivering it again to later subscribers.
    BusProvider.getInstance().removeStickyEvent(event);
  }

  @Override public void onRequestFailed(FailedResultEvent event) {
    BusProvider.getInstance().removeStickyEvent(event);
  }

  public void setLayoutManager(int managerType) {
    // Records the first fully visible row before the swap; the LinearLayoutManager cast also
    // covers a grid, because GridLayoutManager extends it.
    int firstCompletelyVisiblePosition = -1;
    if (mRvFiles.getLayoutManager() != null) {
      firstCompletelyVisiblePosition =
              ((LinearLayoutManager) mRvFiles.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
    }
    // An unknown type leaves the RecyclerView with no layout manager.
    RecyclerView.LayoutManager layoutManager = null;
    switch (managerType) {
      case LINEAR_LAYOUT_MANAGER:
        layoutManager = new LinearLayoutManager(getActivity());
        break;
      case GRID_LAYOUT_MANAGER:
        layoutManager = createGridLayoutManager();
        break;
      default:
        break;
    }
    mRvFiles.setLayoutManager(layoutManager);

    // -1 equals RecyclerView.NO_POSITION, so on first setup, or with no fully visible row, nothing
    // is scrolled; otherwise the same row stays in view after switching.
    if (firstCompletelyVisiblePosition != RecyclerView.NO_POSITION) {
      mRvFiles.scrollToPosition(firstCompletelyVisiblePosition);
    }
  }

  private GridLayoutManager createGridLayoutManager() {
    int orientation = getResources().getConfiguration().orientation;
    int spanCount = getSpanCountAccordingToOrientation(orientation);
    GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), spanCount);
    // The lookup lets section headers span the whole row.
    layoutManager.setSpanSizeLookup(gridSizeLookup);

    return layoutManager;
  }

  private int getSpanCountAccordingToOrientation(int orientation) {
    // Portrait gives 2 columns; any other orientation value, landscape included, gives 3.
    return orientation == Configuration.ORIENTATION_PORTRAIT
            ? SPAN_COUNT_PORTRAIT : SPAN_COUNT_LANDSCAPE;
  }

  @Override public boolean isSupportingInternetStateBar() {
    return true;
  }

  private GridLayoutManager.SpanSizeLookup gridSizeLookup = new GridLayoutManager.SpanSizeLookup() {
    // Section rows take every column (3 in landscape) and file rows take one, so in landscape
    // three files share a row under a full-width header.
    @Override public int getSpanSize(int position) {
      boolean isSectionPosition = mAdapter.isSectionPosition(position);
      if (isSectionPosition) {
        int orientation = getResources().getConfiguration().orientation;
        return getSpanCountAccordingToOrientation(orientation);
      }

      return 1;
    }
  };
}
