/*
 * Holds the memo list state behind MemoListView and loads memos through MemoInteractor, doing the
 * work on the io scheduler and handling results on the main thread. Several flags connect the
 * calls. isNeedMemoUpdate marks the list as changed: it is set by memo update events, refreshes
 * and memoModified, and cleared after a successful load. isMemoOpen blocks a second navigation
 * until memoClosed. searchQuery and deleteMemoId carry values from one call to a later one. Once
 * the view is attached, two event streams are handled: memo updates start a reload, and file
 * preview updates patch one attachment's timestamp and refresh that row.
 */
package com.fenvonia.ao.clean_architecture.presentation.memo.list;

import com.fenvonia.ao.clean_architecture.domain.memo.MemoInteractor;
import com.fenvonia.ao.clean_architecture.presentation.BasePresenter;
import com.fenvonia.ao.clean_architecture.presentation.ResourceManager;
import com.fenvonia.ao.clean_architecture.presentation.Router;
import com.fenvonia.ao.clean_architecture.presentation.memo.entities.Memo;
import com.fenvonia.ao.eventbus.UpdateFilePreviewEvent;
import com.fenvonia.ao.eventbus.msgevents.MemoUpdateEvent;
import com.fenvonia.ao.io.models.vault.FileInfo;
import com.fenvonia.ao.utils.PrefsUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class MemoListPresenter extends BasePresenter<MemoListView> {

    private final MemoInteractor interactor;
    private final Router router;
    private final ResourceManager resourceManager;
    /**
     * This is set by deleteMemoClicked, read by deleteMemoConfirmed, and cleared only after a
     * delete succeeds.
     */
    private String deleteMemoId;
    /**
     * Holds the result of the last successful load. The preview-update handler searches it, and
     * the load error path checks it to decide on the empty state.
     */
    private ArrayList<Memo> memos;
    /**
     * Stops a double tap from opening two memo screens. The fragment resets it through memoClosed
     * when the memo screen returns.
     */
    private boolean isMemoOpen;
    private final Observable<MemoUpdateEvent> memoUpdateEventObservable;
    private final Observable<UpdateFilePreviewEvent> observableUpdateFilePreviewEvent;
    /**
     * Stays null until the first search. updateMemos and the reload after a delete reuse it, so
     * they keep the current filter.
     */
    private String searchQuery;

    private boolean isNeedMemoUpdate;

    public MemoListPresenter(MemoInteractor interactor, Router router, ResourceManager resourceManager,
                             Observable<MemoUpdateEvent> memoUpdateEventObservable, Observable<UpdateFilePreviewEvent> observableUpdateFilePreviewEvent) {
        this.interactor = interactor;
        this.router = router;
        this.resourceManager = resourceManager;
        this.memoUpdateEventObservable = memoUpdateEventObservable;
        this.observableUpdateFilePreviewEvent = observableUpdateFilePreviewEvent;
        memos = new ArrayList<>();
        isNeedMemoUpdate = false;
    }

    @Override
    protected void onViewAttached() {
        super.onViewAttached();
        // Both subscriptions go into mCompositeDisposable and are observed on the main thread,
        // because they touch mView and the memos list.
        mCompositeDisposable.add(memoUpdateEventObservable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(memoUpdateEvent -> {
                    // The flag is set first so that updateMemos passes its check and a full reload
                    // follows.
                    isNeedMemoUpdate = true;
                    updateMemos();
                }));

        mCompositeDisposable.add(observableUpdateFilePreviewEvent
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(it -> {
                    // Only events whose rel id matches PrefsUtils.getSoloRelId are handled.
                    if (it.getRelId().equals(PrefsUtils.getSoloRelId())) {
                        // Example: memos are [A with no attachments, B with attachments x and y],
                        // and the event is for file y. Then y's timestamp is updated, posToUpdate
                        // becomes 1, both loops stop, and updateMemo(1) is called. If no file
                        // matches, -1 is passed on as it is.
                        int posToUpdate = -1;
                        for (Memo memo : memos) {
                            if (memo.getAttachments().size() > 0) {
                                for (FileInfo attachment : memo.getAttachments()){
                                    if (attachment.id.equals(it.getFileId())) {
                                        // The new timestamp changes the Glide signature in
                                        // MemoListViewHolder, so the cached preview is replaced.
                                        attachment.lastUpdateDataInMillis = it.getLastUpdateDataInMillis();
                                        posToUpdate = memos.indexOf(memo);
                                        break;
                                    }
                                }
                            }
                            if (posToUpdate != -1) {
                                break;
                            }
                        }
                        mView.updateMemo(posToUpdate);
                    }
                }));
    }


    public void viewCreated() {
        mView.showLoading(true);
        loadMemos(null);
    }

    private void loadMemos(final String search) {
        mCompositeDisposable.add(interactor.loadMemos(search)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // The list is cleared and refilled rather than replaced, so the memos field
                    // keeps the same ArrayList.
                    memos.clear();
                    memos.addAll(result);
                    mView.hideLoading(false);
                    mView.setEmptyStateVisibility(result.size() == 0);
                    // A load that follows a change counts as a full reload, which scrolls the list
                    // to the top. The flag is then cleared, and that clearing unlocks memoClicked.
                    mView.showMemos(result, isNeedMemoUpdate);
                    if (isNeedMemoUpdate) {
                        isNeedMemoUpdate = false;
                    }
                }, error -> {
                    mView.hideLoading(false);
                    showErrorMessage(error);
                    // On error the memos already shown are kept, and the empty state appears only
                    // if there were none.
                    if(memos.size() == 0){
                        mView.setEmptyStateVisibility(true);
                    }else {
                        mView.setEmptyStateVisibility(false);
                    }

                }));
    }

    public void searchChanged(String query) {
        searchQuery = query;
        loadMemos(query);
    }

    /**
     * This shows the spinner and marks the list as changed, but it does not load. The load happens
     * in updateMemos.
     */
    public void onRefreshCalled() {
        mView.showLoading(false);
        isNeedMemoUpdate = true;
    }

    public void memoClicked(Memo memo) {
        // While a reload is pending, a tap gives a message instead of opening a memo that may be
        // out of date.
        if (isNeedMemoUpdate) {
            mView.showErrorMessage("Memo updating try again");
        } else if (!isMemoOpen) {
            isMemoOpen = true;
            // An existing memo is opened with true and the memo. A new memo is created with false
            // and null.
            router.navigateFromMemoListToMemo(true, memo);
        }
    }

    public void memoClosed() {
        isMemoOpen = false;
    }

    public void createNewMemoClicked() {
        if (!isMemoOpen) {
            isMemoOpen = true;
            router.navigateFromMemoListToMemo(false, null);
        }
    }

    public void memoModified() {
        isNeedMemoUpdate = true;
    }

    public void updateMemos() {
        // Does nothing unless something has marked the list as changed.
        if (isNeedMemoUpdate) {
            mView.showLoading(false);
            loadMemos(searchQuery);
        }
    }

    public void deleteMemoClicked(String id) {
        deleteMemoId = id;
        mView.displayDeleteConformationDialog();
    }

    public void deleteMemoConfirmed() {
        mCompositeDisposable.add(interactor.deleteMemo(deleteMemoId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    // The id is cleared only on success. On error it is kept and the message is
                    // shown.
                    deleteMemoId = null;
                    loadMemos(searchQuery);
                }, error -> showErrorMessage(error)));
    }

}
