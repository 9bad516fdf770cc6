/*
 * Keeps one process-wide set of display, order-filter, auto-lock, vehicle-option and permission
 * values, with the shared object created lazily by getInstance on its first call. Values start at
 * the field defaults below; loadSettings overwrites most of them once from the default
 * SharedPreferences, and saveSettings writes them back with apply. Several setters also report the
 * new value through Analytics.FilterEvents. Two distance pairs keep a running minimum next to the
 * latest reading. Attestation state counts as stale after a fixed age in seconds, and Card objects
 * are cached in memory by ride key without being persisted.
 */
package app.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;

import app.core.Analytics;
import com.pk.taxoid.R;
import com.pk.taxoid.models.MockGPSAvailable;
import com.pk.taxoid.models.standart.Card;
import logging.Logger;
import app.location.Address;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All state lives in plain instance fields with no synchronization, so callers on different
 * threads get no visibility or ordering guarantees from this class.
 */
public final class AppSettings {

    /**
     * Stays null until the first getInstance call, and is never cleared afterwards.
     */
    private static AppSettings instance;

    /**
     * The plain null check creates the object on the first call, and each later call returns that
     * same object; the check itself is not synchronized.
     */
    public static AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    /**
     * Only the field initializers run here, so every value is a default until loadSettings reads
     * the stored preferences.
     */
    public AppSettings() {
        // instance is created and discarded
        new MockGPSAvailable();
    }


    /**
     * Persisted under "signal_type"; loadSettings uses this default of 1 when the key is absent.
     */
    private int signalType = 1;
    private int language = 0;
    /**
     * The two button positions default to 2 and 1 and are persisted under "rout_button_position"
     * and "accept_button_position".
     */
    private int routButtonPosition = 2;
    private int acceptButtonPosition = 1;
    private int mapSelected = 0;
    private int mapRouteSelected = 0;
    /**
     * Both text sizes default to 18; loadSettings falls back to these field values, so changing
     * the default here also changes the load fallback.
     */
    private int orderTextSize = 18;
    private int addressTextSize = 18;
    private int grayOrdersPosition = 0;
    /**
     * curDistanceToClient and minDistance use 0 to mean "no value yet" in updateCurDistance and
     * updateMinDistance; only curDistanceToClient is persisted.
     */
    private int curDistanceToClient = 0;
    private int minDistance = 0;
    /**
     * These two hold the most recent value passed to the update methods, whatever its size, and
     * are never saved.
     */
    private int lastCurDistance = 0;
    private int lastDistance = 0;
    /**
     * The price range defaults to 20..500; nothing here enforces from <= to.
     */
    private int filterPriceFrom = 20;
    private int filterPriceTo = 500;
    /**
     * One radius per final-address slot, each defaulting to 1000 and persisted under its own key.
     */
    private int filterFinalAddressRadius = 1000;
    private int filterFinalAddressRadius2 = 1000;
    private int filterFinalAddressRadius3 = 1000;
    /**
     * Colors are packed ARGB ints, persisted as plain ints.
     */
    private int orderTextColor = Color.WHITE;
    private int orderAddressTextColor = Color.WHITE;

    /**
     * loadSettings gives literal fallbacks for booleans rather than reading these fields, so a
     * default changed here must also be changed in the matching getBoolean call.
     */
    private boolean vibrationEnabled = true;
    private boolean deletedOrdersEnabled = true;
    private boolean showFinalAddress = true;
    private boolean confirmAcceptingOrder = true;
    private boolean filterEnabled = false;
    /**
     * autoLockActive is not read or written by loadSettings/saveSettings, so it resets to false in
     * each new process.
     */
    private boolean autoLockActive = false;
    private boolean autoLockPrevious = false;
    private boolean autoLockNote = true;
    private boolean autoLockCard = false;
    private boolean autoLockCard2card = false;
    private boolean mapVisible = false;
    private boolean showAutoLockLabel = true;
    /**
     * Defaults to true, and its setter also reports the new value to analytics.
     */
    private boolean autoLockDisabled = true;
    private boolean filterPrice = false;
    private boolean filterFinalAddress = false;
    private boolean filterFinalAddress2 = false;
    private boolean filterFinalAddress3 = false;
    private boolean disableFilterEnabled = true;
    private boolean showUnfilteredOrders = true;
    private boolean showGrayOrders = true;
    private boolean openNavigatorEnabled = false;
    /**
     * routeLocked, like orderLocked, unlocked, confirmed and mapLocked below, is kept in memory
     * only and never stored.
     */
    private boolean routeLocked = false;

    /**
     * These flags only record what a caller set; this class does not query the system for the
     * permissions. All four are persisted.
     */
    private boolean permissionPhone = false;
    private boolean permissionNavigation = false;
    private boolean permissionWriteStorage = false;
    private boolean mapDarkTheme = false;

    private boolean orderLocked = false;
    private boolean unlocked = false;

    private boolean confirmed = false;
    private boolean mapLocked = false;
    /**
     * Vehicle and ride option flags, each default false and each persisted under an
     * "is_..._enabled" key.
     */
    private boolean minivenEnabled = false;
    private boolean conditionEnabled = false;
    private boolean universalEnabled = false;
    private boolean babyChairEnabled = false;
    private boolean deliveryEnabled = false;
    private boolean trunkEnabled = false;
    private boolean animalsEnabled = false;
    private boolean pilotEnabled = false;
    private boolean towingEnabled = false;
    private boolean chargeEnabled = false;



    /**
     * The three address objects are never replaced. loadSettings fills them in place, and getters
     * return the live objects, so a caller's edits are what saveSettings later writes.
     */
    private Address finalAddress = new Address();
    private Address finalAddress2 = new Address();
    private Address finalAddress3 = new Address();

    /**
     * loadSettings reads this from "notification_token", but saveSettings does not write that key.
     */
    private String notificationToken = "";


    /**
     * loadSettings falls back to this same style resource id, not to the current field value.
     */
    private int themeId = R.style.Taxoid_Theme;

    /**
     * Set by the first loadSettings call and never reset, so later calls do not re-read
     * preferences.
     */
    private boolean settingsLoaded = false;

    /**
     * Persisted under "route_from"; the default string is kept as is when the key is absent.
     */
    private String routeFrom = "visicom";
    /**
     * The time is compared against System.currentTimeMillis() / 1000, so it must be in seconds
     * since the epoch; 0 means no attestation is recorded.
     */
    private String lastAttestation = "";
    /**
     * Stored and returned as an opaque string; its format is not interpreted here.
     */
    private String lockedApps = "";
    private long lastAttestationTime = 0L;


    /**
     * Held by reference for the life of the object and never persisted.
     */
    private Bundle stateBundle = null;

    /**
     * In memory only, keyed by ride uid; a HashMap accepts null keys and values, and entries stay
     * until removeCard is called.
     */
    private Map<String, Card> cardsByKey = new HashMap<>();
    /**
     * Not persisted; it resets to false in each new process.
     */
    private boolean changesPending = false;



    /**
     * Null until loadSettings runs, which sets it to the stored value or "". If saveSettings runs
     * first, putString with null removes the key.
     */
    private String changesShownVersion;

    /**
     * Maps the string keys "0" through "8" to lists of matching phrases. Each list is an anonymous
     * ArrayList subclass filled in its instance initializer, and the returned HashMap is mutable.
     */
    private static Map<String, List<String>> buildCommentTemplates() {
        Map<String, List<String>> map = new HashMap<String, List<String>>();
        map.put("0", new ArrayList<String>(){{
            add("пассажиру нужен пустой багажник");
            add("пасажиру потрібен порожній багажник");
            add("пустой багажник");
        }});
        map.put("1", new ArrayList<String>(){{
            add("собака");
            add("собачка");
            add("щенок");
            add("кошка");
            add("кот");
            add("котяка");
            add("котик");
            add("котенок");
            add("животное");
            add("перевоз животного");
        }});
        map.put("2", new ArrayList<String>(){{
            add("детское кресло");
        }});
        map.put("3", new ArrayList<String>(){{
            add("межгород");
        }});
        map.put("4", new ArrayList<String>(){{
            add("по городу");
        }});
        map.put("5", new ArrayList<String>(){{
            add("прикурка");
        }});
        map.put("6", new ArrayList<String>(){{
            add("буксировка");
            add("буксировання");
        }});
        map.put("7", new ArrayList<String>(){{
            add("пилотирование");
            add("пілотування");
        }});
        map.put("8", new ArrayList<String>(){{
            add("почасовая оплата");
        }});
        return map;
    }

    static {
        buildCommentTemplates();
    }

    public int getOrderAddressTextColor() {
        return orderAddressTextColor;
    }

    public void setAcceptButtonPosition(int acceptButtonPosition) {
        this.acceptButtonPosition = acceptButtonPosition;
    }

    public void setRouteLocked(boolean routeLocked) {
        this.routeLocked = routeLocked;
    }

    public int getOrderTextColor() {
        return orderTextColor;
    }

    public void setAddressTextSize(int addressTextSize) {
        this.addressTextSize = addressTextSize;
    }

    public void setRoutButtonPosition(int routButtonPosition) {
        this.routButtonPosition = routButtonPosition;
    }

    public int getOrderTextSize() {
        return orderTextSize;
    }

    public void setAnimalsEnabled(boolean animalsEnabled) {
        this.animalsEnabled = animalsEnabled;
    }

    public void setRouteFrom(String routeFrom) {
        this.routeFrom = routeFrom;
    }

    public int getRoutButtonPosition() {
        return routButtonPosition;
    }

    public void setAutoLockCard2card(boolean autoLockCard2card) {
        this.autoLockCard2card = autoLockCard2card;
    }

    public void setMapRouteSelected(int mapRouteSelected) {
        this.mapRouteSelected = mapRouteSelected;
    }

    public String getRouteFrom() {
        return routeFrom;
    }

    public void setAutoLockCard(boolean autoLockCard) {
        this.autoLockCard = autoLockCard;
    }

    public void setShowAutoLockLabel(boolean showAutoLockLabel) {
        this.showAutoLockLabel = showAutoLockLabel;
    }

    public int getMapRouteSelected() {
        return mapRouteSelected;
    }

    /**
     * Besides storing the flag, reports it through Analytics.FilterEvents on every call, even when
     * the value is unchanged.
     */
    public void setAutoLockDisabled(boolean autoLockDisabled) {
        this.autoLockDisabled = autoLockDisabled;
        Analytics.FilterEvents.logAutoLockDisabled(autoLockDisabled);
    }

    public void setShowFinalAddress(boolean showFinalAddress) {
        this.showFinalAddress = showFinalAddress;
    }

    public int getSignalType() {
        return this.signalType;
    }

    /**
     * Assigns directly and so skips the keep-the-smaller rule of updateMinDistance; the value is
     * also reported to analytics.
     */
    public void setMinDistance(int minDistance) {
        this.minDistance = minDistance;
        Analytics.FilterEvents.logAutoLockDistance(minDistance);
    }

    /**
     * Stores the flag and reports it to analytics on each call.
     */
    public void setShowGrayOrders(boolean showGrayOrders) {
        this.showGrayOrders = showGrayOrders;
        Analytics.FilterEvents.logGrayOrders(showGrayOrders);
    }

    public Bundle getStateBundle() {
        return stateBundle;
    }

    public void setAutoLockActive(boolean autoLockActive) {
        this.autoLockActive = autoLockActive;
    }

    /**
     * Stores the flag and reports it to analytics on each call.
     */
    public void setShowUnfilteredOrders(boolean showUnfilteredOrders) {
        this.showUnfilteredOrders = showUnfilteredOrders;
        Analytics.FilterEvents.logUnfilteredOrders(showUnfilteredOrders);
    }

    public int getThemeId() {
        return this.themeId;
    }

    public void setAutoLockPrevious(boolean autoLockPrevious) {
        this.autoLockPrevious = autoLockPrevious;
    }

    public void setSignalType(int signalType) {
        this.signalType = signalType;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public void setBabyChairEnabled(boolean babyChairEnabled) {
        this.babyChairEnabled = babyChairEnabled;
    }

    /**
     * Keeps the given Bundle reference itself, so later changes the caller makes to it are visible
     * through getStateBundle.
     */
    public void setStateBundle(Bundle bundle) {
        this.stateBundle = bundle;
    }

    public boolean isAnimalsEnabled() {
        return this.animalsEnabled;
    }

    public void setChargeEnabled(boolean chargeEnabled) {
        this.chargeEnabled = chargeEnabled;
    }

    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }

    public boolean isAutoLockCard2card() {
        return this.autoLockCard2card;
    }

    public void setConfirmAcceptingOrder(boolean confirmAcceptingOrder) {
        this.confirmAcceptingOrder = confirmAcceptingOrder;
    }

    public void setTowingEnabled(boolean towingEnabled) {
        this.towingEnabled = towingEnabled;
    }

    public boolean isAutoLockCard() {
        return this.autoLockCard;
    }

    public void setDeletedOrdersEnabled(boolean deletedOrdersEnabled) {
        this.deletedOrdersEnabled = deletedOrdersEnabled;
    }

    public void setTrunkEnabled(boolean trunkEnabled) {
        this.trunkEnabled = trunkEnabled;
    }

    public boolean isAutoLockDisabled() {
        return autoLockDisabled;
    }

    public void setDeliveryEnabled(boolean deliveryEnabled) {
        this.deliveryEnabled = deliveryEnabled;
    }

    public void setVibrationEnabled(boolean vibrationEnabled) {
        this.vibrationEnabled = vibrationEnabled;
    }

    public boolean isAutoLockActive() {
        return autoLockActive;
    }

    public void setDisableFilterEnabled(boolean disableFilterEnabled) {
        this.disableFilterEnabled = disableFilterEnabled;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    public boolean isAutoLockPrevious() {
        return autoLockPrevious;
    }

    public void setCurDistanceToClient(int curDistanceToClient) {
        this.curDistanceToClient = curDistanceToClient;
    }

    public boolean isBabyChairEnabled() {
        return this.babyChairEnabled;
    }

    public boolean isChargeEnabled() {
        return chargeEnabled;
    }

    public void setFilterEnabled(boolean filterEnabled) {
        this.filterEnabled = filterEnabled;
    }

    public void setFilterFinalAddress(boolean filterFinalAddress) {
        this.filterFinalAddress = filterFinalAddress;
    }

    public void setFilterFinalAddress2(boolean filterFinalAddress2) {
        this.filterFinalAddress2 = filterFinalAddress2;
    }

    public boolean isConditionEnabled() {
        return conditionEnabled;
    }

    public void setFilterFinalAddress3(boolean filterFinalAddress3) {
        this.filterFinalAddress3 = filterFinalAddress3;
    }

    public boolean isConfirmAcceptingOrder() {
        return this.confirmAcceptingOrder;
    }

    public boolean isDeletedOrdersEnabled() {
        return this.deletedOrdersEnabled;
    }

    public void setFilterFinalAddressRadius(int filterFinalAddressRadius) {
        this.filterFinalAddressRadius = filterFinalAddressRadius;
    }

    public boolean isDeliveryEnabled() {
        return this.deliveryEnabled;
    }

    public void setFilterFinalAddressRadius2(int filterFinalAddressRadius2) {
        this.filterFinalAddressRadius2 = filterFinalAddressRadius2;
    }

    public boolean isDisableFilterEnabled() {
        return disableFilterEnabled;
    }

    public void setFilterFinalAddressRadius3(int filterFinalAddressRadius3) {
        this.filterFinalAddressRadius3 = filterFinalAddressRadius3;
    }

    public boolean isFilterEnabled() {
        return filterEnabled;
    }

    public void setFilterPrice(boolean filterPrice) {
        this.filterPrice = filterPrice;
    }

    public boolean isFilterFinalAddress() {
        return filterFinalAddress;
    }

    /**
     * Logs both bounds as one "from->to" string using the current upper bound;
     * setFilterPriceFrom(50) while the upper bound is 500 logs "50->500".
     */
    public void setFilterPriceFrom(int filterPriceFrom) {
        this.filterPriceFrom = filterPriceFrom;
        Analytics.FilterEvents.logFilterPrice(filterPriceFrom + "->" + filterPriceTo);
    }

    public boolean isFilterFinalAddress2() {
        return filterFinalAddress2;
    }

    /**
     * Logs the pair after the assignment; setFilterPriceTo(300) while the lower bound is 20 logs
     * "20->300".
     */
    public void setFilterPriceTo(int filterPriceTo) {
        this.filterPriceTo = filterPriceTo;
        Analytics.FilterEvents.logFilterPrice(filterPriceFrom + "->" + filterPriceTo);
    }

    /**
     * Replaces any card already stored under the same key.
     */
    public void putCard(String rideUid, Card value) {
        this.cardsByKey.put(rideUid, value);
    }

    public boolean isFilterFinalAddress3() {
        return filterFinalAddress3;
    }

    public void setGrayOrdersPosition(int grayOrdersPosition) {
        this.grayOrdersPosition = grayOrdersPosition;
    }

    public boolean isFilterPrice() {
        return filterPrice;
    }

    public void setConditionEnabled(boolean conditionEnabled) {
        this.conditionEnabled = conditionEnabled;
    }

    /**
     * Does nothing if the key is not present.
     */
    public void removeCard(String rideUid) {
        this.cardsByKey.remove(rideUid);
    }

    public boolean isMapDarkTheme() {
        return mapDarkTheme;
    }

    public void setMinivenEnabled(boolean minivenEnabled) {
        this.minivenEnabled = minivenEnabled;
    }

    public int getAcceptButtonPosition() {
        return acceptButtonPosition;
    }

    public boolean isMapVisible() {
        return mapVisible;
    }

    public void setChangesPending(boolean changesPending) {
        this.changesPending = changesPending;
    }

    public int getAddressTextSize() {
        return addressTextSize;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public void setUniversalEnabled(boolean universalEnabled) {
        this.universalEnabled = universalEnabled;
    }

    public int getMinDistance() {
        return minDistance;
    }

    public boolean isMinivenEnabled() {
        return this.minivenEnabled;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    /**
     * Returns null when no card has been stored for the key.
     */
    public Card getCard(String rideUid) {
        return this.cardsByKey.get(rideUid);
    }

    /**
     * Returns true when no time has been recorded, or when more than 172800 seconds have passed
     * since it. With a last time of 1000, a current time of 173800 gives a difference of exactly
     * 172800 and returns false, while 173801 returns true. A last time later than now gives a
     * negative difference and returns false. Both times are logged on every call that gets past
     * the zero check.
     */
    public boolean isAttestationExpired() {
        if (lastAttestationTime == 0L)
            return true;
        long currentTime = System.currentTimeMillis() / 1000;
        Logger.logFormat("Current time %d", currentTime);
        Logger.logFormat("Last time %d", lastAttestationTime);
        if (currentTime - lastAttestationTime > 172800) // 48 hours
            return true;
        return false;
    }

    public void setLastAttestation(String lastAttestation) {
        this.lastAttestation = lastAttestation;
    }

    public int getCurDistanceToClient() {
        return curDistanceToClient;
    }

    public boolean isMapLocked() {
        return mapLocked;
    }

    /**
     * Must be in epoch seconds to match the comparison in isAttestationExpired; storing
     * milliseconds would make the difference negative, so the value would never expire.
     */
    public void setLastAttestationTime(long lastAttestationTime) {
        this.lastAttestationTime = lastAttestationTime;
    }

    // 1 plus one per enabled final-address or price filter
    public int getOptionCount() {
        // The first final-address filter sets the starting count. With all three address filters
        // and the price filter on, the count is 2 + 1 + 1 + 1 = 5; with all off it is 1. The
        // master filterEnabled flag is not consulted.
        int c = isFilterFinalAddress() ? 2 : 1;
        if (isFilterFinalAddress2()) c++;
        if (isFilterFinalAddress3()) c++;
        if (isFilterPrice()) c++;
        return c;
    }

    public boolean isOrderLocked() {
        return orderLocked;
    }

    public void setLockedApps(String lockedApps) {
        this.lockedApps = lockedApps;
    }

    public int getFilterFinalAddressRadius() {
        return filterFinalAddressRadius;
    }

    public boolean isOpenNavigatorEnabled() {
        return openNavigatorEnabled;
    }

    public void setMapSelected(int mapSelected) {
        this.mapSelected = mapSelected;
    }

    public int getFilterFinalAddressRadius2() {
        return filterFinalAddressRadius2;
    }

    public boolean isChangesPending() {
        return changesPending;
    }

    public void setMapDarkTheme(boolean mapDarkTheme) {
        this.mapDarkTheme = mapDarkTheme;
    }

    public int getFilterFinalAddressRadius3() {
        return filterFinalAddressRadius3;
    }

    public boolean isPermissionNavigation() {
        return permissionNavigation;
    }

    public void setMapVisible(boolean mapVisible) {
        this.mapVisible = mapVisible;
    }

    public int getFilterPriceFrom() {
        return filterPriceFrom;
    }

    public boolean isPermissionPhone() {
        return permissionPhone;
    }

    // keeps the smallest non-zero distance and remembers the last one given
    public void updateMinDistance(int newDistance) {
        // Example: starting from 0, the calls 300, 500, 200 leave minDistance at 300, then 300,
        // then 200, while lastDistance ends at 200. Passing 0 sets the minimum back to 0, so the
        // next call starts a new minimum.
        if (minDistance == 0 || minDistance > newDistance) {
            minDistance = newDistance;
        }
        lastDistance = newDistance;
    }

    public int getFilterPriceTo() {
        return filterPriceTo;
    }

    public boolean isPermissionWriteStorage() {
        return permissionWriteStorage;
    }

    public void updateCurDistance(int newCurDistance) {
        // Same running-minimum rule as updateMinDistance. curDistanceToClient is persisted but
        // lastCurDistance is not, so after a restart the minimum survives and the latest reading
        // reads 0.
        if (curDistanceToClient == 0 || curDistanceToClient > newCurDistance) {
            curDistanceToClient = newCurDistance;
        }
        lastCurDistance = newCurDistance;
    }

    public Address getFinalAddress() {
        return finalAddress;
    }

    public boolean isPilotEnabled() {
        return pilotEnabled;
    }

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }

    public Address getFinalAddress2() {
        return finalAddress2;
    }

    public boolean isRouteLocked() {
        return routeLocked;
    }

    public void setMapLocked(boolean mapLocked) {
        this.mapLocked = mapLocked;
    }

    public Address getFinalAddress3() {
        return finalAddress3;
    }

    public boolean isShowAutoLockLabel() {
        return showAutoLockLabel;
    }

    public void setNotificationToken(String notificationToken) {
        this.notificationToken = notificationToken;
    }

    public int getGrayOrdersPosition() {
        return grayOrdersPosition;
    }

    public boolean isShowFinalAddress() {
        return showFinalAddress;
    }

    public void setOrderLocked(boolean orderLocked) {
        this.orderLocked = orderLocked;
    }

    public boolean isShowGrayOrders() {
        return showGrayOrders;
    }

    public void setOpenNavigatorEnabled(boolean openNavigatorEnabled) {
        this.openNavigatorEnabled = openNavigatorEnabled;
    }

    public boolean isShowUnfilteredOrders() {
        return showUnfilteredOrders;
    }

    public void setOrderAddressTextColor(int orderAddressTextColor) {
        this.orderAddressTextColor = orderAddressTextColor;
    }

    public int getLanguage() {
        return language;
    }

    public String getLastAttestation() {
        return lastAttestation;
    }

    public boolean isTowingEnabled() {
        return towingEnabled;
    }

    public void setOrderTextColor(int orderTextColor) {
        this.orderTextColor = orderTextColor;
    }

    public String getLockedApps() {
        return lockedApps;
    }

    public boolean isTrunkEnabled() {
        return trunkEnabled;
    }

    public void setOrderTextSize(int orderTextSize) {
        this.orderTextSize = orderTextSize;
    }

    public int getMapSelected() {
        return mapSelected;
    }

    public boolean isUniversalEnabled() {
        return universalEnabled;
    }

    public void setPermissionNavigation(boolean permissionNavigation) {
        this.permissionNavigation = permissionNavigation;
    }

    public int getLastDistance() {
        return lastDistance;
    }

    public boolean isVibrationEnabled() {
        return vibrationEnabled;
    }

    public void setPermissionPhone(boolean permissionPhone) {
        this.permissionPhone = permissionPhone;
    }

    public int getLastCurDistance() {
        return lastCurDistance;
    }

    /**
     * Reads each persisted key from the default SharedPreferences. Int and string settings fall
     * back to the current field values, while booleans, themeId, changesShownVersion and the
     * addresses use literal fallbacks. Runtime-only flags such as autoLockActive and orderLocked
     * are left untouched.
     */
    public void loadSettings(Context context) {
        // A second call returns at once, so values written to preferences after the first load are
        // not picked up by this object.
        if (settingsLoaded) return; // when called second time
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        settingsLoaded = true;
        signalType = prefs.getInt("signal_type", signalType);
        orderTextSize = prefs.getInt("order_text_size", orderTextSize);
        addressTextSize = prefs.getInt("address_text_size", addressTextSize);
        routButtonPosition = prefs.getInt("rout_button_position", routButtonPosition);
        acceptButtonPosition = prefs.getInt("accept_button_position", acceptButtonPosition);
        curDistanceToClient = prefs.getInt("cur_distance_to_client", curDistanceToClient);
        filterPriceFrom = prefs.getInt("filter_price_from", filterPriceFrom);
        filterPriceTo = prefs.getInt("filter_price_to", filterPriceTo);
        filterFinalAddressRadius = prefs.getInt("filter_final_address_radius", filterFinalAddressRadius);
        filterFinalAddressRadius2 = prefs.getInt("filter_final_address_radius2", filterFinalAddressRadius2);
        filterFinalAddressRadius3 = prefs.getInt("filter_final_address_radius3", filterFinalAddressRadius3);
        grayOrdersPosition = prefs.getInt("gray_orders_position", grayOrdersPosition);
        orderTextColor = prefs.getInt("order_text_color", orderTextColor);
        orderAddressTextColor = prefs.getInt("order_address_text_color", orderAddressTextColor);
        notificationToken = prefs.getString("notification_token", notificationToken);
        // Each literal fallback here matches the field default declared above; keep them in step
        // if either changes.
        vibrationEnabled = prefs.getBoolean("is_vibration_enabled", true);
        deletedOrdersEnabled = prefs.getBoolean("is_deleted_orders_enabled", true);
        showFinalAddress = prefs.getBoolean("is_show_final_address", true);
        filterEnabled = prefs.getBoolean("is_filter_enabled", false);
        filterPrice = prefs.getBoolean("is_filter_price", false);
        filterFinalAddress = prefs.getBoolean("is_filter_final_address", false);
        filterFinalAddress2 = prefs.getBoolean("is_filter_final_address2", false);
        filterFinalAddress3 = prefs.getBoolean("is_filter_final_address3", false);
        autoLockNote = prefs.getBoolean("is_auto_lock_note", true);
        autoLockCard = prefs.getBoolean("is_auto_lock_card", false);
        autoLockCard2card = prefs.getBoolean("is_auto_lock_card2card", false);
        mapVisible = prefs.getBoolean("is_map_visible", false);
        autoLockPrevious = prefs.getBoolean("is_auto_lock_previous", false);
        showAutoLockLabel = prefs.getBoolean("is_show_auto_lock_label", true);
        autoLockDisabled = prefs.getBoolean("is_auto_lock_disabled", true);
        disableFilterEnabled = prefs.getBoolean("is_disable_filter_enabled", true);
        openNavigatorEnabled = prefs.getBoolean("is_open_navigator_enabled", false);
        showUnfilteredOrders = prefs.getBoolean("is_show_unfiltered_orders", true);
        showGrayOrders = prefs.getBoolean("is_show_gray_orders", true);
        confirmAcceptingOrder = prefs.getBoolean("is_confirm_accepting_order", true);
        permissionPhone = prefs.getBoolean("is_permission_phone", false);
        permissionNavigation = prefs.getBoolean("is_permission_navigation", false);
        permissionWriteStorage = prefs.getBoolean("is_permission_write_storage", false);
        mapDarkTheme = prefs.getBoolean("is_map_dark_theme", false);
        minivenEnabled = prefs.getBoolean("is_miniven_enabled", false);
        conditionEnabled = prefs.getBoolean("is_condition_enabled", false);
        universalEnabled = prefs.getBoolean("is_universal_enabled", false);
        babyChairEnabled = prefs.getBoolean("is_baby_chair_enabled", false);
        deliveryEnabled = prefs.getBoolean("is_delivery_enabled", false);
        trunkEnabled = prefs.getBoolean("is_trunk_enabled", false);
        animalsEnabled = prefs.getBoolean("is_animals_enabled", false);
        pilotEnabled = prefs.getBoolean("is_pilot_enabled", false);
        towingEnabled = prefs.getBoolean("is_towing_enabled", false);
        chargeEnabled = prefs.getBoolean("is_charge_enabled", false);
        // Falls back to the theme resource id directly, ignoring any value set through setThemeId
        // before loading.
        themeId = prefs.getInt("theme_id", R.style.Taxoid_Theme);
        mapSelected = prefs.getInt("map_selected", mapSelected);
        mapRouteSelected = prefs.getInt("map_route_selected", mapRouteSelected);
        routeFrom = prefs.getString("route_from", routeFrom);
        lastAttestation = prefs.getString("last_attestation", lastAttestation);
        lastAttestationTime = prefs.getLong("last_attestation_time", lastAttestationTime);
        lockedApps = prefs.getString("locked_apps", lockedApps);
        language = prefs.getInt("language", language);
        // A missing key gives "", not null, so after loading this field is non-null unless the
        // stored value itself is null.
        changesShownVersion = prefs.getString("changes_shown_version", "");
        // A missing address key yields "", and a missing coordinate key yields 0L, which
        // longBitsToDouble turns into 0.0.
        finalAddress.setAddress(prefs.getString("final_address", ""));
        // Coordinates are stored as raw long bits, so this decoding must mirror the
        // doubleToRawLongBits call in saveSettings.
        finalAddress.setLatitude(Double.longBitsToDouble(prefs.getLong("final_latitude", 0L)));
        finalAddress.setLongitude(Double.longBitsToDouble(prefs.getLong("final_longitude", 0L)));
        finalAddress2.setAddress(prefs.getString("final_address2", ""));
        finalAddress2.setLatitude(Double.longBitsToDouble(prefs.getLong("final_latitude2", 0L)));
        finalAddress2.setLongitude(Double.longBitsToDouble(prefs.getLong("final_longitude2", 0L)));
        finalAddress3.setAddress(prefs.getString("final_address3", ""));
        finalAddress3.setLatitude(Double.longBitsToDouble(prefs.getLong("final_latitude3", 0L)));
        finalAddress3.setLongitude(Double.longBitsToDouble(prefs.getLong("final_longitude3", 0L)));
        Logger.log("Settings have loaded!");
    }

    public void setPermissionWriteStorage(boolean permissionWriteStorage) {
        this.permissionWriteStorage = permissionWriteStorage;
    }


    public String getNotificationToken() {
        return notificationToken;
    }

    /**
     * Writes every value from the current fields, including ones never loaded. Calling it before
     * loadSettings therefore replaces stored values with the field defaults. notificationToken and
     * the runtime-only flags are not written.
     */
    public void saveSettings(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("signal_type", signalType);
        editor.putInt("order_text_size", orderTextSize);
        editor.putInt("address_text_size", addressTextSize);
        editor.putInt("rout_button_position", routButtonPosition);
        editor.putInt("accept_button_position", acceptButtonPosition);
        editor.putInt("cur_distance_to_client", curDistanceToClient);
        editor.putInt("filter_price_from", filterPriceFrom);
        editor.putInt("filter_price_to", filterPriceTo);
        editor.putInt("filter_final_address_radius", filterFinalAddressRadius);
        editor.putInt("filter_final_address_radius2", filterFinalAddressRadius2);
        editor.putInt("filter_final_address_radius3", filterFinalAddressRadius3);
        editor.putInt("gray_orders_position", grayOrdersPosition);
        editor.putInt("order_text_color", orderTextColor);
        editor.putInt("order_address_text_color", orderAddressTextColor);
        editor.putBoolean("is_vibration_enabled", vibrationEnabled);
        editor.putBoolean("is_deleted_orders_enabled", deletedOrdersEnabled);
        editor.putBoolean("is_show_final_address", showFinalAddress);
        editor.putBoolean("is_filter_enabled", filterEnabled);
        editor.putBoolean("is_filter_price", filterPrice);
        editor.putBoolean("is_filter_final_address", filterFinalAddress);
        editor.putBoolean("is_filter_final_address2", filterFinalAddress2);
        editor.putBoolean("is_filter_final_address3", filterFinalAddress3);
        editor.putBoolean("is_auto_lock_note", autoLockNote);
        editor.putBoolean("is_auto_lock_card", autoLockCard);
        editor.putBoolean("is_auto_lock_card2card", autoLockCard2card);
        editor.putBoolean("is_map_visible", mapVisible);
        editor.putBoolean("is_auto_lock_previous", autoLockPrevious);
        editor.putBoolean("is_show_auto_lock_label", showAutoLockLabel);
        editor.putBoolean("is_auto_lock_disabled", autoLockDisabled);
        editor.putBoolean("is_disable_filter_enabled", disableFilterEnabled);
        editor.putBoolean("is_open_navigator_enabled", openNavigatorEnabled);
        editor.putBoolean("is_show_unfiltered_orders", showUnfilteredOrders);
        editor.putBoolean("is_show_gray_orders", showGrayOrders);
        editor.putBoolean("is_confirm_accepting_order", confirmAcceptingOrder);
        editor.putBoolean("is_permission_phone", permissionPhone);
        editor.putBoolean("is_permission_navigation", permissionNavigation);
        editor.putBoolean("is_permission_write_storage", permissionWriteStorage);
        editor.putBoolean("is_map_dark_theme", mapDarkTheme);
        editor.putBoolean("is_miniven_enabled", minivenEnabled);
        editor.putBoolean("is_condition_enabled", conditionEnabled);
        editor.putBoolean("is_universal_enabled", universalEnabled);
        editor.putBoolean("is_baby_chair_enabled", babyChairEnabled);
        editor.putBoolean("is_delivery_enabled", deliveryEnabled);
        editor.putBoolean("is_trunk_enabled", trunkEnabled);
        editor.putBoolean("is_animals_enabled", animalsEnabled);
        editor.putBoolean("is_pilot_enabled", pilotEnabled);
        editor.putBoolean("is_towing_enabled", towingEnabled);
        editor.putBoolean("is_charge_enabled", chargeEnabled);
        // If loadSettings has not run, this value is null, and putString with null makes the
        // commit remove the key.
        editor.putString("changes_shown_version", changesShownVersion);
        editor.putString("final_address", finalAddress.getAddress());
        // doubleToRawLongBits keeps all 64 bits of the double, so loadSettings gets back exactly
        // the same latitude and longitude; storing a float would lose precision.
        editor.putLong("final_latitude", Double.doubleToRawLongBits(finalAddress.getLatitude()));
        editor.putLong("final_longitude", Double.doubleToRawLongBits(finalAddress.getLongitude()));
        editor.putString("final_address2", finalAddress2.getAddress());
        editor.putLong("final_latitude2", Double.doubleToRawLongBits(finalAddress2.getLatitude()));
        editor.putLong("final_longitude2", Double.doubleToRawLongBits(finalAddress2.getLongitude()));
        editor.putString("final_address3", finalAddress3.getAddress());
        editor.putLong("final_latitude3", Double.doubleToRawLongBits(finalAddress3.getLatitude()));
        editor.putLong("final_longitude3", Double.doubleToRawLongBits(finalAddress3.getLongitude()));
        editor.putInt("theme_id", themeId);
        editor.putInt("map_selected", mapSelected);
        editor.putInt("map_route_selected", mapRouteSelected);
        editor.putString("route_from", routeFrom);
        editor.putString("last_attestation", lastAttestation);
        editor.putLong("last_attestation_time", lastAttestationTime);
        editor.putString("locked_apps", lockedApps);
        editor.putInt("language", language);
        // apply updates the in-memory preferences at once and writes to disk in the background,
        // without reporting whether the write succeeded.
        editor.apply();
        Logger.log("Settings have saved!");
    }

    public void setPilotEnabled(boolean pilotEnabled) {
        this.pilotEnabled = pilotEnabled;
    }
}
