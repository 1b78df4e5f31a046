/*
 * Holds the SDK's runtime settings as a fixed map of defaults that a server-sent configuration can
 * override, and keeps those overrides in private SharedPreferences with an expiry time. Because
 * prefs is lateinit, init must run before any call that uses preferences. init opens the
 * preferences, loads or creates a persistent app id, and copies unexpired stored overrides and
 * ignored types into memory. applyDynamicConfig changes memory at once and stores the same strings
 * under their key names, which a later init reads back.
 */
package ru.cydatia.sdk

import android.content.Context
import android.content.SharedPreferences

import org.json.JSONException
import org.json.JSONObject

import ru.cydatia.sdk.exc.InvalidConfigurationException

object SdkConfig {

    @JvmStatic
    var clientKey: String? = null
    @JvmStatic
    var partnerId: String? = null

    @JvmStatic
    var appId: String? = null
        private set

    @JvmStatic
    val sessionId = SessionIdGenerator.generateSessionId()

    @JvmStatic
    var listener: ConfigListener? = null

    @JvmStatic
    val ignoredTypes = mutableSetOf<Cybertonica.Type>()

    /**
     * The map itself never changes; overrides assign to the value field of its ConfigEntry objects
     * in place.
     */
    private val configuration = defaultConfig()

    private lateinit var prefs: SharedPreferences

    /**
     * A new id is generated when none is stored or the stored value is null, and apply() saves it
     * asynchronously; later launches return the saved id.
     */
    private fun loadOrCreateAppId(): String {
        var id: String? = null
        if (prefs.contains("app_id")) {
            id = prefs.getString("app_id", null)
        }
        if (id == null) {
            id = SessionIdGenerator.generateSessionId()
            prefs.edit().putString("app_id", id).apply()
        }
        return id
    }

    @JvmStatic
    val isDebugLogEnabled: Boolean
        get() {
            return configuration[ConfigurationKey.DEBUG_LOG]?.value == "enabled"
        }

    private fun loadDynamicConfig() {
        try {
            val expirationTime =
                    prefs.getLong("CYBERTONICA_CONFIG_EXPIRATION_T", 0)
            // A missing timestamp reads as 0, which is always in the past, so with nothing saved
            // the defaults stay. For example, values saved with a ttl of 3600000 are loaded by any
            // init within the next hour.
            val expired = expirationTime < System.currentTimeMillis()
            if (expired) {
                return
            }
            // Values are looked up by enum name, matching what applyDynamicConfig writes, so
            // entries such as "app_id" are never read here.
            for (key in ConfigurationKey.values()) {
                prefs.takeIf { it.contains(key.name) }?.let { prefs ->
                    prefs.getString(key.name, null)?.let {
                        setValue(key, it)
                    }
                }
            }
            val storedIgnoredTypes = prefs.getStringSet("CYBERTONICA_IGNORED_DATA", null)
            storedIgnoredTypes?.let {
                // Every name is converted before any is added, so a single unknown name throws,
                // and then no stored type is added; config values set above remain applied.
                val types = storedIgnoredTypes.map {
                    Cybertonica.Type.valueOf(it)
                }
                types.forEach { type -> addIgnoredType(type) }
            }
        } catch (e: Exception) {
            Log.error("cannot read dyn config from storage", e)
        }
    }

    @JvmStatic
    fun init(context: Context) {
        PerfTracer.getInstance().start("init_cfg_spref")
        prefs =
                context.getSharedPreferences(
                        "CybertonicaSPref",
                        Context.MODE_PRIVATE
                )
        PerfTracer.getInstance().stop("init_cfg_spref")

        PerfTracer.getInstance().start("init_cfg_app_id")
        this.appId = loadOrCreateAppId()
        PerfTracer.getInstance().stop("init_cfg_app_id")

        PerfTracer.getInstance().start("init_cfg_dyn_cfg")
        loadDynamicConfig()
        PerfTracer.getInstance().stop("init_cfg_dyn_cfg")
    }

    @JvmStatic
    fun getValue(key: ConfigurationKey): String {
        // Throws NullPointerException for a key that defaultConfig does not define, since there is
        // no fallback.
        return configuration[key]!!.value
    }

    @JvmStatic
    @Throws(InvalidConfigurationException::class)
    fun setValue(key: ConfigurationKey, value: String) {
        configuration[key]!!.value = value
    }

    @JvmStatic
    @Throws(JSONException::class)
    fun applyDynamicConfig(data: JSONObject) {
        if (!data.has("config")) {
            return
        }
        try {
            val ttl = data.getLong("config_ttl")
            // config_ttl is added to the current time in milliseconds, so a ttl of 60000 expires
            // the saved values one minute later.
            val expirationTime = System.currentTimeMillis() + ttl
            prefs.edit().putLong("CYBERTONICA_CONFIG_EXPIRATION_T", expirationTime)
                    .also {
                        val ignored = ConfigParser.jsonArrayToStringSet(data.getJSONArray("ignored_data"))
                        // The ignored list is only persisted here; ignoredTypes picks it up the
                        // next time loadDynamicConfig runs.
                        it.putStringSet("CYBERTONICA_IGNORED_DATA", ignored)
                    }.also {
                        val config = data.getJSONObject("config")
                        for (key in config.keys()) {
                            val value = config.getString(key)
                            // An unknown key makes valueOf throw before apply() is reached. Keys
                            // handled before it stay set in memory, but nothing from this payload
                            // is saved; a missing config_ttl or ignored_data likewise saves
                            // nothing.
                            val configKey = ConfigurationKey.valueOf(key)
                            setValue(configKey, value)
                            it.putString(key, value)
                        }
                        it.apply()
                    }
        } catch (e: Exception) {
            Log.error("Cannot apply dynamic configuration", e)
        }
    }

    @JvmStatic
    fun addIgnoredType(type: Cybertonica.Type) {
        ignoredTypes.add(type)
    }

    /**
     * Timeout values are seconds, because HttpTransport multiplies them by 1000. Readers compare
     * flag values to the literal "enabled".
     */
    private fun defaultConfig(): Map<ConfigurationKey, ConfigEntry> {
        return arrayListOf(
                ConfigEntry(
                        ConfigurationKey.SERVER_BASE_URL,
                        "https://session.sdk-vendor.example",
                        ValueTypes.text(),
                ),
                ConfigEntry(
                        ConfigurationKey.SERVER_FINGERPRINT_SUFFIX,
                        "/v3/fingerprint",
                        ValueTypes.text(),
                ),
                ConfigEntry(
                        ConfigurationKey.SERVER_TRACKING_SUFFIX,
                        "/v3/tracking",
                        ValueTypes.text(),
                ),
                ConfigEntry(
                        ConfigurationKey.SERVER_LOGEVENT_SUFFIX,
                        "/v2/logevent",
                        ValueTypes.text(),
                ),
                ConfigEntry(
                        ConfigurationKey.SERVER_CONNECTION_TIMEOUT,
                        "30",
                        ValueTypes.integer(),
                ),
                ConfigEntry(ConfigurationKey.SERVER_READ_TIMEOUT, "30", ValueTypes.integer()),
                ConfigEntry(ConfigurationKey.MAX_REQUEST_DELAY, "10", ValueTypes.integer()),
                ConfigEntry(ConfigurationKey.MAX_RETRIES_COUNT, "5", ValueTypes.integer()),
                ConfigEntry(
                        ConfigurationKey.FINGERPRINT_MIN_INTERVAL,
                        (4 * 3600).toString(),
                        ValueTypes.integer(),
                ),
                ConfigEntry(
                        ConfigurationKey.TRACKING_MIN_INTERVAL,
                        10.toString(),
                        ValueTypes.integer(),
                ),
                ConfigEntry(
                        ConfigurationKey.TRACKING_MAX_INTERVAL,
                        60.toString(),
                        ValueTypes.integer(),
                ),
                ConfigEntry(
                        ConfigurationKey.SENSORS_INTERVAL, 3.toString(), ValueTypes.integer(),
                ),
                ConfigEntry(
                        ConfigurationKey.SENSORS_ACCURACY_THRESHOLD,
                        0.01.toString(),
                        ValueTypes.decimal(),
                ),
                ConfigEntry(
                        ConfigurationKey.LOG_SENT_DATA, "disabled", ValueTypes.flag(),
                ),
                ConfigEntry(ConfigurationKey.DEBUG_LOG, "disabled", ValueTypes.flag()),
        ).associateBy { it.key }
    }
}
