/*
 * Loads the contacts of one source on the io scheduler, drops those whose name the exclude info
 * matches, and keeps the rest in mContacts. Each redraw filters that list by the lowercase search
 * text and hands the view the whole selection set. viewCreated has to run first, since it sets
 * pick mode and starts the load. searchChanged and contactChecked then work on the loaded list and
 * the selection. doneClicked either returns a copy of the selection or shows the summary, and
 * sendInvitationsClicked later creates the relationship from that same selection.
 */
package com.fenvonia.ao.clean_architecture.presentation.invite;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.domain.invite.InviteInteractor;
import com.fenvonia.ao.clean_architecture.domain.invite.entity.InviteContact;
import com.fenvonia.ao.clean_architecture.domain.invite.entity.InviteContactSourceType;
import com.fenvonia.ao.clean_architecture.presentation.BasePresenter;
import com.fenvonia.ao.clean_architecture.presentation.ResourceManager;
import com.fenvonia.ao.clean_architecture.presentation.relationship.settings.entities.RelationshipUserExcludeInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Contacts of one source to check and search. In pick mode the checked contacts go back to the
 * caller; otherwise they are invited to a new relationship after the summary.
 */
public class InviteContactsPresenter extends BasePresenter<InviteContactsView> {

    private final InviteInteractor mInteractor;
    private final ResourceManager mResourceManager;
    /**
     * Every loaded contact that survived exclusion, before any search filter; it is replaced as a
     * whole on each load.
     */
    private final List<InviteContact> mContacts = new ArrayList<>();
    /**
     * Insertion order is kept, so results list contacts in the order they were checked; checking a
     * contact twice stores it once, as far as InviteContact's equality allows.
     */
    private final Set<InviteContact> mSelected = new LinkedHashSet<>();
    private boolean mPickMode;
    /**
     * Starts empty so that contains("") matches every name and the full list shows before any
     * search.
     */
    private String mSearch = "";

    public InviteContactsPresenter(InviteInteractor interactor, ResourceManager resourceManager) {
        mInteractor = interactor;
        mResourceManager = resourceManager;
    }

    public void viewCreated(InviteContactSourceType sourceType, RelationshipUserExcludeInfo excludeInfo, boolean pickMode) {
        mPickMode = pickMode;
        // Done follows the selection; on a fresh presenter the set is empty, so the button starts
        // disabled.
        mView.setDoneEnabled(!mSelected.isEmpty());
        mCompositeDisposable.add(mInteractor.getContacts(sourceType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> mView.showLoading(true))
                .doOnEvent((contacts, error) -> mView.hideLoading(true))
                .subscribe(contacts -> {
                    // Cleared before refilling so that a repeated load replaces the list instead
                    // of appending duplicates.
                    mContacts.clear();
                    for (InviteContact contact : contacts) {
                        // A null excludeInfo keeps every contact; otherwise exclusion is decided
                        // by name alone.
                        if (excludeInfo == null || !excludeInfo.isExcluded(contact.getName())) {
                            mContacts.add(contact);
                        }
                    }
                    showContacts();
                }, this::showErrorMessage));
    }

    public void searchChanged(String search) {
        // search must not be null. It is trimmed and lowercased with the same default locale as
        // the names in showContacts, so " ANN " becomes "ann" and matches "Joanna".
        mSearch = search.trim().toLowerCase(Locale.getDefault());
        showContacts();
    }

    /**
     * Case-insensitive substring match on the name. The full selection is passed even when some
     * checked contacts are filtered out, so their checks survive a change of search.
     */
    private void showContacts() {
        List<InviteContact> shown = new ArrayList<>();
        for (InviteContact contact : mContacts) {
            if (contact.getName().toLowerCase(Locale.getDefault()).contains(mSearch)) {
                shown.add(contact);
            }
        }
        mView.showContacts(shown, mSelected);
        mView.showEmptyState(shown.isEmpty());
    }

    public void contactChecked(InviteContact contact, boolean checked) {
        if (checked) {
            mSelected.add(contact);
        } else {
            mSelected.remove(contact);
        }
        mView.setDoneEnabled(!mSelected.isEmpty());
    }

    public void doneClicked() {
        // The copy is a Serializable ArrayList, and later checks or unchecks do not change what
        // was handed on.
        ArrayList<InviteContact> selected = new ArrayList<>(mSelected);
        if (mPickMode) {
            mView.returnContacts(new InviteContactsResult(selected));
        } else {
            mView.showSummary(selected);
        }
    }

    public void sendInvitationsClicked(String relationshipName) {
        // The copy is taken at click time; the names shown on success come from it, not from the
        // live set.
        ArrayList<InviteContact> selected = new ArrayList<>(mSelected);
        mCompositeDisposable.add(mInteractor.createRelationship(relationshipName, selected)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> mView.showLoading(true))
                .doOnEvent(error -> mView.hideLoading(true))
                .subscribe(() -> {
                    ArrayList<String> names = new ArrayList<>();
                    for (InviteContact contact : selected) {
                        names.add(contact.getName());
                    }
                    mView.showInvitationsSent(names);
                }, error -> {
                    // When the error has no message, a localized generic failure text is shown in
                    // its place; otherwise the base handler formats it.
                    if (error.getMessage() == null) {
                        mView.showErrorMessage(mResourceManager.getLocalizedString(R.string.invite_failed));
                    } else {
                        showErrorMessage(error);
                    }
                }));
    }
}
