/*
 * Holds one shared pool of five threads for long-running work; further tasks wait in its queue.
 */
package com.gallazo.lance.utils.netutils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池
 */
public class ThreadPoolManager {

    /**网络请求等耗时任务的线程池*/
    private static final ExecutorService longPool = Executors.newFixedThreadPool(5);

    public static ExecutorService getLongPool() {
        return longPool;
    }
}
