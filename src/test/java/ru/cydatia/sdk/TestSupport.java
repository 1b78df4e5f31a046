/*
 * Resets the device-signals singletons through reflection so each Robolectric test starts as a
 * fresh process would. It also offers two waits: polling until the core reports ready, and
 * draining the core's worker. reset must run before SdkConfig.init or any start call, since it
 * clears the core's context and its started, ready and stopped flags and refills the configuration
 * map from defaultConfig.
 */
package ru.cydatia.sdk;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Robolectric keeps the part's singletons across tests: this puts them back to a fresh process. */
final class TestSupport {
    static void reset(String serverUrl) throws Exception {
        CybertonicaCore core = CybertonicaCore.getInstance();
        set(core, "context", null);
        set(core, "started", false);
        set(core, "ready", false);
        set(core, "stopped", false);
        set(SessionStarter.class, "registered", false);
        set(ActivityLifecycle.class, "state", ActivityLifecycle.State.BACKGROUND);
        set(ActivityLifecycle.class, "startedCount", 0);
        set(Throttle.getInstance(), "activeUntil", 0L);
        set(Throttle.getInstance(), "failures", 0);
        // defaultConfig is private, so it is called reflectively. putAll overwrites every default
        // key but leaves in the map any key that is not a default.
        Method defaults = SdkConfig.class.getDeclaredMethod("defaultConfig");
        defaults.setAccessible(true);
        ((Map) get(SdkConfig.class, "configuration")).putAll((Map) defaults.invoke(SdkConfig.INSTANCE));
        SdkConfig.getIgnoredTypes().clear();
        SdkConfig.setClientKey(null);
        // The URL is set after the defaults are restored so they do not overwrite it.
        SdkConfig.setValue(ConfigurationKey.SERVER_BASE_URL, serverUrl);
    }

    static void waitReady() throws InterruptedException {
        // Polls up to 100 times at 50 ms, about five seconds, then fails the test if the core is
        // still not ready.
        for (int i = 0; i < 100 && !CybertonicaCore.getInstance().isReady(); i++) {
            Thread.sleep(50);
        }
        assertTrue(CybertonicaCore.getInstance().isReady());
    }

    /** Returns once the worker has run what is posted to it now and what that posts in turn. */
    static void flushWorker() throws InterruptedException {
        // Two rounds are used. The first latch runs after the tasks already queued, and the second
        // after anything those tasks posted while running.
        for (int i = 0; i < 2; i++) {
            CountDownLatch latch = new CountDownLatch(1);
            CybertonicaCore.getInstance().postToWorker(latch::countDown);
            assertTrue(latch.await(5, TimeUnit.SECONDS));
        }
    }

    /**
     * Reads static fields only, since the receiver passed is null.
     */
    private static Object get(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static void set(Object target, String name, Object value) throws Exception {
        // A Class target means a static field, set with a null receiver. Any other object has its
        // own instance field set. getDeclaredField finds only fields declared on that exact class,
        // not inherited ones.
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target instanceof Class ? null : target, value);
    }
}
