package com.beldenex.entity.event;

/**
 * Sticky EventBus event carrying the patient number of the patient just saved.
 */
public class MessageEvent {
    /**
     * It is posted sticky, so a subscriber that registers later still receives the last one.
     */
    private final String message;

    public MessageEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
