package com.garvolin.halo.turbo.ads;

/**
 * Events of a Halo session; a handler overrides the ones it needs.
 */
public abstract class IHandlerAdapter {

    public void sessionCreated(ISession session) {
    }

    public void sessionOpened(ISession session) {
    }

    public void sessionClosed(ISession session) {
    }

    /**
     * Called on the receive thread, so a slow handler holds back the next datagram.
     */
    public void messageReceived(ISession session, Object object) {
    }

    public void messageSent(ISession session, Object object) {
    }
}
