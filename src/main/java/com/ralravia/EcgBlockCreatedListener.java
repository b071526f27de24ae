/*
 * Callback that takes a finished EcgBlock together with the EcgSampleGenerator passed as its
 * sender.
 */
package com.ralravia;

public interface EcgBlockCreatedListener {
    void onEcgBlockCreated(EcgSampleGenerator sender, EcgBlock block);
}
