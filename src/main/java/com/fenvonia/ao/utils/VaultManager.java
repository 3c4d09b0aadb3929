/*
 * Sends vault list, create-folder and copy or move requests for a folder picker, and tracks the
 * folder path the user is browsing. mActiveFolders holds that path, and its last entry is the
 * current folder. List reloads and new folders depend on that path, so updateActiveFoldersList
 * must follow the user's navigation. All requests share one static single-thread executor and
 * therefore run one at a time in the order they were submitted, across every instance. Helper
 * methods turn the server's slash-separated name and id paths into path items and destination
 * folders, and filter folder entries for display.
 */
package com.fenvonia.ao.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.di.CompatDIModule;
import com.fenvonia.ao.eventbus.BusProvider;
import com.fenvonia.ao.eventbus.vaultevents.VaultFilesTransferredEvent;
import com.fenvonia.ao.eventbus.vaultevents.VaultFolderCreatedEvent;
import com.fenvonia.ao.io.AOProxyClient;
import com.fenvonia.ao.io.AOProxyUrl;
import com.fenvonia.ao.io.models.VaultPathItem;
import com.fenvonia.ao.io.models.vault.DestinationFolder;
import com.fenvonia.ao.io.models.vault.FileInfo;
import com.fenvonia.ao.io.models.vault.VaultFileListForDialog;
import com.fenvonia.ao.io.rest.RequestExceptionHandler;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Vault requests of the destination picker on the old request layer: each runs on a worker thread
 * and its answer is posted on the bus; failures go to RequestExceptionHandler. The root folder is
 * -1 here and "0" (or no id) on the server.
 */
public class VaultManager {

    /**
     * Request codes go both to the proxy client and to the exception handler, so a failure can be
     * matched to its request.
     */
    private static final int RC_VAULT_LIST = 40;
    private static final int RC_CREATE_FOLDER = 41;
    private static final int RC_TRANSFER = 42;
    /**
     * Static, so it is shared by every VaultManager and requests from all instances queue in one
     * order.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final Context mContext;
    private final AOProxyClient mClient;
    private final RequestExceptionHandler mExceptionHandler;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final ArrayList<VaultPathItem> mActiveFolders = new ArrayList<>();
    /**
     * Set by createFolder and transferFiles before their request runs and never cleared here, so
     * it names the most recent such call.
     */
    private VaultOperations mCurrentVaultOperation;

    public VaultManager(Context context) {
        mContext = context.getApplicationContext();
        mClient = new AOProxyClient(mContext);
        CompatDIModule di = AOApplication.getApplication(mContext).getCompatDIModule();
        mExceptionHandler = new RequestExceptionHandler(mContext, di.getApplicationLogoutExecutor(), di.getUserRemovedExecutor());
    }

    public VaultOperations getCurrentVaultOperation() {
        return mCurrentVaultOperation;
    }

    public void loadVaultListForFolderForDialog(long folderId, String relId) {
        HashMap<String, String> params = params(relId);
        // The root (-1) is requested by leaving FolderId out.
        if (folderId != -1L) params.put("FolderId", String.valueOf(folderId));
        request(RC_VAULT_LIST, () -> mClient.post(AOProxyUrl.VAULT_FILE_LIST, params, RC_VAULT_LIST, VaultFileListForDialog.class));
    }

    public void updateVaultListForActiveFolderForDialog(String relId) {
        // With an empty active path, this reloads the root.
        loadVaultListForFolderForDialog(getActiveFolderId(), relId);
    }

    public void createFolder(String name, String relId) {
        mCurrentVaultOperation = VaultOperations.CREATE_FOLDER;
        HashMap<String, String> params = params(relId);
        params.put("FolderName", name);
        // The parent is read when the call is made, not when the request runs, so navigating away
        // meanwhile doesn't change where the folder is created.
        if (getActiveFolderId() != -1L) params.put("ParentFolderId", String.valueOf(getActiveFolderId()));
        request(RC_CREATE_FOLDER, () -> {
            mClient.post(AOProxyUrl.VAULT_CREATE_FOLDER, params, RC_CREATE_FOLDER, JsonNode.class);
            return new VaultFolderCreatedEvent();
        });
    }

    /**
     * Copies or moves vault files of relId into folderId (null = root) of newRelId.
     */
    public void transferFiles(boolean move, String relId, List<String> fileIds, String folderId, String newRelId) {
        mCurrentVaultOperation = move ? VaultOperations.MOVE : VaultOperations.COPY;
        HashMap<String, String> params = params(relId);
        // Ids are joined with commas: ["a", "b"] becomes "a,b", and an empty list gives an empty
        // string.
        params.put("VaultFileIds", TextUtils.join(",", fileIds));
        // A null target folder is sent as the server's root id "0".
        params.put("NewFolderId", folderId == null ? "0" : folderId);
        params.put("NewRelationId", newRelId);
        request(RC_TRANSFER, () -> {
            mClient.post(move ? AOProxyUrl.MOVE_FILE_TO_NEW_FOLDER : AOProxyUrl.COPY_FILE_TO_NEW_FOLDER, params, RC_TRANSFER, JsonNode.class);
            return new VaultFilesTransferredEvent();
        });
    }

    /**
     * Pairs the names of "/A/B" with the ids of "/0/12/34"; the root id is left out.
     */
    public ArrayList<VaultPathItem> buildFullFolderPath(String namePath, String idPath) {
        List<String> names = split(namePath);
        List<String> ids = split(idPath);
        while (!ids.isEmpty() && isRoot(ids.get(0))) ids.remove(0);
        ArrayList<VaultPathItem> result = new ArrayList<>();
        // Names are matched to ids from the end. For example, names [A, B] with ids [12, 34, 56]
        // give offset -1, so 12 gets an empty name, 34 gets A and 56 gets B. A non-numeric id
        // makes Long.parseLong throw NumberFormatException.
        int offset = names.size() - ids.size();
        for (int i = 0; i < ids.size(); i++) {
            result.add(new VaultPathItem(Long.parseLong(ids.get(i)), i + offset >= 0 ? names.get(i + offset) : ""));
        }
        return result;
    }

    public void updateActiveFoldersList(ArrayList<VaultPathItem> pathItems) {
        // Replaces the whole path; the items are copied into this list, so later changes to the
        // caller's list don't affect it.
        mActiveFolders.clear();
        mActiveFolders.addAll(pathItems);
    }

    public void clearActiveFoldersList() {
        mActiveFolders.clear();
    }

    public CharSequence composeSizeMb(String size) {
        // An empty or null size is shown as 0.
        return mContext.getString(R.string.vault_size_mb, TextUtils.isEmpty(size) ? "0" : size);
    }

    public DestinationFolder composeDestinationFolder(VaultFileListForDialog list) {
        List<String> ids = split(list.getFullFolderIdPath());
        List<String> names = split(list.getFullFolderNamePath());
        // No ids, or a last id that is a root id, means the listing is the root; it is reported
        // with id "-1" and the localized root name.
        if (ids.isEmpty() || isRoot(ids.get(ids.size() - 1))) {
            return new DestinationFolder(String.valueOf(-1L), mContext.getString(R.string.root_folder));
        }
        // Otherwise the deepest id and the deepest name describe the folder, and a missing name
        // gives an empty label.
        return new DestinationFolder(ids.get(ids.size() - 1), names.isEmpty() ? "" : names.get(names.size() - 1));
    }

    /**
     * The folders of fileList, without the transferred ones (a folder can't go into itself).
     */
    public ArrayList<FileInfo> composeFolderList(List<FileInfo> fileList, String folderId, ArrayList<String> excludedIds) {
        ArrayList<FileInfo> folders = new ArrayList<>();
        if (fileList == null) return folders;
        for (FileInfo info : fileList) {
            // Only entries of type "D" are kept, and excludedIds must not be null. Kept entries
            // get parentFolderId set in place, so the caller's FileInfo objects are changed.
            if ("D".equals(info.type) && !excludedIds.contains(info.id)) {
                info.parentFolderId = folderId;
                folders.add(info);
            }
        }
        return folders;
    }

    private long getActiveFolderId() {
        // An empty path means the root, -1.
        return mActiveFolders.isEmpty() ? -1L : mActiveFolders.get(mActiveFolders.size() - 1).getFolderId();
    }

    private static boolean isRoot(String id) {
        return "0".equals(id) || "-1".equals(id);
    }

    private static List<String> split(String path) {
        ArrayList<String> parts = new ArrayList<>();
        if (path != null) {
            // Empty segments from leading or doubled slashes are dropped: "/0/12/" gives [0, 12].
            for (String part : path.split("/")) {
                if (!part.isEmpty()) parts.add(part);
            }
        }
        return parts;
    }

    private static HashMap<String, String> params(String relId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("UserName", PrefsUtils.getSystemUserName());
        params.put("AuthToken", PrefsUtils.getUserAuthToken());
        params.put("RelationId", relId);
        return params;
    }

    /**
     * The answer (or the failure) is posted on the main thread, where the screens' subscribers run.
     */
    private void request(int requestCode, Request request) {
        EXECUTOR.execute(() -> {
            // Any exception from the request, including a failed post or parse, is caught and
            // passed on with its request code, so the executor thread keeps serving later
            // requests.
            try {
                Object event = request.run();
                mMainHandler.post(() -> BusProvider.getInstance().post(event));
            } catch (Exception e) {
                mMainHandler.post(() -> mExceptionHandler.handleException(e, requestCode));
            }
        });
    }

    /**
     * Like Runnable, but returns the event to post and may throw checked exceptions.
     */
    private interface Request {
        Object run() throws Exception;
    }
}
