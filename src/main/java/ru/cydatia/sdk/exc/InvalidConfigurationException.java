/*
 * Checked exception carrying a message about a rejected configuration value.
 */
package ru.cydatia.sdk.exc;

public class InvalidConfigurationException extends Exception {
    public InvalidConfigurationException(String message) {
        super(message);
    }
}
