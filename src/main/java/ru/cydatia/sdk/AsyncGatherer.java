/*
 * Runs submitted tasks on a shared cached pool of daemon threads named CybertonicaGatherer and
 * returns each task's Future. Because the threads are daemons, they do not keep the process alive.
 */
package ru.cydatia.sdk;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

final class AsyncGatherer {
    private static final ExecutorService POOL = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "CybertonicaGatherer");
        thread.setDaemon(true);
        return thread;
    });

    public static <T> Future<T> submit(Callable<T> task) {
        return POOL.submit(task);
    }
}
