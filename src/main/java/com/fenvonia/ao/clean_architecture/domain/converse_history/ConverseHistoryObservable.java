/*
 * Keeps a loading flag and a list of screen observers. notifyLoadingStarted sets the flag and
 * notifyLoaded clears it, while page and load notifications are posted to the handler so observers
 * run on its thread. The notify methods are package-private, so only code in this package reports
 * progress.
 */
package com.fenvonia.ao.clean_architecture.domain.converse_history;

import android.os.Handler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the screens, on the handler's thread, how the history load goes.
 */
public class ConverseHistoryObservable {

    public interface ConverseHistoryObserver {
        void onConverseHistoryPageLoaded();

        void onConverseHistoryLoaded();
    }

    private final Handler handler;
    /**
     * Copy-on-write lets screens add or remove themselves while a posted loop runs, without
     * ConcurrentModificationException; a running loop sees the list as it was when the loop began.
     */
    private final List<ConverseHistoryObserver> observers = new CopyOnWriteArrayList<>();
    /**
     * Volatile so isLoading called from any thread sees the latest write.
     */
    private volatile boolean loading;

    public ConverseHistoryObservable(Handler handler) {
        this.handler = handler;
    }

    public void addObserver(ConverseHistoryObserver observer) {
        observers.add(observer);
    }

    public void removeObserver(ConverseHistoryObserver observer) {
        observers.remove(observer);
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Posts nothing; it only sets the flag.
     */
    void notifyLoadingStarted() {
        loading = true;
    }

    void notifyPageLoaded() {
        handler.post(() -> {
            for (ConverseHistoryObserver observer : observers) {
                observer.onConverseHistoryPageLoaded();
            }
        });
    }

    void notifyLoaded() {
        // Cleared before posting, so an observer reading isLoading inside onConverseHistoryLoaded
        // sees false.
        loading = false;
        handler.post(() -> {
            for (ConverseHistoryObserver observer : observers) {
                observer.onConverseHistoryLoaded();
            }
        });
    }
}
