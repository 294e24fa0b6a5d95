/*
 * Wraps a transport or HTTP failure and keeps the underlying cause for inspection.
 */
package tv.zenlemex.core.network.exception;

/** The backend could not be reached, or answered with an HTTP error. */
public class NetworkException extends Exception {
    public NetworkException(String message, Throwable cause) {
        super(message, cause);
    }
}
