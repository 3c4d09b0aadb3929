/*
 * Records a user's online state through the relationship data source without blocking the caller.
 */
package com.fenvonia.ao.clean_architecture.data.online_presence;

import android.util.Log;

import com.fenvonia.ao.clean_architecture.domain.data_source.UserRelationshipDataSource;
import com.fenvonia.ao.clean_architecture.domain.online_presence.OnlinePresenceRepository;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

public class OnlinePresenceRepositoryImpl implements OnlinePresenceRepository {

    private final UserRelationshipDataSource mDataSource;

    public OnlinePresenceRepositoryImpl(UserRelationshipDataSource dataSource) {
        mDataSource = dataSource;
    }

    @Override
    public void updateOnlinePresence(String userId, boolean isOnline) {
        // Runs on the io scheduler and returns at once; the Disposable is dropped, and a failure
        // is only logged as a warning, so the caller never learns of it.
        Completable.fromAction(() -> mDataSource.updateUserOnlinePresence(userId, isOnline))
                .subscribeOn(Schedulers.io())
                .subscribe(() -> {
                }, e -> Log.w("OnlinePresence", "Presence of " + userId + " not stored", e));
    }
}
