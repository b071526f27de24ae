package com.garvolin.halo.turbo.ads;

/**
 * The open endpoint of a Halo: what is written goes through the convertors to the target.
 */
public interface ISession {
    /**
     * Returns at once; converting and sending happen on another thread.
     */
    void write(Object data);
}
