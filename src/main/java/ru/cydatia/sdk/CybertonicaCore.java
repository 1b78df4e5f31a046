/*
 * Runs the SDK's one shared engine. attachContext stores a context, then start launches a worker
 * HandlerThread and posts initialize, which builds preferences, configuration and the collectors,
 * marks the engine ready, queues a first fingerprint and arms a repeating tracking timer. Events
 * are gathered only on the worker thread: sendEvent posts a task that runs collectData, which fans
 * each collector out to AsyncGatherer, merges the results into one JSON object and passes it to
 * EventSender. Activity and lifecycle callbacks reach the collectors only once both started and
 * ready are set. The pause flag is checked only by the timer-driven tracking tick.
 */
package ru.cydatia.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import ru.cydatia.sdk.exc.CybertonicaInitializationException;

class CybertonicaCore {
    /**
     * Created eagerly, so getInstance never returns null, but most fields stay null until
     * attachContext, start and initialize have run.
     */
    private static final CybertonicaCore INSTANCE = new CybertonicaCore();

    private Context context;
    private Handler workerHandler;
    private Handler mainHandler;
    private EventListener listener;

    /**
     * Filled by createCollectors on the worker thread and null before that, which is why every
     * lifecycle forwarder checks ready before iterating it.
     */
    private Map<Cybertonica.Type, DataCollector> collectors;

    /**
     * started is set on the calling thread at the end of start, ready on the worker at the end of
     * initialize, and stopped is toggled by pause and resume.
     */
    private boolean started = false;
    private boolean ready = false;
    private boolean stopped = false;
    private String sessionId;
    private PrefsStorage prefs;

    /**
     * Epoch millis of the last fingerprint send; 0 means none has been sent yet, and
     * onLifecycleChanged relies on that to skip the foreground resend.
     */
    private Long lastFingerprintTime = 0L;
    private Long lastTrackingTime = 0L;

    /**
     * Kept as a single Runnable instance so that removeCallbacks in onTrackingTick can find and
     * cancel the pending copy before posting it again.
     */
    private final Runnable trackingTask = this::onTrackingTick;

    private CybertonicaCore() {

    }

    public static CybertonicaCore getInstance() {
        return INSTANCE;
    }

    /**
     * Returns null until initialize has created the storage on the worker thread.
     */
    public static PrefsStorage getPrefs() {
        return INSTANCE.prefs;
    }

    /**
     * Builds one collector per type, including types that are later ignored. Ignored types are
     * removed from the map and get onDisabled instead of onStart, so they never take part in
     * collection or lifecycle forwarding.
     */
    private void createCollectors() {
        collectors = new HashMap<>();
        collectors.put(Cybertonica.Type.CYBERTONICA_INNER, new InnerCollector(context));
        collectors.put(Cybertonica.Type.CYBERTONICA_INFO, new InfoCollector(context));
        collectors.put(Cybertonica.Type.TOUCH_EVENT, new TouchCollector(context));
        collectors.put(Cybertonica.Type.DEVICE, new DeviceCollector(context));
        collectors.put(Cybertonica.Type.DISPLAY_INFO, new DisplayCollector(context));
        collectors.put(Cybertonica.Type.OS, new OsCollector(context));
        collectors.put(Cybertonica.Type.BATTERY, new BatteryCollector(context));
        collectors.put(Cybertonica.Type.NETWORK, new NetworkCollector(context));
        collectors.put(Cybertonica.Type.MOTION, new MotionCollector(context));
        collectors.put(Cybertonica.Type.DEVICE_SETTINGS, new DeviceSettingsCollector(context));
        collectors.put(Cybertonica.Type.CPU, new CpuCollector(context));

        collectors.put(Cybertonica.Type.SIGNALS, new SignalsCollector(context));

        collectors.put(Cybertonica.Type.BLUETOOTH, new BluetoothCollector(context));

        for (Cybertonica.Type type: SdkConfig.getIgnoredTypes()) {
            DataCollector collector = collectors.remove(type);
            if (collector != null) {
                collector.onDisabled();
            }
        }

        for (DataCollector value : collectors.values()) {
            value.onStart();
        }
    }

    /**
     * Runs on the worker thread. SdkConfig.init must come before createCollectors, which reads the
     * ignored types, and ready is set only after the collectors exist because the lifecycle
     * forwarders iterate them once it is true.
     */
    private void initialize() {
        PerfTracer.getInstance().start("init_spref");
        prefs = new PrefsStorage(context);
        PerfTracer.getInstance().stop("init_spref");

        PerfTracer.getInstance().start("init_cfg");
        SdkConfig.init(context);
        PerfTracer.getInstance().stop("init_cfg");

        PerfTracer.getInstance().start("init_suppl");
        createCollectors();
        PerfTracer.getInstance().stop("init_suppl");


        ready = true;
        // Only queued here; it runs after initialize returns, on the same worker.
        sendEvent(EventType.FINGERPRINT);

        String trackingInterval = SdkConfig.getValue(ConfigurationKey.TRACKING_MAX_INTERVAL);
        // Configuration value in seconds, for example 300 gives a first tick after 300000 ms.
        int interval = ConfigParser.parseInt(trackingInterval);
        // TRACKING_MAX_INTERVAL is in seconds. onTrackingTick re-arms itself with the same value.
        postToWorkerDelayed(trackingTask, interval * 1000);
    }

    /**
     * Precondition: attachContext has stored a context, otherwise this throws. Returns before
     * initialize has run, so isReady can still be false right after it.
     */
    public void start(String partnerId) throws CybertonicaInitializationException {
        if (context == null) {
            throw new CybertonicaInitializationException();
        }

        SdkConfig.setPartnerId(partnerId);

        // A listener passed to setListener before start is kept; only a missing one is replaced by
        // the default.
        if (this.listener == null) {
            this.listener = ConfigParser.createDefaultListener();
        }

        HandlerThread thread = new HandlerThread("CybertonicaHandlerThread");
        // Uncaught exceptions on the worker are logged as warnings.
        thread.setUncaughtExceptionHandler((t, e) -> {
            Log.warning("UncaughtException", e);
        });
        thread.start();

        workerHandler = new Handler(thread.getLooper());
        mainHandler = new Handler(context.getMainLooper());

        workerHandler.post(this::initialize);

        started = true;

        Log.info("Cybertonica started with sessionId=" + SdkConfig.getSessionId());
        SessionStarter.start(getContext());
        Watchdog.start();
    }

    /**
     * Needs start to have created workerHandler. The throttle is checked when the task runs rather
     * than when it is posted, and each send stamps its own last-send time just before handing the
     * event to EventSender.
     */
    public void sendEvent(EventType type) {
        postToWorker(() -> {
            if(Throttle.getInstance().isThrottled()) {
                return;
            }

            JSONObject event = collectData(type);
            if (type == EventType.TRACKING) {
                this.lastTrackingTime = System.currentTimeMillis();
                EventSender.sendTracking(event);
            }
            if (type == EventType.FINGERPRINT) {
                this.lastFingerprintTime = System.currentTimeMillis();
                EventSender.sendFingerprint(event);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isStopped() { return stopped; }
    public boolean isStarted() { return started; }

    /**
     * Runs on the worker. The minimum gap is the larger of the configured minimum in seconds and
     * the server value times 60; for example a configured 30 and a server value of 2 give max(30,
     * 120) = 120 seconds.
     */
    public void onTrackingTick() {
        String cfgInterval = SdkConfig.getValue(ConfigurationKey.TRACKING_MIN_INTERVAL);
        int interval = ConfigParser.parseInt(cfgInterval);
        Integer serverMinInterval = EventSender.getMinTrackingInterval();
        if (serverMinInterval != null) {
            interval = Math.max(interval, serverMinInterval * 60);
        }

        String trackingInterval = SdkConfig.getValue(ConfigurationKey.TRACKING_MAX_INTERVAL);
        int maxInterval = ConfigParser.parseInt(trackingInterval);

        // Re-arming happens before the early returns, so the timer keeps running while paused or
        // in the background, and removing first leaves at most one pending tick even when this is
        // called directly.
        workerHandler.removeCallbacks(trackingTask);
        postToWorkerDelayed(trackingTask, maxInterval * 1000);

        if (isStopped()) {
            return;
        }

        if (ActivityLifecycle.getState() == ActivityLifecycle.State.BACKGROUND) {
            return;
        }

        // With interval 120 a tick 90000 ms after the last tracking send returns here, while one
        // 121000 ms after it sends.
        if (System.currentTimeMillis() - lastTrackingTime < interval * 1000L) {
            return;
        }

        // Stamped before queuing so that a tick running before the worker processes the send
        // already sees the new time.
        lastTrackingTime = System.currentTimeMillis();
        sendEvent(EventType.TRACKING);
    }

    public void pause() {
        this.stopped = true;
    }

    public void resume() {
        this.stopped = false;
    }

    /**
     * Like the other forwarders, this drops calls made before initialize has finished on the
     * worker; any collector exception stops the loop and propagates to the caller.
     */
    public void onActivityResumed(Activity activity) throws Exception{
        if (!started || !ready) return;

        for (DataCollector collector : collectors.values()) {
            collector.onActivityResumed(activity);
        }
    }

    public String getSessionId() {
        return this.sessionId;
    }

    /**
     * The listener is called on the main thread, which needs start to have created mainHandler.
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
        this.postToMain(() -> this.listener.onSessionIdChanged(sessionId));
    }

    public void onActivityDestroyed(Activity activity) throws Exception{
        if (!started || !ready) return;

        for (DataCollector collector : collectors.values()) {
            collector.onActivityDestroyed(activity);
        }
    }

    /**
     * The first non-null context wins; later calls are ignored.
     */
    public static void attachContext(Context context) {
        if (getInstance().context != null) {
            return;
        }

        getInstance().context = context;
    }

    public void postToMain(Runnable task) {
        mainHandler.post(task);
    }

    public Context getContext() {
        return context;
    }

    /**
     * Synchronized so only one gather runs at a time. The returned object may be partial: any key
     * whose collector failed, timed out or returned null is left out.
     */
    private synchronized JSONObject collectData(EventType type) {
        String tag = type == EventType.FINGERPRINT ? "fp" : "tr";
        PerfTracer.getInstance().start(tag);

        JSONObject result = new JSONObject();

        try {
            HashMap<Cybertonica.Type, Future> futures = new HashMap<>();

            PerfTracer.getInstance().start(tag + "_spawn");
            for (Map.Entry<Cybertonica.Type, DataCollector> entry : collectors.entrySet()) {
                // All collectors are submitted before any result is awaited, so they run
                // concurrently.
                Future future = AsyncGatherer.submit(() -> entry.getValue().collect(type));
                futures.put(entry.getKey(), future);
            }
            PerfTracer.getInstance().stop(tag + "_spawn");

            for (Map.Entry<Cybertonica.Type, Future> entry : futures.entrySet()) {
                String dataTag = entry.getKey().name().toLowerCase();
                Object value;
                try {
                    PerfTracer.getInstance().start(tag + "_" + dataTag);
                    // The inner collector is awaited without a limit; every other type gets at
                    // most 2 seconds, and a timeout or exception skips only that type.
                    value = (entry.getKey().equals(Cybertonica.Type.CYBERTONICA_INNER))
                            ? entry.getValue().get()
                            : entry.getValue().get(2, TimeUnit.SECONDS);
                    PerfTracer.getInstance().stop(tag + "_" + dataTag);

                    if (value == null) { continue; }
                } catch (Exception e) {
                    PerfTracer.getInstance().stop(tag + "_" + dataTag);
                    Log.warning("Cannot gather " + type + " data for " + entry.getKey(), e);
                    continue;
                }
                // Inner results are flattened into the top level, so {"a":1} from it becomes key
                // "a", while any other type is stored under its lowercased enum name, for example
                // DISPLAY_INFO becomes "display_info".
                if (dataTag.equals(Cybertonica.Type.CYBERTONICA_INNER.name().toLowerCase())) {
                    JSONObject object = (JSONObject) value;
                    for (Iterator<String> it = object.keys(); it.hasNext();) {
                        String key = it.next();
                        result.put(key, object.get(key));
                    }
                } else {
                    result.put(dataTag, value);
                }
            }

            Reporter reporter = Reporter.getInstance();
            if (type == EventType.FINGERPRINT) {
                // Enrichment runs on the fully merged object, so it sees every collector's data.
                PerfTracer.getInstance().start(tag + "_enrich");
                FingerprintEnricher.enrich(result);
                PerfTracer.getInstance().stop(tag + "_enrich");
                reporter.onFingerprint(result);
            }
            if (type == EventType.TRACKING) {
                reporter.onTracking(result);
            }
        } catch (Exception e) {
            Log.error("Error gather data for " + (type == EventType.FINGERPRINT ? "Fingerprint" : "Track"), e);
            ErrorHandler.getInstance().onError();
        }

        PerfTracer.getInstance().stop(tag);
        return result;
    }


    public void onActivityCreated(Activity activity) throws Exception {
        if (!started || !ready) return;

        for (DataCollector collector : collectors.values()) {
            collector.onActivityCreated(activity);
        }
    }

    /**
     * Collectors are notified first, then this may queue sends.
     */
    public void onLifecycleChanged(ActivityLifecycle.State state) {
        if (!started || !ready) return;

        for (DataCollector collector : collectors.values()) {
            collector.onLifecycleChanged(state);
        }

        // A new fingerprint is sent only after one has already been sent, and only when more than
        // FINGERPRINT_MIN_INTERVAL seconds have passed since it.
        if (state == ActivityLifecycle.State.FOREGROUND_VISIBLE) {
            String intervalStr = SdkConfig.getValue(ConfigurationKey.FINGERPRINT_MIN_INTERVAL);
            // For example with an interval of 600, a fingerprint last sent 601000 ms ago is
            // resent, but one sent 600000 ms ago is not.
            long interval = ConfigParser.parseInt(intervalStr);
            if (lastFingerprintTime != 0 && System.currentTimeMillis() - lastFingerprintTime > interval * 1000) {
                sendEvent(EventType.FINGERPRINT);
            }
        }
        if (state == ActivityLifecycle.State.BACKGROUND) {
            // Going to the background queues tracking directly, without the minimum-interval check
            // that the timer applies, so only the throttle can stop it.
            sendEvent(EventType.TRACKING);
        }
    }

    public void setListener(EventListener eventListener) {
        this.listener = eventListener;
    }

    /**
     * Both post helpers need start to have created workerHandler.
     */
    public void postToWorker(Runnable task) {
        workerHandler.post(task);
    }

    public void postToWorkerDelayed(Runnable task, int delayMillis) {
        workerHandler.postDelayed(task, delayMillis);
    }
}
