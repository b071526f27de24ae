package com.garvolin.halo.turbo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.garvolin.halo.turbo.ads.IHandlerAdapter;
import com.garvolin.halo.turbo.ads.ISession;
import com.garvolin.halo.turbo.type.Mode;
import com.garvolin.xml.convertor.convert.ObjectXmlByteConvertor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.DatagramSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The discovery endpoint (MulBroadcastManager's set-up), talking to itself on this machine. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HaloTest {

    @Test
    public void writtenTextArrivesAsBytesAndOtherObjectsAsError() throws Exception {
        int port;
        // Port 0 asks the system for any free port; the probe socket is closed at once so Halo can
        // bind the same number.
        try (DatagramSocket probe = new DatagramSocket(0)) {
            port = probe.getLocalPort();
        }
        final BlockingQueue<Object> received = new LinkedBlockingQueue<>();
        // A one-element array lets the anonymous handler store the session. opened[0] is read
        // right after start returns, so sessionOpened has to have run by then for the writes
        // below.
        final ISession[] opened = new ISession[1];
        Halo halo = new Halo.Builder()
                .setMode(Mode.MULTICAST)
                .setSourcePort(port)
                .setTargetPort(port)
                .setTargetIP("127.0.0.1")
                .setBufferSize(512)
                .addHandler(new IHandlerAdapter() {
                    @Override
                    public void sessionOpened(ISession session) {
                        opened[0] = session;
                    }

                    @Override
                    public void messageReceived(ISession session, Object object) {
                        received.add(object);
                    }
                })
                .addConvert(new ObjectXmlByteConvertor())
                .setThreadPool(Executors.newCachedThreadPool())
                .build();
        assertTrue(halo.start());
        try {
            assertFalse(halo.start());
            opened[0].write("<Probe/>");
            // poll returns null after five seconds, so a lost datagram makes the String
            // constructor throw rather than block the test forever.
            assertEquals("<Probe/>", new String((byte[]) received.poll(5, TimeUnit.SECONDS)));
            opened[0].write(42);
            assertEquals("error", new String((byte[]) received.poll(5, TimeUnit.SECONDS)));
        } finally {
            halo.stop();
        }
    }
}
