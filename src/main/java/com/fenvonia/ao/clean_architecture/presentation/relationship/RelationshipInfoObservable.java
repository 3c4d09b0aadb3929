/*
 * Keeps one process-wide list of relationship info observers and passes each change to all of them
 * synchronously, on the caller's thread.
 */
package com.fenvonia.ao.clean_architecture.presentation.relationship;

import com.fenvonia.ao.clean_architecture.domain.relationship.entities.RelationshipInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the open screens of a relationship that its info (members, name) changed.
 */
public class RelationshipInfoObservable {

    private static final RelationshipInfoObservable INSTANCE = new RelationshipInfoObservable();

    private final List<RelationshipInfoObserver> mObservers = new CopyOnWriteArrayList<>();

    public static RelationshipInfoObservable getInstance() {
        return INSTANCE;
    }

    public void subscribe(RelationshipInfoObserver observer) {
        // Subscribing twice adds the observer only once, so it is told once per change.
        if (!mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    public void unsubscribe(RelationshipInfoObserver observer) {
        mObservers.remove(observer);
    }

    public void notifyObserver(RelationshipInfo relationshipInfo) {
        // Iterates a snapshot of the copy-on-write list, so an observer can unsubscribe while it
        // is being told.
        for (RelationshipInfoObserver observer : mObservers) {
            observer.onRelationshipInfoChanged(relationshipInfo);
        }
    }
}
