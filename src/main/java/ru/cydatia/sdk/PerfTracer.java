/*
 * Measures the time between start and stop for each tag and writes it to the debug log in whole
 * milliseconds.
 */
package ru.cydatia.sdk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class PerfTracer {
    private static final PerfTracer INSTANCE = new PerfTracer();

    private final Map<String, Long> starts = new ConcurrentHashMap<>();

    public static PerfTracer getInstance() {
        return INSTANCE;
    }

    public void start(String tag) {
        starts.put(tag, System.nanoTime());
    }

    public void stop(String tag) {
        // Because the entry is removed, each start serves one stop; a stop with no start logs
        // nothing, and a second start overwrites the first.
        Long start = starts.remove(tag);
        if (start != null) {
            Log.debug("perf " + tag + ": " + (System.nanoTime() - start) / 1000000 + " ms");
        }
    }
}
