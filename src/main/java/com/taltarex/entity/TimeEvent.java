package com.taltarex.entity;

/**
 * @Description 系统时间被修改的事件 (EventBus): the time it was set at, in milliseconds.
 */
public class TimeEvent {
    /**
     * Fixed at construction, so every subscriber of one event sees the same time.
     */
    private final long time;

    public TimeEvent(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }
}
