package app.callbacks;

/**
 * Told when a request to the server fails on the network; message is a detail appended to the
 * shown text.
 */
public interface OrdersEventListener {
    void onNetworkError(ErrorCode code, String message);
}
