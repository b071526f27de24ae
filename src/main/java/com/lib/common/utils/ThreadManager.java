/*
 * Runs background work on one pool of five threads, created when the class loads and shared by
 * every caller of execute.
 */
package com.lib.common.utils;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * 线程工具
 */
public class ThreadManager {
    private static ExecutorService executorService;
    private static int poolCount = 5;

    static {
        // 固定线程数量的线程池
        executorService = Executors.newFixedThreadPool(poolCount);
    }

    //执行任务
    public static void execute(Runnable command) {
        // Tasks that arrive while all five threads are busy wait in the fixed pool's unbounded
        // queue in submission order.
        executorService.execute(command);
    }

    private static void schedule(Runnable command, long delay, TimeUnit unit) {
    }

    private static void schedule(Callable callable, long delay, TimeUnit unit) {
    }

    private static void scheduleAtFixedRate(Runnable command, long initialDelay, long period, TimeUnit unit) {
    }

    private static void scheduleWithFixedDelay(Runnable command, long initialDelay, long delay, TimeUnit unit) {
    }
}
