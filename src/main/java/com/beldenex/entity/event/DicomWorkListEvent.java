package com.beldenex.entity.event;

/**
 * EventBus event asking the appointment page to load the DICOM work list.
 */
public class DicomWorkListEvent {
    /**
     * No range is checked here. The meaning of type is shared between sender and subscriber.
     */
    private final int type;

    public DicomWorkListEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
