/*
 * Runs submitted Runnables on one shared fixed pool of five threads, created when the class loads
 * and used through static methods.
 */
package com.net.ocr;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class ThreadManager {
    private static int poolCount = 5;
    /**
     * With all five threads busy, further tasks wait in the pool's queue until a thread frees up.
     */
    private static ExecutorService executorService = Executors.newFixedThreadPool(poolCount);

    public static void execute(Runnable runnable){
        executorService.execute(runnable);
    }

    private static void schedule(Runnable runnable, long delay, TimeUnit unit){}

    private static void schedule(Callable runnable, long delay, TimeUnit unit){}

    private static void scheduleAtFixedRate(Runnable runnable, long delay, long period, TimeUnit unit){}

    private static void scheduleWithFixedDelay(Runnable runnable, long delay, long period, TimeUnit unit){}

}
