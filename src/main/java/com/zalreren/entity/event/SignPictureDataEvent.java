package com.zalreren.entity.event;

/**
 * Sticky EventBus event: the doctor's signature picture (png bytes) handed from the preview page
 * to the print preview page.
 */
public class SignPictureDataEvent {
    private byte[] data;

    /**
     * data is null when the diagnosis has no signature picture; the receiver must allow for that.
     */
    public SignPictureDataEvent(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
