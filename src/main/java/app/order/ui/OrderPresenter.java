/*
 * Drives the order screen. It turns server replies and socket pushes into calls on the fragment's
 * visibility, text and sound methods. User actions such as assignOrder, requestPointA,
 * requestPointB, requestPointC and requestCancel send a request through OrderApiClient. Replies
 * come back through update(): action replies are answered with a revise request, "revise" replies
 * go to handleStatusEvent, and "state" replies go to applyOrderStatus, which ends by asking for
 * the next state. Socket chat pushes arrive through onOrders, and string pushes arrive through
 * onOrderMessage. Every handler shares the order, the view and a set of flags, so attachView and
 * initOrder must run before anything else.
 */
package app.order.ui;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.view.View;

import app.core.Analytics;
import app.config.AppSettings;
import app.location.AddressHistory;
import logging.Logger;
import app.network.OrderApiClient;
import app.socket.OrdersCallback;
import app.socket.SocketManager;

import com.pk.taxoid.R;
import com.pk.taxoid.libs.OrderList;
import com.pk.taxoid.libs.Utils;
import com.pk.taxoid.libs.location.LocationTrackerService;
import com.pk.taxoid.models.MessageEvent;
import com.pk.taxoid.models.standart.Account;
import com.pk.taxoid.models.standart.Order;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both listener roles feed the same fields. It is registered with OrderApiClient as an Observer by
 * initOrder (auto-assigned), registerObserver (locked order) or assignOrder, and as the socket's
 * OrdersCallback by registerObserver.
 */
public class OrderPresenter implements Observer, OrdersCallback {

    /**
     * Set only by initOrder. Almost every method dereferences it, so calls made before initOrder
     * throw.
     */
    private Order order;
    /**
     * Set by attachView and set to null by detachView. onOrders and the delayed refresh check for
     * null before using it.
     */
    private OrderFragment view;
    private OrderApiClient orderService = OrderApiClient.getInstance();
    private SocketManager sessionManager = SocketManager.getInstance();
    private AppSettings settings = AppSettings.getInstance();
    private OrderList orderQueue = OrderList.getInstance();

    /**
     * Supplies the last device location, the origin coordinates for routes and the distance to the
     * pickup point.
     */
    private AddressHistory locationProvider;
    /**
     * Counts revise requests sent for replies whose status is null. requestPointA, requestPointB
     * and requestPointC reset it to 0.
     */
    private int retryCount;
    /**
     * Copied from the account's block time in initOrder. It is the budget added to arrival time F0
     * when lateMillis is computed.
     */
    private int blockTimeMillis;
    /**
     * The last JSON handed to a renderer. saveState writes it into the bundle.
     */
    private JSONObject lastResponse;

    /**
     * While the driver is not late, this is the time left before the deadline. Once driverLate is
     * true, it is the overtime past the deadline. Either way it goes to setLateTime.
     */
    private long lateMillis;

    /**
     * Set when the finish address or the note differs from the value last seen. It triggers one
     * update sound and is then cleared.
     */
    private boolean dataChanged;
    /**
     * Latches to true when lateMillis first reaches 0 or below. Nothing in this class sets it back
     * to false, so the overtime formula is used from then on.
     */
    private boolean driverLate;
    /**
     * Makes the red late banner appear only once.
     */
    private boolean lateAlertShown;
    /**
     * Set by showPhone. Once true, it stops the late banner from being shown again.
     */
    private boolean cancelShown;
    private boolean completed;
    /**
     * Marks an order taken by auto lock. While it is true and the order is unconfirmed,
     * requestPointA sends a confirmation instead of point A.
     */
    private boolean getByAutoLock;
    /**
     * While true, state replies leave the cancel button's visibility alone, so a hide done by
     * requestCancelCheck or completeOrder is kept.
     */
    private boolean processingQuery;
    /**
     * When true, updateMapVisibility hides the route button. It starts true, so the button stays
     * hidden until point "0" or an assign success.
     */
    private boolean waitingForDriver;
    private boolean confirmed;
    /**
     * Flipped on each unconfirmed auto-lock render, so the go-to-order highlight blinks across
     * replies.
     */
    private boolean beepToggle;

    /**
     * These start empty, so the first real finish address or note seen by applyOrderStatus counts
     * as a change unless showFinishAddress, showNote or showOptions set the baseline first.
     */
    private String lastPoint;
    private String lastFinishAddress;
    private String lastNote;

    /**
     * Sets only flag defaults. order and blockTimeMillis stay unset until initOrder.
     */
    public OrderPresenter() {
        locationProvider = AddressHistory.getInstance();
        lastPoint = "";
        lastFinishAddress = "";
        lastNote = "";
        processingQuery = false;
        waitingForDriver = true;
        confirmed = false;
        lateMillis = 0;
        retryCount = 0;
        dataChanged = false;
        lateAlertShown = false;
        cancelShown = false;
        completed = false;
        getByAutoLock = false;
        beepToggle = false;
    }

    /**
     * Renderer used for pushes when the miniven setting is on. It updates only the timer, fixed
     * arrival, help, redial and phone. A missing key throws, which is logged, and the remaining
     * updates in the block are skipped.
     */
    private void applyPushData(JSONObject jsonData) {
        view.clearMessage();
        try {
            String point = jsonData.getString("point");
            JSONObject orderObj = jsonData.getJSONObject("order");
            applyOrderTime(orderObj);
            if (!orderObj.isNull("FA")) {
                applyFixedArrival(orderObj);
            }
            applyDialVisibility(orderObj, point);
            view.setRedialVisibility(jsonData.getBoolean("redial") ? View.VISIBLE : View.GONE);
            // The phone number shown comes from the stored order, not from the push. The push only
            // decides visibility.
            if (jsonData.getBoolean("phone") && order != null && order.getPhone() != null) {
                view.setPhoneVisibility(View.VISIBLE);
                view.setPhoneNumber(order.getPhone());
                view.setPhoneButtonVisibility(View.VISIBLE);
            }
        } catch (JSONException ex) {
            Logger.error(ex);
        }
    }

    /**
     * Ends the session without reconnecting: it drops the socket callback, stops a connected
     * socket, unlocks the order and closes the activity. finishOrder is the variant that
     * reconnects.
     */
    private void resetSession() {
        sessionManager.setOrdersCallback(null);
        settings.setChangesPending(false);
        if (sessionManager.isConnected()) {
            sessionManager.stop();
        }
        view.resetView();
        settings.setOrderLocked(false);
        view.finishActivity();
    }

    /**
     * An interrupt only skips the rest of the pause. The refresh still runs, on the main thread,
     * unless the view was detached meanwhile.
     */
    private void delayedRefresh() {
        // Runs on the worker thread started in handleStatusEvent, so the one-second pause does not
        // hold the main thread.
        try {
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // refreshUi touches views, so it is posted to the main looper. The null check covers a
        // detachView during the pause.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (view != null) {
                view.refreshUi();
            }
        });
    }

    /**
     * Handles "revise" replies. A null status means the server has not settled the action yet.
     * Revise is resent while retryCount is 25 or less, which allows 26 resends, and after that a
     * plain state request is sent. For example, at retryCount 25 one more revise is sent and the
     * count becomes 26; the next null status sends a state request.
     */
    private void handleStatusEvent(JSONObject jsonData) throws JSONException {
        String type = jsonData.getString("type");
        if (!jsonData.isNull("status")) {
            String status = jsonData.getString("status");
            if (status.equals("success")) {
                switch (type) {
                    case "assign":
                        waitingForDriver = false;
                        updateMapVisibility();
                        view.showInitialState();
                        // The lock step runs only on the first successful assign. It stops the
                        // socket while the order is locked, and finishOrder reconnects it later.
                        if (!settings.isOrderLocked()) {
                            settings.setOrderLocked(true);
                            sessionManager.stop();
                            // When auto lock is disabled in settings, an assign also switches off
                            // active auto lock and tells listeners through the socket manager.
                            if (settings.isAutoLockDisabled()) {
                                settings.setAutoLockActive(false);
                                MessageEvent event = new MessageEvent("auto_lock_state_changed", null, null);
                                sessionManager.notifyChanged(event);
                            }
                            Utils.playSound(R.raw.order_accepted);
                        }
                        break;
                    case "point_a":
                        waitingForDriver = true;
                        updateMapVisibility();
                        view.showPointAState();
                        break;
                    // point_b and cancel return early, so they skip the view reset and delayed
                    // refresh below.
                    case "point_b":
                        completeOrder();
                        return;
                    case "cancel":
                        // A successful cancel removes the order for this account from the shared
                        // list before leaving the screen.
                        OrderList orders = OrderList.getInstance();
                        orders.cancelOrderForAccount(order);
                        finishOrder();
                        return;
                }
                // Reached only by assign, point_a or an unlisted type. The view is reset now and
                // refreshed about a second later.
                view.resetView();
                new Thread(() -> delayedRefresh()).start();
            } else {
                // Any status other than "success" is treated as an error code, and the screen ends
                // through showErrorCode.
                showErrorCode(status);
            }
        } else if (retryCount <= 25) {
            orderService.sendRevise(order, type);
            retryCount++;
        } else {
            orderService.sendState(order, "state");
        }
    }

    /**
     * Setting unlocked makes onOrders ignore further chat messages until onMessageRead clears it.
     * The dialog gets the dark flag whenever the theme is not the light one.
     */
    private void showChatMessage(String message, Account account) {
        settings.setUnlocked(true);
        SpannableString text = new SpannableString(message);
        view.showMessageDialog(text, account, settings.getThemeId() != R.style.Taxoid_Theme_Light);
        Utils.playSound(R.raw.new_message);
    }

    /**
     * Closes the activity after the dialog. applyOrderStatus also runs resetSession afterwards,
     * but the showErrorCode path does not.
     */
    private void showBadSession() {
        Utils.playSound(R.raw.bad_session);
        view.showErrorDialog(R.string.bad_session, "");
        view.finishActivity();
    }

    /**
     * Main renderer for "state" replies. The reply is stored before any checks, so saveState keeps
     * even an error reply.
     */
    private void applyOrderStatus(JSONObject jsonData) throws JSONException {
        lastResponse = jsonData;
        Logger.debug("Order status response: %s", jsonData.toString());

        if (jsonData.has("error") && jsonData.getString("error").equals("wrong_session")) {
            showBadSession();
            resetSession();
            return;
        }

        // A reply with neither point nor order means the order is gone, so the screen is left.
        if (jsonData.isNull("point") && jsonData.isNull("order")) {
            finishOrder();
            return;
        }

        // Controls start disabled and dimmed on every reply. They are re-enabled only if
        // shouldEnable survives the checks below.
        view.setControlsEnabled(false);
        view.setAlpha(0.7f);
        view.resetView();

        String point = jsonData.getString("point");
        JSONObject orderObj = jsonData.getJSONObject("order");
        Order parsed = Order.parseOrder(orderObj, order.getAccount());

        // F0 and server_time arrive in seconds and are turned into milliseconds for comparison.
        long arrivalTime = orderObj.getLong("F0") * 1000L;
        long serverTime = jsonData.getLong("server_time") * 1000L;

        getByAutoLock = parsed.isGetByAutoLock();
        confirmed = parsed.isConfirmed();
        applyBeepVisibility(confirmed);

        boolean shouldEnable = true;

        // With no FA, an order with a pickup (not intercity, latitude and longitude both non-zero)
        // enables controls only inside the account's on-place radius. Otherwise controls are
        // enabled once server time is 15 s past F0.
        if (orderObj.isNull("FA")) {
            if (!parsed.isInterCity() && (parsed.getLatitude() != 0.0 && parsed.getLongitude() != 0.0)) {
                view.setCoordsVisibility(View.VISIBLE);
                view.setRouteVisibility(View.VISIBLE);

                Location lastLoc = locationProvider.getLastLocation();
                Location orderLoc = new Location("gps");
                // Stays a single space when there is no last location. Under 1 m it shows "0.0";
                // otherwise it shows kilometres, so 2500 m gives "2.5".
                String startPointDistance = " ";
                if (parsed.getLatitude() != 0.0 && parsed.getLongitude() != 0.0 && lastLoc != null) {
                    orderLoc.setLatitude(parsed.getLatitude());
                    orderLoc.setLongitude(parsed.getLongitude());
                    if (lastLoc.distanceTo(orderLoc) > 1.0f) {
                        startPointDistance = String.valueOf((double) (lastLoc.distanceTo(orderLoc) / 1000.0f));
                    } else {
                        startPointDistance = "0.0";
                    }
                }

                // Route distance is converted from metres to kilometres as a float, so 12000 gives
                // "12.0".
                String distStr = String.valueOf(parsed.getDistanceOfRoute() / 1000.0f);
                view.setDistance(startPointDistance, distStr);
                view.setRouteOrigin(locationProvider.getOriginCoords());

                shouldEnable = locationProvider.getDistanceTo(parsed.getLatitude(), parsed.getLongitude())
                        <= order.getAccount().getOnPlaceRadius();

            } else if (serverTime >= arrivalTime + 15000L) {
                view.setCoordsVisibility(View.GONE);
                view.setRouteVisibility(View.GONE);
            } else {
                shouldEnable = false;
            }
        } else if (orderObj.isNull("FA") || serverTime >= orderObj.getLong("FA") * 1000L + 15000L) {
            view.setCoordsVisibility(View.GONE);
            view.setRouteVisibility(View.GONE);
        } else {
            shouldEnable = false;
        }

        if (shouldEnable) {
            view.setControlsEnabled(true);
            view.setAlpha(1.0f);
        }

        view.setTimerVisibility(View.VISIBLE);
        view.setTimerValue(arrivalTime);

        if (!orderObj.isNull("FA")) {
            applyFixedArrival(orderObj);
        } else {
            // Before the driver is late, the time left is either the previous time minus server
            // time, or the block time minus time elapsed since F0. For example, block 600000 with
            // 540000 ms elapsed leaves 60000, which falls inside the one-minute alert.
            if (!driverLate) {
                if (parsed.getPreviousTime() != null) {
                    lateMillis = parsed.getPreviousTime() * 1000L - serverTime;
                } else {
                    lateMillis = blockTimeMillis - (serverTime - arrivalTime);
                }
            }
            // Inside the last minute: the banner shows once unless cancelShown is set, a beep
            // plays below 6 s, and at 0 or below driverLate latches with the late sound.
            if (lateMillis <= 60000L && !driverLate) {
                if (!lateAlertShown && !cancelShown) {
                    lateAlertShown = true;
                    view.setLateVisibility(View.VISIBLE);
                    view.setLateColor(Color.RED);
                }
                if (lateMillis <= 0L) {
                    driverLate = true;
                    Utils.playSound(R.raw.driver_late);
                }
                if (lateMillis > 0L && lateMillis < 6000L) {
                    Utils.playSound(R.raw.beep_sound);
                }
                view.setTimeColor(Color.RED);
            }
            // Once late, the value becomes overtime measured from F0 and block time, even when
            // previous time was used before. For example, 660000 ms elapsed with block 600000
            // gives 60000.
            if (driverLate) {
                lateMillis = serverTime - arrivalTime - blockTimeMillis;
            }
            view.setLateTime(lateMillis);
        }

        // Help is shown only when a dial time exists, the sixth character of FDIAL_S is '9', and
        // the point is A.
        if (!orderObj.isNull("FDIAL_T") && orderObj.getString("FDIAL_S").charAt(5) == '9' && point.equals("A")) {
            view.setHelpVisibility(View.VISIBLE);
            view.setHelpTime(orderObj.getLong("FDIAL_T") * 1000L);
        } else {
            view.setHelpVisibility(View.GONE);
        }

        // While processingQuery is set, the cancel button keeps whatever visibility it was last
        // given.
        if (!processingQuery) {
            view.setCancelVisibility(jsonData.getInt("cancel") != -1 ? View.VISIBLE : View.GONE);
        }
        view.setRedialVisibility(jsonData.getBoolean("redial") ? View.VISIBLE : View.GONE);

        // The phone from the reply is copied into the order, so showPhone dials the latest number.
        if (jsonData.getBoolean("phone")) {
            if (parsed.getPhone() != null) {
                view.setPhoneVisibility(View.VISIBLE);
                view.setPhoneNumber(parsed.getPhone());
                order.setPhone(parsed.getPhone());
                view.setPhoneButtonVisibility(View.VISIBLE);
            }
        } else {
            view.setPhoneVisibility(View.GONE);
            view.setPhoneButtonVisibility(View.GONE);
        }

        // A porch value that is the text "null" or empty is treated as absent.
        String porch = "";
        if (!order.getPorch().equals("null") && !order.getPorch().equals("")) {
            porch = " \u043f. " + order.getPorch();
        }
        view.setStartAddress(order.getStartAddress() + porch);

        // Here and below, the text "null" marks an absent field. Finish address and note changes
        // set dataChanged.
        if (!parsed.getFinishAddress().equals("null")) {
            view.showAddressPoints(parsed.getFinishAddress());
            view.setFinishAddressVisibility(View.VISIBLE);
            if (!lastFinishAddress.equals(parsed.getFinishAddress())) {
                lastFinishAddress = parsed.getFinishAddress();
                dataChanged = true;
            }
        } else {
            view.setFinishAddressVisibility(View.GONE);
        }

        if (!parsed.getPrice().equals("null")) {
            view.showPrice(parsed);
            view.setPriceVisibility(View.VISIBLE);
        } else {
            view.setPriceVisibility(View.GONE);
        }

        if (parsed.getStayTime() != 0) {
            view.showStayTime();
            view.setStayTimeVisibility(View.VISIBLE);
        } else {
            view.setStayTimeVisibility(View.GONE);
        }

        if (parsed.getNote() != null && !parsed.getNote().isEmpty() && !parsed.getNote().equals("null")) {
            view.setNote(parsed.getNote());
            view.setNoteVisibility(View.VISIBLE);
            if (!lastNote.equals(parsed.getNote())) {
                lastNote = parsed.getNote();
                dataChanged = true;
            }
        } else {
            view.setNoteVisibility(View.GONE);
        }

        if (parsed.getPreviousTime() != null) {
            view.setPreviousTime(parsed.getPreviousTime() * 1000L);
        } else {
            view.setPreviousTimeVisibility(View.GONE);
        }

        // Point actions run only when the point differs from the last reply, so repeated "A"
        // replies do not re-run showPointAState. A move from "A" to "B" calls completeOrder once.
        if (point.equals("0") && !lastPoint.equals("0")) {
            view.showInitialState();
            waitingForDriver = false;
        } else if (point.equals("A") && !lastPoint.equals("A")) {
            view.showPointAState();
            waitingForDriver = true;
        } else if (point.equals("B") && !lastPoint.equals("B")) {
            completeOrder();
            waitingForDriver = true;
        }

        updateMapVisibility();
        lastPoint = point;
        // Plays at most one update sound per reply, even when both the address and the note
        // changed.
        if (dataChanged) {
            Utils.playSound(R.raw.update_info);
            dataChanged = false;
        }

        view.setHelpEnabled(parsed.isHelp());
        // Asks for the next state, passing the reply's update value, so each rendered reply leads
        // to another request.
        orderService.sendOrderRequest(order, "state", jsonData.getInt("update"));

        // Restarts the location tracker from the view if it is not running, and logs an analytics
        // event.
        if (Utils.isServiceRunning(LocationTrackerService.class)) {
            Logger.log("Location service is running");
        } else {
            Logger.log("Location service is not running");
            Analytics.LocationEvents.logLocationServiceNotRunning();
            view.startLocationService();
        }
    }

    /**
     * Common exit used for cancel, point C, errors and vanished orders. It unlocks the order,
     * drops the socket callback, reconnects the socket if needed and leaves the screen.
     */
    private void finishOrder() {
        view.resetView();
        settings.setOrderLocked(false);
        sessionManager.setOrdersCallback(null);
        settings.setChangesPending(false);
        if (!sessionManager.isConnected()) {
            sessionManager.connect();
        }
        view.leaveOrderScreen();
    }

    /**
     * Renderer for pushes when the miniven setting is off. The order sits under "order_data" if
     * present, otherwise under "order". It handles only points "0" and "A", and it does not use
     * previous time or lock the route for FA.
     */
    private void applyOrderData(JSONObject jsonData) {
        try {
            JSONObject orderObj = jsonData.getJSONObject(jsonData.has("order_data") ? "order_data" : "order");
            long arrivalTime = orderObj.getLong("F0") * 1000L;
            long serverTime = jsonData.getLong("server_time") * 1000L;

            if (orderObj.has("CONFIRMED") && !orderObj.isNull("CONFIRMED")) {
                confirmed = orderObj.getBoolean("CONFIRMED");
            }

            if (orderObj.has("FDIS") && !orderObj.isNull("FDIS")) {
                // FDIS is compared without regard to case, so both "A" and "a" mark an auto-lock
                // order.
                getByAutoLock = orderObj.getString("FDIS").toLowerCase().equals("a");
            }

            applyBeepVisibility(confirmed);

            String point = jsonData.getString("point");

            if (point.equals("0")) {
                view.showInitialState();
                waitingForDriver = false;
            } else if (point.equals("A")) {
                view.showPointAState();
                waitingForDriver = true;
            }

            updateMapVisibility();

            lastPoint = point;
            view.setTimerVisibility(View.VISIBLE);
            view.setTimerValue(arrivalTime);

            if (!orderObj.isNull("FA")) {
                view.setTimeOfPointAVisibility(View.VISIBLE);
                view.setArrivalTime(orderObj.getLong("FA") * 1000L);
            } else {
                if (!driverLate) {
                    lateMillis = blockTimeMillis - (serverTime - arrivalTime);
                }
                if (lateMillis <= 60000L && !driverLate) {
                    if (!lateAlertShown && !cancelShown) {
                        lateAlertShown = true;
                        view.setLateVisibility(View.VISIBLE);
                        view.setLateColor(Color.RED);
                    }
                    if (lateMillis <= 0L) {
                        driverLate = true;
                        Utils.playSound(R.raw.driver_late);
                    }
                    if (lateMillis > 0L && lateMillis < 6000L) {
                        Utils.playSound(R.raw.beep_sound);
                    }
                    view.setTimeColor(Color.RED);
                }
                if (driverLate) {
                    lateMillis = serverTime - arrivalTime - blockTimeMillis;
                }
                view.setLateTime(lateMillis);
            }
        } catch (JSONException ex) {
            Logger.error(ex);
        }
        // Sits outside the try, so a state request is sent even when parsing failed.
        orderService.sendState(order, "state");
    }

    /**
     * F0 is in seconds and is shown as milliseconds.
     */
    private void applyOrderTime(JSONObject orderObj) throws JSONException {
        view.setTimerVisibility(View.VISIBLE);
        view.setTimerValue(orderObj.getLong("F0") * 1000L);
    }

    private void applyDialVisibility(JSONObject orderObj, String point) throws JSONException {
        if (!orderObj.isNull("FDIAL_T") && orderObj.getString("FDIAL_S").charAt(5) == '9' && point.equals("A")) {
            view.setHelpVisibility(View.VISIBLE);
            view.setHelpTime(orderObj.getLong("FDIAL_T") * 1000L);
        } else {
            view.setHelpVisibility(View.GONE);
        }
    }

    /**
     * Besides showing the fixed arrival, this locks the route setting. completeOrder unlocks it.
     */
    private void applyFixedArrival(JSONObject orderObj) throws JSONException {
        view.setTimeOfPointAVisibility(View.VISIBLE);
        view.setArrivalTime(orderObj.getLong("FA") * 1000L);
        settings.setRouteLocked(true);
    }

    /**
     * Has an effect only for auto-lock orders. While unconfirmed, each call beeps and flips the
     * highlight; once confirmed, the beep view is hidden.
     */
    private void applyBeepVisibility(boolean confirmed) {
        if (getByAutoLock) {
            if (!confirmed) {
                view.setBeepVisibility(View.VISIBLE);
                view.setGoToOrderHighlighted(beepToggle);
                beepToggle = !beepToggle;
                Utils.playSound(R.raw.beep_sound);
            } else {
                view.setBeepVisibility(View.GONE);
            }
        }
    }

    /**
     * Turns a server error code into a message resource. Known codes blank the code so the dialog
     * shows only the message, while unknown codes keep it and are logged. Every branch except the
     * bad-session one ends in finishOrder.
     */
    private void showErrorCode(String errorCode) {
        int id;
        view.resetView();
        switch (errorCode) {
            case "{\"\"error\"\":\"\"wrong_session\"\"}":
                showBadSession();
                return;
            case "acc_null":
            case "acc_empty":
            case "acc_error":
                errorCode = "";
                id = R.string.error_acc_null;
                break;
            case "ord_nothave_dri":
            case "dri_nothave_ord":
                errorCode = "";
                id = R.string.error_dri_havent_ord;
                break;
            case "dri_missing":
                errorCode = "";
                id = R.string.error_dri_missing;
                break;
            case "dri_have_ord":
                errorCode = "";
                id = R.string.error_dri_have_ord;
                break;
            // These codes also remove the order from the shared queue before the dialog.
            case "queue_time_end":
            case "ord_wl_have_dri":
            case "ord_have_dri":
                orderQueue.remove(order);
                errorCode = "";
                id = R.string.error_ord_have_dri;
                break;
            case "ord_lock":
            case "ord_locked":
            case "ord_have_dis":
                errorCode = "";
                id = R.string.error_ord_have_operator;
                break;
            case "ord_need_dial":
                errorCode = "";
                id = R.string.error_ord_need_dial;
                break;
            case "dri_toquick":
                errorCode = "";
                id = R.string.error_dri_toquick;
                break;
            case "dri_locked":
                errorCode = "";
                id = R.string.error_dri_locked;
                break;
            // Also removes the order from the shared queue.
            case "ord_missing":
                orderQueue.remove(order);
                errorCode = "";
                id = R.string.error_ord_missing;
                break;
            case "dri_orddon_limit":
            case "dri_orddone_limit":
            case "dri_ordall_limit":
                errorCode = "";
                id = R.string.error_orders_limit;
                break;
            // Unknown codes go to analytics together with the order.
            default:
                Logger.log("\u041e\u0448\u0438\u0431\u043a\u0430 %s", errorCode);
                Analytics.ErrorEvents.logUnknownError(order, errorCode);
                id = R.string.unknown_error;
                break;
        }
        view.showErrorDialog(id, errorCode);
        finishOrder();
    }

    /**
     * Sends a confirmation for an unconfirmed auto-lock order. processingQuery keeps the cancel
     * button hidden while state replies arrive. The "confirm" reply in update resets the view and
     * requests state.
     */
    public void requestCancelCheck() {
        processingQuery = true;
        view.showProcessMessage(R.string.process_query);
        view.showProgress();
        orderService.sendOrderConfirm(order);
        view.setCancelVisibility(View.GONE);
        view.setBeepVisibility(View.GONE);
    }

    /**
     * Dialing clears the late banner for good, because cancelShown stops it reappearing. The
     * stored phone must be non-null.
     */
    public void showPhone() {
        if (lateAlertShown) {
            cancelShown = true;
            view.setLateVisibility(View.GONE);
            view.setLateColor(Color.LTGRAY);
        }
        view.dialPhone(order.getPhone().trim());
    }

    public void showPrice() {
        if (!order.getPrice().equals("null")) {
            view.showPrice(order);
        } else {
            view.setPriceVisibility(View.GONE);
        }
    }

    /**
     * Map setting 0 opens the Navigator2 screen; any other value opens the navigation screen.
     */
    public void showRouteStatus() {
        if (settings.getMapSelected() == 0) {
            view.openNavigator2Screen(order);
        } else {
            view.openNavigationScreen(order);
        }
    }

    /**
     * Joins the selected option labels with spaces. Only the miniven label has no leading space,
     * so an order with just a baby chair gives a leading space. It also sets the lastNote
     * baseline.
     */
    public void showOptions(Context context) {
        String options = "";
        if (order.isMiniven()) {
            options = context.getString(R.string.miniven);
        }
        if (order.isBabyChair()) {
            options = options + " " + context.getString(R.string.baby_chair);
        }
        if (order.isCondition()) {
            options = options + " " + context.getString(R.string.condition);
        }
        if (order.isUniversal()) {
            options = options + " " + context.getString(R.string.universal);
        }
        if (order.isDelivery()) {
            options = options + " " + context.getString(R.string.delivery);
        }
        if (order.isTrunk()) {
            options = options + " " + context.getString(R.string.trunk);
        }
        if (order.isAnimals()) {
            options = options + " " + context.getString(R.string.animals);
        }
        if (order.isPilot()) {
            options = options + " " + context.getString(R.string.pilot);
        }
        if (order.isTowing()) {
            options = options + " " + context.getString(R.string.towing);
        }
        if (order.isCharge()) {
            options = options + " " + context.getString(R.string.charge);
        }

        if (!options.isEmpty()) {
            view.setOptionsText(options);
            view.setOptionsVisibility(View.VISIBLE);
        } else {
            view.setOptionsVisibility(View.GONE);
        }

        if (order.getNote() != null && !order.getNote().isEmpty() && !order.getNote().equals("null")) {
            view.setNote(order.getNote());
            lastNote = order.getNote();
        } else {
            view.setNoteVisibility(View.GONE);
        }
    }

    /**
     * Sets the socket's orders callback (chat on the order screen); only a locked order has
     * replies to observe.
     */
    public void registerObserver() {
        sessionManager.setOrdersCallback(this);
        if (settings.isOrderLocked()) {
            orderService.addObserver(this);
        }
    }

    /**
     * Navigation is disabled when either the pickup or the finish has both coordinates at zero.
     */
    public void checkCoords() {
        if ((order.getLatitude() == 0.0 && order.getLongitude() == 0.0)
                || (order.getFinishLatitude() == 0.0 && order.getFinishLongitude() == 0.0)) {
            view.setNavigationEnabled(false);
        }
    }

    /**
     * Must run before other calls. An auto-assigned order registers for replies at once; otherwise
     * assignOrder or registerObserver does it.
     */
    public void initOrder(Order newOrder, boolean autoAssigned) {
        order = newOrder;
        getByAutoLock = order.isGetByAutoLock();
        blockTimeMillis = order.getAccount().getBlockTime();
        if (autoAssigned) {
            orderService.addObserver(this);
        }
    }

    /**
     * Stores the last reply under "json_data", and stores nothing before the first one.
     */
    public void saveState(Bundle bundle) {
        if (lastResponse != null) {
            bundle.putString("json_data", lastResponse.toString());
        }
    }

    /**
     * Sets the lastFinishAddress baseline, so a later state reply with the same address does not
     * trigger the update sound.
     */
    public void showFinishAddress() {
        if (!order.getFinishAddress().equals("null")) {
            view.showAddressPoints(order.getFinishAddress());
            lastFinishAddress = order.getFinishAddress();
        } else {
            view.setFinishAddressVisibility(View.GONE);
        }
    }

    public void requestStateRefresh() {
        orderService.sendState(order, "state");
    }

    public void requestRedial() {
        orderService.sendState(order, "redial");
    }

    /**
     * Builds a directions URL from the origin to the finish point through the waypoints. Pipe
     * separators are escaped, so "1,2|3,4" becomes "1,2%7C3,4". Only the pickup coordinates are
     * checked before building it.
     */
    public void openGoogleMapsRoute() {
        if (order.getLatitude() == 0.0 && order.getLongitude() == 0.0) {
            view.showMessage(R.string.no_coords_error);
        } else {
            String origin = "&origin=" + locationProvider.getOriginCoords();
            String finish = String.valueOf(order.getFinishLatitude());
            String finishLon = String.valueOf(order.getFinishLongitude());
            String waypoints = "&waypoints=" + order.getWayPoints().replaceAll("\\|", "%7C");
            String destination = "&destination=" + finish + "," + finishLon;
            Uri navUri = Uri.parse("https://www.google.com/maps/dir/?api=1&travelmode=driving"
                    + origin + destination + waypoints);
            view.openMapApp(navUri, "com.google.android.apps.maps", "Google Maps");
        }
    }

    public void showDriverDetails() {
        view.updateActivityHeader(order.getDri());
        view.setHelpEnabled(order.isHelp());
        view.setMapContainerVisible(settings.isMapVisible());
    }

    /**
     * Setting completed makes update() ignore every later reply. The navigator opens only when the
     * setting is on and all four coordinates are non-zero. processingQuery keeps the cancel button
     * hidden.
     */
    public void completeOrder() {
        completed = true;
        view.resetView();
        if (settings.isOpenNavigatorEnabled()
                && order.getLatitude() != 0.0
                && order.getLongitude() != 0.0
                && order.getFinishLatitude() != 0.0
                && order.getFinishLongitude() != 0.0) {
            showRouteStatus();
        }
        settings.setRouteLocked(false);
        view.clearMessage();
        view.setCancelVisibility(View.GONE);
        // Replies after this are ignored, so the redial button of point A is hidden here too.
        view.setRedialVisibility(View.GONE);
        view.showEndOrderButton();
        processingQuery = true;
    }

    /**
     * Clearing unlocked lets onOrders show chat messages again.
     */
    public void onMessageRead(Account account) {
        orderService.markMessagesRead(account);
        settings.setUnlocked(false);
    }

    public void applyTextStyle() {
        view.setTextStyle(settings.getOrderTextColor(), settings.getOrderTextSize());
    }

    /**
     * Sends point A and then clears processingQuery, so cancel visibility follows state replies
     * again. An unconfirmed auto-lock order goes to the confirmation flow instead.
     */
    public void requestPointA() {
        if (getByAutoLock && !confirmed) {
            requestCancelCheck();
        } else {
            view.showProcessMessage(R.string.process_query);
            view.setCoordsVisibility(View.GONE);
            view.setRouteVisibility(View.GONE);
            view.showProgress();
            orderService.sendState(order, "point_a");
            retryCount = 0;
            processingQuery = false;
        }
    }

    /**
     * Removes both reply paths before dropping the view, so later replies do not reach it through
     * these registrations.
     */
    public void detachView() {
        orderService.deleteObserver(this);
        sessionManager.setOrdersCallback(null);
        view = null;
    }

    public void showNote() {
        if (order.getNote() != null && !order.getNote().isEmpty() && !order.getNote().equals("null")) {
            view.setNote(order.getNote());
            lastNote = order.getNote();
        } else {
            view.setNoteVisibility(View.GONE);
        }
    }

    public void showPreviousTime() {
        if (order.getPreviousTime() != null) {
            view.setPreviousTime(order.getPreviousTime() * 1000L);
        } else {
            view.setPreviousTimeVisibility(View.GONE);
        }
    }

    /**
     * The price text is 10 larger than the order text size.
     */
    public void applyPriceTextSize() {
        view.setPriceTextSize(settings.getOrderTextSize() + 10);
    }

    /**
     * Leaves the screen right after sending, without waiting for the point_c reply.
     */
    public void requestPointC() {
        view.showProgress();
        orderService.sendState(order, "point_c");
        retryCount = 0;
        finishOrder();
    }

    /**
     * The destination is hidden under the same rule checkCoords uses.
     */
    public void hideCoords() {
        if ((order.getLatitude() == 0.0 && order.getLongitude() == 0.0)
                || (order.getFinishLatitude() == 0.0 && order.getFinishLongitude() == 0.0)) {
            view.setDestinationVisibility(View.GONE);
        }
    }

    /**
     * Joins the intercity list with " -> ", so [X, Y, Z] gives "X -> Y -> Z". An empty list still
     * shows the row, with empty text.
     */
    public void showInterCityRoute() {
        if (order.isInterCity()) {
            StringBuilder routeBuilder = new StringBuilder();
            ArrayList<String> interCityList = order.getInterCityList();
            for (int i = 0; i < interCityList.size(); i++) {
                if (i == 0) {
                    routeBuilder = new StringBuilder(interCityList.get(i));
                } else {
                    routeBuilder.append(" -> ");
                    routeBuilder.append(interCityList.get(i));
                }
            }
            view.setInterCityVisibility(View.VISIBLE);
            view.setInterCityRoute(routeBuilder.toString());
        }
    }

    /**
     * Socket callback, ignored once detached. Known session errors reset the session. Chat
     * messages are shown only for this order's account, only while no changes are pending, and
     * only while no message waits for its OK.
     */
    @Override
    public void onOrders(JSONObject jsonData) {
        if (view == null) {
            return;
        }
        try {
            Logger.info("Check messages on order");
            Logger.info(jsonData.toString());
            // Only these two error codes end the session. Any other error falls through to status
            // parsing.
            if (jsonData.has("error")) {
                String error = jsonData.getString("error");
                Logger.warn(error);
                switch (error) {
                    case "wrong_session":
                        Utils.playSound(R.raw.bad_session);
                        view.showMessage(R.string.bad_session);
                        resetSession();
                        return;
                    case "driver_not_found":
                        view.showMessage(R.string.contact_to_support);
                        resetSession();
                        return;
                }
            }
            // A reply without a status array throws here, and the exception is logged.
            JSONArray statusArray = jsonData.getJSONArray("status");
            Account account = order.getAccount();

            for (int i = 0; i < statusArray.length(); i++) {
                JSONObject statusObj = statusArray.getJSONObject(i);
                // Each entry must carry an order key; a missing one throws and stops the loop.
                statusObj.getString("order");
                String manId = "";
                // A missing fmanid is swallowed, and the entry is compared with an empty id.
                try {
                    manId = statusObj.getString("fmanid");
                } catch (Exception ex) {
                    // ignore
                }
                if (account.getId().equals(manId) && !statusObj.isNull("message") && !settings.isChangesPending() && !settings.isUnlocked()) {
                    showChatMessage(statusObj.getString("message"), account);
                }
            }
        } catch (JSONException ex) {
            Logger.error(ex);
        }
    }

    public void attachView(OrderFragment newView) {
        view = newView;
    }

    /**
     * The miniven setting picks the renderer. lastResponse is replaced only after rendering
     * returns. Any exception, including malformed JSON, is dropped silently.
     */
    public void onOrderMessage(String message) {
        try {
            if (message != null) {
                JSONObject json = new JSONObject(message);
                if (!settings.isMinivenEnabled()) {
                    applyOrderData(json);
                } else {
                    applyPushData(json);
                }
                lastResponse = json;
            } else if (settings.isMinivenEnabled()) {
                view.clearMessage();
            }
        } catch (Exception ex) {
            // ignore
        }
    }

    public void applyAcceptButtonPosition() {
        view.setAcceptButtonPosition(settings.getAcceptButtonPosition());
    }

    public void showArea() {
        if (!order.getArea().equals("null")) {
            view.setAreaText(order.getArea());
        } else {
            view.setAreaVisibility(View.GONE);
        }
    }

    public void applyTheme() {
        view.setMapStyleDisabled(settings.getThemeId() == R.style.Taxoid_Theme_Light);
    }

    /**
     * Before any reply, the late timer shows the full block time.
     */
    public void showBlockTime() {
        view.setLateTime(blockTimeMillis);
    }

    /**
     * Unlike the other coordinate checks, one non-zero coordinate is enough, so latitude 0 with
     * longitude 30 counts. Even then the button shows only when not waitingForDriver.
     */
    public void updateMapVisibility() {
        if (order.getLatitude() != 0.0 || order.getLongitude() != 0.0) {
            if (waitingForDriver) {
                view.setRouteButtonVisibility(View.GONE);
            } else {
                view.setRouteButtonVisibility(View.VISIBLE);
            }
        } else {
            view.setRouteButtonVisibility(View.GONE);
        }
    }

    /**
     * Registers as observer before sending, so the assign reply is received. It also stops the
     * socket and asks listeners to clear the orders list.
     */
    public void assignOrder() {
        view.showProgress();
        sessionManager.stop();
        orderService.addObserver(this);
        sessionManager.postEvent(new MessageEvent("clear_orders_list", null, null));
        orderService.sendState(order, "assign");
    }

    /**
     * Route app setting 0 opens Google Maps and 1 opens Waze. Any other value does nothing.
     */
    public void openNavigation() {
        if (order.getLatitude() == 0.0 && order.getLongitude() == 0.0) {
            view.showMessage(R.string.no_coords_error);
        } else {
            Uri navUri;
            String pkg;
            String name;
            if (settings.getMapRouteSelected() == 0) {
                navUri = Uri.parse("google.navigation:q=" + order.getLatitude() + "," + order.getLongitude());
                pkg = "com.google.android.apps.maps";
                name = "Google Maps";
            } else if (settings.getMapRouteSelected() == 1) {
                navUri = Uri.parse("waze://?ll=" + order.getLatitude() + "," + order.getLongitude() + "&navigate=yes");
                pkg = "com.waze";
                name = "Waze";
            } else {
                return;
            }
            view.openMapApp(navUri, pkg, name);
        }
    }

    public void requestPointB() {
        view.showProgress();
        orderService.sendState(order, "point_b");
        retryCount = 0;
    }

    @Override
    public void update(Observable o, Object arg) {
        JSONObject jsonData = (JSONObject) arg;
        Logger.debug(jsonData.toString());
        if (completed) {
            return;
        }
        if (!view.isAttached()) {
            return;
        }
        String response = "";
        try {
            response = jsonData.getString("response");
            switch (response) {
                // Action acknowledgements are answered with a revise request, and the revise reply
                // is then handled by handleStatusEvent.
                case "assign":
                case "point_a":
                case "point_b":
                case "cancel":
                    orderService.sendRevise(order, response);
                    break;
                // A point_c reply also finishes the order, on top of requestPointC's own finish.
                case "point_c":
                    finishOrder();
                    break;
                case "redial":
                    orderService.sendState(order, "state");
                    break;
                case "revise":
                    handleStatusEvent(jsonData);
                    break;
                case "state":
                    applyOrderStatus(jsonData);
                    break;
                case "confirm":
                    view.resetView();
                    orderService.sendState(order, "state");
                    break;
                default:
                    break;
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
            // A state reply that fails to parse is retried with update value 1, so the state cycle
            // keeps running.
            if (response.equals("state")) {
                orderService.sendOrderRequest(order, "state", 1L);
            }
        }
    }

    public void showStayTime() {
        if (order.getStayTime() != 0) {
            view.showStayTime();
        } else {
            view.setStayTimeVisibility(View.GONE);
        }
    }

    /**
     * The cancel reply leads to a revise, and a successful revise removes the order and leaves the
     * screen.
     */
    public void requestCancel() {
        view.showProcessMessage(R.string.process_query);
        view.showProgress();
        orderService.sendState(order, "cancel");
    }

    public void showBarrel() {
        view.setBarrelVisible(order.isBarrel());
    }

    /**
     * The pickup distance shows "0.0" at 1 m or less; otherwise it shows kilometres, so 1500 m
     * gives about 1.5. A start address of "null" hides both the address and the coordinate rows.
     */
    public void showStartAddress() {
        double distKm;
        if (!order.getStartAddress().equals("null")) {
            view.bindOrder(order);
            if (!order.getPorch().equals("null") && !order.getPorch().equals("")) {
                view.setStartAddress(order.getStartAddress() + " \u043f. " + order.getPorch());
            } else {
                view.setStartAddress(order.getStartAddress());
            }

            if (order.isHaveCoords()) {
                view.setCoordsVisibility(View.VISIBLE);
                distKm = 0.0;
                if (order.getDistance() > 1.0f) {
                    distKm = order.getDistance() / 1000.0f;
                }
                String startPointDistance = String.valueOf(distKm);
                String routeDistance = String.valueOf(order.getDistanceOfRoute() / 1000.0f);
                view.setDistance(startPointDistance, routeDistance);
            }
        } else {
            view.setStartAddressVisibility(View.GONE);
            view.setCoordsVisibility(View.GONE);
        }
    }

    public void applyRoutButtonPosition() {
        view.setRoutButtonPosition(settings.getRoutButtonPosition());
    }
}
