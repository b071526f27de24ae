/*
 * Writes one debug log line under the constructor's tag when a session opens or closes and for
 * each message sent or received. Messages are turned into text by asText. sessionCreated is not
 * overridden, so it logs nothing.
 */
package com.garvolin.halo.turbo.impl.handler;

import com.garvolin.halo.turbo.ads.IHandlerAdapter;
import com.garvolin.halo.turbo.ads.ISession;
import com.lib.common.util.log.KLog;

/**
 * Logs the session's events and its messages as text under tag.
 */
public class StringLogHandler extends IHandlerAdapter {

    private final String tag;

    public StringLogHandler(String tag) {
        this.tag = tag;
    }

    @Override
    public void sessionOpened(ISession session) {
        KLog.d(tag, "sessionOpened");
    }

    @Override
    public void sessionClosed(ISession session) {
        KLog.d(tag, "sessionClosed");
    }

    @Override
    public void messageReceived(ISession session, Object object) {
        KLog.d(tag, "messageReceived: " + asText(object));
    }

    @Override
    public void messageSent(ISession session, Object object) {
        KLog.d(tag, "messageSent: " + asText(object));
    }

    /**
     * String.valueOf on a byte[] would print the array's type and identity hash, so arrays are
     * decoded with the platform's default charset instead; any other object, null included, goes
     * through String.valueOf.
     */
    private static String asText(Object object) {
        if (object instanceof byte[]) {
            return new String((byte[]) object);
        }
        return String.valueOf(object);
    }
}
