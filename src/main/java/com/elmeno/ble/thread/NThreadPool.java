package com.elmeno.ble.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The library's threads: one thread handles LE scan results in order, a cached pool runs the
 * rest.
 */
public class NThreadPool {
    /**
     * A single thread keeps the scan results in arrival order.
     */
    private final ExecutorService leScanExecutor = Executors.newSingleThreadExecutor();
    private final ExecutorService defaultExecutor = Executors.newCachedThreadPool();

    private NThreadPool() {
    }

    /**
     * The instance is created on the first getInstance call, and class initialisation makes that
     * thread-safe. The executors are never shut down.
     */
    private static class SingletonHolder {
        private static final NThreadPool INSTANCE = new NThreadPool();
    }

    public static NThreadPool getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public ExecutorService getLeScanExecutor() {
        return leScanExecutor;
    }

    public ExecutorService getDefaultExecutor() {
        return defaultExecutor;
    }
}
