/*
 * Drives the orders screen by observing the OrderApiClient and SocketManager singletons through
 * update(). JSON replies are dispatched on their "response" name, and socket MessageEvents on
 * their event name. An orders reply is checked account by account: a locked account raises a
 * blocked dialog, an account already holding an order opens that order, and a pending message is
 * shown. Otherwise the orders are loaded into the shared OrderList, filtered, offered to auto-lock
 * and pushed to the view. AppSettings flags such as the order lock are shared across these paths.
 * attachView and subscribe must run before replies arrive, and onDestroyView and onDestroy undo
 * them.
 */
package app.orders;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.text.SpannableString;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.config.AppSettings;
import app.core.AccountRegistry;
import app.core.Analytics;
import app.network.OrderApiClient;
import app.socket.SocketManager;

import com.pk.taxoid.R;
import com.pk.taxoid.activities.NavigationActivity2;
import com.pk.taxoid.app.Application;
import com.pk.taxoid.libs.OrderList;
import com.pk.taxoid.libs.Utils;
import com.pk.taxoid.libs.location.LocationTrackerService;
import com.pk.taxoid.models.MessageEvent;
import com.pk.taxoid.models.standart.Account;
import com.pk.taxoid.models.standart.Balance;
import com.pk.taxoid.models.standart.Order;

import logging.Logger;

import app.callbacks.ErrorCode;
import app.callbacks.OrdersEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import state.AutoLockState;
import state.PermissionState;

public class OrdersPresenter implements Observer, OrdersEventListener {
    private AppSettings settings = AppSettings.getInstance();
    /**
     * Read once at construction. Entries of an orders reply's "status" array are paired with this
     * list by index.
     */
    private ArrayList<Account> accounts = AccountRegistry.getEnabledAccounts();
    /**
     * Non-null only while a single balance chosen from the list is pending; it stops
     * collectBalance from moving on to further accounts. requestPaymentHistory also uses it as a
     * fallback account and then clears it.
     */
    private Account balanceAccount = null;
    private androidx.lifecycle.Observer<AutoLockState> autoLockObserver;
    /**
     * Created in subscribe and posted one second after an "assign" reply to show the auto-lock
     * notice; cancelled in onDestroyView.
     */
    private Runnable autoLockTask;
    private ArrayList<Balance> balances = new ArrayList<>();
    /**
     * The last limits summary, kept so restoreLimits can redraw it without a new reply.
     */
    private int freeOrdersCount = 0;
    private int inWorkCount = 0;
    private OrderApiClient ordersRepository = OrderApiClient.getInstance();
    private Handler delayHandler = new Handler();
    private ArrayList<HashMap<String, String>> newsItems;
    private SocketManager sessionManager = SocketManager.getInstance();
    private androidx.lifecycle.Observer<PermissionState> permissionObserver;
    /**
     * Cursor into accounts for the balance request chain.
     */
    private int accountIndex = 0;
    /**
     * Stays 8 until a status entry carries both limit fields, and then becomes 0.
     */
    private int orderLimit = 8;
    private OrderList orderRegistry = OrderList.getInstance();
    /**
     * Its run() clears the orders list. parseOrders re-arms it after each fully parsed reply, so
     * the list empties if no new reply arrives within lockTimeoutMs.
     */
    private Runnable refreshTask;
    private Handler uiHandler = new Handler();
    /**
     * Reads out order addresses when the signal type is 3; shut down in onDestroy.
     */
    private TextToSpeech tts = new TextToSpeech(Application.getAppContext(), null);

    private OrdersFragment view;

    /**
     * 12000 ms, so the list is cleared 12 s after the last parsed reply.
     */
    private long lockTimeoutMs = 12000L;

    OrdersPresenter() {}

    /**
     * Builds a new listener on each call and keeps the latest one; the field is dropped in
     * onDestroyView.
     */
    public androidx.lifecycle.Observer<AutoLockState> getAutoLockObserver() {
        return autoLockObserver = new AutoLockListener(this);
    }

    /**
     * Reached when a status entry shows an account already on an order. An existing order lock
     * makes a repeated reply a no-op. Otherwise the method locks, may switch auto-lock off, stops
     * the socket and cancels refreshTask so the timer cannot clear the list later. It then empties
     * the list and opens the order with the raw JSON and fast_accept false.
     */
    private void acceptOrder(JSONObject jSONObject, Account account) throws JSONException {
        if (view == null) return;

        if (settings.isOrderLocked()) return;

        // Parsed before the lock is set, so a malformed "order_data" throws without leaving the
        // order locked.
        Order parseOrder = Order.parseOrder(jSONObject.getJSONObject("order_data"), account);
        settings.setOrderLocked(true);
        if (settings.isAutoLockDisabled()) settings.setAutoLockActive(false);

        updateAutoLockView();
        Utils.playSound(R.raw.order_accepted);
        sessionManager.stop();
        if (refreshTask != null) {
            uiHandler.removeCallbacks(refreshTask);

            refreshTask = null;
        }
        resetOrders();

        Bundle bundle = new Bundle();
        bundle.putString("json_data", jSONObject.toString());
        bundle.putSerializable("order", parseOrder);
        bundle.putBoolean("fast_accept", false);
        view.showOrder(bundle);
    }

    /**
     * Only BLOCKED and DENIED act. They release the order lock, mark navigation permission off,
     * persist the settings and close the screen; other states are ignored.
     */
    private void handlePermission(PermissionState state) {
        switch (state) {
            case BLOCKED:
            case DENIED:
                Analytics.FilterEvents.logGpsPermissionDisabled();
                settings.setPermissionNavigation(false);
                settings.setOrderLocked(false);
                settings.saveSettings(Application.getAppContext());
                if (view != null) {
                    view.showNotice(R.string.no_permission_gps);
                }
                stopAndClose();
                break;
            default:
                break;
        }
    }

    /**
     * Only DISABLED acts. It marks settings confirmed, releases the order lock, saves and closes;
     * other states are ignored.
     */
    private void handleAutoLockState(AutoLockState state) {
        switch (state) {
            case DISABLED:
                Analytics.FilterEvents.logGpsDisabled();
                settings.setConfirmed(true);
                settings.setOrderLocked(false);
                settings.saveSettings(Application.getAppContext());
                stopAndClose();
                break;
            default:
                break;
        }
    }

    /**
     * The registry is emptied even with no view attached; only the view updates are skipped.
     */
    private void resetOrders() {
        orderRegistry.reset();
        orderRegistry.clear();
        if (view == null) return;
        view.refreshOrders();
        updateOrderCount();
        updateEmptyState();
    }

    /**
     * Static bridges like this one let the separate listener classes reach private handlers.
     */
    public static void refreshOrders(OrdersPresenter presenter) {
        presenter.resetOrders();
    }

    private void onAutoLockState(AutoLockState autoLockState) {
        // A null state is dropped here because a switch on a null enum throws
        // NullPointerException.
        if (autoLockState != null) {
            handleAutoLockState(autoLockState);
        }
    }

    private void onPermissionState(PermissionState permissionState) {
        if (permissionState != null) {
            handlePermission(permissionState);
        }
    }

    public static void applyPermissionState(OrdersPresenter presenter, PermissionState permissionState) {
        presenter.onPermissionState(permissionState);
    }

    public androidx.lifecycle.Observer<PermissionState> getPermissionObserver() {
        permissionObserver = new PermissionListener(this);
        return permissionObserver;
    }

    public static void applyAutoLockState(OrdersPresenter presenter, AutoLockState autoLockState) {
        presenter.onAutoLockState(autoLockState);
    }

    /**
     * Handles the "assign" reply: the payload is only logged, and the auto-lock notice follows one
     * second later.
     */
    private void handleAutoLockAck(JSONObject jSONObject) {
        Logger.verbose(jSONObject.toString());
        delayHandler.postDelayed(autoLockTask, 1000L);
    }

    /**
     * Collects balances one cash request at a time. Each response is stored for
     * accounts[accountIndex], then the next account is requested; after the last, all are shown.
     * With 3 accounts: responses for 0, 1, 2, then showBalances with 3 entries. requestBalances
     * resets accountIndex and balances first. A balance picked from the account list
     * (onListItemSelected) is shown alone.
     */
    private void collectBalance(JSONObject jSONObject) throws JSONException {
        // Each reply is attributed to accounts[accountIndex], so replies must come back in request
        // order.
        String balance = jSONObject.getString("faccount");
        // The value is discarded, but getString throws JSONException when the key is absent, which
        // ends the chain at this account.
        jSONObject.getString("faccount2");
        Balance balanceInfo = new Balance();
        balanceInfo.setBalance(balance + " грн");
        balanceInfo.setDriId(accounts.get(accountIndex).getCallsign());
        balanceInfo.setAccType(accounts.get(accountIndex).getAccType());

        balances.add(balanceInfo);
        // Stops after the last index, or at once when balanceAccount marks a single-account
        // request. With accounts of size 3, indexes 0 and 1 send the next request and index 2
        // shows the list.
        if (balanceAccount == null && accountIndex < accounts.size() - 1) {
            ordersRepository.sendCash(accounts.get(++accountIndex));
        } else {
            Log.i("TEST", balances.toString());
            view.showBalances(balances);
        }
    }

    /**
     * unlockTime is 0 when the server sent no unlock time.
     */
    private void notifyAccountLocked(String callsign, String reason, Long unlockTime) {
        if (view == null) return;
        view.showBlockedDialog(callsign, reason, unlockTime);
    }

    private void showStatusText(JSONObject jSONObject) throws JSONException {
        // Every "|" is removed from the text before it is shown in the news dialog.
        String data = jSONObject.getString("data").replace("|", "");
        SpannableString spannableString = new SpannableString(data);
        view.showNewsDialog(spannableString);
    }

    private void parseOrders(JSONObject response) throws Exception {
        // While settings changes are pending, the whole reply is dropped, including the refresh
        // timer re-arm.
        if (settings.isChangesPending()) {
            return;
        }
        if (view != null) view.showUpdateProgress();

        updateAutoLockView();
        // Only these two error values stop parsing; any other "error" value is logged and parsing
        // continues.
        if (response.has("error")) {
            String errorType = response.getString("error");
            Logger.error(errorType);
            switch (errorType) {
                // With no view attached, the reply is dropped and nothing is closed.
                case "driver_not_found":
                    if (view != null) {
                        view.showNotice(R.string.contact_to_support);
                        stopAndClose();
                    }
                    return;
                case "wrong_session":
                    if (view != null) {
                        Utils.playSound(R.raw.bad_session);
                        view.showNotice(R.string.bad_session);
                        stopAndClose();
                    }
                    return;
            }
        }
        // The route origin is stored only when present, non-null and different from the saved one.
        if (response.has("road_from") && !response.isNull("road_from")) {
            String roadFrom = response.getString("road_from");
            if (!settings.getRouteFrom().equals(roadFrom)) {
                settings.setRouteFrom(roadFrom);
            }
        }
        Logger.debug("Парсинг списка заказов...");
        Logger.debug(response.toString());
        JSONArray statuses = response.getJSONArray("status");
        int newFreeOrdersCount = 0;
        int newInWorkCount = 0;
        int newOrderLimit = 8;
        // Entry i is paired with accounts[i], so an array longer than the account list throws
        // IndexOutOfBoundsException, which the caller catches and logs.
        for (int i = 0; i < statuses.length(); i++) {
            JSONObject entry = statuses.getJSONObject(i);
            String orderStatus = entry.getString("order");
            Account account = accounts.get(i);

            //Готовим данные для отображения в окне сводки расхода лимитов
            //Оставляем данные по аккаунту, который имеет наибольший расход лимита
            try {
                if (entry.has("orders_free") && entry.has("orders_in_work")) {
                    int ordersFree = entry.getInt("orders_free");
                    int ordersInWork = entry.getInt("orders_in_work");
                    // Keeps the entry with the most orders in work; the first entry seeds the
                    // result. Entries (free 5, work 2), (1, 4), (3, 4) give free 1 and work 4,
                    // because the third entry's 4 is not greater than 4.
                    if (i == 0 || ordersInWork > newInWorkCount) {
                        newFreeOrdersCount = ordersFree;
                        newInWorkCount = ordersInWork;
                    }
                    newOrderLimit = 0;
                }
            } catch (JSONException e) {
                Logger.logException(e);
            }
            //END. Готовим данные об остатке лимитов


            if (orderStatus.equals("locked")) {
                // The first locked account ends parsing, so no orders are loaded and the refresh
                // timer is not re-armed.
                Logger.verbose(entry.toString());
                Logger.error("Аккаунт [" + account.getLogin() + "] заблокирован!");
                Logger.debug("-----------------------------------------");
                // The lock may name another account through "fmanid". The first account whose id
                // contains it replaces the positional one, and a missing or empty value keeps the
                // positional account.
                String fmanId = "";
                try {
                    fmanId = entry.getString("fmanid");
                } catch (Exception e) {}
                if (!fmanId.equals("")) {
                    for (int j = 0; j < accounts.size(); j++) {
                        if (accounts.get(j).getId().contains(fmanId)) {
                            account = accounts.get(j);
                            break;
                        }
                    }
                }
                notifyAccountLocked(account.getCallsign(),
                        entry.getString("reason"),
                        !entry.isNull("ftime_unlock") ? entry.getLong("ftime_unlock") : 0L);
                return;
            } else if (!entry.isNull("order")) {
                // Any non-null "order" value other than "locked" means the account already holds
                // an order. The reply's server time is copied into the entry so the order screen
                // receives it.
                Logger.debug("Аккаунт [" + account.getLogin() + "] на заказе!");
                Logger.debug("-----------------------------------------");
                if (response.has("server_time") && !response.isNull("server_time")) {
                    entry.put("server_time", response.getLong("server_time"));
                }
                acceptOrder(entry, account);
                return;
            } else if (!entry.isNull("message")) {
                // With a view attached, showMessage sets the unlocked flag. A message repeated in
                // later replies is then not shown again until onMessageRead clears it; the loop
                // goes on to the next entry either way.
                if (!settings.isUnlocked()) {
                    showMessage(entry.getString("message"), account);
                }
            }
        }
        // Orders for all accounts are loaded in one call from the reply's "orders" object.
        orderRegistry.loadOrders(response.getJSONObject("orders"), accounts);
        Logger.debug("Парсинг списка заказов завершен...");
        Logger.debug("-----------------------------------------");
        refreshOrderList();

        //Обновляем информацию в списке сводки лимитов
        freeOrdersCount = newFreeOrdersCount;
        // Cached values are updated only after a full parse, so an early return keeps the previous
        // summary.
        inWorkCount = newInWorkCount;
        orderLimit = newOrderLimit;

        if (view != null) {
            view.showLimits(newFreeOrdersCount, newInWorkCount);
            view.showOrderLimit(newOrderLimit);
        }
        //END. Обновляем информацию сводки по лимитам

        if (refreshTask != null) {
            // Removing first leaves exactly one pending clear, timed from this reply.
            uiHandler.removeCallbacks(refreshTask);
            uiHandler.postDelayed(refreshTask, lockTimeoutMs);
        }

        // At most one order is spoken per reply: the first not yet ignored. Marking it ignored
        // means each order is announced only once.
        if (settings.getSignalType() == 3) {
            for (Order order : orderRegistry) {
                if (!orderRegistry.isIgnored(order)) {
                    speak(order.getStartAddress());
                    order.setSpeeches(true);
                    orderRegistry.ignoreOrder(order);
                    break;
                }
            }
        }

        // Checked on every parsed reply, restarting the location service whenever it has stopped.
        if (Utils.isServiceRunning(LocationTrackerService.class)) {
            Logger.verbose("Location service is running");
        } else {
            Logger.verbose("Location service is not running");
            Analytics.LocationEvents.logLocationServiceNotRunning();
            Application.getInstance().startLocationService();
        }
    }

    /**
     * With a view, the message shows as a dialog. Otherwise a high-priority notification with id 1
     * is posted, replacing any earlier one with that id. If the navigation activity is open, it is
     * finished and the dialog is retried after one second, provided a view is attached by then.
     */
    private void showMessage(String message, Account account) {
        Utils.playSound(R.raw.new_message);
        SpannableString spannableString = new SpannableString(message);
        if (view != null) {
            settings.setUnlocked(true);
            view.showDriverMessage(spannableString, account);
        }else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(Application.getInstance(), "taxoidID");
            builder.setSmallIcon(R.drawable.pushicon2);
            builder.setContentTitle(Application.getInstance().getString(R.string.message));
            builder.setAutoCancel(true);
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(message);
            builder.setStyle(bigTextStyle);
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            builder.build();

            NotificationManagerCompat.from(Application.getInstance()).notify(1, builder.build());

            if (NavigationActivity2.getInstance() != null) {
                NavigationActivity2.getInstance().finish();
                final SpannableString finalSpannableString = spannableString;
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        settings.setUnlocked(true);
                        if (view != null) {
                            view.showDriverMessage(finalSpannableString, account);
                        }
                    }
                }, 1000L);
            }
        }
    }

    /**
     * While an order is locked, every socket event is ignored.
     */
    private void handleMessageEvent(MessageEvent messageEvent) {
        if (!settings.isOrderLocked()) {
            String event = messageEvent.getEvent();
            switch (event) {
                case "auto_lock_state_changed":
                    updateAutoLockView();
                    return;
                case "clear_orders_list":
                    resetOrders();
                    return;
                case "error":
                    if (view != null) {
                        view.hideRefreshing();
                        view.showConnectionError(messageEvent.getError());
                        return;
                    }
                    return;
                case "filtering":
                    refreshOrderList();
                    return;
                case "orders_response":
                    // Socket order replies take the same parse path as orders replies from the API
                    // client.
                    onOrdersResponse(messageEvent.getData());
                    return;
                case "reconnect":
                    if (view != null) {
                        view.hideRefreshing();
                        return;
                    }
                    return;
                case "reconnecting":
                    if (view != null) {
                        view.showReconnecting();
                    }
                    // a reconnect also clears the orders list
                    resetOrders();
                    return;
                case "session_response":
                    onSessionResponse(messageEvent.getData());
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Any parse failure is logged and otherwise discarded, leaving the screen as it was.
     */
    private void onOrdersResponse(JSONObject jSONObject) {
        // The refresh spinner is hidden before parsing, so it stops even when parsing fails.
        if (view != null) {
            view.hideRefreshing();
        }
        try {
            parseOrders(jSONObject);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    private void onSessionResponse(JSONObject jsonObject) {
        if (view != null) {
            view.hideRefreshing();
        }
        try {
            String response = jsonObject.getString("response");
            // session responses need no further handling here
            switch (response) {
                case "session":
                case "get_session":
                    break;
                default:
                    break;
            }
        } catch (JSONException ignored) {
        }
    }

    /**
     * QUEUE_FLUSH drops anything already queued, so a new announcement cuts off the previous one.
     * API 21 and later use the overload with an utterance id, passed here as null.
     */
    private void speak(String speech) {
        if (Build.VERSION.SDK_INT >= 21) {
            tts.speak(speech, TextToSpeech.QUEUE_FLUSH, null, null);
        } else {
            tts.speak(speech, TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    private void autoAcceptIfEnabled() {
        if (settings.isAutoLockActive()) {
            tryAutoLockOrders();
        }
    }

    /**
     * Without a view, or while an order is locked, nothing is requested. Card-paid and
     * card-to-card orders are skipped unless their own auto-lock setting is on. Every other
     * eligible order gets an assign request, since the loop does not stop after the first.
     */
    private void tryAutoLockOrders(){
        if (view == null) {
            return;
        }

        if (!settings.isOrderLocked()) {
            for (Order order : orderRegistry) {
                //Автолок заказов по картам
                if ((order.isPaymentByCard() && !settings.isAutoLockCard())  || (order.isPaymentToDriverCard() && !settings.isAutoLockCard2card())){
                    continue;
                }

                if(order.isCanGetByAutoLock()){
                    Logger.debug("Try to get order");
                    view.showNotice(R.string.auto_lock_try);
                    // Sent with "A", whereas a manual take in takeOrder sends "T".
                    ordersRepository.sendAssign(order, "A");
                }
            }
        }
    }

    private void updateAutoLockView() {
        if (view == null) {
            return;
        }

        view.setAutoLockEnabled(settings.isAutoLockActive());
    }

    /**
     * Filtering comes first so auto-lock and new-order notification see only the filtered list.
     * Those registry steps run even when no view is attached.
     */
    private void refreshOrderList() {
        orderRegistry.filterOrders();
        autoAcceptIfEnabled();
        orderRegistry.notifyNewOrders();

        if (view == null) {
            return;
        }

        view.setOrders(orderRegistry);
        view.refreshOrders();
        view.setOrdersCount(orderRegistry.size());
        view.setEmptyState(orderRegistry.isEmpty());
        Logger.debug("Orders list updated!");
    }

    /**
     * Clearing the unlocked flag lets the next driver message be shown.
     */
    public void onMessageRead(Account account) {
        ordersRepository.sendMessageState(account);
        settings.setUnlocked(false);
    }

    /**
     * Stops the socket, releases the order lock and reloads the session even when no view is
     * attached; only the close needs the view.
     */
    public void stopAndClose() {
        sessionManager.stop();
        settings.setOrderLocked(false);
        ordersRepository.reloadSession();

        if (view == null) {
            return;
        }

        view.close();
    }

    public void onStart() {
    }

    /**
     * Needs an attached view and redraws the cached summary from the last full parse.
     */
    public void restoreLimits() {
        view.showLimits(freeOrdersCount, inWorkCount);
        view.showOrderLimit(orderLimit);
    }

    /**
     * Unregisters only this presenter from both singletons, unlike subscribe, which clears all
     * observers.
     */
    public void onDestroy() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        ordersRepository.deleteObserver(this);
        ordersRepository.setListener(null);
        sessionManager.deleteObserver(this);
        Logger.info("Orders Presenter: OnDestroy");
    }

    /**
     * Starts a full balance chain from account 0. A null balanceAccount lets collectBalance walk
     * every account, and with no enabled accounts no request is sent.
     */
    public void requestBalances() {
        view.setProgressTitle(R.string.getting_balance_title);
        this.accountIndex = 0;
        this.balances = new ArrayList<>();
        balanceAccount = null;
        view.showProgressDialog();
        if (accounts != null && !accounts.isEmpty()) {
            ordersRepository.sendCash(accounts.get(0));
        }
    }

    @Override
    public void onNetworkError(ErrorCode type, String msg) {
        if (view != null) view.hideProgressDialog();
        if (view != null) {
            view.showReconnecting();
        }
    }

    /**
     * The "orders_history" tag comes back as the reply name that update routes to
     * openOrdersHistory.
     */
    public void requestOrdersHistory(Account account) {
        view.setProgressTitle(R.string.obtaining_data);
        view.showProgressDialog();
        ordersRepository.sendLogin(account.getLogin(), account.getPassword(), "orders_history");
    }

    public void updateEmptyState() {
        if (view == null) return;
        view.setEmptyState(orderRegistry.isEmpty());
    }

    /**
     * A null account falls back to the one picked for a balance. balanceAccount is cleared after
     * the request either way.
     */
    public void requestPaymentHistory(Account account) {
        if (account == null) {
            if (balanceAccount != null) {
                account = balanceAccount;
            }
        }
        view.setProgressTitle(R.string.obtaining_data);
        view.showProgressDialog();
        ordersRepository.sendLogin(account.getLogin(), account.getPassword(), "payment_history");
        balanceAccount = null;
    }

    public void onResume() {
    }

    /**
     * Drops the view and cancels both delayed tasks. subscribe must run again to recreate them.
     */
    public void onDestroyView() {
        view = null;
        autoLockObserver = null;
        permissionObserver = null;
        if (refreshTask != null) {
            uiHandler.removeCallbacks(refreshTask);
            refreshTask = null;
        }
        if (autoLockTask != null) {
            delayHandler.removeCallbacks(autoLockTask);
            autoLockTask = null;
        }
        Logger.info("Orders Presenter: OnDestroyView");
    }

    public void connectSession() {
        if (!sessionManager.isConnected()) {
            sessionManager.connect();
        }
    }

    public void onPause() {

    }

    /**
     * Positions at or past the current registry size are skipped, and each position is looked up
     * in the registry as it stands at that step.
     */
    public void ignoreOrders(int[] positions) {
        for (int position : positions) {
            if (position < orderRegistry.size()) {
                Order order = orderRegistry.get(position);
                orderRegistry.ignoreOrderForAccount(order);

                view.removeOrder(order);
                updateOrderCount();
            }
        }
        updateEmptyState();
    }

    public void showOrders() {
        view.setOrders(orderRegistry);
    }

    public void attachView(OrdersFragment orderListView) {
        view = orderListView;
    }

    /**
     * Does nothing while an order is locked. Otherwise it stops the socket, clears the list and
     * sets the lock before opening the order and sending assign "T". A bundle without "order"
     * throws NullPointerException after those steps.
     */
    public void takeOrder(Bundle bundle) {
        if (!settings.isOrderLocked()) {
            sessionManager.stop();
            resetOrders();
            settings.setOrderLocked(true);
            if (settings.isAutoLockDisabled()) {
                settings.setAutoLockActive(false);
                updateAutoLockView();
            }
            Object order = bundle.get("order");
            Objects.requireNonNull(order);
            view.showOrder(bundle);
            ordersRepository.sendAssign((Order) order, "T");
        }
    }

    /**
     * Clearing all observers first leaves this presenter as the only observer and prevents double
     * registration. The tasks are created here but not posted; parseOrders and handleAutoLockAck
     * post them.
     */
    public void subscribe() {
        refreshTask = new PermissionListener(this);
        autoLockTask = new AutoLockListener(this);
        ordersRepository.deleteObservers();
        sessionManager.deleteObservers();
        ordersRepository.addObserver(this);
        ordersRepository.setListener(this);
        sessionManager.addObserver(this);

    }

    /**
     * BALANCE sets balanceAccount so collectBalance shows only that account. NEWS reads the "taxi"
     * key of newsItems, which requestNews must have loaded. PAYMENT only passes the index on.
     */
    public void onListItemSelected(int i, OrderListType listType) {
        switch (listType) {
            case BALANCE:
                view.setProgressTitle(R.string.getting_balance_title);
                view.showProgressDialog();
                balanceAccount = accounts.get(i);
                accountIndex = i;
                balances = new ArrayList<>();
                ordersRepository.sendCash(accounts.get(i));
                break;
            case NEWS:
                view.showProgressDialog();
                ordersRepository.sendTidings(newsItems.get(i).get("taxi"));
                break;
            case PAYMENT:
                view.openPayment(i);
                break;
            default:
                break;
        }
    }

    private void showAutoLockMessage() {
        view.showNotice(R.string.auto_lock_message);
    }

    public static void runAutoLockMessage(OrdersPresenter presenter) {
        presenter.showAutoLockMessage();
    }

    @Override
    public void update(Observable observable, Object obj) {
        // Every JSON reply hides the spinner and progress dialog first, including intermediate
        // replies of a balance chain. The reply name then maps to a code: "cash" gives 4, which
        // calls collectBalance. An unknown name keeps -1 and matches no branch, and any exception
        // is printed and dropped.
        Bundle bundle;
        if (obj instanceof JSONObject) {
            if (view != null) {
                view.hideRefreshing();
            }
            if (view != null) {
                view.hideProgressDialog();
            }
            try {
                JSONObject json = (JSONObject) obj;
                String responseName = json.getString("response");
                int c = -1;
                switch (responseName) {
                    case "payment_history":
                        c = 1;
                        break;
                    case "assign":
                        c = 5;
                        break;
                    case "tidings":
                        c = 3;
                        break;
                    case "cash":
                        c = 4;
                        break;
                    case "orders_history":
                        c = 0;
                        break;
                    case "get_orders":
                        c = 2;
                        break;
                    default:
                        break;
                }
                if (c == 0) {
                    // The history bundle is saved in settings as well as passed to the screen.
                    Bundle stateBundle = new Bundle();
                    stateBundle.putString("data", json.toString());
                    settings.setStateBundle(stateBundle);
                    view.openOrdersHistory(stateBundle);
                } else if (c != 1) {
                    if (c != 2) {
                        if (c == 3) {
                            showStatusText(json);
                        } else if (c == 4) {
                            collectBalance(json);
                        } else if (c == 5) {
                            handleAutoLockAck(json);
                        }
                    } else {
                        parseOrders(json);
                    }
                } else {
                    bundle = new Bundle();
                    bundle.putString("data", json.toString());
                    settings.setStateBundle(bundle);
                    view.openHistory(bundle);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (obj instanceof MessageEvent) {
            handleMessageEvent((MessageEvent) obj);
        }
    }

    /**
     * Same as updateAutoLockView, exposed for callers outside the presenter.
     */
    public void refreshAutoLockView() {
        if (view == null) return;
        view.setAutoLockEnabled(settings.isAutoLockActive());
    }

    /**
     * Positions past the end are ignored; with 3 orders, position 3 returns because 2 < 3. A fast
     * accept shows a confirmation dialog when that setting is on and otherwise takes the order at
     * once; a normal tap only opens the order.
     */
    public void acceptOrderAt(int position, boolean fastAccept) {
        if (OrderList.getInstance().size() - 1 < position) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("order", orderRegistry.get(position));
        bundle.putBoolean("fast_accept", fastAccept);
        if (fastAccept) {
            if (settings.isConfirmAcceptingOrder()) {
                view.showAcceptedDialog(bundle);
            } else {
                takeOrder(bundle);
            }
        } else {
            view.showOrder(bundle);
        }
    }

    public void updateOrderCount() {
        if (view == null) return;

        view.setOrdersCount(orderRegistry.size());
    }

    /**
     * The service list is loaded once. With more than one service, a chooser is shown and the
     * choice returns through onListItemSelected as NEWS. Otherwise news is requested for the first
     * account's service, and nothing is sent when there are no accounts.
     */
    public void requestNews() {
        view.setProgressTitle(R.string.getting_news_title);
        if (newsItems == null) {
            newsItems = AccountRegistry.getServiceList();
        }

        if (newsItems.size() > 1) {
            String[] taxis = new String[newsItems.size()];
            for (int i = 0; i < newsItems.size(); i++) {
                taxis[i] = newsItems.get(i).get("taxi_name");
            }
            view.showAccountSelection(taxis, OrderListType.NEWS);
        } else if (accounts.size() > 0) {
            view.showProgressDialog();
            ordersRepository.sendTidings(accounts.get(0).getService());
        }
    }
}
