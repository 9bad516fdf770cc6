package callbacks;

/**
 * Told the error text the server gave for a request, e.g. a wrong password for an account.
 */
public interface ErrorCallback {
    void onError(String message);
}
