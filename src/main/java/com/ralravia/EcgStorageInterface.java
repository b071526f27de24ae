package com.ralravia;

/**
 * Keeps the blocks a generator makes (App.ecgStorage).
 */
public interface EcgStorageInterface {
    /**
     * Called on the generator thread once per block, right after the listener.
     */
    void store(EcgBlock block);
}
