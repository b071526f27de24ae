/*
 * Wraps a Halo multicast endpoint in a lazily created singleton and relays its session events to
 * at most one registered IHandlerAdapter. initMulBroadcast must run before startBroadcast, because
 * startBroadcast uses the halo that it builds. The inner handler stores the session when it opens,
 * and sendData writes through that stored session, so sending only works after a session has
 * opened. Each event goes to whichever callback is set at the moment the event arrives.
 */
package com.syreTra.manager;

import com.garvolin.halo.turbo.Halo;
import com.garvolin.halo.turbo.ads.IHandlerAdapter;
import com.garvolin.halo.turbo.ads.ISession;
import com.garvolin.halo.turbo.impl.handler.StringLogHandler;
import com.garvolin.halo.turbo.type.Mode;
import com.garvolin.xml.convertor.convert.ObjectXmlByteConvertor;
import com.lib.common.util.log.KLog;

import java.util.concurrent.Executors;

public class MulBroadcastManager {

    private static final String TAG = "MulBroadcastManager";

    /**
     * Set by DemoHandler.sessionOpened and null until then, which makes sendData return false.
     */
    private ISession session;

    /**
     * Holds the single callback that receives forwarded events; setting a new one replaces the old
     * one.
     */
    private IHandlerAdapter iHandlerAdapter;

    private static MulBroadcastManager instance;
    private Halo halo;

    private MulBroadcastManager() {
    }

    public static MulBroadcastManager getInstance() {
        if (instance == null) {
            instance = new MulBroadcastManager();
        }
        return instance;
    }

    private void destroy() {
        instance = null;
    }

    private void init() {

    }

    /**
     * Each call replaces halo with a newly built instance. Because DemoHandler is an inner class,
     * it forwards events through this singleton's current callback.
     */
    public void initMulBroadcast() {
        // 易理解的Builder写法
        halo = new Halo.Builder()
                .setMode(Mode.MULTICAST)//多播方式
                .setSourcePort(19601)//插入自己设备端口号
                .setTargetPort(19602)//发射的设备端口号
                .setTargetIP("224.0.0.1")//广播或多播地址
                .setBufferSize(512)//设置缓存
                .addHandler(new StringLogHandler(TAG))
                .addHandler(new DemoHandler())
                .addConvert(new ObjectXmlByteConvertor())
                .setThreadPool(Executors.newCachedThreadPool())  // 指定线程池
                .build();
    }

    public void addCallback(IHandlerAdapter iHandlerAdapter) {
        this.iHandlerAdapter = iHandlerAdapter;
    }

    public void removeCallback() {
        this.iHandlerAdapter = null;
    }

    public boolean startBroadcast() {
        // Returns false both when already running and when start itself reports failure, so the
        // caller cannot tell these cases apart.
        if (!halo.isRunning()) {//防止多次启动
            return halo.start();
        }
        return false;
    }

    public void stopBroadcast(){
        if (halo != null) {
            halo.stop();
        }
    }

    public boolean sendData(Object data) {
        // True means only that the data was passed to the session's write, not that it was
        // delivered.
        if(session !=null){
            session.write(data);
            return true;
        }
        return false;
    }

    /**
     * A non-static inner class, so it reads the enclosing iHandlerAdapter field at the moment of
     * each event. When no callback is set, events are only logged or dropped.
     */
    class DemoHandler extends IHandlerAdapter {

        @Override
        public void sessionCreated(ISession session) {
            KLog.d(TAG, "sessionCreated");
            if (iHandlerAdapter != null) {
                iHandlerAdapter.sessionCreated(session);
            }
        }

        @Override
        public void sessionOpened(ISession session) {
            KLog.d(TAG, "sessionOpened");
            // Stores the session on the singleton, which is the object whose session sendData
            // reads.
            MulBroadcastManager.getInstance().session = session;
            if (iHandlerAdapter != null) {
                iHandlerAdapter.sessionOpened(session);
            }
        }

        @Override
        public void sessionClosed(ISession session) {
            KLog.d(TAG, "sessionClosed");
            if (iHandlerAdapter != null) {
                iHandlerAdapter.sessionClosed(session);
            }
        }

        @Override
        public void messageReceived(ISession session, Object object) {
            if (iHandlerAdapter != null) {
                iHandlerAdapter.messageReceived(session, object);
            }
        }

        @Override
        public void messageSent(ISession session, Object object) {
            if (iHandlerAdapter != null) {
                iHandlerAdapter.messageSent(session, object);
            }
        }
    }
}
