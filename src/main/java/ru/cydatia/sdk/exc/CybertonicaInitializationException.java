/*
 * Checked exception whose only constructor uses the fixed message that no context is attached.
 */
package ru.cydatia.sdk.exc;

public class CybertonicaInitializationException extends Exception {
    public CybertonicaInitializationException() {
        super("Context is not attached");
    }
}
