package com.elmeno.ble.observer;

/**
 * Base of the observers an Observable holds; the events they take are those of
 * BleEventObserver.
 */
public abstract class AbstractEventObserver {
}
