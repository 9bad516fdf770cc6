package app.callbacks;

import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;

/**
 * Why a request to the server failed: no network, host not found, connection refused, or any
 * other failure.
 */
public enum ErrorCode {
    NETWORK_UNREACHABLE,
    UNKNOWN_HOST,
    CONNECT_EXCEPTION,
    UNKNOWN;

    /**
     * No route or no network (ENETUNREACH, which Android reports as a ConnectException) is
     * NETWORK_UNREACHABLE; a refused connection CONNECT_EXCEPTION.
     */
    public static ErrorCode of(Exception e) {
        String message = String.valueOf(e.getMessage()).toLowerCase();
        if (e instanceof UnknownHostException) return UNKNOWN_HOST;
        if (e instanceof NoRouteToHostException || message.contains("unreachable")) {
            return NETWORK_UNREACHABLE;
        }
        if (e instanceof ConnectException) return CONNECT_EXCEPTION;
        return UNKNOWN;
    }
}
