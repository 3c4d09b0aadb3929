/*
 * Shows the details of one history item (a call, a message, a recording, a my-office record or a
 * vault file event) and lets the user act on it. The item type argument picks the layout in
 * onCreateView. Loader 0 then reads the row at mUri, and onLoadFinished sends that row to one
 * apply...Data method, which fills the views, stores ids in fields and passes ids and files to the
 * injected presenter. The presenter answers through the ItemDetailsView methods lower down, and
 * dialogs and child screens report back through onActivityResult by request code. Many fields are
 * set only by the apply methods, so the menu, click and dialog handlers rely on a finished load.
 * The picked relationship in the shared preferences is written by each load and set again in
 * onResume.
 */
package com.fenvonia.ao.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.AppForeground;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.data.util.UserShortNameCreator;
import com.fenvonia.ao.clean_architecture.presentation.converse_history.email_delete.ConverseHistoryDeleteEmailDelegate;
import com.fenvonia.ao.clean_architecture.presentation.di.module.item_details.ItemDetailsModule;
import com.fenvonia.ao.clean_architecture.presentation.dialogs.alert.base.AlertDialogFragment;
import com.fenvonia.ao.clean_architecture.presentation.dialogs.alert.base.DialogArgumentsBuilder;
import com.fenvonia.ao.clean_architecture.presentation.item_details.ItemDetailsPresenter;
import com.fenvonia.ao.clean_architecture.presentation.item_details.ItemDetailsView;
import com.fenvonia.ao.clean_architecture.presentation.item_details.ReplyEmailBootomActionsDiaolg;
import com.fenvonia.ao.clean_architecture.presentation.item_details.e_sign.ESignRecipient;
import com.fenvonia.ao.clean_architecture.presentation.item_details.e_sign.ESignRecipientAdapter;
import com.fenvonia.ao.clean_architecture.presentation.preview.entity.PreviewFileAction;
import com.fenvonia.ao.clean_architecture.presentation.vault.VaultActivity;
import com.fenvonia.ao.clean_architecture.presentation.vault.entity.MovedVaultFileInfo;
import com.fenvonia.ao.clean_architecture.presentation.vault.entity.VaultFileVersioned;
import com.fenvonia.ao.clean_architecture.presentation.vault.utils.FileOptionsUtils;
import com.fenvonia.ao.clean_architecture.presentation.vault_versioned.DeleteVersionedFileBottomActionsDialog;
import com.fenvonia.ao.eventbus.FailedResultEvent;
import com.fenvonia.ao.eventbus.NetworkConnectionErrorEvent;
import com.fenvonia.ao.eventbus.relationshipevents.RelationshipRestoredEvent;
import com.fenvonia.ao.eventbus.themingevents.GetCompanyThemeResult;
import com.fenvonia.ao.eventbus.userevents.UserRestoredEvent;
import com.fenvonia.ao.eventbus.vaultevents.FileAccessHistoryUpdateEvent;
import com.fenvonia.ao.io.models.converse.ConverseEventType;
import com.fenvonia.ao.io.models.relations.RelationshipTypes;
import com.fenvonia.ao.io.models.vault.FileInfo;
import com.fenvonia.ao.io.models.vault.VaultFileTypes;
import com.fenvonia.ao.provider.AoContract;
import com.fenvonia.ao.services.AOService;
import com.fenvonia.ao.ui.BaseActivity;
import com.fenvonia.ao.ui.ContactActionsActivity;
import com.fenvonia.ao.ui.ItemDetailsActivity;
import com.fenvonia.ao.ui.SendMessageActivity;
import com.fenvonia.ao.ui.TransferVaultFilesActivity;
import com.fenvonia.ao.ui.adapters.PreviewAdapter;
import com.fenvonia.ao.ui.adapters.preview.PreviewRecyclerViewAdapter;
import com.fenvonia.ao.ui.adapters.preview.PreviewViewHolder;
import com.fenvonia.ao.ui.delegate.TransferFilesToVaultDelegate;
import com.fenvonia.ao.ui.fragments.base.BaseFileShareFragment;
import com.fenvonia.ao.ui.views.AoToast;
import com.fenvonia.ao.ui.views.HorizontalListView;
import com.fenvonia.ao.ui.views.TouchyWebView;
import com.fenvonia.ao.utils.Constants;
import com.fenvonia.ao.utils.DateTimeFormatter;
import com.fenvonia.ao.utils.IOUtils;
import com.fenvonia.ao.utils.MimeTypes;
import com.fenvonia.ao.utils.PrefsUtils;
import com.fenvonia.ao.utils.ProgressManager;
import com.fenvonia.ao.utils.RequestPermissionHelper;
import com.fenvonia.ao.utils.SystemFeatureController;
import com.fenvonia.ao.utils.UserController;
import com.fenvonia.ao.utils.Utils;
import com.fenvonia.ao.utils.eventdescriptor.EventDescriptor;
import com.fenvonia.ao.utils.item_decorations.DividerItemDecoration;
import com.fenvonia.ao.utils.mimetype.MimeTypeResolver;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;

/**
 * Fragment for one item, driven by the item type argument and two cursor loaders. Id 0 loads the
 * item row and id 1 loads the members of a conference call's relationship. It also serves as the
 * presenter's view, the email-delete delegate's callback and the listener for both preview
 * adapters, so all of their callbacks arrive here on the fragment's instance state.
 */
public class ItemDetailsFragment
        extends BaseFileShareFragment
        implements EventDescriptor.Keys,
        View.OnClickListener,
        AdapterView.OnItemClickListener,
        ItemDetailsView,
        ConverseHistoryDeleteEmailDelegate.ConverseHistoryDeleteEmail,
        PreviewAdapter.OnESignStatusChangeListener,
        PreviewViewHolder.OnESignStatusChangeListener,
        PreviewRecyclerViewAdapter.OnPreviewActionListener {

    /**
     * Bundle key used only between applyCallData, which puts the relationship id, and
     * recipientListLoader.onCreateLoader, which reads it back.
     */
    private static final String ARG_RELATIONSHIP_ID = "relationship_id";
    private static final String TAG = ItemDetailsFragment.class.getSimpleName();

    /**
     * Injected in onCreate through the item-details component, then attached to this view. It is
     * detached in onDestroy, so its calls to this view are only expected between those two points.
     */
    @Inject
    ItemDetailsPresenter mPresenter;

    /**
     * Set in onAttach from the host context. Casting it to BaseActivity means any host that is not
     * a BaseActivity fails at attach time.
     */
    private BaseActivity mActivity;
    private int mLayoutId;
    private View mRoot;
    private String mItemType;
    private Button mBtnMoveToVault;
    private String mConverseId, mRelId, mRelType, mFileName;

    private String mConverseType;

    private EditText mEtEventNotes;
    /**
     * Once setDeleteFlow sets this, onClick returns at once for every button, so no second action
     * can start while a delete runs. Nothing in this class resets it.
     */
    private boolean isDeleteFlow;

    /**
     * Read from the ARG_FROM_VAULT argument in onCreate. It selects the history-fetch branch of
     * the loader, hides the open-folder and open-relationship buttons, and is the only case in
     * which the upload-new-version and version rows can show.
     */
    private boolean openFromVault;
    private boolean openFromVersionHistory;
    private String mNotesText;
    /**
     * Filled by applyCallData from the receivers column and cleared there before each refill. They
     * hold user names and exclude the signed-in user, and recipientListLoader turns them into
     * display names.
     */
    private ArrayList<String> mParticipants = new ArrayList<String>();
    private ArrayList<String> mNonParticipants = new ArrayList<String>();
    private EventDescriptor mEventDescriptor;
    private String mCallRole;
    private boolean isAnswered;
    /**
     * Relationship display name found by applyMyOfficeData. It stays null for the other item
     * types, so openCurrentRelationship and openUser only overwrite the stored names after a
     * my-office load.
     */
    private String mRelationForDisplayName;
    /**
     * List adapter for the recording, call and file layouts. Each apply method that uses it
     * replaces it on every load. Message items use previewRecyclerViewAdapter instead, and the
     * view callbacks branch on which of the two exists.
     */
    private PreviewAdapter mPreviewAdapter;
    /**
     * Content URI of the item row. It comes from the _uri argument and is replaced by
     * updateFileInfo when the presenter moves to another vault file id.
     */
    private Uri mUri;
    /**
     * Callbacks for loader id 0. Every restartLoader(0, ...) call (after activity creation, on
     * history updates, on presenter requests) queries mUri again and runs onLoadFinished, so the
     * apply methods must be safe to run more than once.
     */
    private LoaderManager.LoaderCallbacks<Cursor> mEventDetailsLoader = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // No projection, selection or sort order, so all columns of the row come back. The
            // apply methods read columns by name.
            return new CursorLoader(mActivity, mUri, null, null, null, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            String id = null;
            // First load of a vault file opened from the vault: the cursor is not read at all. The
            // access history for the file id in mUri is fetched from the service instead. The flag
            // makes the next load, which onFileAccessHistoryUpdated triggers, fall through to the
            // row branch.
            if (openFromVault == true && !isFileEventUpdated && "F".equals(mItemType)) {
                String fileId = AoContract.FileAccessLogContract.getVaultFileId(mUri);
                AOService.getVaultFileAccessHist(getActivity(),
                        PrefsUtils.getSystemUserName(), PrefsUtils.getUserAuthToken(), mRelId, fileId);
                isFileEventUpdated = true;

            } else if (cursor.getCount() > 0) {
                // Only the last row is used when the query returns more than one.
                cursor.moveToLast();

                String read = cursor.getString(cursor.getColumnIndex("read"));
                String relId = cursor.getString(cursor.getColumnIndex("relationship_id"));
                String displayName;
                // getColumnIndex returns -1 when the query has no display_name column. In that
                // case the localised my-office label is used as the name.
                if (cursor.getColumnIndex("display_name") != -1) {
                    displayName = cursor.getString(cursor.getColumnIndex("display_name"));
                }
                else {
                    displayName = getLocalisedString(R.string.nav_my_office);
                }

                // The relationship id and name are also copied into the slot that belongs to the
                // picked relationship type. For example, type RELATIONSHIP_TYPE_TEAMS updates the
                // teams id and name, while any type not listed only gets the general picked id
                // below.
                String relType = PrefsUtils.getPickedRelationshipType();
                switch (relType) {
                    case "RELATIONSHIP_TYPE_NOTIFICATIONS":
                    case "RELATIONSHIP_TYPE_ALL":
                        PrefsUtils.setPickedRelationshipNotificationId(relId);
                        PrefsUtils.setPickedRelationshipNotificationName(displayName);
                        break;
                    case "RELATIONSHIP_TYPE_TEAMS":
                        PrefsUtils.setPickedRelationshipTeamsId(relId);
                        PrefsUtils.setPickedRelationshipTeamsName(displayName);
                        break;
                    case "RELATIONSHIP_TYPE_CLIENTS":
                        PrefsUtils.setPickedRelationshipClientsId(relId);
                        PrefsUtils.setPickedRelationshipClientsName(displayName);
                        break;
                    case "RELATIONSHIP_TYPE_COLLEAGUES":
                        PrefsUtils.setPickedRelationshipColleaguesId(relId);
                        PrefsUtils.setPickedRelationshipColleaguesName(displayName);
                        break;
                    default:
                        break;
                }
                PrefsUtils.setPickedRelationshipId(relId);

                // Keeps the text as loaded so that onDetach can compare the edited field against
                // it and save only a change.
                mNotesText = cursor.getString(cursor.getColumnIndex("notes"));
                mEtEventNotes.setText(mNotesText);
                // Dispatches on the same item type codes that chose the layout in onCreateView, so
                // each apply method finds the views of its own layout. A type with no case leaves
                // id null.
                switch (mItemType) {
                    case "C":
                        id = applyCallData(cursor);
                        break;
                    case "E":
                    case "S":
                        id = applyMessageData(cursor);
                        break;
                    case "R":
                        id = applyRecordData(cursor);
                        break;
                    case "AM":
                        id = applyMyOfficeData(cursor);
                        break;
                    case "D":
                    case "F":
                    case "CFA":
                        id = applyFileAccessData(cursor, mItemType);

                        break;

                }
                // Overwrites the id from the ARG_ID argument with the id of the loaded row. That
                // includes null when the type has no case, which then stops onDetach from saving
                // notes.
                mItemId = id;
                // Marks the item as read on the service only when the row says "N" and an id was
                // found, then recalculates the history totals. A row already marked read sends no
                // request.
                if ("N".equals(read) && !TextUtils.isEmpty(id)) {
                    AOService.updateItemIndex(mActivity,
                            PrefsUtils.getSystemUserName(), PrefsUtils.getUserAuthToken(), mItemType, id,
                            "read", true, relId);

                    UserController.updateConverseHistoryTotals(getActivity());
                }
            } else if (("F".equals(mItemType) ||
                    "D".equals(mItemType)) && cursor.getCount() == 0) {
                // we dont have this file access log in index db

                String fileId = AoContract.FileAccessLogContract.getVaultFileId(mUri);
                // Vault file or folder items whose access log row is not in the local index yet.
                // The history is requested from the service; the file-history update event then
                // restarts this loader and fills the screen.
                AOService.getVaultFileAccessHist(getActivity(),
                        PrefsUtils.getSystemUserName(), PrefsUtils.getUserAuthToken(), mRelId, fileId);

            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };

    /**
     * True when the message row lists at least one attached file id. It drives the move-to-vault
     * menu entry and whether the preview list returns in portrait after a rotation.
     */
    private boolean isContainsAttachment;
    private boolean mBackToHistory;
    /**
     * Starts as "Y" for message items in onCreate, so the delete entry shows before the row loads.
     * applyMessageData then replaces it with the row's can_delete_flag.
     */
    private String canDeleteFlag;
    private ConverseHistoryDeleteEmailDelegate delegate;
    /**
     * A second descriptor, separate from mEventDescriptor. Only applyMyOfficeData fills and reads
     * this one, so the two sets of values never mix.
     */
    private EventDescriptor eventDescriptor;
    /**
     * Set by receiveMessageDeletedEvent when the shown email was deleted. onStart checks it so the
     * notice also appears after the fragment comes back to the screen.
     */
    private boolean isEmailDeleted;
    private TransferFilesToVaultDelegate mTransferFilesToVaultDelegate;
    private String subject;
    private String message;
    private String msgRole;
    private String personalName;
    private String mMsgType;
    private long timestamp;
    /**
     * True between onResume and onPause. It is one of the conditions for showing the deleted-email
     * dialog at once rather than waiting for onStart.
     */
    private boolean isFragmentVisibleForUser;
    /**
     * Id used for the read update and for saving notes. It starts from ARG_ID and is replaced by
     * each load.
     */
    private String mItemId;
    private String mParentFolderId;
    /**
     * Created in onCreateView only for message items ("E" and "S"). The view callbacks use its
     * presence to choose it over mPreviewAdapter.
     */
    private PreviewRecyclerViewAdapter previewRecyclerViewAdapter;
    /**
     * False until onActivityCreated starts the first load. updateEvent ignores presenter requests
     * made before then, so no reload can start before the views exist.
     */
    private boolean isFirstDataLoading;
    private RecyclerView rvPreview;
    private RecyclerView rvESignInfo;
    private ESignRecipientAdapter eSignRecipientAdapter;
    private DividerItemDecoration dividerItemDecoration;
    /**
     * Set once the vault-history fetch has been started for this fragment, so later loads read the
     * cursor instead of fetching again.
     */
    private boolean isFileEventUpdated;

    private Button btnUploadNewVersion;
    private Button btnCopyToAnotherGroup;
    private Button btnMoveToAnotherGroup;
    private Button btnDeleteFile;


    /**
     * Callbacks for loader id 1, started only for conference calls in applyCallData. They resolve
     * the user names in mParticipants and mNonParticipants to personal names using the
     * relationship's members.
     */
    private LoaderManager.LoaderCallbacks<Cursor> recipientListLoader = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // The relationship id comes from the bundle that applyCallData builds. Starting this
            // loader without that bundle would throw here.
            String relId = args.getString(ARG_RELATIONSHIP_ID);

            // Aliases relationship_id as _id, which the loader cursor expects, and keeps every
            // other column. Only rows with managed = 0 are returned.
            return new CursorLoader(mActivity,
                    AoContract.RelationshipMembersContract.buildRelationMembersUri(relId, false),
                    new String[]{"relationship_id as _id", "*"},
                    "managed = 0", null,
                    null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // An empty member list leaves both participant text views as the layout set them.
            if (cursor.getCount() > 0) {
                // Map of user_name to personal_name. When two rows share a user name, the later
                // row's name wins.
                HashMap<String, String> receivers = getUsersMapFromCursor(cursor);

                StringBuilder participantsBuilder = new StringBuilder();
                StringBuilder nonParticipantsBuilder = new StringBuilder();
                // Participants are joined with ", " in list order, each looked up by user name in
                // the member map.
                if (mParticipants.size() > 0) {
                    participantsBuilder.append(receivers.get(mParticipants.get(0)));

                    for (int i = 1; i < mParticipants.size(); i++) {
                        participantsBuilder.append(", ");
                        participantsBuilder.append(receivers.get(mParticipants.get(i)));
                    }
                } else {
                    participantsBuilder.append("None");
                }

                // A recipient who did not answer is listed first among the non-participants,
                // followed by a separator. mCallRole comes from applyCallData, which runs before
                // this loader starts.
                if (mCallRole.equals("R") && !isAnswered) {
                    nonParticipantsBuilder.append(PrefsUtils.getUserPersonalName());
                    nonParticipantsBuilder.append(", ");
                }
                // The first non-participant is added only when the member map knows it. Each later
                // entry adds ", " only if the text is not empty yet, then either the personal name
                // or the part of the user name before the first ':'. For example, ["a", "c:x"]
                // with only a->"Ann" in the map gives "Ann, c".
                if (mNonParticipants.size() > 0) {
                    String personalName = receivers.get(mNonParticipants.get(0));
                    if (personalName != null) {
                        nonParticipantsBuilder.append(personalName);
                    }

                    // Starts at index 1 because the first entry was handled above.
                    for (int i = 1; i < mNonParticipants.size(); i++) {
                        if (!nonParticipantsBuilder.toString().isEmpty())
                            nonParticipantsBuilder.append(", ");

                        personalName = receivers.get(mNonParticipants.get(i));
                        if (personalName != null) {
                            nonParticipantsBuilder.append(personalName);
                        } else {
                            nonParticipantsBuilder.append(mNonParticipants.get(i).split(":")[0]);
                        }
                    }
                } else {
                    nonParticipantsBuilder.append("None");
                }
                // The text is only set for call items. When nobody joined, the localised
                // no-participants string replaces the built "None".
                switch (mItemType) {
                    case "C":
                        if (mParticipants.size() > 0) {
                            ((TextView) mRoot.findViewById(R.id.tv_participants)).setText(participantsBuilder.toString());
                        } else {
                            ((TextView) mRoot.findViewById(R.id.tv_participants)).setText(getLocalisedString(R.string.n_item_details_no_participants));
                        }

                        ((TextView) mRoot.findViewById(R.id.tv_non_participants)).setText(nonParticipantsBuilder
                                .toString());
                        break;
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };

    /**
     * Walks the cursor from the first row to the end and builds a fresh map. The cursor is left
     * after the last row.
     */
    private HashMap<String, String> getUsersMapFromCursor(Cursor cursor) {
        HashMap<String, String> result = new HashMap<>();

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            result.put(cursor.getString(cursor
                            .getColumnIndex("user_name")),
                    cursor.getString(cursor
                            .getColumnIndex("personal_name")));

            cursor.moveToNext();
        }

        return result;
    }

    /**
     * Injects dependencies, attaches the presenter and reads the arguments. onAttach has already
     * run by this point, so mActivity is set when the delegates and loaders use it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((AOApplication) getActivity().getApplication()).getApplicationComponent()
                .plusItemDetailsComponent(new ItemDetailsModule()).inject(this);
        mPresenter.attachView(this);
        // Stays false until onActivityCreated, so presenter calls to updateEvent during setup do
        // not reload early.
        isFirstDataLoading = false;
        // The item type must be present: onCreateView and onLoadFinished switch on it, and several
        // other methods call equals on it.
        mItemType = getArguments().getString("item_type");
        mBackToHistory = getArguments().getBoolean("ARG_BACK_TO_HISTORY");
        mUri = getArguments().getParcelable("_uri");
        mItemId = getArguments().getString("ARG_ID");
        openFromVault = getArguments().getBoolean("ARG_FROM_VAULT", false);
        mEventDescriptor = new EventDescriptor(getActivity());
        // Starts from the shared picked relationship and is replaced by the relationship read from
        // the loaded row.
        mRelId = PrefsUtils.getPickedRelationshipId();
        mRelType = PrefsUtils.getPickedRelationshipType();

        // Only message items ("E") ask the presenter to check their e-sign data here.
        if (mItemType.equals("E")) {
            mPresenter.checkESignDataCorrect(mUri);
            canDeleteFlag = "Y";
        }
        // The delete-email delegate gets this fragment both as its host and as the callback for
        // its results. Its onAttach here is paired with onDetach in onDestroy.
        delegate = new ConverseHistoryDeleteEmailDelegate(this, mLocalisationManager, this);
        eventDescriptor = new EventDescriptor(getContext());
        delegate.onAttach();
    }

    /**
     * Runs before onCreate. It stores the host and creates a new transfer delegate for each
     * attach; onDetach releases it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (BaseActivity) context;
        mTransferFilesToVaultDelegate = new TransferFilesToVaultDelegate(this);
        mTransferFilesToVaultDelegate.onAttach();
    }

    /**
     * Chooses a layout by item type, inflates it, wires the controls shared by all layouts, and
     * applies theme and user rights before returning the view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // "D", "F" and "CFA" share the file layout, and "E" and "S" share the message layout.
        // Every later findViewById call depends on the layout picked here.
        switch (mItemType) {
            case "C":
                mLayoutId = R.layout.fragment_item_details_call;
                break;
            case "D":
            case "F":
            case "CFA":
                mLayoutId = R.layout.fragment_item_details_file;
                break;
            case "AM":
                mLayoutId = R.layout.fragment_item_details_my_office;
                break;
            case "E":
            case "S":
                mLayoutId = R.layout.fragment_item_details_message;
                break;
            case "R":
                mLayoutId = R.layout.fragment_item_details_record;
                break;
        }
        // Every layout is expected to have et_note, since onDetach reads mEtEventNotes
        // unconditionally.
        mRoot = inflater.inflate(mLayoutId, container, false);
        mEtEventNotes = (EditText) mRoot.findViewById(R.id.et_note);

        // The open-relationship button is hidden when no relationship is picked or when it is the
        // solo relationship.
        if (PrefsUtils.getPickedRelationshipId() == null ||
                PrefsUtils.getPickedRelationshipId().equals(PrefsUtils.getSoloRelId())) {
            mRoot.findViewById(R.id.btn_open_relationship).setVisibility(View.GONE);
        } else {
            // Message items leave the button as the layout defines it, because they offer the same
            // action through the options menu.
            if (!mItemType.equals("E")) {
                mRoot.findViewById(R.id.btn_open_relationship).setVisibility(View.VISIBLE);
                // My-office items show the button without a listener here. applyMyOfficeData
                // attaches its own listener later.
                if (!"AM".equals(mItemType)) //show direct reference to relationship but not user in case account management records
                    mRoot.findViewById(R.id.btn_open_relationship).setOnClickListener(this);
            }
        }
        // Message items get a horizontal preview recycler. Its two flags depend on whether the
        // host is ItemDetailsActivity or SendMessageActivity, and this fragment is passed as both
        // the e-sign listener and the preview action listener.
        if (mItemType.equals("E")
                || mItemType.equals("S")) {
            rvPreview = mRoot.findViewById(R.id.rv_preview);
            rvESignInfo = mRoot.findViewById(R.id.rv_e_sign_status_info);
            previewRecyclerViewAdapter = new PreviewRecyclerViewAdapter(
                    getActivity() instanceof ItemDetailsActivity,
                    getActivity() instanceof SendMessageActivity,
                    this,
                    this
            );
            rvPreview.setAdapter(previewRecyclerViewAdapter);
            rvPreview.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        }
        // Themes the buttons that exist in the inflated layout before user rights can hide the
        // notes section.
        applyTheme(null);
        applyUserRights();

        return mRoot;
    }

    /**
     * Sets up message-only extras, then starts the first item load.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The divider is created only for message items ("E"). applyMessageData adds it to the
        // e-sign list when that list is shown.
        if (mItemType.equals("E")) {
            dividerItemDecoration = new DividerItemDecoration(getContext(),
                    LinearLayout.VERTICAL,
                    true,
                    6);
            // Only message items contribute the options menu with reply, forward, move to vault,
            // delete and go to contact.
            setHasOptionsMenu(true);
        }

        // Set just before the first restartLoader, so updateEvent may reload from now on.
        isFirstDataLoading = true;
        getLoaderManager().restartLoader(0, null, mEventDetailsLoader);
    }

    /**
     * Shows the deleted-email notice that was deferred while the fragment was not visible.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (isEmailDeleted) {
            showEmailNoLongerAvailableDialog();
        }
    }

    /**
     * Alert dialog that cannot be dismissed by touching outside it. Its target request code 58
     * makes onActivityResult finish the screen with RESULT_OK when the positive button returns 1.
     */
    private void showEmailNoLongerAvailableDialog() {
        DialogArgumentsBuilder builder = DialogArgumentsBuilder.builder(mLocalisationManager)
                .setMessage(getLocalisedString(R.string.n_email_this_email_no_longer_available))
                .setPositiveButtonMessage(R.string.misc_ok)
                .setCanceledOnTouchOutside(false);

        AlertDialogFragment deleteDialogFragment = new AlertDialogFragment();
        deleteDialogFragment.setArguments(builder.getArguments());
        deleteDialogFragment.setTargetFragment(this, 58);
        deleteDialogFragment.show(getFragmentManager(), AlertDialogFragment.TAG);
    }

    /**
     * Marks the fragment visible and writes mRelId back into the shared picked relationship id.
     * That value may have been replaced while paused, for example by the my-office
     * open-relationship click.
     */
    @Override
    public void onResume() {
        super.onResume();

        isFragmentVisibleForUser = true;
        if (mRelId != null) {
            PrefsUtils.setPickedRelationshipId(mRelId);
        }
    }

    /**
     * Clearing the visible flag makes receiveMessageDeletedEvent defer its dialog to onStart.
     */
    @Override
    public void onPause() {
        super.onPause();

        isFragmentVisibleForUser = false;
    }

    /**
     * Localises the menu titles and hides the entries the user's rights do not allow. Called only
     * for message items, since only they enable the options menu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_item_details_message, menu);
        menu.findItem(R.id.menu_item_reply).setTitle(getLocalisedString(R.string.l_reply));
        menu.findItem(R.id.menu_item_move_to_vault).setTitle(getLocalisedString(R.string.l_move_to_vault));
        menu.findItem(R.id.menu_item_delete_email).setTitle(getLocalisedString(R.string.n_delete_email));
        menu.findItem(R.id.menu_item_go_to_contact).setTitle(getLocalisedString(R.string.misc_open_relationship));

        // No message rights hides reply, and no quick-email rights hides forward.
        if (mUserController.canSendMessage() == false) {
            menu.findItem(R.id.menu_item_reply).setVisible(false);
        }
        if (mUserController.canSendQuickEmail() == false) {
            menu.findItem(R.id.menu_item_forward).setVisible(false);
        }
        if (mUserController.isVaultAccessTypeNo() || mUserController.isVaultAccessTypeReadOnly()) {
            menu.findItem(R.id.menu_item_move_to_vault).setVisible(false);
        }
        // Shown only while canDeleteFlag equals "Y", using the default from onCreate or the value
        // from the loaded row.
        menu.findItem(R.id.menu_item_delete_email).setVisible(canDeleteFlag.equals("Y"));

    }

    /**
     * Runs again after applyMessageData calls invalidateOptionsMenu, so these checks see the
     * loaded attachment flag and the picked relationship.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Without attached files, moving to the vault makes no sense, so the entry is hidden even
        // when the user's rights allow it.
        if (!isContainsAttachment) {
            menu.findItem(R.id.menu_item_move_to_vault).setVisible(false);
        }
        // For the solo relationship, or with no picked relationship, the contact and reply entries
        // are hidden.
        if (PrefsUtils.getPickedRelationshipId() == null ||
                PrefsUtils.getPickedRelationshipId().equals(PrefsUtils.getSoloRelId())) {
            menu.findItem(R.id.menu_item_go_to_contact).setVisible(false);
            menu.findItem(R.id.menu_item_reply).setVisible(false);
        }
    }

    /**
     * Menu actions pass the message fields that applyMessageData stored. Before the first load
     * those fields are still null and timestamp is 0.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_reply:
                // The presenter gets the reply-options right together with the message details. It
                // may answer through showReplyOptionsDialog, whose result comes back as request
                // code 68.
                mPresenter.replyClicked(
                        mUserController.canAllowReplyOptions(),
                        subject,
                        message,
                        msgRole,
                        personalName,
                        mMsgType,
                        timestamp
                );

                return true;

            case R.id.menu_item_forward:
                mPresenter.forwardEmail(
                        subject,
                        message,
                        msgRole,
                        personalName,
                        timestamp,
                        mConverseId);

                return true;

            case R.id.menu_item_move_to_vault:
                // Moving to the vault needs at least one preview in either adapter. Otherwise the
                // click is logged and reported as not handled.
                if ((mPreviewAdapter == null || mPreviewAdapter.isEmpty()) &&
                        (previewRecyclerViewAdapter == null || previewRecyclerViewAdapter.getItemCount() == 0)) {
                    Log.e(TAG, "No previews and move to vault clicked.");
                    return false;
                }

                mPresenter.moveToVaultClicked();

                return true;

            case R.id.menu_item_go_to_contact:
                openCurrentRelationship();
                return true;

            case R.id.menu_item_delete_email:
                // The delegate asks for confirmation; request code 57 is handled in
                // onActivityResult by deleting mConverseId through the delegate.
                delegate.displayDeleteConformationDialog();

                return true;

            default:
                return false;
        }
    }

    /**
     * Single click handler for the buttons of all layouts. It is ignored entirely while a delete
     * flow is running.
     */
    @Override
    public void onClick(View v) {
        if (isDeleteFlow) {
            return;
        }

        switch (v.getId()) {
            case R.id.btn_move_to_vault:
                // Same guard as the menu entry: at least one preview must exist in either adapter.
                if (
                        (mPreviewAdapter == null || mPreviewAdapter.isEmpty()) &&
                                (previewRecyclerViewAdapter == null || previewRecyclerViewAdapter.getItemCount() == 0)) {
                    Log.e(TAG, "No previews and move to vault clicked.");
                    return;
                }

                mPresenter.moveToVaultClicked();
                break;

            case R.id.btn_delete_file:
                // Deletes the first file of the list adapter. That adapter exists only after a
                // file, call or recording load.
                mPresenter.deleteClicked(mPreviewAdapter.getFiles().get(0));
                break;

            case R.id.btn_move_to_another_group_vault:
                // Move to another group needs previews in the list adapter, because the ids and
                // the name are taken from its files.
                if (mPreviewAdapter == null || mPreviewAdapter.isEmpty()) {
                    Log.e(TAG, "No previews and move to to another group vault clicked.");
                    return;
                }

                Intent selectRelationshipActivity = new Intent(getContext(), TransferVaultFilesActivity.class);
                // Opens the transfer screen with operation 102, the file ids, and the name of the
                // last previewed file. Request code 8 makes a successful result finish this screen
                // too.
                selectRelationshipActivity.putExtra("ARG_FILE_TRANSFER_OPERATION", 102);
                selectRelationshipActivity.putParcelableArrayListExtra("ARG_SELECTED_FILE", getMovedFilesInfo());
                selectRelationshipActivity.putExtra("ARG_FILE_NAME", (String) FileInfo.obtainNames(mPreviewAdapter.getFiles())
                        .get(mPreviewAdapter.getFiles().size() - 1));

                startActivityForResult(
                        selectRelationshipActivity,
                        8
                );
                break;

            case R.id.btn_copy_to_another_group_vault:
                if (mPreviewAdapter == null || mPreviewAdapter.isEmpty()) {
                    Log.e(TAG, "No previews and copy to another group vault clicked.");
                    return;
                }

                Intent selectRelationshipCopyActivity = new Intent(getContext(), TransferVaultFilesActivity.class);
                // Same as the move case but with operation 101 and request code 14. A successful
                // copy only shows a message and keeps this screen open.
                selectRelationshipCopyActivity.putExtra("ARG_FILE_TRANSFER_OPERATION", 101);
                selectRelationshipCopyActivity.putParcelableArrayListExtra("ARG_SELECTED_FILE", getMovedFilesInfo());
                selectRelationshipCopyActivity.putExtra("ARG_FILE_NAME", (String) FileInfo.obtainNames(mPreviewAdapter.getFiles())
                        .get(mPreviewAdapter.getFiles().size() - 1));

                startActivityForResult(
                        selectRelationshipCopyActivity,
                        14
                );
                break;

            // The call button is wired only in the call layout, and only when the device has a
            // microphone.
            case R.id.btn_call:
                openCallScreen();
                break;

            case R.id.btn_open_relationship:
                openCurrentRelationship();
                break;

            case R.id.btn_open_user:
                openUser();
                break;

            case R.id.btn_upload_new_version:
                mPresenter.uploadNewVersionClicked();
                break;
        }
    }

    /**
     * Wraps each preview file id in a MovedVaultFileInfo with a null second value, keeping the
     * adapter's order.
     */
    private ArrayList<MovedVaultFileInfo> getMovedFilesInfo() {
        ArrayList<MovedVaultFileInfo> resultList = new ArrayList<>();
        for (String id : FileInfo.obtainIds(mPreviewAdapter.getFiles()))
            resultList.add(new MovedVaultFileInfo(id, null));

        return resultList;
    }

    /**
     * Saves changed notes once the fragment leaves its host, then releases the transfer delegate
     * created in onAttach.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        // Notes are saved only when an item id is known and the trimmed field text differs from
        // the loaded text. For example, loaded "a" and edited "a " counts as unchanged. A null
        // loaded note is compared as empty text.
        if (mItemId != null && !mEtEventNotes.getText().toString().trim().equals(mNotesText == null ? "" : mNotesText)) {
            saveNotes();
        }

        // Paired with the onAttach call on the delegate that was created in onAttach.
        mTransferFilesToVaultDelegate.onDetach();
    }

    /**
     * Adds a rule to the inherited rights check: users who may not add notes lose the notes
     * section. Layouts without notes_layout are skipped.
     */
    @Override
    public void applyUserRights() {
        super.applyUserRights();

        if (mUserController.canAddNotes() == false) {
            if (mRoot.findViewById(R.id.notes_layout) != null)
                mRoot.findViewById(R.id.notes_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Gives the rounded theme style to every known action button id. The event argument is not
     * used, and onCreateView passes null.
     */
    @Override
    public void applyTheme(GetCompanyThemeResult event) {
        int[] btns = new int[]{
                R.id.btn_reply,
                R.id.btn_call,
                R.id.btn_open_folder,
                R.id.btn_move_to_vault,
                R.id.btn_open_relationship,
                R.id.btn_listen,
                R.id.btn_open_user,

                R.id.btn_restore_user,
                R.id.btn_restore_relationship,
                R.id.btn_activate_relationship,
                R.id.btn_move_to_another_group_vault,
                R.id.btn_copy_to_another_group_vault,
                R.id.btn_delete_file,
                R.id.btn_delete_email,
                R.id.btn_upload_new_version,
                R.id.btn_open_e_sign_email,
                R.id.btn_forward


        };

        // The list covers buttons from all the item layouts, so ids missing from the inflated
        // layout return null and are skipped.
        for (int btnId : btns) {
            TextView btn = (TextView) mRoot.findViewById(btnId);
            if (btn != null) {
                mThemeManager.applyThemeRoundedBtns(btn);
            }
        }
    }

    /**
     * Click on a list-adapter preview. The presenter gets the clicked file, a new list with all
     * preview files, and the conversation type and id set by the last load.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FileInfo info = (FileInfo) parent.getItemAtPosition(position);
        ArrayList<FileInfo> allPreviews = new ArrayList<>(mPreviewAdapter.getFiles());
        mPresenter.itemClicked(info, allPreviews, mConverseType, mConverseId);
    }

    /**
     * Routes results from dialogs and child screens by request code. The values 14, 8 and 63 come
     * from this class's own click and dialog code. Any code not listed is handed to
     * processFileSelection on a posted runnable.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == 14) {
            // The copy transfer screen (request code 14) returns the destination folder name,
            // which appears in the success message.
            if (Activity.RESULT_OK == resultCode) {
                showSuccessMessage(data.getExtras().getString("ARG_FOLDER_DESTINATION_NAME"));
            }
        } else if (requestCode == 8) {
            // A successful move (request code 8) shows the message, passes RESULT_OK to the host
            // and closes it, because the item is no longer in its old place.
            if (Activity.RESULT_OK == resultCode) {
                showSuccessMessage(data.getExtras().getString("ARG_FOLDER_DESTINATION_NAME"));
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        } else if (requestCode == 18) {
            // The delete confirmation (request code 18, from showDeleteDialog) answers 1 for the
            // positive button.
            if (resultCode == 1) {
                mPresenter.deleteVaultFileConfirm();
            }
        } else if (requestCode == 7) {
            // Request code 7 is handed to the transfer delegate unchanged.
            mTransferFilesToVaultDelegate.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 61) {
            // The non-matching filename dialog (request code 61) reports true only for result 1.
            mPresenter.nonMatchingDialogResultSelected(resultCode == 1);
        } else if (requestCode == 62) {
            // A new version was uploaded; the presenter gets the new file id from the extras.
            if (Activity.RESULT_OK == resultCode) {
                mPresenter.versionedFileUploaded(data.getExtras().getString("ARG_FILE_ID"));
            }
        } else if (requestCode == 63) {
            if (Activity.RESULT_OK == resultCode) {
                // allow delete all versions
                int dialogButton = data.getIntExtra("ARG_DELETE_VERSIONED_FILE_DIALOG_BUTTON", 0);
                // The versioned-delete sheet (request code 63) answers button 1 with false and
                // button 2 with true. Any other value does nothing.
                switch (dialogButton) {
                    case 1:
                        mPresenter.deleteVaultVersionedFileConfirm(false);
                        break;
                    case 2:
                        mPresenter.deleteVaultVersionedFileConfirm(true);
                        break;
                }

            }
        } else if (requestCode == 64) {
            // Request code 64: on success, RESULT_OK goes to the host only when the returned
            // extras say the flow started from the vault; the screen closes in both cases.
            if (Activity.RESULT_OK == resultCode) {
                if (data != null) {
                    if (data.getExtras().getBoolean("ARG_FROM_VAULT", false)) {
                        getActivity().setResult(Activity.RESULT_OK);
                    }
                }

                getActivity().finish();
            }
        } else if (requestCode == 57) {
            // Confirmed email delete (request code 57): the delegate deletes the conversation id
            // of the current message.
            if (resultCode == 1) {
                delegate.deleteEmail(mConverseId);
            }
        } else if (requestCode == 58) {
            // Positive button of the deleted-email notice from showEmailNoLongerAvailableDialog.
            if (resultCode == 1) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        } else if (requestCode == 68) {
            // Reply options sheet (request code 68): button 1 confirms with true and button 2 with
            // false.
            if (resultCode == Activity.RESULT_OK) {
                int dialogButton = data.getIntExtra("ARG_REPLY_EMAIL_DIALOG_BUTTON", 0);

                switch (dialogButton) {
                    case 1:
                        mPresenter.replyEmailConfirm(true);
                        break;
                    case 2:
                        mPresenter.replyEmailConfirm(false);
                        break;
                }
            }
        } else if (requestCode == 66) {
            // E-sign download dialog (request code 66): result 1 starts the download, and any
            // other result counts as a refusal.
            if (resultCode == 1) {
                mPresenter.downloadESignedFileClicked();
            } else {
                mPresenter.downloadRejected();
            }
        } else if (requestCode == 67) {
            // E-sign confirmation dialog (request code 67): result 1 confirms, and any other
            // result cancels.
            if (resultCode == 1) {
                mPresenter.eSignConfirmClicked();
            } else {
                mPresenter.eSignCanceled();
            }
        } else if (requestCode == 74) {
            // Request code 74 shows the message text returned in the result extras.
            if (Activity.RESULT_OK == resultCode) {
                showSucceededMessage(data.getStringExtra("ARG_RESULT_MESSAGE"));
            }
        } else if (requestCode == 79) {
            // The outdated e-sign notice (request code 79, from showESignUpdateFailedDialog)
            // closes the screen on result 1.
            if (resultCode == 1) {
                getActivity().finish();
            }
        } else if (requestCode == 94) {
            // Quick-email results 94 and 95 both pass RESULT_OK to the host and show the same
            // success text.
            if (resultCode == Activity.RESULT_OK) {
                getActivity().setResult(Activity.RESULT_OK);
                showSucceededMessage(getLocalisedString(R.string.n_quick_email_success));
            }
        } else if (requestCode == 95) {
            if (Activity.RESULT_OK == resultCode) {
                getActivity().setResult(Activity.RESULT_OK);
                showSucceededMessage(getLocalisedString(R.string.n_quick_email_success));
            }
        } else if (requestCode == 201) {
            // Request code 201 tells the presenter to start registration when the result is 1.
            if (resultCode == 1) {
                mPresenter.onRegistrationNowClicked();
            }
        } else {
            // Any other code runs on a later pass of the current thread's loop rather than inside
            // this callback.
            new Handler().post(() -> processFileSelection(requestCode, resultCode, data));
        }
    }

    /**
     * Handles the chosen files for a new version: only request code 3 with RESULT_OK does
     * anything. The chosen paths are filtered, parsed into file infos and passed to the presenter.
     */
    private void processFileSelection(final int requestCode, int resultCode, final Intent data) {
        if (Activity.RESULT_OK == resultCode) {
            if (requestCode == 3) {
                List<String> paths = IOUtils.getMultiplePaths(getActivity(), data);
                // Unsupported paths are removed from the list before parsing.
                removeUnsupportedPaths(paths);

                ArrayList fileInfoList = new ArrayList<>(parseFilePaths(paths));

                mPresenter.uploadNewVersionFileSelected(fileInfoList);
            }
        }
    }

    /**
     * Presenter and delete delegate are released here, matching their setup in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.detachView();
        delegate.onDetach();
    }

    /**
     * After a network error, any pending transfer operation and pending stream file ids are
     * cleared, so a later request starts clean.
     */
    @Subscribe
    @Override
    public void onNetworkConnectionError(NetworkConnectionErrorEvent event) {
        super.onNetworkConnectionError(event);

        mTransferFilesToVaultDelegate.clearOperationValue();
        if (mPreviewAdapter != null) {
            mPreviewAdapter.clearAllFileIds();
        }
    }

    /**
     * Same clean-up as for network errors, applied when a request reports failure.
     */
    @Subscribe
    @Override
    public void onRequestFailed(FailedResultEvent event) {
        super.onRequestFailed(event);

        mTransferFilesToVaultDelegate.clearOperationValue();
        if (mPreviewAdapter != null) {
            mPreviewAdapter.clearAllFileIds();
        }
    }

    @Subscribe
    public void onRelationshipRestored(RelationshipRestoredEvent event) {
        AoToast.makeText(mActivity, R.string.misc_relationship_restored, Toast.LENGTH_LONG).show();
    }

    @Subscribe
    public void onUserRestored(UserRestoredEvent event) {
        AoToast.makeText(mActivity, R.string.misc_user_restored, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows a long snackbar naming the file whose media URL is no longer loading. It does nothing
     * once the fragment has no view.
     */
    public void hideMediaUrlLoading(String fileName) {
        if (getView() != null) {
            Snackbar snackbar = Snackbar.make(getView(),
                    String.format(getLocalisedString(R.string.misc_hide_load_media_url), fileName),
                    Snackbar.LENGTH_LONG);
            ((TextView) snackbar.getView().findViewById(R.id.snackbar_text))
                    .setTypeface(AOApplication.getHelveticaRegularTypeface(getContext()));
            snackbar.show();
        }
    }

    /**
     * A stream URL reply for a file: its pending id is removed, and the stream is added to the
     * list adapter only when the reply carries one. Message items, which have no list adapter,
     * ignore it.
     */
    public void onStreamUrlReceived(FileInfo fileInfo) {
        if (mPreviewAdapter != null) {
            mPreviewAdapter.removeFileId(fileInfo.id);
            if (fileInfo.stream != null) {
                mPreviewAdapter.addStreamUrl(fileInfo);
            }
        }
    }

    /**
     * Reloads the item once the vault access history has been refreshed. Because
     * isFileEventUpdated is set by then, this load reads the returned row.
     */
    @Subscribe
    public void onFileAccessHistoryUpdated(FileAccessHistoryUpdateEvent event) {
        getLoaderManager().restartLoader(0, null, mEventDetailsLoader);
    }

    /**
     * Fills the message layout from a message row and returns its conversation id. It stores the
     * reply and forward fields, passes the attachment lists to the presenter, renders the body in
     * a WebView and sets up the e-sign section for sent messages.
     */
    private String applyMessageData(Cursor cursor) {
        // The message id becomes the conversation id used by reply, forward, delete and the
        // deleted-email check.
        mConverseId = cursor.getString(cursor.getColumnIndex("mes_id"));
        mMsgType = mConverseType = cursor.getString(cursor.getColumnIndex("mes_type"));
        msgRole = cursor.getString(cursor.getColumnIndex("role_ind"));
        personalName = cursor.getString(cursor.getColumnIndex("personal_name"));
        message = cursor.getString(cursor.getColumnIndex("mes_body"));
        // The relationship of the message replaces the one from the arguments and is written to
        // the shared preferences at once.
        mRelId = cursor.getString(cursor.getColumnIndex("rel_id"));
        mRelType = cursor.getString(cursor.getColumnIndex("type_ident"));
        PrefsUtils.setPickedRelationshipId(mRelId);
        boolean isRead = "Y".equals(cursor.getString(
                cursor.getColumnIndex("read")));
        // Replaces the default "Y" from onCreate, so the delete entry follows the row once the
        // menu is prepared again.
        canDeleteFlag = cursor.getString(
                cursor.getColumnIndex("can_delete_flag"));

        String lastUpdateAttachmentsDate = cursor.getString(cursor.getColumnIndex("last_update_attachments_date_in_millis"));

        String columnAttachedVaultFileIds = cursor.getString(
                cursor.getColumnIndex("attached_vault_file_ids"));

        String columnAttachedFileIds = cursor.getString(
                cursor.getColumnIndex("attached_file_ids"));

        String columnAttachedFileNames = cursor.getString(
                cursor.getColumnIndex("attached_file_names"));

        String columnAttachedFileShownMCpCFlag = cursor.getString(
                cursor.getColumnIndex("attached_file_req_e_sign_flag"));

        String attachedFileESignStatus = cursor.getString(
                cursor.getColumnIndex("attached_file_e_sign_status_ind"));

        String attachedFileHasDownloadedFlag = cursor.getString(
                cursor.getColumnIndex("attached_file_has_downloaded_flag"));

        // Each attachment column is split and stripped of empty entries, and a null column becomes
        // an empty list. File names use the special splitter, while ids and flags use the comma
        // one.
        List<String> vaultFileIds;
        if (columnAttachedVaultFileIds != null) {
            vaultFileIds = skipEmptyValues(Constants.COMMA_SEPARATED_SPLITTER.splitToList(columnAttachedVaultFileIds));
        } else {
            vaultFileIds = new ArrayList<>();
        }

        List<String> fileIds;
        if (columnAttachedFileIds != null) {
            fileIds = skipEmptyValues(Constants.COMMA_SEPARATED_SPLITTER.splitToList(columnAttachedFileIds));
        } else {
            fileIds = new ArrayList<>();
        }

        List<String> fileNames;
        if (columnAttachedFileNames != null) {
            fileNames = skipEmptyValues(Constants.SPECIAL_SEPARATED_SPLITTER.splitToList(columnAttachedFileNames));
        } else {
            fileNames = new ArrayList<>();
        }

        List<String> shownMcpCList;
        if (columnAttachedFileShownMCpCFlag != null) {
            shownMcpCList = skipEmptyValues(Constants.COMMA_SEPARATED_SPLITTER.splitToList(columnAttachedFileShownMCpCFlag));
        } else {
            shownMcpCList = new ArrayList<>();
        }

        List<String> eSignStatusList;
        if (attachedFileESignStatus != null) {
            eSignStatusList = skipEmptyValues(Constants.COMMA_SEPARATED_SPLITTER.splitToList(attachedFileESignStatus));
        } else {
            eSignStatusList = new ArrayList<>();
        }

        List<String> hasDownloadedFlagList;
        if (attachedFileHasDownloadedFlag != null) {
            hasDownloadedFlagList = skipEmptyValues(Constants.COMMA_SEPARATED_SPLITTER.splitToList(attachedFileHasDownloadedFlag));
        } else {
            hasDownloadedFlagList = new ArrayList<>();
        }

        // The presenter needs the conversation and relationship ids before setAttachments and the
        // e-sign calls below.
        mPresenter.converseIdInitialized(mConverseId);
        mPresenter.relIdInitialized(mRelId);
        // Only attached file ids count. A row with vault ids but no file ids counts as having no
        // attachment.
        isContainsAttachment = !fileIds.isEmpty();

        TextView subjectTv = (TextView) mRoot.findViewById(R.id.tv_subject);
        subject = cursor.getString(cursor.getColumnIndex("mes_subject"));
        // An empty or null subject shows the no-subject text.
        if (!TextUtils.isEmpty(subject)) {
            subjectTv.setText(subject);
        } else {
            subjectTv.setText(R.string.text_no_subject);
        }

        TextView senderLetterTv = (TextView) mRoot.findViewById(R.id.tv_email_sender_letter);
        TextView senderNameTv = (TextView) mRoot.findViewById(R.id.tv_email_sender_name);
        TextView sentDateTv = (TextView) mRoot.findViewById(R.id.tv_email_date);
        TextView toTv = (TextView) mRoot.findViewById(R.id.tv_email_receiver_name);

        String receiverName = cursor.getString(cursor.getColumnIndex("display_name"));
        String senderName = cursor.getString(cursor.getColumnIndex("sender_display_name"));

        UserShortNameCreator userShortNameCreator = new UserShortNameCreator();

        // The avatar shows the short form of the sender name, and its ring uses the theme color.
        senderLetterTv.setText(userShortNameCreator.createShortName(senderName));
        senderNameTv.setText(senderName);
        PrefsUtils.setPickedRelationshipName(receiverName);

        final int senderLetterBackgroundStroke = mThemeManager.getColor();
        // The avatar background is cast to GradientDrawable so a 2dp theme-colored stroke can be
        // set on it. A layout with a different background type would throw here.
        GradientDrawable senderLetterBackground = (GradientDrawable) senderLetterTv.getBackground();
        senderLetterBackground.setStroke(
                Utils.dpToPx(2),
                senderLetterBackgroundStroke
        );

        // Received mail whose receiver and sender names match reads as "to me"; otherwise the
        // label is "to" followed by the receiver.
        if (receiverName.equals(senderName) && "R".equals(msgRole)) {
            toTv.setText(String.format(getString(R.string.text_email_to_me),
                    getLocalisedString(R.string.l_to)));
        } else {
            toTv.setText(String.format("%s %s", getLocalisedString(R.string.l_to), receiverName));
        }

        // The one timestamp feeds the short date here, the full date below, and the reply and
        // forward actions.
        timestamp = cursor.getLong(cursor.getColumnIndex("time"));

        sentDateTv.setText(DateTimeFormatter.formatTimeDateString(timestamp));

        // 16 padding of root view, 40 width of sender view avatar, 16 margin end of avatar view, 70 margin end of sender name text view
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        float density = getResources().getDisplayMetrics().density;
        // Width in dp minus the fixed spaces, then scaled back to pixels. For example, a screen
        // 1080 px wide at density 3 is 360 dp, and 360 - 158 = 202 dp, which gives a maximum of
        // 606 px.
        int maxWidthSender = (int) (metrics.widthPixels / density) - 16 - 16 - 40 - 16 - 70;
        senderNameTv.setMaxWidth((int) (maxWidthSender * density));

        final LinearLayout emailDetailsLl = (LinearLayout) mRoot.findViewById(R.id.ll_email_details);
        final TextView emailDetailsFromTitleTv = (TextView) mRoot.findViewById(R.id.tv_email_details_from_title);
        final TextView emailDetailsFromTv = (TextView) mRoot.findViewById(R.id.tv_email_details_from);
        final TextView emailDetailsToTitleTv = (TextView) mRoot.findViewById(R.id.tv_email_details_to_title);
        final TextView emailDetailsToTv = (TextView) mRoot.findViewById(R.id.tv_email_details_to);
        final TextView emailDetailsDateTitleTv = (TextView) mRoot.findViewById(R.id.tv_email_details_date_title);
        final TextView emailDetailsDateTv = (TextView) mRoot.findViewById(R.id.tv_email_details_date);

        // Expanded details block: the sender reads as "me" for sent mail ("S"), otherwise as the
        // sender name.
        emailDetailsFromTitleTv.setText(R.string.text_email_from);

        if ("S".equals(msgRole)) {
            emailDetailsFromTv.setText(R.string.text_email_me);
        } else {
            emailDetailsFromTv.setText(senderName);
        }

        emailDetailsToTitleTv.setText(R.string.text_email_to);

        // For received mail the receiver reads as "me" when names match or the relationship is the
        // solo one. Otherwise the receiver name is used.
        if ("R".equals(msgRole)) {
            if (receiverName.equals(senderName) || mRelId.equals(PrefsUtils.getSoloRelId())) {
                emailDetailsToTv.setText(R.string.text_email_me);
            } else {
                emailDetailsToTv.setText(receiverName);
            }
        } else {
            emailDetailsToTv.setText(receiverName);
        }

        emailDetailsDateTitleTv.setText(R.string.text_email_date);
        emailDetailsDateTv.setText(DateTimeFormatter.getFullDateTimeString(timestamp));

        // logic for email info show / hide 
        final View.OnClickListener onClickListener = v -> {
            // Tapping the "to" line toggles the details block and swaps the arrow icon to match
            // the new state.
            if (emailDetailsLl.getVisibility() == View.GONE) {
                emailDetailsLl.setVisibility(View.VISIBLE);
                toTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up, 0);
            } else {
                emailDetailsLl.setVisibility(View.GONE);
                toTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0);
            }
        };
        toTv.setOnClickListener(onClickListener);

        RecyclerView previewRv = (RecyclerView) mRoot.findViewById(R.id.rv_preview);

        // The preview list is hidden with no files, and also in landscape even with files;
        // onConfigurationChanged applies the same rule after a rotation.
        if (fileIds.isEmpty()) {
            previewRv.setVisibility(View.GONE);
        } else {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                previewRv.setVisibility(View.GONE);
            } else {
                previewRv.setVisibility(View.VISIBLE);
            }

            // Attachments reach the presenter even when hidden in landscape, so the previews are
            // ready if the device turns to portrait.
            setAttachments(mRelId, mConverseType, mConverseId, fileIds, fileNames, vaultFileIds, shownMcpCList,
                    eSignStatusList, hasDownloadedFlagList, lastUpdateAttachmentsDate);
        }

        // The descriptor builds the action bar header from the message type, role, names, body and
        // subject.
        mEventDescriptor.descriptMessageEventType(mMsgType, msgRole, receiverName, personalName,
                cursor.getString(cursor.getColumnIndex("mes_body")), subject,
                isRead, null, null, 0);
        initHeader((String) mEventDescriptor.getEventDetailsListItemValues().get("header"));

        // init webview
        TouchyWebView webViewEmail = (TouchyWebView) mRoot.findViewById(R.id.webview_email);
        // A non-empty body is shown in the WebView with pinch zoom and no on-screen zoom buttons,
        // wide viewport and overview mode. Initial scale 0 leaves the zoom level to the WebView.
        if (!TextUtils.isEmpty(message)) {
            webViewEmail.setVisibility(View.VISIBLE);

            webViewEmail.getSettings().setBuiltInZoomControls(true);
            webViewEmail.getSettings().setSupportZoom(true);
            webViewEmail.getSettings().setDisplayZoomControls(false);
            webViewEmail.getSettings().setUseWideViewPort(true);
            webViewEmail.getSettings().setLoadWithOverviewMode(true);
            webViewEmail.setInitialScale(0);

            // The body is wrapped in an html element with a viewport meta tag, so the page fits
            // the device width and can be zoomed up to 2x.
            message = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=2, user-scalable=yes\"></head>" +
                    message +
                    "</html>";

            // A custom font is applied to the wrapped html before it is loaded with no base URL as
            // UTF-8 html.
            message = Utils.getHtmlDataWithCustomFont(message);

            webViewEmail.loadDataWithBaseURL(null, message, MimeTypes.TEXT_HTML.getPattern(), "UTF-8", null);
        } else {
            webViewEmail.setVisibility(View.GONE);
        }

        // The e-sign section only concerns sent messages ("S"). It shows when any attachment flag
        // is "Y" and is hidden otherwise.
        if ("S".equals(msgRole)) {
            if (shownMcpCList.contains("Y")) {
                mRoot.findViewById(R.id.e_sign_holder).setVisibility(View.VISIBLE);
                eSignRecipientAdapter = new ESignRecipientAdapter();
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                // This method runs on every reload, so the divider is added only while the list
                // has no decoration yet; otherwise dividers would stack.
                if (rvESignInfo.getItemDecorationCount() < 1) {
                    rvESignInfo.addItemDecoration(dividerItemDecoration);
                }
                rvESignInfo.setAdapter(eSignRecipientAdapter);
                rvESignInfo.setLayoutManager(layoutManager);
                // The presenter loads the e-sign responses for the attached file ids and returns
                // them through setESignResponseVisible, which fills the adapter created just
                // above.
                mPresenter.loadESignResponseInfoList(fileIds);
            } else {
                mRoot.findViewById(R.id.e_sign_holder).setVisibility(View.GONE);
            }
        }

        mPresenter.msgRoleReceiverInitialized("R".equals(msgRole));
        // Rebuilds the menu so onPrepareOptionsMenu sees the loaded attachment flag and
        // relationship.
        mActivity.invalidateOptionsMenu();
        // The email content is shown only once every part above has been filled.
        mRoot.findViewById(R.id.fl_email_content).setVisibility(View.VISIBLE);

        return mConverseId;
    }

    /**
     * Fills the recording layout and builds one preview file for the recording, which goes to the
     * presenter. Returns the conversation id.
     */
    private String applyRecordData(Cursor cursor) {
        mConverseId = cursor.getString(cursor.getColumnIndex("mes_id"));
        String role = cursor
                .getString(cursor.getColumnIndex("role_ind"));
        String relType = cursor.getString(cursor
                .getColumnIndex("type_ident"));

        String receiverName = cursor.getString(cursor
                .getColumnIndex("display_name"));
        String recordFileState = cursor.getString(cursor
                .getColumnIndex("record_file_state"));

        mRelId = cursor.getString(cursor.getColumnIndex("rel_id"));
        mRelType = cursor.getString(cursor.getColumnIndex("type_ident"));
        mConverseType = cursor.getString(cursor.getColumnIndex("mes_type"));

        PrefsUtils.setPickedRelationshipId(mRelId);
        PrefsUtils.setPickedRelationshipName(receiverName);

        String header = "";
        // Role "R" shows the sender under a from label and role "I" shows the receiver under a to
        // label. Any other role leaves the header empty.
        switch (role) {
            case "R":
                header = getLocalisedString(R.string.n_receive_recording_header);
                ((TextView) mRoot.findViewById(R.id.tv_from_to_title)).setText(getLocalisedString(R.string.misc_from));
                ((TextView) mRoot.findViewById(R.id.tv_name)).setText(cursor.getString(cursor
                        .getColumnIndex("personal_name")));

                // Group relationships also show the receiving group name for received recordings.
                if (RelationshipTypes.isGroupRelation(relType)) {
                    mRoot.findViewById(R.id.ll_to_section).setVisibility(View.VISIBLE);
                    ((TextView) mRoot.findViewById(R.id.tv_to_name)).setText(receiverName);
                }
                break;
            case "I":
                header = getLocalisedString(R.string.n_sent_recording_header);
                ((TextView) mRoot.findViewById(R.id.tv_from_to_title)).setText(getLocalisedString(R.string.misc_to));
                ((TextView) mRoot.findViewById(R.id.tv_name)).setText(cursor.getString(cursor
                        .getColumnIndex("display_name")));
                break;
        }
        ((TextView) mRoot.findViewById(R.id.tv_date)).setText(DateTimeFormatter
                .getFullDateTimeString(cursor.getLong(cursor
                        .getColumnIndex("time"))));

        initHeader(header);

        ((TextView) mRoot.findViewById(R.id.tv_duration)).setText(DateTimeFormatter
                .formatDurationToString(cursor.getLong(cursor
                        .getColumnIndex("mes_duration"))));
        mRoot.findViewById(R.id.ll_file_preview).setVisibility(View.VISIBLE);
        // A new list adapter is made on each load and bound to the horizontal list, with this
        // fragment handling item clicks.
        mPreviewAdapter = new PreviewAdapter(getActivity());
        ((HorizontalListView) mRoot.findViewById(R.id.hlv_preview))
                .setAdapter(mPreviewAdapter);
        ((HorizontalListView) mRoot.findViewById(R.id.hlv_preview))
                .setOnItemClickListener(this);
        FileInfo info = new FileInfo();
        info.id = cursor.getString(cursor
                .getColumnIndex("file_id"));
        info.name = cursor.getString(cursor
                .getColumnIndex("file_name"));
        // Both preview paths point to the same conversation file and differ only in the last
        // argument, "T" for previewPath and "L" for largePreviewPath.
        info.previewPath = IOUtils.getConverseFilePreview(mRelId, mConverseType,
                mConverseId, info.id,
                "Y", "T");
        info.largePreviewPath = IOUtils.getConverseFilePreview(mRelId, mConverseType,
                mConverseId, info.id,
                "Y", "L");
        info.setRecordFileStatus(recordFileState);

        // Unlike applyCallData, the file is not added to the adapter here; it is passed to the
        // presenter.
        mPresenter.adjustFileInfo(info);
        return mConverseId;
    }

    /**
     * Fills the call layout: header and name by call role, media type and recording label,
     * duration, the recording preview and, for conference calls, the participant lists. Returns
     * the event id.
     */
    private String applyCallData(Cursor cursor) {
        String mediaType = cursor.getString(cursor.getColumnIndex("media_type"));
        boolean hasRecording = "Y".equals(cursor.getString(cursor
                .getColumnIndex("record_flag")));
        boolean isConferenceCall = "Y".equals(cursor.getString(cursor
                .getColumnIndex("conf_call_ind")));
        String relTitle = cursor.getString(cursor.getColumnIndex("display_name"));
        String recordFileState = cursor.getString(cursor
                .getColumnIndex("record_file_state"));
        long duration = cursor.getLong(cursor.getColumnIndex("duration"));

        mConverseId = cursor.getString(cursor.getColumnIndex("event_id"));
        mCallRole = cursor
                .getString(cursor.getColumnIndex("event_role"));
        mRelId = cursor.getString(cursor.getColumnIndex("rel_id"));
        mRelType = cursor.getString(cursor.getColumnIndex("type_ident"));
        mConverseType = cursor.getString(cursor.getColumnIndex("event_type"));
        // A call counts as answered when answered_ind is "Y" or "P"; any other value, including
        // "N", means missed.
        isAnswered = cursor
                .getString(cursor.getColumnIndex("answered_ind")).equals(
                        "Y")
                || cursor.getString(
                cursor.getColumnIndex("answered_ind")).equals(
                        "P");

        PrefsUtils.setPickedRelationshipId(mRelId);
        PrefsUtils.setPickedRelationshipName(relTitle);

        String header = "";
        // Role "I" uses the outgoing headers and shows the user as initiator. Roles "R" and "O"
        // use the incoming or missed headers. Any other role leaves the header empty.
        switch (mCallRole) {

            case "I":
                if (isConferenceCall) {
                    header = isAnswered
                            ? getLocalisedString(R.string.misc_outgoing_meeting_call)
                            : getLocalisedString(R.string.misc_outgoing_meeting_call_unanswered);
                } else {
                    header = isAnswered
                            ? getLocalisedString(R.string.misc_outgoing_call)
                            : getLocalisedString(R.string.misc_outgoing_call_unanswered);
                }

                ((TextView) mRoot.findViewById(R.id.tv_name)).setText(relTitle);
                ((TextView) mRoot.findViewById(R.id.tv_initiator))
                        .setText(PrefsUtils.getUserPersonalName());
                break;

            case "R":
            case "O":
                if (isAnswered) {
                    header = isConferenceCall
                            ? getLocalisedString(R.string.misc_incoming_meeting_call)
                            : getLocalisedString(R.string.misc_incoming_call);
                } else {
                    // For a missed call the duration is forced to 0, so the duration row is hidden
                    // below.
                    duration = 0;
                    header = isConferenceCall
                            ? getLocalisedString(R.string.misc_missed_meeting_call)
                            : getLocalisedString(R.string.misc_missed_call);
                }

                // Incoming conference calls show the relationship name with the caller as
                // initiator; one-to-one calls show the caller under a from label.
                if (isConferenceCall) {
                    ((TextView) mRoot.findViewById(R.id.tv_name)).setText(relTitle);

                    ((TextView) mRoot.findViewById(R.id.tv_initiator))
                            .setText(cursor.getString(cursor
                                    .getColumnIndex("personal_name")));
                } else {
                    ((TextView) mRoot.findViewById(R.id.tv_from_to_title)).setText(getLocalisedString(R.string.misc_from));

                    ((TextView) mRoot.findViewById(R.id.tv_name)).setText(cursor.getString(cursor
                            .getColumnIndex("personal_name")));
                }
                break;
        }

        initHeader(header);

        ((TextView) mRoot.findViewById(R.id.tv_call_type)).setText(("V".equals(mediaType)
                ? getLocalisedString(R.string.misc_video) : getLocalisedString(R.string.misc_audio))
                + (hasRecording ? " (" + getLocalisedString(R.string.l_call_recorded) + ")" : ""));

        ((TextView) mRoot.findViewById(R.id.tv_date)).setText(DateTimeFormatter
                .getFullDateTimeString(cursor.getLong(cursor
                        .getColumnIndex("start_time"))));

        // The duration row shows only for answered calls with a positive duration; otherwise the
        // whole holder is hidden.
        if (duration > 0 && isAnswered) {
            ((TextView) mRoot.findViewById(R.id.tv_duration)).setText(DateTimeFormatter
                    .formatDurationToString(duration));
        } else {
            mRoot.findViewById(R.id.duration_holder).setVisibility(View.GONE);
        }
        // Devices without a microphone lose the call-back button; otherwise it goes to onClick.
        if (!SystemFeatureController.hasMicrophoneFeature(getActivity())) {
            mRoot.findViewById(R.id.btn_call).setVisibility(View.GONE);
        } else {
            mRoot.findViewById(R.id.btn_call).setOnClickListener(this);
        }
        // A recorded call gets a one-item list adapter holding the recording file. The item is
        // added right away, unlike applyRecordData.
        if (hasRecording) {
            mRoot.findViewById(R.id.ll_file_preview).setVisibility(View.VISIBLE);

            mPreviewAdapter = new PreviewAdapter(getActivity());
            ((HorizontalListView) mRoot.findViewById(R.id.hlv_preview))
                    .setAdapter(mPreviewAdapter);
            ((HorizontalListView) mRoot.findViewById(R.id.hlv_preview))
                    .setOnItemClickListener(this);

            FileInfo info = new FileInfo();
            info.name = cursor.getString(cursor
                    .getColumnIndex("file_name"));
            info.id = cursor.getString(cursor
                    .getColumnIndex("file_id"));
            info.previewPath = IOUtils.getConverseFilePreview(mRelId, mConverseType,
                    mConverseId, info.id,
                    "Y", "T");
            info.largePreviewPath = IOUtils.getConverseFilePreview(mRelId, mConverseType,
                    mConverseId, info.id,
                    "Y", "L");
            info.setRecordFileStatus(recordFileState);
            mPreviewAdapter.add(info);
            mPreviewAdapter.notifyDataSetChanged();
            ((TextView) mRoot.findViewById(R.id.tv_recoding_available)).setText(getLocalisedString(R.string.misc_yes));
        } else {
            mRoot.findViewById(R.id.ll_file_preview).setVisibility(View.GONE);
            ((TextView) mRoot.findViewById(R.id.tv_recoding_available)).setText(getLocalisedString(R.string.misc_no));
        }
        // Conference calls show the initiator and both participant sections, then split the
        // receivers column into the two lists.
        if (isConferenceCall) {
            mRoot.findViewById(R.id.ll_initiator).setVisibility(View.VISIBLE);
            mRoot.findViewById(R.id.section_participants).setVisibility(View.VISIBLE);
            mRoot.findViewById(R.id.section_non_participants).setVisibility(View.VISIBLE);
            String members = cursor
                    .getString(cursor.getColumnIndex("receivers"));
            // Each receiver entry has the form user#flag. For example, "ann#Y,bob#N,me#Y" with
            // "me" as the signed-in user gives participants [ann] and non-participants [bob].
            Iterable<String> rawAttendants = Constants.COMMA_SEPARATED_SPLITTER.split(members);
            mParticipants.clear();
            mNonParticipants.clear();

            for (String rawAttendant : rawAttendants) {
                String[] tempAttendants = rawAttendant.split("#");
                // Entries that do not split into exactly two parts on '#' are skipped.
                if (tempAttendants.length != 2) {
                    continue;
                }
                // The signed-in user is never listed; a flag of "Y" means participant and any
                // other flag means non-participant.
                if (!tempAttendants[0].equals(PrefsUtils.getSystemUserName())) {
                    if (tempAttendants[1].equals("Y")) {
                        mParticipants.add(tempAttendants[0]);
                    } else {
                        mNonParticipants.add(tempAttendants[0]);
                    }
                }
            }

            Bundle arg = new Bundle();
            arg.putString(ARG_RELATIONSHIP_ID, cursor
                    .getString(cursor
                            .getColumnIndex("relationship_id")));
            // Loader id 1 keeps the recipient loader apart from mEventDetailsLoader, which uses
            // id 0, so the item row stays tracked.
            getLoaderManager().restartLoader(1, arg, recipientListLoader);
        }

        return mConverseId;
    }

    /**
     * Fills the file layout for a vault file or folder event and returns the history id. It picks
     * the conversation id, builds the preview file, decides which copy, move, delete, upload and
     * open-folder buttons show, shows the version row, and sets the event header.
     */
    private String applyFileAccessData(Cursor cursor, String mItemType) {

        String itemId = cursor.getString(cursor.getColumnIndex("hist_id"));
        String userRole = cursor.getString(cursor.getColumnIndex("user_role_ind"));
        String eventType = cursor.getString(cursor.getColumnIndex("access_ind"));
        String subEventType = cursor.getString(cursor.getColumnIndex("access_sub_ind"));
        String relDisplayName = PrefsUtils.getPickedRelationshipName();
        String infoFrom = cursor.getString(cursor.getColumnIndex("info_before_change"));
        String infoTo = cursor.getString(cursor.getColumnIndex("info_after_change"));
        // valueOf throws when file_type is not a constant of VaultFileTypes, so the row must carry
        // a known file type.
        VaultFileTypes fileType = VaultFileTypes.valueOf(cursor.getString(cursor.getColumnIndex("file_type")));
        mParentFolderId = cursor.getString(cursor.getColumnIndex("file_parent_folder_id"));
        String folderId = cursor.getString(cursor.getColumnIndex("file_parent_folder_id"));
        String versionedInd = cursor.getString(cursor.getColumnIndex("versioned_ind"));
        String currentVersionFileId = cursor.getString(cursor.getColumnIndex("curr_versioned_file_id"));
        int versionNumber = cursor.getInt(cursor.getColumnIndex("versioned_no"));
        String versionText = cursor.getString(cursor.getColumnIndex("versioned_text"));
        String lastUpdateDataInMillis = cursor.getString(cursor.getColumnIndex("last_update_date_in_millis"));
        // A null versioned flag is treated as "N".
        VaultFileVersioned fileVersioned = new VaultFileVersioned(
                versionedInd != null ? versionedInd : "N",
                currentVersionFileId,
                versionNumber,
                versionText
        );


        // The version-history flag is read here, not in onCreate. The presenter gets both origin
        // flags before any file action.
        openFromVersionHistory = getArguments().getBoolean("ARG_FROM_VERSION_HISTORY");
        mPresenter.openFromVaultSet(openFromVault);
        mPresenter.openFromVersionHistorySet(openFromVersionHistory);
        mFileName = cursor.getString(cursor.getColumnIndex("file_name"));
        mRelId = cursor.getString(cursor.getColumnIndex("rel_id"));
        mRelType = cursor.getString(cursor.getColumnIndex("type_ident"));
        PrefsUtils.setPickedRelationshipId(mRelId);

        // "CFA" items take the conversation id and type from the associated conversation columns
        // and pass them to the presenter. The other file items use the history id as conversation
        // id and keep the earlier conversation type.
        if (mItemType.equalsIgnoreCase("CFA")) {
            mConverseId = cursor.getString(cursor.getColumnIndex("associated_conv_id"));
            mConverseType = cursor.getString(cursor.getColumnIndex("associated_conv_type"));

            mPresenter.converseIdInitialized(mConverseId);
            mPresenter.relIdInitialized(mRelId);
        } else {
            mConverseId = itemId;
        }

        // Init file type action bar
        String vaultFileType = VaultFileTypes.F.equals(fileType) ? "F" : "D";
        // The action bar subtitle is the name resource that the mime resolver gives for the file
        // name and kind. "F" is a file and "D" is anything else.
        int nameResource = MimeTypeResolver.getInstance().resolveMimeType(mFileName, vaultFileType).getNameResource();
        initFileTypeActionBar(mFileName, nameResource);

        // A new list adapter is made on each load. It is bound to the view only in the file case
        // below, but addFile and the delete click use it either way.
        mPreviewAdapter = new PreviewAdapter(getActivity());

        FileInfo fileInfo = new FileInfo();
        fileInfo.name = mFileName;
        fileInfo.fullName = cursor.getString(cursor.getColumnIndex("full_name"));
        fileInfo.id = cursor.getString(cursor.getColumnIndex("file_id"));
        // The file id also serves as the destination vault file id, which feeds the vault preview
        // URL.
        fileInfo.destVaultFileId = fileInfo.id;
        fileInfo.parentFolderId = folderId;
        fileInfo.lastUpdateDataInMillis = lastUpdateDataInMillis;

        // Files get a preview and, with enough rights, copy, move and delete buttons. Event type
        // "D" leaves the preview hidden and the buttons untouched.
        if (VaultFileTypes.F.equals(fileType) && !"D".equals(eventType)) {
            mRoot.findViewById(R.id.ll_file_preview).setVisibility(View.VISIBLE);
            ((HorizontalListView) mRoot.findViewById(R.id.hlv_preview))
                    .setAdapter(mPreviewAdapter);
            ((HorizontalListView) mRoot.findViewById(R.id.hlv_preview))
                    .setOnItemClickListener(this);

            // Item type "F" loads previews from the vault by file id; "D" and "CFA" load them as
            // conversation files. "T" and "L" select the small and large preview.
            fileInfo.previewPath = mItemType.equalsIgnoreCase("F") ?
                    IOUtils.getVaultFilePreviewUrl(fileInfo.destVaultFileId, "T") :
                    IOUtils.getConverseFilePreview(
                            mRelId,
                            mConverseType,
                            mConverseId,
                            fileInfo.id,
                            "Y",
                            "T");

            fileInfo.largePreviewPath = mItemType.equalsIgnoreCase("F") ?
                    IOUtils.getVaultFilePreviewUrl(fileInfo.destVaultFileId, "L") :
                    IOUtils.getConverseFilePreview(
                            mRelId,
                            mConverseType,
                            mConverseId,
                            fileInfo.id,
                            "Y",
                            "L");

            btnCopyToAnotherGroup = mRoot.findViewById(R.id.btn_copy_to_another_group_vault);
            btnMoveToAnotherGroup = mRoot.findViewById(R.id.btn_move_to_another_group_vault);
            btnDeleteFile = mRoot.findViewById(R.id.btn_delete_file);

            // The buttons need full vault access, a conversation type other than "E" or "T", and
            // the shared file options check.
            if (isCopyMoveDeleteButtonsVisible() && FileOptionsUtils.isInfoCopyMoveDeleteButtonsVisible()) {
                btnCopyToAnotherGroup.setVisibility(View.VISIBLE);
                btnMoveToAnotherGroup.setVisibility(View.VISIBLE);
                btnDeleteFile.setVisibility(View.VISIBLE);
                btnCopyToAnotherGroup.setOnClickListener(this);
                btnMoveToAnotherGroup.setOnClickListener(this);
                btnDeleteFile.setOnClickListener(this);
            } else {
                btnCopyToAnotherGroup.setVisibility(View.GONE);
                btnMoveToAnotherGroup.setVisibility(View.GONE);
                btnDeleteFile.setVisibility(View.GONE);
            }

        } else if (VaultFileTypes.D.equals(fileType) && !"D".equals(eventType)) {
            // Folders have no preview. With full vault access the delete button is relabelled for
            // folders and all three buttons are wired.
            mRoot.findViewById(R.id.ll_file_preview).setVisibility(View.GONE);

            btnCopyToAnotherGroup = mRoot.findViewById(R.id.btn_copy_to_another_group_vault);
            btnMoveToAnotherGroup = mRoot.findViewById(R.id.btn_move_to_another_group_vault);
            btnDeleteFile = mRoot.findViewById(R.id.btn_delete_file);

            if (mUserController.isVaultAccessTypeFull()) {
                btnDeleteFile.setText(getLocalisedString(R.string.n_delete_folder));
                btnCopyToAnotherGroup.setVisibility(View.VISIBLE);
                btnMoveToAnotherGroup.setVisibility(View.VISIBLE);
                btnDeleteFile.setVisibility(View.VISIBLE);
                btnCopyToAnotherGroup.setOnClickListener(this);
                btnMoveToAnotherGroup.setOnClickListener(this);
                btnDeleteFile.setOnClickListener(this);
            } else {
                btnCopyToAnotherGroup.setVisibility(View.GONE);
                btnMoveToAnotherGroup.setVisibility(View.GONE);
                btnDeleteFile.setVisibility(View.GONE);
            }

        } else {
            // Events of type "D" hide the preview.
            mRoot.findViewById(R.id.ll_file_preview).setVisibility(View.GONE);
        }
        // init upload new version button
        btnUploadNewVersion = mRoot.findViewById(R.id.btn_upload_new_version);
        // handle new version button
        if (!openFromVault || VaultFileTypes.D.equals(fileType)) {
            // Upload new version is only offered for files opened from the vault, and only when
            // the shared file options allow it.
            btnUploadNewVersion.setVisibility(View.GONE);
        } else {
            if (FileOptionsUtils.isUploadNewVersionVisible()) {
                btnUploadNewVersion.setVisibility(View.VISIBLE);
                btnUploadNewVersion.setOnClickListener(this);
            } else {
                btnUploadNewVersion.setVisibility(View.GONE);
            }
        }

        // The presenter gets the version data before adjustFileInfo below.
        mPresenter.fileVersionedSet(fileVersioned);

        // The version row appears only for versioned items opened from the vault. Its template
        // takes the number and, for the current version, a ", " prefix plus the current-version
        // text.
        if (openFromVault && fileVersioned.isVersioned()) {
            mRoot.findViewById(R.id.ll_file_versioned).setVisibility(View.VISIBLE);
            TextView fileVersionedNumberTextView = mRoot.findViewById(R.id.tv_file_versioned_number);
            StringBuilder versionedTemplateBuilder = new StringBuilder()
                    .append(",").append(" ").append(getString(R.string.vault_versioned_current_version));

            fileVersionedNumberTextView.setText(String.format(getString(R.string.item_details_file_versioned_template_number),
                    fileVersioned.getNumber(),
                    fileVersioned.isCurrentVersion() ? versionedTemplateBuilder.toString() : ""));
            // An older version loses copy, move and upload; the delete button keeps whatever state
            // it had.
            if (fileVersioned.isPreviousVersion()) {
                mRoot.findViewById(R.id.btn_copy_to_another_group_vault).setVisibility(View.GONE);
                mRoot.findViewById(R.id.btn_move_to_another_group_vault).setVisibility(View.GONE);
                mRoot.findViewById(R.id.btn_upload_new_version).setVisibility(View.GONE);
            }
        } else {
            mRoot.findViewById(R.id.ll_file_versioned).setVisibility(View.GONE);
        }

        // The built file info goes to the presenter.
        mPresenter.adjustFileInfo(fileInfo);

        String eventTypeStr = "";

        // Roles "O" and "V" show the person under a by label. Role "A" shows the relationship name
        // under a for label, or a by label when the event is "R".
        switch (userRole) {

            case "O":
            case "V":
                ((TextView) mRoot.findViewById(R.id.tv_from_to_title)).setText(getLocalisedString(R.string.l_by));
                ((TextView) mRoot.findViewById(R.id.tv_name)).setText(cursor.getString(cursor
                        .getColumnIndex("personal_name")));
                break;

            case "A":
                if (!"R".equals(eventType)) {
                    ((TextView) mRoot.findViewById(R.id.tv_from_to_title)).setText(getLocalisedString(R.string.misc_for_title));
                } else {
                    ((TextView) mRoot.findViewById(R.id.tv_from_to_title)).setText(getLocalisedString(R.string.l_by));
                }
                ((TextView) mRoot.findViewById(R.id.tv_name)).setText(relDisplayName);
                break;

        }

        // Conversation file items hide the vault path row; other items show the full name behind a
        // leading path separator.
        if (mItemType.equalsIgnoreCase("CFA")) {
            mRoot.findViewById(R.id.ll_vault_path).setVisibility(View.GONE);
        } else {
            ((TextView) mRoot.findViewById(R.id.tv_vault_path)).setText(
                    File.separator + cursor.getString(cursor.getColumnIndex("full_name")));
        }
        ((TextView) mRoot.findViewById(R.id.tv_date)).setText(DateTimeFormatter
                .getFullDateTimeString(cursor.getLong(cursor
                        .getColumnIndex("access_date"))));
        ((TextView) mRoot.findViewById(R.id.tv_file_name))
                .setText(cursor.getString(cursor
                        .getColumnIndex("file_name")));

        // The title says folder name for folders and file name otherwise.
        if (VaultFileTypes.D.equals(fileType)) {
            ((TextView) mRoot.findViewById(R.id.tv_file_name_title)).setText(getLocalisedString(R.string.misc_folder_name));

        } else {
            ((TextView) mRoot.findViewById(R.id.tv_file_name_title)).setText(getLocalisedString(R.string.misc_file_name));
        }

        // The header text depends on the event type and sub type. A pair with no case leaves it
        // empty.
        switch (eventType) {
            case "C":
                switch (subEventType) {
                    case "C":
                        eventTypeStr = VaultFileTypes.F.equals(fileType)
                                ? getLocalisedString(R.string.n_file_copied_header)
                                : getLocalisedString(R.string.n_folder_copied_header);
                        break;
                    case "T":
                        eventTypeStr = getLocalisedString(R.string.misc_file_moved);
                        break;
                    case "U":
                        eventTypeStr = getLocalisedString(R.string.n_file_uploaded_header);
                        break;
                    case "F":
                        eventTypeStr = getLocalisedString(R.string.misc_folder_created);
                        break;
                }
                break;
            case "E":
                switch (subEventType) {
                    case "FR":
                        eventTypeStr = getLocalisedString(R.string.n_file_replace_header);
                        break;
                    // A rename shows the name before and after the change in their own rows and
                    // hides the single file-name row.
                    case "NC":
                        ((TextView) mRoot.findViewById(R.id.tv_old_file_name)).setText(infoFrom);
                        ((TextView) mRoot.findViewById(R.id.tv_new_file_name)).setText(infoTo);
                        eventTypeStr = VaultFileTypes.D.equals(fileType)
                                ? getLocalisedString(R.string.misc_folder_renamed)
                                : getLocalisedString(R.string.misc_file_renamed);
                        mRoot.findViewById(R.id.old_file_name_rl).setVisibility(View.VISIBLE);
                        mRoot.findViewById(R.id.ll_new_file_name).setVisibility(View.VISIBLE);
                        mRoot.findViewById(R.id.ll_file_name).setVisibility(View.GONE);
                        break;
                    case "FC":
                        eventTypeStr = VaultFileTypes.D.equals(fileType)
                                ? getLocalisedString(R.string.misc_folder_moved)
                                : getLocalisedString(R.string.misc_file_moved);
                        break;
                }
                break;
            case "D":
                eventTypeStr = VaultFileTypes.D.equals(fileType)
                        ? getLocalisedString(R.string.n_folder_deleted_header)
                        : getLocalisedString(R.string.n_file_deleted_header);
                break;
            case "S":
                eventTypeStr = getLocalisedString(R.string.n_file_e_signed);
                break;
            case "P":
                eventTypeStr = getLocalisedString(R.string.n_misc_file_read_action);
                break;
            case "R":
                eventTypeStr = VaultFileTypes.D.equals(fileType) ? getLocalisedString(R.string.misc_folder_viewed)
                        : getLocalisedString(R.string.misc_file_viewed);
                break;
        }

        // The event type row shows only when the ARG_BACK_TO_HISTORY argument was set; otherwise
        // the row is hidden.
        if (mBackToHistory) {
            ((TextView) mRoot.findViewById(R.id.tv_event_type)).setText(eventTypeStr);
        } else {
            mRoot.findViewById(R.id.ll_event_type).setVisibility(View.GONE);
        }

        // For e-sign events ("S") on conversation file items, the presenter checks whether the
        // e-sign email still exists. A positive answer arrives as setOpenESignEmailVisible.
        if (mItemType.equalsIgnoreCase("CFA") && eventType.equalsIgnoreCase("S")) {
            mPresenter.checkESignEmailExisted(mConverseId);
        }

        // When not opened from the vault, the open-folder button is shown first. The checks that
        // follow can hide it again, so their order matters.
        if (!openFromVault) {

            if ("C".equals(eventType)
                    || "E".equals(eventType)
                    || VaultFileTypes.F.equals(fileType)) {
                mRoot.findViewById(R.id.btn_open_folder).setVisibility(View.VISIBLE);
                mRoot.findViewById(R.id.btn_open_folder).setOnClickListener((View v) -> {
                    String parentFolderIdNew;
                    // An empty folder id or "-1" opens the vault with a null folder id.
                    if (TextUtils.isEmpty(folderId) || folderId.equals("-1")) {
                        parentFolderIdNew = null;
                    } else {
                        parentFolderIdNew = folderId;
                    }

                    // The parent name is the second-to-last segment of the full path. For example,
                    // "Docs/Reports/a.pdf" gives "Reports", and "a.pdf" gives "Vault".
                    String[] elements = fileInfo.fullName.split("/");
                    String parentFolderName = elements.length > 1 ? elements[elements.length - 2] : "Vault";
                    openFolder(parentFolderIdNew, parentFolderName);
                });
            }

            // Event type "D" hides open-folder together with copy, move and delete.
            if ("D".equals(eventType)) {
                mRoot.findViewById(R.id.btn_open_folder).setVisibility(View.GONE);
                mRoot.findViewById(R.id.btn_copy_to_another_group_vault).setVisibility(View.GONE);
                mRoot.findViewById(R.id.btn_move_to_another_group_vault).setVisibility(View.GONE);
                mRoot.findViewById(R.id.btn_delete_file).setVisibility(View.GONE);
            }
            // No vault access, or a conversation file item, also hides open-folder.
            if (mUserController.isVaultAccessTypeNo() || mItemType.equalsIgnoreCase("CFA")) {
                mRoot.findViewById(R.id.btn_open_folder).setVisibility(View.GONE);
            }
        } else {
            // Items opened from the vault hide both navigation buttons.
            mRoot.findViewById(R.id.btn_open_folder).setVisibility(View.GONE);
            mRoot.findViewById(R.id.btn_open_relationship).setVisibility(View.GONE);
        }

        return itemId;
    }

    /**
     * True only with full vault access and a conversation type that is null or neither "E" nor
     * "T". Vault-only items, whose conversation type can stay null, pass the type check.
     */
    private boolean isCopyMoveDeleteButtonsVisible() {
        if (mUserController.isVaultAccessTypeFull()) {
            return mConverseType == null || (!mConverseType.equals("E")
                    && !mConverseType.equals("T"));
        }
        return false;
    }

    /**
     * Passes the message attachment lists, split by applyMessageData, to the presenter in the same
     * order.
     */
    private void setAttachments(String relId, String converseType, String converseId,
                                List<String> attachedFileIds, List<String> attachedFileNames,
                                List<String> attachedVaultFileIds,
                                List<String> shownMCpCList,
                                List<String> eSignStatusList,
                                List<String> eSignFileHasDownloadedList,
                                String lastUpdateAttachmentsDate) {
        mPresenter.setAttachments(relId, converseType, converseId, attachedFileIds, attachedFileNames,
                attachedVaultFileIds, shownMCpCList, eSignStatusList,eSignFileHasDownloadedList, lastUpdateAttachmentsDate);
    }

    // Init action bar
    private void initFileTypeActionBar(String fileName, int fileType) {
        // The second argument is a string resource id, shown as the subtitle under the file name
        // in a custom action bar view. Nothing changes if the host has no support action bar.
        BaseActivity baseActivity = (BaseActivity) getActivity();
        ActionBar actionBar = baseActivity.getSupportActionBar();

        if (actionBar != null) {
            View customToolbarView = LayoutInflater.from(getContext()).inflate(
                    R.layout.action_bar_file_item_details_view,
                    null);
            ((TextView) customToolbarView.findViewById(R.id.tv_action_bar_title)).setText(fileName);
            ((TextView) customToolbarView.findViewById(R.id.tv_action_bar_subtitle)).setText(fileType);
            actionBar.setCustomView(customToolbarView);
            actionBar.setDisplayShowCustomEnabled(true);
        }
    }


    /**
     * Fills the my-office layout from a managed-action row, looks up the related relationship, and
     * sets the action texts from the descriptor. Returns the history id.
     */
    private String applyMyOfficeData(Cursor cursor) {
        String itemId = cursor.getString(cursor.getColumnIndex("hist_id"));
        ((TextView) mRoot.findViewById(R.id.tv_date)).setText(DateTimeFormatter
                .getFullDateTimeString(cursor.getLong(cursor
                        .getColumnIndex("managed_date"))));

        int managedRelId = cursor.getInt(cursor.getColumnIndex("relationship_id"));
        String actionBy = cursor.getString(cursor.getColumnIndex("managed_by_display_name"));
        String actionType = cursor.getString(cursor.getColumnIndex("manage_sub_ind"));
        String relationIdentifier = cursor.getString(cursor.getColumnIndex("manage_ind"));
        String messageModifiedRelIndicator = cursor.getString(cursor.getColumnIndex("managed_user_display_name"));
        String officeUpdatedRelId = cursor.getString(cursor.getColumnIndex("managed_rel_id"));
        String officeUpdatedRelName = cursor.getString(cursor.getColumnIndex("managed_rel_id_name"));
        String officeModifiedUserId = cursor.getString(cursor.getColumnIndex("managed_user"));
        String officeModifiedUserName = cursor.getString(cursor.getColumnIndex("managed_user_2_display_name"));
        String accountManagerId = cursor.getString(cursor.getColumnIndex("managed_by"));

        Uri uri;
        // "RM" rows look up the relationship in managed_rel_id; all other rows use
        // relationship_id.
        if ("RM".equals(relationIdentifier)) {
            uri = AoContract.RelationshipsContract.buildUri(officeUpdatedRelId);
        } else {
            uri = AoContract.RelationshipsContract.buildUri(String.valueOf(managedRelId));
        }
        // Synchronous query through the content resolver on the calling thread. The cursor is
        // closed below in every case.
        Cursor relationshipCursor = getActivity().getContentResolver().query(uri, null, null, null, null);
        String relName = null;
        if (relationshipCursor != null && relationshipCursor.getCount() > 0) {
            relationshipCursor.moveToFirst();

            relName = "";
            // With several rows, the values of the last row win. The name starts as "" so a row
            // with a null name still means a relationship was found.
            while (!relationshipCursor.isAfterLast()) {
                relName = relationshipCursor.getString(relationshipCursor.getColumnIndex("display_name"));
                mRelId = relationshipCursor.getString(relationshipCursor.getColumnIndex("rel_id"));
                mRelType = relationshipCursor.getString(relationshipCursor.getColumnIndex("type_ident"));

                relationshipCursor.moveToNext();
            }
        } else {
            // No relationship found: mRelId becomes null and the name stays null, so the shared
            // picked id and name are cleared below.
            mRelId = null;
        }
        if (relationshipCursor != null) {
            relationshipCursor.close();
        }

        // Kept for openCurrentRelationship and openUser, which write it to the shared names.
        mRelationForDisplayName = relName;

        PrefsUtils.setPickedRelationshipId(mRelId);
        PrefsUtils.setPickedRelationshipName(relName);

        ((TextView) mRoot.findViewById(R.id.tv_action_by)).setText(actionBy);
        // The descriptor fills the "action_for", "by" and "header" values and the dashboard
        // "subtitle" value. The "by" value then replaces the raw name set just above.
        eventDescriptor.descriptAccountManageType(relationIdentifier, actionType,
                messageModifiedRelIndicator, actionBy, officeModifiedUserId, officeModifiedUserName, accountManagerId, officeUpdatedRelName);
        ((TextView) mRoot.findViewById(R.id.tv_action_for)).setText(
                (CharSequence) eventDescriptor.getEventDetailsListItemValues().get("action_for"));

        ((TextView) mRoot.findViewById(R.id.tv_action_type)).setText(
                (CharSequence) eventDescriptor.getDashboardListItemValues().get("subtitle"));

        ((TextView) mRoot.findViewById(R.id.tv_action_by)).setText(
                (CharSequence) eventDescriptor.getEventDetailsListItemValues().get("by"));

        // "UM" rows also offer the open-user button.
        if ("UM".equals(relationIdentifier)) {
            mRoot.findViewById(R.id.btn_open_user).setVisibility(View.VISIBLE);
            mRoot.findViewById(R.id.btn_open_user).setOnClickListener(this);
        }

        initHeader((String) eventDescriptor.getEventDetailsListItemValues().get("header"));

        // This listener replaces any earlier one. It points the shared picked id at the managed
        // relationship before opening it.
        mRoot.findViewById(R.id.btn_open_relationship).setOnClickListener(view -> {
            PrefsUtils.setPickedRelationshipId(officeUpdatedRelId);
            openCurrentRelationship();
        });

        return itemId;
    }

    /**
     * Writes the my-office name and mRelId into the shared teams slots when they are known, then
     * opens the contact actions screen as a team with the current picked type.
     */
    private void openCurrentRelationship() {
        if (mRelationForDisplayName != null) {
            PrefsUtils.setPickedRelationshipTeamsName(mRelationForDisplayName);
            PrefsUtils.setPickedRelationshipName(mRelationForDisplayName);
        }
        if (mRelId != null) {
            PrefsUtils.setPickedRelationshipTeamsId(mRelId);
        }

        Intent intent = new Intent(getActivity(), ContactActionsActivity.class);
        intent.putExtra("ARG_CURRENT_RELATIONSHIP_TYPE", PrefsUtils.getPickedRelationshipType());
        intent.putExtra("relation_type", "TEAM");
        startActivity(intent);
    }

    /**
     * Opens the contact actions screen as the user's own solo entry, writing the my-office name
     * first when known.
     */
    private void openUser() {
        Intent intent = new Intent(getActivity(), ContactActionsActivity.class);
        intent.putExtra("ARG_CURRENT_RELATIONSHIP_TYPE", PrefsUtils.getPickedRelationshipType());
        intent.putExtra("relation_type", "SOLO");
        intent.putExtra("is_myself", true);
        if (mRelationForDisplayName != null) {
            PrefsUtils.setPickedRelationshipName(mRelationForDisplayName);
        }
        startActivity(intent);
    }

    /**
     * Camera, microphone and storage must all be granted. Otherwise they are requested with code
     * 1001, and onRequestPermissionsResult opens the call screen once they are.
     */
    public void openCallScreen() {
        //If permissions are not granted they are requested here, otherwise
        //the call screen is opened right away
        if (!RequestPermissionHelper.isPermissionGranted(getActivity(),
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            requestPermissions(new String[]{Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1001);
        } else {
            mRouter.navigateToCallScreen(false);
        }
    }

    /**
     * Opens the call screen in the same way as openCallScreen once the permissions have been
     * granted.
     */
    public void callPermissionEnabled() {
        mRouter.navigateToCallScreen(false);
    }

    /**
     * Opens the vault screen at the given folder id and name. The id may be null.
     */
    private void openFolder(String folderId, String folderName) {
        Intent intent = new Intent(getActivity(), VaultActivity.class);
        intent.putExtra("folder_id", folderId);
        intent.putExtra("folder_name", folderName);
        startActivity(intent);
    }

    private void initHeader(String headerTitle) {
        ((BaseActivity) getActivity()).setActionBarTitle(headerTitle);
    }

    /**
     * Returns a new list without null or empty entries and leaves the input list as it is. Walking
     * backwards keeps the unvisited indexes valid after a removal; for example, ["a", "", "b", ""]
     * gives ["a", "b"].
     */
    private List<String> skipEmptyValues(List<String> values) {
        List<String> listValues = new ArrayList<>(values);

        for (int i = listValues.size() - 1; i >= 0; i--) {
            if (TextUtils.isEmpty(listValues.get(i))) {
                listValues.remove(i);
            }
        }

        return listValues;
    }

    /**
     * Sends the full field text, not trimmed, for the current item and the shared picked
     * relationship. The confirmation toast shows right away, without waiting for the service.
     */
    private void saveNotes() {
        ConverseEventType converseEventType = ConverseEventType.getEventTypeByItemType(mItemType);
        AOService.updateEventNote(
                getActivity(),
                PrefsUtils.getUserAuthToken(),
                PrefsUtils.getSystemUserName(),
                converseEventType,
                mItemType,
                mItemId,
                mEtEventNotes.getText().toString(),
                PrefsUtils.getPickedRelationshipId());

        AoToast.makeText(
                mActivity,
                R.string.n_note_updated,
                Toast.LENGTH_LONG)
                .show();
    }

    /**
     * Request 1001 comes from openCallScreen; any other code goes to the presenter. Nothing
     * happens unless every requested permission was granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (RequestPermissionHelper.isPermissionsAfterRequestGranted(grantResults)) {
            if (requestCode == 1001) callPermissionEnabled(); else permissionGranted(requestCode);
        }
    }

    /**
     * Posts the presenter call on the current thread's looper, so it runs after this callback
     * returns.
     */
    public void permissionGranted(final int requestCode) {
        Handler handler = new Handler(Looper.myLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                mPresenter.permissionGranted(requestCode);
            }
        });
    }

    /**
     * Answers the presenter's permission checks: 1000 checks contacts, 1013 and 1014 check
     * storage, and any other code reports not granted.
     */
    @Override
    public boolean isPermissionGranted(int requestCode) {
        switch (requestCode) {
            case 1000:
                return RequestPermissionHelper.isPermissionGranted(getContext(), Manifest.permission.READ_CONTACTS);
            case 1013:
            case 1014:
                return RequestPermissionHelper.isPermissionGranted(getContext(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        return false;
    }


    /**
     * Requests the permission behind the same codes as isPermissionGranted. Unknown codes do
     * nothing.
     */
    @Override
    public void requestPermission(int requestCode) {
        switch (requestCode) {
            case 1000:
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, requestCode);
                break;
            case 1013:
            case 1014:
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                break;
        }
    }

    /**
     * Only the call layout has a call button to disable. The delete delegate is told about the
     * lost connection as well.
     */
    @Override
    protected void onDisconnectedState() {
        if (mLayoutId == R.layout.fragment_item_details_call) {
            mRoot.findViewById(R.id.btn_call).setEnabled(false);
        }
        delegate.setInternetConnected(false);
    }

    /**
     * Mirror of onDisconnectedState: the call button is enabled again and the delegate learns the
     * connection is back.
     */
    @Override
    protected void onConnectedState() {
        if (mLayoutId == R.layout.fragment_item_details_call) {
            mRoot.findViewById(R.id.btn_call).setEnabled(true);
        }
        delegate.setInternetConnected(true);
    }

    @Override
    public Context context() {
        return getActivity();
    }

    /**
     * Only indeterminate progress is shown, and hideLoading dismisses it the same way.
     */
    @Override
    public void showLoading(boolean indeterminate) {
        if (indeterminate) {
            ProgressManager.show(getActivity());
        }
    }

    @Override
    public void hideLoading(boolean indeterminate) {
        if (indeterminate) {
            ProgressManager.dismiss();
        }
    }

    @Override
    public void showSucceededMessage(String message) {
        showSuccessMessage(message);
    }

    @Override
    public void showErrorMessage(String message) {
        showErrorWithoutAction(message);
    }

    /**
     * The presenter's no-internet report is handled as a disconnected state change.
     */
    @Override
    public void showNoInternetError() {
        onInternetStateChanged(NetworkInfo.State.DISCONNECTED);
    }

    @Override
    public void showUrlNotFoundError() {
        showUrlNotFoundDialog();
    }

    /**
     * Message items replace the whole preview list; the other items update one file's offline
     * state by id and local path.
     */
    @Override
    public void updateOfflineFileState(PreviewFileAction fileAction, List<FileInfo> attachedFiles) {
        if (previewRecyclerViewAdapter != null) {
            previewRecyclerViewAdapter.setPreview(new ArrayList<>(attachedFiles));
        } else {
            mPreviewAdapter.updateOfflineFileStatus(fileAction.getId(), fileAction.getLocalPath());
        }
    }

    /**
     * Message items replace their preview list and take a minimum height of 180dp for large
     * previews, or none otherwise. The other items add the files to the list adapter.
     */
    @Override
    public void addAttachedFiles(ArrayList<FileInfo> attachedFiles, boolean large) {
        if (previewRecyclerViewAdapter != null) {
            previewRecyclerViewAdapter.setPreview(attachedFiles);
            if (large) {
                rvPreview.setMinimumHeight(Utils.dpToPx(180));
            } else {
                rvPreview.setMinimumHeight(0);
            }
        } else {
            mPreviewAdapter.add(attachedFiles);
        }
    }

    /**
     * Requires mPreviewAdapter, which the call, recording and file loads create.
     */
    @Override
    public void addFile(FileInfo fileInfo) {
        mPreviewAdapter.add(fileInfo);
    }

    /**
     * Replaces all list-adapter files with the updated set. Message items, which have no list
     * adapter, ignore it.
     */
    @Override
    public void updateVaultFile(ArrayList<FileInfo> updatedAttachedFiles) {
        if (mPreviewAdapter != null) {
            mPreviewAdapter.clear();
            mPreviewAdapter.add(updatedAttachedFiles);
        }

    }

    /**
     * Marks the app as opening an activity for a result before sending the file chooser intent.
     */
    @Override
    public void chooseFileToUpload() {
        AppForeground.get(getActivity()).setOpenActivityForResult(true);
        sendUploadNewFileIntent();
    }

    /**
     * Yes or no question about differing file names, answered through request code 61.
     */
    @Override
    public void showNonMatchingFilenameDialog() {
        DialogArgumentsBuilder dialogArgumentsBuilder = DialogArgumentsBuilder.builder(mLocalisationManager)
                .setTitle(R.string.n_non_matching_filenames)
                .setMessage(R.string.n_non_matching_filenames_message)
                .setPositiveButtonMessage(R.string.misc_yes)
                .setNegativeButtonMessage(R.string.misc_no);

        AlertDialogFragment dialogFragment = new AlertDialogFragment();
        dialogFragment.setArguments(dialogArgumentsBuilder.getArguments());
        dialogFragment.setTargetFragment(this, 61);
        dialogFragment.show(getFragmentManager(), AlertDialogFragment.TAG);
    }

    /**
     * Points the item URI at the given vault file and reloads, so the screen shows that file.
     */
    @Override
    public void updateFileInfo(String fileId) {
        mUri = AoContract.FileAccessLogContract.buildVaultFileUri(fileId);
        getLoaderManager().restartLoader(0, null, mEventDetailsLoader);
    }

    /**
     * Bottom sheet for deleting a versioned file, answered through request code 63.
     */
    @Override
    public void showDeleteVersionedFileDialog() {
        DialogFragment dialogFragment = new DeleteVersionedFileBottomActionsDialog();
        dialogFragment.setTargetFragment(this, 63);
        dialogFragment.show(getFragmentManager(), dialogFragment.getClass().getSimpleName());
    }

    /**
     * Delete confirmation naming the loaded file, answered through request code 18.
     */
    @Override
    public void showDeleteDialog() {
        String message = String.format(getLocalisedString(R.string.ao_messages_delete_file_dialog_message_item_details), mFileName);

        DialogArgumentsBuilder dialogArgumentsBuilder = DialogArgumentsBuilder.builder(mLocalisationManager)
                .setMessage(message)
                .setPositiveButtonMessage(R.string.misc_delete)
                .setNegativeButtonMessage(R.string.misc_cancel);

        AlertDialogFragment dialogFragment = new AlertDialogFragment();
        dialogFragment.setArguments(dialogArgumentsBuilder.getArguments());
        dialogFragment.setTargetFragment(this, 18);
        dialogFragment.show(getFragmentManager(), AlertDialogFragment.TAG);
    }

    /**
     * Ignored until applyMessageData has created the e-sign adapter for a sent message.
     */
    @Override
    public void setESignResponseVisible(List<ESignRecipient> eSignRecipients) {
        if (eSignRecipientAdapter != null) {
            eSignRecipientAdapter.setESignRecipients(eSignRecipients);
        }
    }

    /**
     * Shows the button that opens the e-sign email and hands its clicks to the presenter.
     */
    @Override
    public void setOpenESignEmailVisible() {
        mRoot.findViewById(R.id.btn_open_e_sign_email).setVisibility(View.VISIBLE);
        mRoot.findViewById(R.id.btn_open_e_sign_email).setOnClickListener(v -> mPresenter.openESingEmailClicked());
    }

    /**
     * Reloads the item row through loader 0.
     */
    @Override
    public void updateItemDetails() {
        getLoaderManager().restartLoader(0, null, mEventDetailsLoader);
    }

    /**
     * Reply options sheet, answered through request code 68.
     */
    @Override
    public void showReplyOptionsDialog() {
        DialogFragment dialogFragment = new ReplyEmailBootomActionsDiaolg();
        dialogFragment.setTargetFragment(this, 68);
        dialogFragment.show(getFragmentManager(), dialogFragment.getClass().getSimpleName());
    }

    @Override
    public void showFileDownloadFailed() {
        showErrorWithoutAction(R.string.n_file_download_failed);
    }

    @Override
    public void showFileDownloadFinished() {
        showSuccessMessage(R.string.n_file_download_finished);
    }

    @Override
    public void updateFile(FileInfo info) {
        if (previewRecyclerViewAdapter != null) {
            previewRecyclerViewAdapter.updateItem(info);
        }
    }

    @Override
    public void showStartDownloadMessage() {
        showSuccessMessage(getLocalisedString(R.string.n_file_download_started));
    }

    /**
     * Offers the download when e-sign is not available; answered through request code 66.
     */
    @Override
    public void showESignRequestDownloadDialog() {
        DialogArgumentsBuilder builder = DialogArgumentsBuilder.builder(mLocalisationManager)
                .setTitle(R.string.n_e_sign_not_available)
                .setMessage(R.string.n_e_sign_not_available_body)
                .setPositiveButtonMessage(R.string.misc_download)
                .setNegativeButtonMessage(R.string.misc_no);

        AlertDialogFragment dialogFragment = new AlertDialogFragment();
        dialogFragment.setArguments(builder.getArguments());
        dialogFragment.setTargetFragment(this, 66);
        dialogFragment.show(getFragmentManager(), AlertDialogFragment.TAG);
    }

    /**
     * E-sign confirmation with the presenter's message, answered through request code 67.
     */
    @Override
    public void showESignConfirmDialog(String message) {
        DialogArgumentsBuilder builder = DialogArgumentsBuilder.builder(mLocalisationManager)
                .setTitle(R.string.msg_e_sign_confirmation)
                .setMessage(message)
                .setPositiveButtonMessage(R.string.misc_yes)
                .setNegativeButtonMessage(R.string.misc_no);

        AlertDialogFragment dialogFragment = new AlertDialogFragment();
        dialogFragment.setArguments(builder.getArguments());
        dialogFragment.setTargetFragment(this, 67);
        dialogFragment.show(getFragmentManager(), AlertDialogFragment.TAG);
    }

    /**
     * Green snackbar shown for 2500 ms with up to five lines of text. It does nothing when the
     * fragment has no view.
     */
    @Override
    public void showDeleteFileSnackbar(String message, final String deleteFileId) {
        if (getView() != null) {
            Snackbar snackbar = Snackbar
                    .make(getView(), message, 2500);
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.scheme_color_green));
            ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setMaxLines(5);
            snackbar.show();

            snackbar.addCallback(new Snackbar.Callback() {
                @Override
                public void onDismissed(Snackbar snackbar, int event) {
                    super.onDismissed(snackbar, event);

                    // Only a timeout closes the screen, returning the deleted file id when there
                    // is one; other ways of dismissing leave the screen open.
                    if (event == DISMISS_EVENT_TIMEOUT) {
                        if (deleteFileId != null) {
                            Intent intent = new Intent();
                            intent.putExtra("ARG_FILE_ID", deleteFileId);
                            getActivity().setResult(Activity.RESULT_OK, intent);
                        }
                        getActivity().finish();
                    }
                }
            });
        }
    }

    /**
     * Turns off all button clicks through onClick for the rest of the fragment's life.
     */
    @Override
    public void setDeleteFlow() {
        isDeleteFlow = true;
    }

    /**
     * Simple notice with a title, message and OK button, targeted with request code 81.
     */
    @Override
    public void showUploadInterruptedDialog(String title, String message) {
        DialogArgumentsBuilder dialogBuilder = DialogArgumentsBuilder.builder(mLocalisationManager)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButtonMessage(R.string.misc_ok);

        AlertDialogFragment upsellDialog = new AlertDialogFragment();
        upsellDialog.setArguments(dialogBuilder.getArguments());
        upsellDialog.setTargetFragment(
                this,
                81
        );

        upsellDialog.show(getFragmentManager(), AlertDialogFragment.TAG);
    }

    /**
     * Ignores requests that arrive before onActivityCreated has started the first load.
     */
    @Override
    public void updateEvent() {
        if (isFirstDataLoading) {
            getLoaderManager().restartLoader(0, null, mEventDetailsLoader);
        }
    }

    /**
     * Notice that cannot be dismissed by touching outside it, answered through request code 79,
     * which closes the screen on result 1.
     */
    @Override
    public void showESignUpdateFailedDialog() {
        DialogArgumentsBuilder builder = DialogArgumentsBuilder.builder(mLocalisationManager)
                .setTitle(R.string.n_no_internet_connection)
                .setMessage(R.string.n_information_in_this_notification_is_outdated)
                .setPositiveButtonMessage(R.string.misc_ok)
                .setCanceledOnTouchOutside(false);

        AlertDialogFragment dialogFragment = new AlertDialogFragment();
        dialogFragment.setArguments(builder.getArguments());
        dialogFragment.setTargetFragment(this, 79);
        dialogFragment.show(getFragmentManager(), AlertDialogFragment.TAG);
    }

    /**
     * When the item no longer exists, the host gets RESULT_OK and closes.
     */
    @Override
    public void updateEvents(boolean itemExist) {
        if (!itemExist) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    /**
     * Reacts only when the deleted message is the one shown. The flag is set in any case, so
     * onStart can show the notice if it cannot appear now.
     */
    @Override
    public void receiveMessageDeletedEvent(String messagesId) {
        if (mConverseId != null) {
            if (messagesId.equals(mConverseId)) {
                isEmailDeleted = true;
                // The dialog shows at once only while resumed, visible and marked visible to the
                // user.
                if (isFragmentVisibleForUser && isVisible() && getUserVisibleHint()) {
                    showEmailNoLongerAvailableDialog();
                }
            }
        }
    }

    /**
     * Only the message layout has the preview recycler. Landscape hides it, and portrait shows it
     * again only when the message has attached files.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        RecyclerView previewRv = (RecyclerView) mRoot.findViewById(R.id.rv_preview);
        if (previewRv != null) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                previewRv.setVisibility(View.GONE);
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && isContainsAttachment) {
                previewRv.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * This screen shows the shared internet state bar.
     */
    @Override
    public boolean isSupportingInternetStateBar() {
        return true;
    }

    /**
     * E-sign accept and reject from either preview adapter go straight to the presenter with the
     * chosen file.
     */
    @Override
    public void onAcceptClicked(FileInfo fileInfo) {
        mPresenter.acceptESignClicked(fileInfo);
    }

    @Override
    public void onRejectClicked(FileInfo fileInfo) {
        mPresenter.rejectESignClicked(fileInfo);
    }

    /**
     * Recycler preview clicks follow the same presenter path as onItemClick, with a copy of the
     * adapter's list.
     */
    @Override
    public void onPreviewClicked(FileInfo fileClicked, List<FileInfo> mPreviews) {
        mPresenter.itemClicked(fileClicked, new ArrayList<>(mPreviews), mConverseType, mConverseId);
    }
}
