package ru.cydatia.sdk;

import ru.cydatia.sdk.exc.InvalidConfigurationException;

/**
 * The default is taken as it is; a value set later must be one that the type accepts.
 */
class ConfigEntry {
    private final ConfigurationKey key;
    private final ValueTypes.Type type;
    /**
     * Volatile so a value set on one thread is seen by readers on others.
     */
    private volatile String value;

    public ConfigEntry(ConfigurationKey key, String defaultValue, ValueTypes.Type type) {
        this.key = key;
        this.value = defaultValue;
        this.type = type;
    }

    public ConfigurationKey getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    /**
     * A null value, or one the type rejects, throws and keeps the old value. For example, "abc"
     * for an integer entry is rejected.
     */
    public void setValue(String value) throws InvalidConfigurationException {
        if (value == null || !type.accepts(value)) {
            throw new InvalidConfigurationException("Invalid value for " + key + ": " + value);
        }
        this.value = value;
    }
}
