package app.callbacks;

/**
 * Why a request to the server failed: no network, host not found, connection refused, or any
 * other failure.
 */
public enum ErrorCode {
    NETWORK_UNREACHABLE,
    UNKNOWN_HOST,
    CONNECT_EXCEPTION,
    UNKNOWN
}
