package app.socket;

import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.pk.taxoid.R;
import com.pk.taxoid.app.Application;
import com.pk.taxoid.libs.Utils;
import com.pk.taxoid.models.MessageEvent;
import com.pk.taxoid.models.MockGPSAvailable;
import com.pk.taxoid.models.standart.Account;

import app.core.IntegrityChecker;

import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Timer;
import java.util.TimerTask;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.client.SocketIOException;
import io.socket.emitter.Emitter;
import io.socket.engineio.client.EngineIOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.config.ApiConfig;
import app.config.AppSettings;
import app.core.AccountRegistry;
import app.core.Analytics;
import logging.Logger;
import app.location.AddressHistory;

/**
 * The Class SocketManager.
 */
public class SocketManager extends Observable {

    /** The instance. */
    private static SocketManager instance;

    /** The timer. */
    private Timer timer;
    
    /** The accounts. */
    private ArrayList<Account> accounts = AccountRegistry.getEnabledAccounts();

    /** The prefs. */
    private AppSettings prefs = AppSettings.getInstance();
    
    /** The coords task. */
    private CoordsTask coordsTask;

    /** The error message. */
    private String errorMessage = "";
    
    /** The orders callback. */
    private OrdersCallback ordersCallback;

    /** The location provider. */
    private AddressHistory locationProvider = AddressHistory.getInstance();
    
    /** The extra params. */
    private IntegrityChecker extraParams = new IntegrityChecker();

    /** The socket. */
    private Socket socket;

    /**
     * Inits the socket.
     */
    private SocketManager() {

        // Listeners are attached only here. On URISyntaxException the exception is only logged and
        // socket stays null.
        IO.Options options = new IO.Options();

        options.forceNew = true;
        options.reconnection = true;
        options.reconnectionAttempts = 10;
        options.reconnectionDelay = 5000;
        options.timeout = 1000 * 30;

        try {
            socket = IO.socket(ApiConfig.SOCKET_URL, options);

            socket.on("connect", connectListener());
            socket.on("connect_error", connectErrorListener());
            socket.on("connect_timeout", connectTimeoutListener());
            socket.on("reconnect", reconnectListener());
            socket.on("reconnect_failed", reconnectFailedListener());
            socket.on("reconnecting", reconnectingListener());
            socket.on("reconnect_attempt", reconnectAttemptListener());
            socket.on("session_response", sessionListener());
            socket.on("orders_response", ordersListener());
            socket.on("disconnect", disconnectListener());

        } catch (URISyntaxException e) {
            Logger.exception(e);
        }
    }

    /**
     * Connect listener.
     *
     * @return the emitter. listener
     */
    private Emitter.Listener connectListener() {
        return this::onConnect;
    }

    /**
     * Connect error listener.
     *
     * @return the emitter. listener
     */
    private Emitter.Listener connectErrorListener() {
        return this::onConnectError;
    }

    /**
     * Connect timeout listener.
     *
     * @return the emitter. listener
     */
    private Emitter.Listener connectTimeoutListener() {
        return this::onConnectTimeout;
    }

    /**
     * Reconnect listener.
     *
     * @return the emitter. listener
     */
    private Emitter.Listener reconnectListener() {
        return this::onReconnect;
    }

    /**
     * Reconnect failed listener.
     *
     * @return the emitter. listener
     */
    private Emitter.Listener reconnectFailedListener() {
        return this::onReconnectFailed;
    }

    /**
     * Reconnect attempt listener.
     *
     * @return the emitter. listener
     */
    private Emitter.Listener reconnectAttemptListener() {
        // These two handlers use no instance state, so they are static.
        return SocketManager::onReconnectAttempt;
    }

    /**
     * Reconnecting listener.
     *
     * @return the emitter. listener
     */
    private Emitter.Listener reconnectingListener() {
        return this::onReconnecting;
    }

    /**
     * Session listener.
     *
     * @return the emitter. listener
     */
    private Emitter.Listener sessionListener() {
        return this::onSessionResponse;
    }

    /**
     * Orders listener.
     *
     * @return the emitter. listener
     */
    private Emitter.Listener ordersListener() {return this::onOrdersResponse;}

    /**
     * Disconnect listener.
     *
     * @return the emitter. listener
     */
    private Emitter.Listener disconnectListener() {
        return SocketManager::onDisconnect;
    }

    /**
     * On connect.
     *
     * @param args the args
     */
    private void onConnect(Object[] args) {
        Logger.info("SocketIO connected");
        errorMessage = "";
        // The session request is sent again on every connect, including after a reconnect.
        sendSession();
    }

    /**
     * On connect error.
     *
     * @param args the args
     */
    private void onConnectError(Object[] args) {
        // args[0] is cast to Exception; a null value is handled in setErrorFromException and gives
        // the unknown-error text.
        setErrorFromException((Exception) args[0]);
    }

    /**
     * On connect timeout.
     *
     * @param args the args
     */
    private void onConnectTimeout(Object[] args) {
        Logger.error("SocketIO connection timeout");
        // A connect timeout reports an error but does not stop the socket, unlike a failed
        // reconnect.
        errorMessage = Application.getAppContext().getString(R.string.timeout_error);
        postEvent(new MessageEvent("error", null, errorMessage));
    }

    /**
     * On reconnect.
     *
     * @param args the args
     */
    private void onReconnect(Object[] args) {
        Logger.info("SocketIO reconnect");
        errorMessage = "";
        postEvent(new MessageEvent("reconnect", null, null));
    }

    /**
     * On reconnect failed.
     *
     * @param args the args
     */
    private void onReconnectFailed(Object[] args) {
        Logger.error("SocketIO reconnect failed");
        // This reuses the message left by the last connect error or timeout. It is empty if none
        // came after the last successful connect.
        postEvent(new MessageEvent("error", null, errorMessage));
        stop();
    }

    /**
     * On reconnect attempt.
     *
     * @param args the args
     */
    private static void onReconnectAttempt(Object[] args) { 
        
    }

    /**
     * On reconnecting.
     *
     * @param args the args
     */
    private void onReconnecting(Object[] args) {
        Logger.info("SocketIO reconnecting");
        postEvent(new MessageEvent("reconnecting", null, null));
    }

    /**
     * On session response.
     *
     * @param args the args
     */
    private void onSessionResponse(Object[] args) {
        JSONObject result = (JSONObject) args[0];
        // A null session response is treated as a bad request, which posts an error and stops the
        // socket.
        if (result != null) {
            Logger.info(result.toString());
            postEvent(new MessageEvent("session_response", result, null));
        } else {
            reportError(Application.getAppContext().getString(R.string.bad_request_response_error));
        }
    }

    /**
     * On orders response.
     *
     * @param args the args
     */
    private void onOrdersResponse(Object[] args) {
        JSONObject result = (JSONObject) args[0];
        if (result != null) {
            Logger.info("Orders updated");
            // Observers get the orders event even when no orders callback is set. notifyOrders
            // checks the callback again because it can change before the posted runnable runs.
            if (ordersCallback != null) {
                dispatchOrders(result);
            }
            postEvent(new MessageEvent("orders_response", result, null));
        }
    }

    /**
     * Dispatch orders.
     *
     * @param result the result
     */
    private void dispatchOrders(JSONObject result) {
        // Запускаем в UI-потоке.
        new Handler(Looper.getMainLooper()).post(() -> notifyOrders(result));
    }

    /**
     * On disconnect.
     *
     * @param args the args
     */
    private static void onDisconnect(Object[] args) {
        Logger.info("SocketIO disconnected");
    }

    /**
     * Inits the coords timer.
     */
    private void startCoordsTimer() {
        // Any earlier timer is cancelled first, so repeated starts never leave two timers sending
        // coordinates.
        if (timer != null) timer.cancel();
        timer = new Timer();
        coordsTask = new CoordsTask();
        // The first send is one second after the start, then every 10 seconds.
        timer.schedule(coordsTask, 1000, 10000);
        Logger.debug("Sending coords started.");
    }

    /**
     * Stop timer.
     */
    private void stopCoordsTimer() {
        if (timer != null) timer.cancel();
        Logger.debug("Sending coords stopped.");
    }

    /**
     * Gets the single instance of SocketManager.
     *
     * @return single instance of SocketManager
     */
    public static SocketManager getInstance() {
        // The instance is created on the first call without synchronization, so that first call
        // must come from a single thread.
        if (instance == null) instance = new SocketManager();
        return instance;
    }

    /**
     * Sets the error from exception.
     *
     * @param e the new error from exception
     */
    private void setErrorFromException(Exception e) {
        if (e != null) {
            Logger.exception(e);
            // The cause is examined only for EngineIOException. The unknown-host and timeout texts get the
            // exception message appended; the other texts do not.
            if (e instanceof EngineIOException) {
                if (e.getCause() instanceof UnknownHostException) {
                    errorMessage = Application.getAppContext().getString(R.string.unknown_host_error) + e.getLocalizedMessage();
                } else if (e.getCause() instanceof SocketTimeoutException) {
                    errorMessage = Application.getAppContext().getString(R.string.timeout_error) + e.getLocalizedMessage();
                } else {
                    errorMessage = Application.getAppContext().getString(R.string.unknown_error);
                }
            } else if (e instanceof SocketIOException) {
                errorMessage = Application.getAppContext().getString(R.string.timeout_error);
            } else {
                errorMessage = Application.getAppContext().getString(R.string.unknown_error);
            }
        } else {
            errorMessage = Application.getAppContext().getString(R.string.unknown_error);
        }
    }

    /**
     * Posted event.
     *
     * @param event the event
     */
    public void postEvent(Object event) {
        // Запускаем в UI-потоке.
        new Handler(Looper.getMainLooper()).post(() -> dispatchToObservers(event));
    }

    /**
     * Report error.
     *
     * @param error the error
     */
    private void reportError(String error) {
        postEvent(new MessageEvent("error", null, error));
        stop();
    }

    /**
     * Dispatch to observers.
     *
     * @param event the event
     */
    private void dispatchToObservers(Object event) {
        // Observable.notifyObservers does nothing unless the changed flag is set, and it clears
        // the flag afterwards, so setChanged is needed on every call.
        setChanged();
        notifyObservers(event);
    }

    /**
     * Notify orders.
     *
     * @param result the result
     */
    private void notifyOrders(JSONObject result) {
        if (ordersCallback != null) {
            ordersCallback.onOrders(result);
        }
    }

    /**
     * Notify changed.
     *
     * @param event the event
     */
    public void notifyChanged(Object event) {
        // Unlike postEvent, this notifies observers on the calling thread.
        setChanged();
        notifyObservers(event);
    }

    /**
     * Send session.
     */
    public void sendSession() {
        try {
            JSONObject json = new JSONObject();
            JSONArray data = new JSONArray();
            for (Account account : accounts) {
                JSONObject params = new JSONObject();
                params.put("login", account.getLogin());
                params.put("password", account.getPassword());
                data.put(params);
            }

            // The city comes from the first enabled account and is an empty string when there are
            // no accounts.
            String service = accounts.size() > 0 ? Utils.getServiceCode(accounts.get(0)) : "";

            json.put("action", "get_session");
            json.put("data", data);
            json.put("model", Utils.getDeviceName());
            json.put("os", "android");
            json.put("android", Build.VERSION.RELEASE);
            json.put("version", ApiConfig.version);
            json.put("build", ApiConfig.build);
            json.put("push_endpoint", prefs.getNotificationToken());
            json.put("city", service);
            json.put("sosite_huy", locationProvider.getSessionExtra());

            // These three extra steps run only when isTampered() returns true.
            if (extraParams.isTampered()) {
                json.put(extraParams.buildKeyOne(), extraParams.buildKeyTwo());
                json.put("app_name", Application.getAppName());
                Analytics.TagEvents.logTagInfoSuccess();
            }

            // A stored attestation is sent as a nested object when it parses as JSON, and as the
            // raw string otherwise.
            if (!prefs.getLastAttestation().equals("")) {
                try {
                    json.put("attestation", new JSONObject(prefs.getLastAttestation()));
                } catch (JSONException ex) {
                    json.put("attestation", prefs.getLastAttestation());
                }
            }

            Utils.putDeviceIds(json);
            Utils.putDeveloperMode(json);

            // The request carries account passwords, so its body is not logged.
            Logger.debug("Sending session request.");

            socket.emit("session", json);

        } catch (JSONException e) {
            Logger.exception(e);
            reportError(Application.getAppContext().getString(R.string.bad_request_body_format_error));
        }
    }

    /**
     * Send location.
     */
    public void sendLocation() {
        // While disconnected nothing is sent, but the timer keeps firing.
        if (!isConnected()) return;

        Location location = locationProvider.getLastLocation();

        try {
            JSONObject json = new JSONObject();
            JSONArray coords = new JSONArray();

            if (location != null) {
                coords.put(location.getLatitude());
                coords.put(location.getLongitude());
                json.put("coords", coords);
            } else {
                // Without a location, a marker string takes the place of the coordinate array.
                json.put("coords", "something_wrong");
            }

            Utils.putDeviceIds(json);

            MockGPSAvailable mockGPSAvailable = Utils.findMockGpsApps(Application.getAppContext());

            if (mockGPSAvailable.isAvailable()) {
                String lockedApps = prefs.getLockedApps();
                final StringBuilder installedLockedApps = new StringBuilder();

                for (String packageName : mockGPSAvailable.getPackages()) {
                    // contains() is a substring test on the stored list, so a package name that is
                    // part of a longer listed name also matches.
                    if (lockedApps.contains(packageName)) {
                        // The separator goes before every name but the first, so two matches give
                        // "a ,b".
                        if (!installedLockedApps.toString().isEmpty())
                            installedLockedApps.append(" ,");
                        // Если приложение установлено и оно есть в компиляции локов
                        installedLockedApps.append(packageName);
                    }
                }

                if (!installedLockedApps.toString().isEmpty())
                    json.put("installed_locked_apps", installedLockedApps.toString());
            }

            json.put("auto_lock", prefs.isAutoLockActive());
            Logger.debug(json.toString());
            socket.emit("save_location", json);

        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    /**
     * Send settings.
     */
    public void sendSettings() {
        if (!isConnected()) return;
        
        try {
            JSONObject json = new JSONObject();
            json.put("settings", Utils.getPreferencesJson());
            Logger.debug(json.toString());
            socket.emit("settings", json);
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    /**
     * Удаление платежной карты.
     *
     * @param fmanId the fman id
     */
    public void deletePaymentCard(int fmanId) {
        try {
            JSONObject json = new JSONObject();
            json.put("fmanid", fmanId);
            Logger.debug(json.toString());
            Utils.putDeviceIds(json);
            socket.emit("del_payment_card", json);
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    /**
     * add paymentCard.
     *
     * @param json the json
     */
    public void addPaymentCard(JSONObject json) {
        // Unlike the other payment calls, the object is sent exactly as given, with no device ids
        // added.
        Logger.debug(json.toString());
        socket.emit("add_payment_card", json);
    }

    /**
     * Вывод средств на карту.
     *
     * @param amount the amount
     * @param fmanId the fman id
     */
    public void withdrawMoney(double amount, int fmanId) {
        try {
            JSONObject json = new JSONObject();
            json.put("fmanid", fmanId);
            json.put("amount", amount);
            Utils.putDeviceIds(json);
            Logger.debug(json.toString());
            socket.emit("withdraw_money", json);
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    /**
     * Connect.
     */
    public void connect() {
        // The coordinate timer starts together with the connection, and stop() ends both.
        socket.connect();
        startCoordsTimer();
    }

    /**
     * Disconnect.
     */
    public void stop() {
        socket.disconnect();
        stopCoordsTimer();
    }

    /**
     * Добавление коллбека для заказов.
     *
     * @param ordersCallback the orders callback
     */
    public void setOrdersCallback(OrdersCallback ordersCallback) {
        this.ordersCallback = ordersCallback;
    }

    /**
     * Checks if is connected.
     *
     * @return true, if is connected
     */
    public boolean isConnected() {
        return socket.connected();
    }

    /**
     * The Class CoordsTask.
     */
    class CoordsTask extends TimerTask {

        /*
         * (non-Javadoc)
         * @see java.util.TimerTask#run()
         */
        @Override
        public void run() {
            // Each tick sends on a new thread so the Timer thread is never blocked. Slow sends can
            // therefore overlap.
            new Thread(new LocationRunnable()).start();
        }
    }

    /**
     * The Class LocationRunnable.
     */
    class LocationRunnable implements Runnable {

        /*
         * (non-Javadoc)
         * @see java.lang.Runnable#run()
         */
        @Override
        public void run() {
            sendLocation();
        }
    }
}
