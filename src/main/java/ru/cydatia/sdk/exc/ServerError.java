/*
 * Checked exception for a failed server exchange, optionally with an HTTP status code or an
 * underlying cause. Only the message-and-status constructor sets a nonzero status.
 */
package ru.cydatia.sdk.exc;

public class ServerError extends Exception {
    private final int statusCode;

    public ServerError(String message) {
        this(message, 0);
    }

    public ServerError(String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }

    public ServerError(String message, Throwable cause) {
        super(message, cause);
        this.statusCode = 0;
    }

    /**
     * 0 when no status arrived.
     */
    public int getStatusCode() {
        return statusCode;
    }
}
