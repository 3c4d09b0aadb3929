/*
 * Lets the user pick a vault folder as the target of a copy or move. It first loads the root
 * listing for the relationship given in the arguments; folder taps, breadcrumb taps and the home
 * tap then ask VaultManager for other listings. Each listing arrives on the event bus in
 * onVaultListLoaded, which rebuilds the breadcrumb path, the size header, the folder list and the
 * current destination. The paste button hands that destination to the host activity through
 * OnDestinationFolderChooseListener. Folder creation and the account and subscription alerts run
 * as dialogs whose results come back through onActivityResult.
 */
package com.fenvonia.ao.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.dialogs.alert.base.AlertDialogFragment;
import com.fenvonia.ao.clean_architecture.presentation.dialogs.alert.base.DialogArgumentsBuilder;
import com.fenvonia.ao.clean_architecture.presentation.dialogs.old.edit.EditDialog;
import com.fenvonia.ao.clean_architecture.presentation.vault.entity.MovedVaultFileInfo;
import com.fenvonia.ao.clean_architecture.presentation.views.NavigateView;
import com.fenvonia.ao.eventbus.FailedResultEvent;
import com.fenvonia.ao.eventbus.NetworkConnectionErrorEvent;
import com.fenvonia.ao.eventbus.SubscriptionEvent;
import com.fenvonia.ao.eventbus.themingevents.GetCompanyThemeResult;
import com.fenvonia.ao.eventbus.vaultevents.VaultFolderCreatedEvent;
import com.fenvonia.ao.io.models.VaultPathItem;
import com.fenvonia.ao.io.models.vault.DestinationFolder;
import com.fenvonia.ao.io.models.vault.FileInfo;
import com.fenvonia.ao.io.models.vault.VaultFileListForDialog;
import com.fenvonia.ao.pubnub.PubnubManager;
import com.fenvonia.ao.ui.TransferVaultFilesActivity;
import com.fenvonia.ao.ui.adapters.TransferVaultFolderAdapter;
import com.fenvonia.ao.ui.fragments.base.BaseFragment;
import com.fenvonia.ao.ui.views.AoToast;
import com.fenvonia.ao.utils.PrefsUtils;
import com.fenvonia.ao.utils.ProgressManager;
import com.fenvonia.ao.utils.VaultManager;
import com.fenvonia.ao.utils.VaultOperations;
import com.fenvonia.ao.utils.item_decorations.DividerItemDecoration;
import com.fenvonia.ao.utils.network.NetworkUtils;

import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.Subscribe;

public class FileDestinationFragment extends BaseFragment
        implements View.OnClickListener, NavigateView.OnNavigationListener, TransferVaultFolderAdapter.OnFolderItemClickListener{

    private static final String TAG = "FileDestinationFragment";

    //DATA
    private String mSenderDN;
    /**
     * mRelDN, like mSenderDN above, is used only when announcing a newly created folder over
     * PubnubManager.
     */
    private String mRelDN;
    /**
     * Sent with every vault list load, refresh and folder creation in this fragment, so all
     * listings and new folders belong to this relationship.
     */
    private String mRelationshipId;
    /**
     * Operation code from the arguments. onViewCreated gives 102 and 103 move wording and 101 and
     * 104 copy wording; any other value leaves the paste label as inflated and the title empty.
     */
    private int mOperation;


    //views
    //Title and action buttons
    private TextView mBtnCancel;
    /**
     * Its enabled state follows the connection state passed to onInternetStateChanged.
     */
    private TextView mBtnPaste;
    /**
     * Lives in the options menu's action view, not in the fragment layout, so it is set only once
     * onCreateOptionsMenu has run.
     */
    private ImageButton mBtnCreateNewFolder;

    private NavigateView mVnvNavigation;

    /**
     * Shows the size of the folder being listed, formatted by VaultManager.composeSizeMb.
     */
    private TextView mTvVaultSizeMb;

    private TextView mTvEmptyMessage;
    private ProgressBar mProgressBar;
    //folder list
    private RecyclerView mRvFolders;
    //=======================================================//

    private VaultManager mVaultManager;

    //rv
    private TransferVaultFolderAdapter mRvAdapter;

    //listeners
    private OnDestinationFolderChooseListener mOnDestinationFolderChooseListener;

    /**
     * The folder whose contents are listed now. It is null until the first listing arrives, and
     * while it is null the paste click does nothing.
     */
    private DestinationFolder mDestinationFolder;

    /**
     * The files being copied or moved; their ids go to composeFolderList with every listing.
     */
    private ArrayList<MovedVaultFileInfo> filesInfo;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Casts the host activity, so the host must implement OnDestinationFolderChooseListener or
        // this throws ClassCastException.
        mOnDestinationFolderChooseListener = (OnDestinationFolderChooseListener) getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment must be created with an arguments bundle holding these keys.
        mSenderDN = getArguments().getString("sender_dn");
        mRelDN = getArguments().getString("rel_dn");

        mOperation = getArguments().getInt("ARG_FILE_TRANSFER_OPERATION");

        // Read as a single string and used as the relationship id for every vault request.
        mRelationshipId = getArguments().getString("ARG_REL_SELECTED_IDS");

        filesInfo = getArguments().getParcelableArrayList("ARG_SELECTED_FILE");

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_file_destination, container, false);

        findViews(rootView);
        setListeners();
        // Creates the adapter without attaching it; onActivityCreated sets it on the RecyclerView.
        initListComponents();

        // Null is enough here because applyTheme ignores its argument and only restyles the
        // breadcrumb view.
        applyTheme(null);

        applyUserRights();

        return rootView;
    }

    private void findViews(View rootView) {
        //buttons
        mBtnCancel = (TextView) rootView.findViewById(R.id.btn_cancel_destination_fragment);
        mBtnPaste = (TextView) rootView.findViewById(R.id.btn_paste_destination_fragment);

        //list header
        mTvVaultSizeMb = (TextView) rootView.findViewById(R.id.tv_total_vault_sizemb);

        mTvEmptyMessage = (TextView) rootView.findViewById(R.id.tv_result_empty_message);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progress);
        mRvFolders = (RecyclerView) rootView.findViewById(R.id.vault_list);

        mVnvNavigation = (NavigateView) rootView.findViewById(R.id.nv_copy_move_navigation);

    }

    private void setListeners() {
        mVnvNavigation.setOnPathItemClickListener(this);

        mBtnCancel.setOnClickListener(this);

        mBtnPaste.setOnClickListener(this);
    }


    private void initListComponents() {
        RecyclerView.LayoutManager rvLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRvFolders.setLayoutManager(rvLayoutManager);
        mRvFolders.addItemDecoration(new DividerItemDecoration(getActivity(),
                DividerItemDecoration.VERTICAL));

        // Starts with an empty list; each listing replaces the contents through clearRecyclerView
        // and setFolders.
        mRvAdapter = new TransferVaultFolderAdapter(new ArrayList<FileInfo>(), this, mThemeManager);

    }


    @Override
    public void applyTheme(GetCompanyThemeResult getCompanyThemeResult) {
        mVnvNavigation.applyTheme(mThemeManager);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The list stays hidden behind the progress bar until onVaultListLoaded chooses between
        // the list and the empty message.
        showProgressBar();

        String actionBarTitle = "";
        switch (mOperation) {
            case 103:
            case 102:
                mBtnPaste.setText(getLocalisedString(R.string.n_vault_action_move_to));
                actionBarTitle =  getString(R.string.n_activity_move_to_title);
                break;
            case 104:
            case 101:
                mBtnPaste.setText(getLocalisedString(R.string.n_vault_action_copy));
                actionBarTitle =  getString(R.string.n_activity_copy_to_title);
                break;
        }
        // The host must be TransferVaultFilesActivity; any other host throws ClassCastException on
        // this cast.
        TransferVaultFilesActivity activity = (TransferVaultFilesActivity) getActivity();
        activity.setActionBarTitle(actionBarTitle);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // Without this, onCreateOptionsMenu is not called, and that is where the add-folder button
        // gets its click listener.
        setHasOptionsMenu(true);

        mRvFolders.setAdapter(mRvAdapter);

        mVaultManager = new VaultManager(getActivity());

        //set source folder id as root folder (-1) so when this fragment create first time it also load root folder to show it
        mVaultManager.loadVaultListForFolderForDialog(-1L, mRelationshipId);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_add_new_folder, menu);
        // The button is looked up inside the menu item's action view; its id btn_add_folder is the
        // one onClick checks.
        mBtnCreateNewFolder = (ImageButton) menu.findItem(R.id.action_add_new_folder).getActionView().findViewById(R.id.btn_add_folder);
        mBtnCreateNewFolder.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 34 comes from the create-folder dialog. A result of -1 (Activity.RESULT_OK)
        // reads the entered name from the intent and creates the folder in the current
        // relationship.
        if (requestCode == 34) {
            if (resultCode == -1) {
                String editText = data.getStringExtra("ARG_DIALOG_EDIT_MESSAGE");
                mVaultManager.createFolder(editText, mRelationshipId);
            }
        }  else if (requestCode == 83){
            if (resultCode == 1) {
                mRouter.navigateToSubscription();
            }
        } else if (requestCode == 84) {
            if (resultCode == 1) {
                mRouter.navigateToSubscription();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_folder:
                // Folder creation needs a connection; when offline, only a toast is shown.
                if (NetworkUtils.isNetworkAvailable(getActivity()))
                    onCreateNewFolder();
                else
                    AoToast.makeText(getActivity(), R.string.n_check_connection_msg, Toast.LENGTH_SHORT).show();
                break;
            case R.id.btn_cancel_destination_fragment:
                getActivity().finish();
                break;
            case R.id.btn_paste_destination_fragment:
                //check if account is in active state or not
                if (PrefsUtils.getAccountActive() != null && PrefsUtils.getAccountActive().equals("N")) {
                    showAccountInactiveDialog();
                    return;
                }

                // Before the first listing arrives, the destination is null and the click is
                // ignored.
                if (mDestinationFolder != null) {
                    DestinationFolder destinationFolder = mDestinationFolder;

                    // The root listing carries folder id -1, so getFolderId() equals
                    // String.valueOf(-1L), which is "-1". The activity then gets a destination
                    // with a null id and the localized root folder name.
                    if (destinationFolder.getFolderId().equals(String.valueOf(-1L))) {
                        destinationFolder = new DestinationFolder(null, getLocalisedString(getString(R.string.root_folder)));
                    }

                    mOnDestinationFolderChooseListener.OnDestinationFolderChoose(destinationFolder);
                }
                break;
        }

    }


    public void onCreateNewFolder() {
        DialogFragment editDialog = EditDialog.newInstance(3, getLocalisedString(R.string.misc_create_folder),  getLocalisedString(R.string.misc_create), "");
        // Targeting this fragment with request code 34 sends the entered name to onActivityResult,
        // which calls createFolder.
        editDialog.setTargetFragment(this, 34);
        editDialog.show(getFragmentManager(), editDialog.getClass().getSimpleName());
    }

    @Subscribe
    public void onNewFolderCreated(final VaultFolderCreatedEvent vaultFolderCreatedEvent) {

        // Publishes a folder event with the relationship id and both DNs before the list is
        // refreshed.
        PubnubManager.sendVaultEvent("folder", null, mRelationshipId, mSenderDN, mRelDN);

        // Only the CREATE_FOLDER operation gives the folder-created text; any other operation
        // passes an empty message.
        showToastAfterVaultOperationCompleted(mVaultManager.getCurrentVaultOperation());
        // Reloads the folder that is open now so the new folder shows up. The list is made visible
        // at once, and its contents change when that listing arrives in onVaultListLoaded.
        mVaultManager.updateVaultListForActiveFolderForDialog(mRelationshipId);

        showVaultListView();
    }

    private void showToastAfterVaultOperationCompleted(VaultOperations operation) {
        showSuccessMessage(operation == VaultOperations.CREATE_FOLDER ? getLocalisedString(R.string.misc_folder_created) : "");
    }

    /**
     * Each of these three helpers leaves exactly one of the progress bar, the folder list and the
     * empty message visible. The list is made INVISIBLE, so it keeps its layout space, while the
     * other views become GONE.
     */
    private void showProgressBar() {
        mProgressBar.setVisibility(View.VISIBLE);
        mRvFolders.setVisibility(View.INVISIBLE);
        mTvEmptyMessage.setVisibility(View.GONE);
    }

    private void showVaultListView() {
        mRvFolders.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
        mTvEmptyMessage.setVisibility(View.GONE);
    }

    public void showNoFilesMessage() {
        mTvEmptyMessage.setVisibility(View.VISIBLE);
        mRvFolders.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.GONE);
    }

    //manage folders
    private void openFolder(VaultPathItem pathItem) {
        //restore path manager and path views
        mVnvNavigation.openFolder(pathItem);

        //load vault folder list
        mVaultManager.loadVaultListForFolderForDialog(pathItem.getFolderId(), mRelationshipId);
    }

    /**
     * Rebuilds the breadcrumb path from the full folder name path and the full folder id path,
     * then shows the folders of the loaded directory.
     */
    @Subscribe
    public void onVaultListLoaded (VaultFileListForDialog vaultFileListForDialog) {
        //update folder navigation
        ArrayList<VaultPathItem> pathItems = mVaultManager.buildFullFolderPath(vaultFileListForDialog.getFullFolderNamePath(), vaultFileListForDialog.getFullFolderIdPath());

        // Stores the rebuilt path in VaultManager; onHomeNavigationClick clears it again before
        // loading the root.
        mVaultManager.updateActiveFoldersList(pathItems);

        mTvVaultSizeMb.setText(mVaultManager.composeSizeMb(vaultFileListForDialog.getCurrDirSize()));

        // The destination always follows the last loaded listing, so paste targets whichever
        // folder is on screen.
        mDestinationFolder = mVaultManager.composeDestinationFolder(vaultFileListForDialog);

        //update rv data
        mRvAdapter.clearRecyclerView();

        //get ids vault from filesInfo
        ArrayList<String> ids = new ArrayList<>();
        // Collects the ids of the files being moved or copied, which are passed to
        // composeFolderList together with the current folder id.
        for (MovedVaultFileInfo fileInfo : filesInfo) {
            ids.add(fileInfo.getFileId());
        }


        ArrayList<FileInfo> folders = mVaultManager.composeFolderList(vaultFileListForDialog.getFileList(), mDestinationFolder.getFolderId(), ids);
        // The list is sorted with FileInfo.NAME_COMPARATOR, whatever order the listing came in.
        Collections.sort(folders, FileInfo.NAME_COMPARATOR);
        mRvAdapter.setFolders(folders);

        // Closes the global progress dialog if one is showing; the fragment's own progress bar is
        // handled just below.
        ProgressManager.dismiss();

        // With zero folders, the empty message is shown in place of the list.
        if (folders.size() > 0) {
            showVaultListView();
        } else {
            showNoFilesMessage();
        }

    }

    @Override
    public void onHomeNavigationClick() {
        // Home always empties the active folder list and then reloads the root (-1), so the
        // breadcrumb starts over.
        showProgressBar();
        //clear active folder list
        mVaultManager.clearActiveFoldersList();

        //load the root folder (-1)
        mVaultManager.loadVaultListForFolderForDialog(-1L, mRelationshipId);
    }

    @Override
    public void onPathItemClick(VaultPathItem pathItem) {
        openFolder(pathItem);
    }

    @Override
    public void onFolderItemClick(FileInfo folder) {
        // Taps while offline are ignored with no message. The folder's string id is parsed as a
        // long for the new path item.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            VaultPathItem pathItem = new VaultPathItem(Long.parseLong(folder.id), folder.name);
            openFolder(pathItem);
        }
    }

    @Override
    public void onInternetStateChanged(NetworkInfo.State state) {
        super.onInternetStateChanged(state);
        // Every state other than CONNECTED, including CONNECTING, disables paste.
        if (state == NetworkInfo.State.CONNECTED) {
            mBtnPaste.setEnabled(true);
        } else {
            mBtnPaste.setEnabled(false);
        }
    }

    /**
     * Both methods forward to the base class handlers onNetworkConnectionError and
     * onRequestFailed.
     */
    public void handleErrorNetworkConnection(NetworkConnectionErrorEvent networkConnectionErrorEvent) {
        onNetworkConnectionError(networkConnectionErrorEvent);
    }

    public void handleErrorRequestFailed(FailedResultEvent failedResultEvent) {
        onRequestFailed(failedResultEvent);
    }

    @Override
    public void showAccountInactiveDialog() {
        //alert shown when the account is inactive; files can't be moved or copied then
        DialogArgumentsBuilder daBuilder = DialogArgumentsBuilder.builder(mLocalisationManager);
        daBuilder
                .setTitle(getLocalisedString(R.string.subscription_account_inactive_title))
                .setMessage(getLocalisedString(R.string.subscription_account_inactive))
                .setPositiveButtonMessage(getLocalisedString(R.string.subscription_more_details))
                .setNegativeButtonMessage(R.string.misc_cancel);

        AlertDialogFragment accountInactiveDialog = new AlertDialogFragment();
        accountInactiveDialog.setArguments(daBuilder.getArguments());
        // Request code 83 routes the dialog result to onActivityResult, where result 1 opens the
        // subscription screen.
        accountInactiveDialog.setTargetFragment(this, 83);
        accountInactiveDialog.show(getFragmentManager(), AlertDialogFragment.TAG);

    }

    @Subscribe
    public void onSubscriptionEvent(SubscriptionEvent event) {
        ProgressManager.dismiss();
        // Reason code "AI" opens the account-inactive dialog and "SL" the limit dialog; any other
        // code only dismisses the progress dialog.
        if (event.getErrReasonCode().equals("AI")) {
            showAccountInactiveDialog();
        } else if (event.getErrReasonCode().equals("SL")) {
            showSubscriptionLimitDialog(event.getErrMessage());
        }
    }

    public void showSubscriptionLimitDialog(String rawMessage) {
        DialogArgumentsBuilder daBuilder = DialogArgumentsBuilder.builder(mLocalisationManager);
        daBuilder
                .setTitle(getLocalisedString(R.string.subscription_account_sl_title))
                .setMessage(getLocalisedString(R.string.subscription_account_sl_exceeded) + "\n\n\n" + rawMessage)
                .setPositiveButtonMessage(getLocalisedString(R.string.subscription_more_details))
                .setNegativeButtonMessage(R.string.misc_cancel);

        AlertDialogFragment accountInactiveDialog = new AlertDialogFragment();
        accountInactiveDialog.setArguments(daBuilder.getArguments());
        // Request code 84 routes the result to onActivityResult, which handles it like the
        // account-inactive dialog's result.
        accountInactiveDialog.setTargetFragment(this, 84);
        accountInactiveDialog.show(getFragmentManager(), AlertDialogFragment.TAG);
    }

    @Override
    public boolean isSupportingInternetStateBar() {
        // Returning true turns on the base class's internet state bar for this fragment.
        return true;
    }

    /**
     * Implemented by the host activity. It receives the folder on screen when paste is tapped,
     * with a null id for the root.
     */
    public interface OnDestinationFolderChooseListener {
        void OnDestinationFolderChoose(DestinationFolder destinationFolder);
    }




}
