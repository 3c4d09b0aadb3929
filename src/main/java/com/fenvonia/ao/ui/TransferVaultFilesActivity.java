/*
 * Takes the user through a vault transfer in up to two steps. First, when the operation needs one,
 * the user picks another relationship from a loader-backed list. Then the user chooses a folder in
 * FileDestinationFragment. The chosen folder starts VaultManager.transferFiles with the selected
 * file ids. The completion arrives as a bus event, which announces the change through
 * PubnubManager and returns a localized summary as the activity result. The target relationship is
 * saved across recreation, so the list is not shown again once it has been passed.
 */
package com.fenvonia.ao.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.vault.entity.MovedVaultFileInfo;
import com.fenvonia.ao.eventbus.FailedResultEvent;
import com.fenvonia.ao.eventbus.NetworkConnectionErrorEvent;
import com.fenvonia.ao.eventbus.vaultevents.VaultFilesTransferredEvent;
import com.fenvonia.ao.io.models.vault.DestinationFolder;
import com.fenvonia.ao.provider.AoContract;
import com.fenvonia.ao.pubnub.PubnubManager;
import com.fenvonia.ao.pubnub.PubnubUtils;
import com.fenvonia.ao.ui.fragments.FileDestinationFragment;
import com.fenvonia.ao.utils.PrefsUtils;
import com.fenvonia.ao.utils.ProgressManager;
import com.fenvonia.ao.utils.VaultManager;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Copies or moves vault files. Operations 103 (move) and 104 (copy) stay in the picked
 * relationship's vault; 101 (copy) and 102 (move) first ask for another relationship. The target
 * folder comes from FileDestinationFragment; RESULT_OK carries ARG_FOLDER_DESTINATION_NAME.
 */
public class TransferVaultFilesActivity extends BaseActivity
        implements FileDestinationFragment.OnDestinationFolderChooseListener, LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Bundle keys for the target relationship, the only state saved; everything else is read again
     * from the intent and preferences.
     */
    private static final String STATE_TARGET_REL_ID = "target_rel_id";
    private static final String STATE_TARGET_REL_NAME = "target_rel_name";

    /**
     * One of the codes 101 to 104. An intent without the extra gives 0, which takes the same-vault
     * path and counts as a copy.
     */
    private int mOperation;
    private String mSourceRelId;
    /**
     * Null until a target is chosen; onCreate uses this to tell whether the list step is done.
     */
    private String mTargetRelId;
    private String mTargetRelName;
    private String mDestinationName;
    private ArrayList<MovedVaultFileInfo> mFiles;
    private VaultManager mVaultManager;
    private ListView mLvRelationships;
    private SimpleCursorAdapter mRelationshipsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_vault_files);
        mOperation = getIntent().getIntExtra("ARG_FILE_TRANSFER_OPERATION", 0);
        mFiles = getIntent().getParcelableArrayListExtra("ARG_SELECTED_FILE");
        mSourceRelId = PrefsUtils.getPickedRelationshipId();
        mVaultManager = new VaultManager(this);
        mLvRelationships = findViewById(R.id.lv_transfer_relationships);

        // After recreation a target that was already chosen comes back. The fragment manager
        // restores the destination fragment itself, so it is not added again.
        if (savedInstanceState != null) {
            mTargetRelId = savedInstanceState.getString(STATE_TARGET_REL_ID);
            mTargetRelName = savedInstanceState.getString(STATE_TARGET_REL_NAME);
        }
        if (mTargetRelId != null) {
            mLvRelationships.setVisibility(View.GONE);
        } else if (mOperation == 101 || mOperation == 102) {
            setActionBarTitle(getLocalisedString(R.string.transfer_select_relationship));
            mRelationshipsAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, null,
                    new String[]{AoContract.RelationshipsContract.DISPLAY_NAME}, new int[]{android.R.id.text1}, 0);
            mLvRelationships.setAdapter(mRelationshipsAdapter);
            mLvRelationships.setOnItemClickListener((parent, view, position, id) -> {
                Cursor cursor = mRelationshipsAdapter.getCursor();
                cursor.moveToPosition(position);
                showDestination(cursor.getString(cursor.getColumnIndex(AoContract.RelationshipsContract.REL_ID)),
                        cursor.getString(cursor.getColumnIndex(AoContract.RelationshipsContract.DISPLAY_NAME)));
            });
            LoaderManager.getInstance(this).initLoader(0, null, this);
        } else {
            // A move (103) or copy (104) within the vault skips the list and uses the source as
            // the target, so both ends of the transfer are the same relationship.
            showDestination(mSourceRelId, PrefsUtils.getPickedRelationshipName());
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_TARGET_REL_ID, mTargetRelId);
        outState.putString(STATE_TARGET_REL_NAME, mTargetRelName);
    }

    private void showDestination(String relId, String relName) {
        // Stored first, because onSaveInstanceState and the completion handler both read these
        // fields.
        mTargetRelId = relId;
        mTargetRelName = relName;
        mLvRelationships.setVisibility(View.GONE);

        Bundle args = new Bundle();
        args.putString("sender_dn", PrefsUtils.getUserPersonalName());
        args.putString("rel_dn", relName);
        args.putInt("ARG_FILE_TRANSFER_OPERATION", mOperation);
        // The target relationship id goes in as a single string under ARG_REL_SELECTED_IDS.
        args.putString("ARG_REL_SELECTED_IDS", relId);
        args.putParcelableArrayList("ARG_SELECTED_FILE", mFiles);
        FileDestinationFragment fragment = new FileDestinationFragment();
        fragment.setArguments(args);
        // replace rather than add, so a second call cannot stack two fragments in the container.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_transfer_vault_files_container, fragment)
                .commit();
    }

    @Override
    public void OnDestinationFolderChoose(DestinationFolder destinationFolder) {
        // Only the file ids are sent; mFiles comes from the intent's ARG_SELECTED_FILE extra and
        // must be non-null here.
        ArrayList<String> ids = new ArrayList<>();
        for (MovedVaultFileInfo file : mFiles) {
            ids.add(file.getFileId());
        }
        // Kept for the result text that is built when the completion event arrives.
        mDestinationName = destinationFolder.getFolderName();
        ProgressManager.show(this);
        mVaultManager.transferFiles(isMove(), mSourceRelId, ids, destinationFolder.getFolderId(), mTargetRelId);
    }

    private boolean isMove() {
        // 102 and 103 move; 101, 104 and any other value copy.
        return mOperation == 102 || mOperation == 103;
    }

    /**
     * With no thread mode given, EventBus delivers this on the thread that posted the event.
     */
    @Subscribe
    public void onFilesTransferred(VaultFilesTransferredEvent event) {
        ProgressManager.dismiss();
        // Tells the target relationship's channel what changed: a move is sent as a move event and
        // a copy as a created file.
        PubnubManager.sendVaultEvent(isMove() ? PubnubUtils.VaultEventMessageTypes.VAULT_TYPE_MOVE
                        : PubnubUtils.VaultEventMessageTypes.VAULT_TYPE_CREATE_FILE,
                null, mTargetRelId, PrefsUtils.getUserPersonalName(), mTargetRelName);

        Intent result = new Intent();
        // For example, a move into a folder named Reports formats transfer_moved_to with Reports
        // as its argument.
        result.putExtra("ARG_FOLDER_DESTINATION_NAME", getString(
                isMove() ? R.string.transfer_moved_to : R.string.transfer_copied_to, mDestinationName));
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * The destination fragment shows the failure itself; only the progress ends here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkConnectionError(NetworkConnectionErrorEvent event) {
        ProgressManager.dismiss();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequestFailed(FailedResultEvent event) {
        ProgressManager.dismiss();
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The source relationship is left out of the list, so it cannot be picked as its own
        // target. String.valueOf turns a null source into the text "null".
        return new CursorLoader(this, AoContract.RelationshipsContract.CONTENT_URI,
                new String[]{"rel_id AS _id", "rel_id", "display_name"},
                AoContract.RelationshipsContract.REL_ID + " <> ?", new String[]{String.valueOf(mSourceRelId)},
                AoContract.RelationshipsContract.DEFAULT_SORT);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        // Only the list path starts the loader, so the adapter exists whenever these callbacks
        // run.
        mRelationshipsAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        mRelationshipsAdapter.swapCursor(null);
    }
}
