/*
 * Runs a UDP endpoint on one MulticastSocket bound to the source port. start resolves the target,
 * opens the socket and, only in MULTICAST mode with a multicast target, joins that group. It then
 * tells every handler sessionCreated and then sessionOpened, and hands receiveLoop to the thread
 * pool. Each received datagram is copied out of the shared buffer, passed through every convertor
 * that accepts it and delivered to every handler. Session.write queues a send on the same pool,
 * which converts the value to bytes and sends it to the target address and port. stop clears
 * running and closes the socket, which ends the loop.
 */
package com.garvolin.halo.turbo;

import com.garvolin.halo.turbo.ads.IConvertor;
import com.garvolin.halo.turbo.ads.IHandlerAdapter;
import com.garvolin.halo.turbo.ads.ISession;
import com.garvolin.halo.turbo.type.Mode;
import com.lib.common.util.log.KLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A UDP endpoint: listens on the source port (joining the target group address), hands each
 * datagram through the convertors to the handlers, and sends what its session writes to the
 * target address and port.
 */
public class Halo {

    private final Mode mode;
    private final int sourcePort;
    private final int targetPort;
    private final String targetIP;
    private final int bufferSize;
    private final List<IHandlerAdapter> handlers;
    private final List<IConvertor> convertors;
    /**
     * Runs the single receive loop and every queued send. Without a pool from the builder, a
     * cached pool adds threads as tasks arrive and reuses idle ones.
     */
    private final ExecutorService threadPool;

    /**
     * Volatile because the loop and the sends read it on pool threads without the lock, while
     * start replaces it under the lock.
     */
    private volatile MulticastSocket socket;
    /**
     * Written by start and stop under the lock and read without it. The loop checks it before each
     * receive, and a send checks it just before sending.
     */
    private volatile boolean running;
    /**
     * Resolved in start, so it stays null until the first start. A send reads it only after seeing
     * a socket and running set.
     */
    private InetAddress targetAddress;

    private Halo(Builder builder) {
        this.mode = builder.mode;
        this.sourcePort = builder.sourcePort;
        this.targetPort = builder.targetPort;
        this.targetIP = builder.targetIP;
        this.bufferSize = builder.bufferSize;
        // Copies, so handlers or convertors added to the builder after build do not reach this
        // instance.
        this.handlers = new ArrayList<>(builder.handlers);
        this.convertors = new ArrayList<>(builder.convertors);
        // A pool given to the builder is used as it is. This class never shuts any pool down: stop
        // closes only the socket.
        this.threadPool = builder.threadPool != null ? builder.threadPool : Executors.newCachedThreadPool();
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Opens the socket and starts receiving; false when the socket cannot be opened.
     */
    public synchronized boolean start() {
        // A second start while running returns false and leaves the open socket and session alone.
        if (running) {
            return false;
        }
        MulticastSocket s = null;
        try {
            // Resolved again on every start, so a host name is looked up afresh after a stop and
            // restart.
            targetAddress = InetAddress.getByName(targetIP);
            s = new MulticastSocket(sourcePort);
            // In any other mode, or for a unicast target, the socket only listens on the port and
            // sends point to point.
            if (mode == Mode.MULTICAST && targetAddress.isMulticastAddress()) {
                s.joinGroup(targetAddress);
            }
            socket = s;
        } catch (IOException e) {
            // The socket is null when the name lookup failed. If the socket opened but joinGroup
            // failed, it is closed so a failed start keeps no port bound.
            if (s != null) {
                s.close();
            }
            KLog.e("Halo", "start", e);
            return false;
        }
        // Set only after the new socket is published, so the loop started below reads this socket
        // and not a previous one.
        running = true;
        final ISession session = new Session();
        // All handlers hear sessionCreated before any hears sessionOpened. Both run on the thread
        // calling start, before any datagram is received.
        for (IHandlerAdapter handler : handlers) {
            handler.sessionCreated(session);
        }
        for (IHandlerAdapter handler : handlers) {
            handler.sessionOpened(session);
        }
        // Receiving holds one pool thread for as long as the socket stays open.
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                receiveLoop(session);
            }
        });
        return true;
    }

    /** Closes the socket; the receive loop ends and the handlers hear sessionClosed. */
    public synchronized void stop() {
        // Cleared before the close, so the receive that then fails is taken as a stop and is not
        // logged as an error.
        running = false;
        MulticastSocket s = socket;
        if (s != null) {
            s.close();
        }
    }

    private void receiveLoop(ISession session) {
        // Read once. If stop and a new start replace the socket, this loop still works on, and
        // ends with, the socket it began with.
        MulticastSocket s = socket;
        // One buffer serves every datagram. A datagram longer than bufferSize is cut to that
        // length by receive.
        byte[] buffer = new byte[bufferSize];
        while (running) {
            // A new packet each time restores the full buffer length, which receive would
            // otherwise leave at the size of the previous datagram.
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                s.receive(packet);
            } catch (IOException e) {
                if (running) {
                    KLog.e("Halo", "receive", e);
                }
                break;
            }
            // Copied because the next receive overwrites the buffer while handlers may keep the
            // data. A 5-byte datagram gives a 5-element array.
            Object data = Arrays.copyOfRange(packet.getData(), packet.getOffset(), packet.getOffset() + packet.getLength());
            // Each convertor that accepts the current value replaces it, and the next convertor
            // sees the replaced value, so the order in which they were added matters.
            for (IConvertor convertor : convertors) {
                if (convertor.isReceiveHandler(data)) {
                    data = convertor.receiveConvert(data);
                }
            }
            for (IHandlerAdapter handler : handlers) {
                handler.messageReceived(session, data);
            }
        }
        synchronized (this) {
            // Only the loop of the current socket clears running. A loop ending on a socket that a
            // later start has already replaced leaves the newer session running.
            if (socket == s) {
                running = false;
            }
        }
        // sessionClosed reaches the handlers on the pool thread after the loop ends, whether stop
        // or a receive error ended it.
        for (IHandlerAdapter handler : handlers) {
            handler.sessionClosed(session);
        }
    }

    private class Session implements ISession {
        @Override
        public void write(final Object data) {
            // write returns without waiting for the network. With several pool threads, queued
            // sends may overlap and leave in any order.
            threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    send(data);
                }
            });
        }

        private void send(Object data) {
            Object out = data;
            for (IConvertor convertor : convertors) {
                if (convertor.isSentHandler(out)) {
                    out = convertor.sentConvert(out);
                }
            }
            byte[] bytes;
            // The convertors must end with bytes: a byte array is sent as it is, a String is
            // encoded, and anything else is logged and dropped without a messageSent.
            if (out instanceof byte[]) {
                bytes = (byte[]) out;
            } else if (out instanceof String) {
                // getBytes without a charset uses the platform default charset.
                bytes = ((String) out).getBytes();
            } else {
                KLog.e("Halo", "no convertor turned the data into bytes", out);
                return;
            }
            MulticastSocket s = socket;
            // Checked after conversion, so a write queued before stop is dropped without a log.
            if (s == null || !running) {
                return;
            }
            try {
                s.send(new DatagramPacket(bytes, bytes.length, targetAddress, targetPort));
            } catch (IOException e) {
                KLog.e("Halo", "send", e);
                return;
            }
            for (IHandlerAdapter handler : handlers) {
                // Handlers get the value passed to write, not the converted bytes.
                handler.messageSent(Session.this, data);
            }
        }
    }

    /** Builds a Halo. */
    public static class Builder {
        private Mode mode = Mode.MULTICAST;
        private int sourcePort;
        private int targetPort;
        private String targetIP;
        /**
         * Default receive buffer. Datagrams larger than this are cut to its size.
         */
        private int bufferSize = 1024;
        private final List<IHandlerAdapter> handlers = new ArrayList<>();
        private final List<IConvertor> convertors = new ArrayList<>();
        private ExecutorService threadPool;

        public Builder setMode(Mode mode) {
            this.mode = mode;
            return this;
        }

        public Builder setSourcePort(int sourcePort) {
            this.sourcePort = sourcePort;
            return this;
        }

        public Builder setTargetPort(int targetPort) {
            this.targetPort = targetPort;
            return this;
        }

        public Builder setTargetIP(String targetIP) {
            this.targetIP = targetIP;
            return this;
        }

        public Builder setBufferSize(int bufferSize) {
            this.bufferSize = bufferSize;
            return this;
        }

        public Builder addHandler(IHandlerAdapter handler) {
            handlers.add(handler);
            return this;
        }

        public Builder addConvert(IConvertor convertor) {
            convertors.add(convertor);
            return this;
        }

        public Builder setThreadPool(ExecutorService threadPool) {
            this.threadPool = threadPool;
            return this;
        }

        public Halo build() {
            return new Halo(this);
        }
    }
}
