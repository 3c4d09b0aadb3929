/*
 * Pairs a network error event with a failed result event in two public final fields; the
 * constructor stores both references exactly as passed.
 */
package com.fenvonia.ao.eventbus;

public class RelationshipFavoriteIndexErrorEvent {

    public final NetworkConnectionErrorEvent networkError;
    public final FailedResultEvent failedResult;

    public RelationshipFavoriteIndexErrorEvent(NetworkConnectionErrorEvent networkError, FailedResultEvent failedResult) {
        this.networkError = networkError;
        this.failedResult = failedResult;
    }
}
