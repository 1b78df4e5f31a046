package ru.cydatia.sdk;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One daemon per process: posts a heartbeat to the worker every INTERVAL_MS and reports when the
 * previous one has not run.
 */
final class Watchdog {
    private static final long INTERVAL_MS = 10000;
    private static Thread thread;

    public static synchronized void start() {
        if (thread != null) {
            return;
        }
        thread = new Thread(Watchdog::watch, "CybertonicaWatchdog");
        thread.setDaemon(true);
        thread.start();
    }

    private static void watch() {
        // Starts true so that the first check does not report.
        AtomicBoolean beat = new AtomicBoolean(true);
        while (true) {
            if (!beat.getAndSet(false)) {
                Log.warning("Worker thread has not run the heartbeat for " + INTERVAL_MS + " ms", null);
                ErrorHandler.getInstance().onError();
            }
            // Posted after the check, so the worker has a full interval to run it.
            CybertonicaCore.getInstance().postToWorker(() -> beat.set(true));
            try {
                Thread.sleep(INTERVAL_MS);
            } catch (InterruptedException e) {
                // An interrupt ends the loop, but thread stays set, so start will not make
                // another.
                return;
            }
        }
    }
}
