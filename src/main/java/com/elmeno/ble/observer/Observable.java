/*
 * Keeps the observers and fans each event out to them: notifyObservers hands the same MethodInfo
 * to PosterDispatcher once per observer, with the tagRequired flag fixed at construction.
 */
package com.elmeno.ble.observer;

import android.support.annotation.NonNull;

import com.elmeno.ble.poster.MethodInfoGenerator;
import com.elmeno.ble.poster.PosterDispatcher;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The registered observers, each told every event through the dispatcher.
 */
public class Observable {
    private final PosterDispatcher posterDispatcher;
    private final boolean tagRequired;
    /**
     * Copy-on-write, so notifyObservers walks a snapshot; an observer added or removed during a
     * notification does not change that pass.
     */
    private final List<AbstractEventObserver> observers = new CopyOnWriteArrayList<>();

    /**
     * @param tagRequired true: only observer methods carrying a Tag are called
     */
    public Observable(@NonNull PosterDispatcher posterDispatcher, boolean tagRequired) {
        this.posterDispatcher = posterDispatcher;
        this.tagRequired = tagRequired;
    }

    public void registerObserver(@NonNull AbstractEventObserver observer) {
        // Duplicates are judged by equals, so registering the same observer twice still gives it
        // one call per event.
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void unregisterObserver(@NonNull AbstractEventObserver observer) {
        observers.remove(observer);
    }

    public void unregisterAll() {
        observers.clear();
    }

    public void notifyObservers(@NonNull MethodInfoGenerator.MethodInfo info) {
        for (AbstractEventObserver observer : observers) {
            posterDispatcher.post(observer, info, tagRequired);
        }
    }
}
