package app.network;

import android.os.Handler;
import android.os.Looper;

import app.callbacks.ErrorCode;
import app.callbacks.OrdersEventListener;
import app.core.AccountRegistry;

import com.pk.taxoid.models.standart.Account;
import com.pk.taxoid.models.standart.Order;

import logging.Logger;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.Observable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's requests to the dispatch server. Each request is one JSON line
 * {"action": name, ...} sent through its own SocketClient connection on a background thread; the
 * reply line, a JSONObject {"response": name, ...}, goes to the observers on the main thread.
 * Network failures go to the listener, also on the main thread. Account requests carry the
 * account's login, password, session and fmanid; order requests add the order's FID and UHASH.
 */
public final class OrderApiClient extends Observable {

    private static OrderApiClient instance;

    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "order-api");
        thread.setDaemon(true);
        return thread;
    });

    /** Connections still waiting for their reply; onNetworkDisconnected closes them. */
    private final ArrayList<SocketClient> openClients = new ArrayList<>();

    /**
     * Raised by onNetworkDisconnected. A request started under an older value delivers neither
     * its reply nor its error.
     */
    private volatile int generation;

    private volatile OrdersEventListener listener;

    private OrderApiClient() {
    }

    public static synchronized OrderApiClient getInstance() {
        if (instance == null) instance = new OrderApiClient();
        return instance;
    }

    /**
     * A null listener stops error reports.
     */
    public void setListener(OrdersEventListener listener) {
        this.listener = listener;
    }

    /**
     * Clears the listener only if it is still the given one, so a screen that stops after the
     * next screen set its own listener does not take that one away.
     */
    public void removeListener(OrdersEventListener listener) {
        if (this.listener == listener) this.listener = null;
    }

    /**
     * Asks for fresh sessions of the enabled accounts; the reply's arrays follow their order.
     */
    public void reloadSession() {
        try {
            JSONArray data = new JSONArray();
            for (Account account : AccountRegistry.getEnabledAccounts()) {
                JSONObject credentials = new JSONObject();
                credentials.put("login", account.getLogin());
                credentials.put("password", account.getPassword());
                data.put(credentials);
            }
            JSONObject request = request("session");
            request.put("data", data);
            send(request);
        } catch (JSONException e) {
            Logger.error(e);
        }
    }

    /**
     * Closes every connection still open and drops the replies and errors of the requests sent so
     * far.
     */
    public void onNetworkDisconnected() {
        generation++;
        ArrayList<SocketClient> clients;
        synchronized (openClients) {
            clients = new ArrayList<>(openClients);
            openClients.clear();
        }
        for (SocketClient client : clients) {
            executor.execute(client::disconnect);
        }
    }

    /**
     * type is revise_acc (check the login and get the account), orders_history or
     * payment_history.
     */
    public void sendLogin(String login, String password, String type) {
        try {
            JSONObject request = request(type);
            request.put("login", login);
            request.put("password", password);
            send(request);
        } catch (JSONException e) {
            Logger.error(e);
        }
    }

    /** Asks for the account's balances; the reply is "cash". */
    public void sendCash(Account account) {
        send(accountRequest("cash", account));
    }

    /** Asks for the news of one taxi service (Account.getService()). */
    public void sendTidings(String taxi) {
        try {
            JSONObject request = request("tidings");
            request.put("ftaxi", taxi);
            send(request);
        } catch (JSONException e) {
            Logger.error(e);
        }
    }

    /** mode is "A" when auto-lock takes the order and "T" when the driver does. */
    public void sendAssign(Order order, String mode) {
        try {
            JSONObject request = orderRequest("assign", order);
            request.put("mode", mode);
            send(request);
        } catch (JSONException e) {
            Logger.error(e);
        }
    }

    /**
     * action is state, assign, point_a, point_b, point_c, cancel or redial; the reply carries the
     * same name.
     */
    public void sendState(Order order, String action) {
        send(orderRequest(action, order));
    }

    /** Asks for the result of an earlier action (type) on the order. */
    public void sendRevise(Order order, String type) {
        try {
            JSONObject request = orderRequest("revise", order);
            request.put("type", type);
            send(request);
        } catch (JSONException e) {
            Logger.error(e);
        }
    }

    /**
     * update is the "update" value of the last reply; the server answers once the order has
     * changed since then, or after a few seconds.
     */
    public void sendOrderRequest(Order order, String action, long update) {
        try {
            JSONObject request = orderRequest(action, order);
            request.put("update", update);
            send(request);
        } catch (JSONException e) {
            Logger.error(e);
        }
    }

    /** Tells the server the account's dispatcher message was read. */
    public void sendMessageState(Account account) {
        send(accountRequest("message_read", account));
    }

    /** Confirms the order taken by auto-lock; the reply is "confirm". */
    public void sendOrderConfirm(Order order) {
        send(orderRequest("confirm", order));
    }

    /** The same message-read request as sendMessageState(Account). */
    public void markMessagesRead(Account account) {
        sendMessageState(account);
    }

    /** Sends the driver's feedback text. */
    public void sendComment(Account account, String text) {
        try {
            JSONObject request = accountRequest("comment", account);
            request.put("text", text);
            send(request);
        } catch (JSONException e) {
            Logger.error(e);
        }
    }

    private static JSONObject request(String action) throws JSONException {
        JSONObject request = new JSONObject();
        request.put("action", action);
        return request;
    }

    private static JSONObject accountRequest(String action, Account account) {
        JSONObject request = new JSONObject();
        try {
            request.put("action", action);
            request.put("login", account.getLogin());
            request.put("password", account.getPassword());
            request.put("session", account.getSession());
            request.put("fmanid", account.getId());
        } catch (JSONException e) {
            Logger.error(e);
        }
        return request;
    }

    private static JSONObject orderRequest(String action, Order order) {
        JSONObject request = accountRequest(action, accountOf(order));
        try {
            request.put("FID", order.getId());
            request.put("UHASH", order.getHashId());
        } catch (JSONException e) {
            Logger.error(e);
        }
        return request;
    }

    /**
     * The enabled account the order belongs to: the order's own account object, or the one
     * whose "serviceName-callsign" the order carries as its driver (Order.getDri()), so an order
     * restored from a bundle still uses the account's current session.
     */
    private static Account accountOf(Order order) {
        Account own = order.getAccount();
        for (Account account : AccountRegistry.getEnabledAccounts()) {
            if (account == own) return account;
        }
        for (Account account : AccountRegistry.getEnabledAccounts()) {
            if ((account.getServiceName() + "-" + account.getCallsign()).equals(order.getDri())) {
                return account;
            }
        }
        return own != null ? own : new Account();
    }

    private void send(JSONObject request) {
        final int sentIn = generation;
        final String line = request.toString();
        executor.execute(() -> exchange(line, sentIn));
    }

    /**
     * Runs on a background thread: connect, one line out, one line back, close.
     */
    private void exchange(String line, int sentIn) {
        SocketClient client = new SocketClient();
        synchronized (openClients) {
            openClients.add(client);
        }
        try {
            client.connect();
            client.send(line);
            JSONObject reply = client.receive();
            if (reply == null) throw new SocketException("Connection closed");
            postToMain(() -> deliver(reply, sentIn));
        } catch (Exception e) {
            Logger.error(e);
            if (sentIn == generation) {
                postToMain(() -> reportError(e, sentIn));
            }
        } finally {
            synchronized (openClients) {
                openClients.remove(client);
            }
            client.disconnect();
        }
    }

    private void deliver(JSONObject reply, int sentIn) {
        if (sentIn != generation) return;
        setChanged();
        notifyObservers(reply);
    }

    private void reportError(Exception e, int sentIn) {
        OrdersEventListener current = listener;
        if (sentIn != generation || current == null) return;
        String detail = e.getLocalizedMessage() != null ? "\n" + e.getLocalizedMessage() : "";
        current.onNetworkError(ErrorCode.of(e), detail);
    }

    private static void postToMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
