/*
 * Tracks Android activity lifecycle events to know whether any activity is alive and whether the
 * app has gone to the background, and uses that state to decide how to react when a relationship,
 * or a user in one, is removed. The two relationship-removal entry points go through
 * handleRemoveUserEvent, which either defers the user-facing removal event until the next resume
 * or emits it at once, and in both cases deletes the stored relationship on an io thread.
 * Lifecycle fields are updated from a subscription observed on the main thread, and every Rx
 * result below is also observed there, so those reads and writes share one thread. All
 * subscriptions are collected in one CompositeDisposable.
 */
package com.fenvonia.ao.clean_architecture.presentation;

import android.text.TextUtils;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.domain.data_source.UserRelationshipDataSource;
import com.fenvonia.ao.clean_architecture.domain.exceptions.RelationshipNotFoundException;
import com.fenvonia.ao.clean_architecture.domain.relationship.entities.RelationshipInfo;
import com.fenvonia.ao.clean_architecture.presentation.relationship.RelationshipInfoObservable;
import com.fenvonia.ao.io.models.ApplicationVisibilityEvent;
import com.fenvonia.ao.pubnub.models.NotifyContactAndDashboardListsPubnubEvent;
import com.fenvonia.ao.pubnub.models.RemoveUserPubnubEvent;
import com.fenvonia.ao.ui.ContactActionsActivity;
import com.fenvonia.ao.utils.AONotificationManager;
import com.fenvonia.ao.utils.PrefsUtils;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

public class UserRemovedExecutor {

    private final CompositeDisposable compositeDisposable;
    private final UserRelationshipDataSource mUserRelationshipDataSource;
    private final AONotificationManager notificationManager;
    private final RelationshipInfoObservable relationshipInfoObservable;
    private final PublishSubject<NotifyContactAndDashboardListsPubnubEvent> notifyContactAndDashboardListsEvent;
    private final PublishSubject<RemoveUserPubnubEvent> removeUserPubnubEvent;
    private final ResourceManager resourceManager;
    private String currentActivityName;
    /**
     * True while at least one created activity has not yet been destroyed, as derived from
     * createdActivityCount.
     */
    private boolean isAppLaunched;
    private int createdActivityCount;
    /**
     * Name of the most recently resumed activity, used to tell whether a stopped activity is the
     * one in the foreground.
     */
    private String resumedActivityName;

    /**
     * Set only when the last resumed activity stops, so stopping another activity during a screen
     * transition leaves it false.
     */
    private boolean isAppInBackground;
    /**
     * Pending flag set when a removal arrives while backgrounded, and consumed on the next resume.
     */
    private boolean isRelationWasRemoved;

    public UserRemovedExecutor(Observable<ApplicationVisibilityEvent> applicationVisibilityEvent,
                               PublishSubject<NotifyContactAndDashboardListsPubnubEvent> notifyContactAndDashboardListsEvent,
                               PublishSubject<RemoveUserPubnubEvent> removeUserPubnubEvent,
                               UserRelationshipDataSource userRelationshipDataSource,
                               AONotificationManager notificationManager,
                               RelationshipInfoObservable relationshipInfoObservable,
                               ResourceManager resourceManager) {
        this.notifyContactAndDashboardListsEvent = notifyContactAndDashboardListsEvent;
        this.removeUserPubnubEvent = removeUserPubnubEvent;
        compositeDisposable = new CompositeDisposable();
        mUserRelationshipDataSource = userRelationshipDataSource;
        this.notificationManager = notificationManager;
        this.relationshipInfoObservable = relationshipInfoObservable;
        currentActivityName = "";
        this.resourceManager = resourceManager;
        // The constructor starts listening at once, so lifecycle state is only as complete as the
        // events emitted after construction.
        compositeDisposable.add(
                applicationVisibilityEvent.observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::handleApplicationVisibilitySubject)
        );
    }

    private void handleApplicationVisibilitySubject(ApplicationVisibilityEvent visibilityEvent) {
        currentActivityName = visibilityEvent.getCurrentActivityName();
        if (visibilityEvent.isActivityCreated()) {
            createdActivityCount++;
            isAppLaunched = true;

            // Creating this activity resets the delete-started flag, so a stale value from an
            // earlier run cannot block canShowDialog.
            if (currentActivityName.equals(ContactActionsActivity.class.getSimpleName())) {
                PrefsUtils.setDeleteRelationshipStarted(false);
            }
        } else if (visibilityEvent.isActivityResumed()) {
            isAppInBackground = false;
            resumedActivityName = currentActivityName;
            // The flag is cleared before the check runs so that later resumes do not repeat it;
            // showRemoveDialog then rechecks the store rather than trusting the earlier event.
            if (isRelationWasRemoved) {
                isRelationWasRemoved = false;
                showRemoveDialog();
            }
        } else if (visibilityEvent.isActivityStopped()) {
            // Example: pressing Home with A on screen gives A resumed, then A stopped, so names
            // match and the app counts as backgrounded; opening B from A gives B resumed before A
            // stopped, so the names differ and nothing changes.
            if (currentActivityName.equals(resumedActivityName)) {
                isAppInBackground = true;
            }
        } else if (visibilityEvent.isActivityDestroyed()) {
            if (currentActivityName.equals(ContactActionsActivity.class.getSimpleName())) {
                PrefsUtils.setDeleteRelationshipStarted(false);
            }
            // Keeps the count from dropping below zero when a destroy arrives without a matching
            // create seen by this subscription.
            if (createdActivityCount > 0) {
                createdActivityCount--;
            }
            isAppLaunched = createdActivityCount > 0;
        }
    }

    /**
     * Looks up the picked relationship on an io thread and emits the removal event on the main
     * thread only if it is no longer stored and canShowDialog allows it.
     */
    private void showRemoveDialog() {

        compositeDisposable.add(
                Single.fromCallable(
                        () -> {
                            RelationshipInfo info = mUserRelationshipDataSource.getRelationshipInfo(PrefsUtils.getPickedRelationshipId());
                            if (info == null) {
                                return true;
                            }
                            return false;
                        }
                )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(isMissed -> {
                            if (isMissed && canShowDialog()) {
                                removeUserPubnubEvent.onNext(new RemoveUserPubnubEvent(null));
                            }
                        })
        );
    }

    /**
     * Requires a non-empty picked relationship name and the delete-started flag being unset.
     */
    private boolean canShowDialog() {
        return !TextUtils.isEmpty(PrefsUtils.getPickedRelationshipName()) && !PrefsUtils.isDeleteRelationshipStarted();
    }


    public void removeRelationshipByPubnub(String relationshipId) {
        handleRemoveUserEvent(relationshipId);
    }

    /**
     * Emits the removal event directly, with no lifecycle checks and no local deletion.
     */
    public void relationshipNotFound() {
        removeUserPubnubEvent.onNext(new RemoveUserPubnubEvent(null));
    }

    public void removeRelationshipByHttpException(String relationshipId) {
        handleRemoveUserEvent(relationshipId);
    }

    private void handleRemoveUserEvent(String relationshipId) {

        // While backgrounded, the flag is set for any relationship id, not just the picked one;
        // the resume path later decides by checking whether the picked relationship still exists.
        if (isAppLaunched && isAppInBackground) {
            isRelationWasRemoved = true;
            deleteRelationshipInfo(relationshipId);
            return;
        }

        // In the foreground the event fires only for the picked relationship; with no live
        // activities nothing is shown and only the local data is deleted.
        if (isAppLaunched && relationshipId.equals(PrefsUtils.getPickedRelationshipId())) {
            if (canShowDialog()) {
                removeUserPubnubEvent.onNext(new RemoveUserPubnubEvent(null));
            }
        }

        deleteRelationshipInfo(relationshipId);
    }

    private void deleteRelationshipInfo(String relationshipId) {

        // An empty id returns early, leaving both the notification and the stored data untouched.
        if (relationshipId.isEmpty()) {
            return;
        }

        // Cancel notification for this relationship.
        String notRelationshipId = PrefsUtils.getNotificationRelId();
        // The notification is cancelled only when its stored relationship id matches, and that id
        // is then cleared so a later removal does not cancel it again.
        if (!TextUtils.isEmpty(notRelationshipId) && notRelationshipId.equals(relationshipId)) {
            notificationManager.cancelNotification(1005000);
            PrefsUtils.setNotificationRelId(null);
        }

        // isAppLaunched is read when the deletion completes, not when it was requested, so the
        // list refresh event is skipped if every activity was destroyed in between.
        compositeDisposable.add(
                Completable.fromAction(
                        () -> mUserRelationshipDataSource.deleteRelationshipInfo(relationshipId)
                )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(() -> {
                            if (isAppLaunched) {
                                notifyContactAndDashboardListsEvent.onNext(new NotifyContactAndDashboardListsPubnubEvent());
                            }
                        })
        );

    }

    /**
     * Deletes the user from the relationship and re-reads it on an io thread; a missing
     * relationship, or any other failure in these calls, reaches the error consumer.
     */
    public void removeUserFromRelationshipByPubnub(String relationshipId, String userId) {
        compositeDisposable.add(
                Single.fromCallable(
                        () -> {
                            mUserRelationshipDataSource.deleteUserFromRelationship(relationshipId, userId);
                            RelationshipInfo info = mUserRelationshipDataSource.getRelationshipInfo(relationshipId);
                            if (info == null) {
                                throw new RelationshipNotFoundException(resourceManager.getLocalizedString(R.string.error_relationship_users_not_found));
                            }
                            return info;
                        }
                )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(relationshipInfo -> {
                            // Observers are updated only when the changed relationship is the
                            // picked one; other relationships are updated silently in storage.
                            if (relationshipId.equals(PrefsUtils.getPickedRelationshipId())) {
                                relationshipInfoObservable.notifyObserver(relationshipInfo);
                            }
                        }, error -> {
                            // Unlike the other emissions, this one carries the relationship id
                            // instead of null.
                            removeUserPubnubEvent.onNext(new RemoveUserPubnubEvent(relationshipId));
                        })
        );
    }


}
