package app.socket;

import org.json.JSONObject;

/**
 * The Interface OrdersCallback.
 */
public interface OrdersCallback {
    
    /**
     * On orders.
     *
     * @param args the args
     */
    void onOrders(JSONObject args);
}
