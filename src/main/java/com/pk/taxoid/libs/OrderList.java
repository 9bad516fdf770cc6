/*
 * Holds the current order list as a lazily created singleton that is itself the list. loadOrders
 * rebuilds the list from a server response keyed by "service:callsign": it drops orders excluded
 * by option filters or ignored per account, computes distances, and records which ids are new
 * compared with the previous load. filterOrders then trims and reorders the list by distance,
 * price and destination, and notifyNewOrders plays a sound or vibrates once per batch of new
 * orders. Id sets for previous, help, ignored and canceled orders persist across loads and are
 * pruned to ids still present. The class also serves as its own distance comparator.
 */
package com.pk.taxoid.libs;

import android.location.Location;

import com.pk.taxoid.R;
import com.pk.taxoid.models.standart.Account;
import com.pk.taxoid.models.standart.Order;

import app.config.AppSettings;

import app.location.AddressHistory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OrderList extends ArrayList<Order> implements Comparator<Order> {
    private static OrderList instance;
    private AppSettings settings;
    private AddressHistory locationTracker;

    /**
     * Ids of help orders already seen, so a help order counts as new only on its first appearance
     * as help.
     */
    private HashSet<Integer> helpIds;
    /**
     * Every id parsed by the previous loadOrders, including filtered ones; this set is replaced at
     * the end of each load.
     */
    private HashSet<Integer> previousIds;
    /**
     * Ids first seen in the latest load. The set is cleared at the start of each load and after a
     * notification.
     */
    private HashSet<Integer> newIds;
    /**
     * Account-wide ignored ids. loadOrders does not filter on this set and prunes it only when the
     * signal type is 3.
     */
    private HashSet<Integer> ignoredIds;

    /**
     * Both maps are keyed by the "service:callsign" identifier built the same way in every method.
     */
    private HashMap<String, HashSet<Integer>> ignoredByAccount;
    private HashMap<String, HashSet<Integer>> canceledByAccount;

    /**
     * Set by loadOrders when any id is new. It is cleared by notifyNewOrders, or by filterOrders
     * when none of the new ids survived filtering.
     */
    private boolean hasNewOrders;

    public OrderList() {
        settings = AppSettings.getInstance();
        locationTracker = AddressHistory.getInstance();

        helpIds = new HashSet<>();
        previousIds = new HashSet<>();
        newIds = new HashSet<>();
        ignoredIds = new HashSet<>();
        ignoredByAccount = new HashMap<>();
        canceledByAccount = new HashMap<>();

        hasNewOrders = false;
    }

    public static OrderList getInstance() {
        if(instance == null) {
            instance = new OrderList();
        }
        return instance;
    }

    @Override
    public boolean add(Order order) {
        return super.add(order);
    }


    public void cancelOrderForAccount(Order order) {
        String identifier = order.getAccount().getService() + ":" + order.getAccount().getCallsign();
        HashSet<Integer> canceledIds;
        if(canceledByAccount.containsKey(identifier)) {
            // The stored set is copied, extended and put back, so a reference to the old set taken
            // earlier does not change.
            canceledIds = new HashSet<>(canceledByAccount.get(identifier));
        } else {
            canceledIds = new HashSet<>();
        }
        canceledIds.add(order.getId());
        canceledByAccount.put(identifier, canceledIds);
    }

    public void ignoreOrderForAccount(Order order) {
        String identifier = order.getAccount().getService() + ":" + order.getAccount().getCallsign();
        HashSet<Integer> ignoredIds;
        if(ignoredByAccount.containsKey(identifier)) {
            ignoredIds = new HashSet<>(ignoredByAccount.get(identifier));
        } else {
            ignoredIds = new HashSet<>();
        }
        ignoredIds.add(order.getId());
        ignoredByAccount.put(identifier, ignoredIds);
    }

    public void ignoreOrder(Order order) {
        ignoredIds.add(order.getId());
    }

    public void clearCanceled() {
        canceledByAccount.clear();
    }

    /**
     * Leaves canceledByAccount alone; clearCanceled empties that map separately.
     */
    public void reset() {
        ignoredByAccount.clear();
        helpIds.clear();
        previousIds.clear();
        newIds.clear();
        ignoredIds.clear();
    }

    /* sort implementation */

    @Override
    public int compare(Order order, Order otherOrder) {
        // Ascending distance, so Collections.sort puts the nearest order first.
        return Float.compare(order.getDistance(), otherOrder.getDistance());
    }

    public boolean filterOrders() {
        double lat, lon;
        Location coord = new Location("gps");
        // Returns false without touching the list when filtering is off or the list is empty;
        // otherwise it rebuilds the list in place and returns true.
        if(!settings.isFilterEnabled() || isEmpty()) return false;

        ArrayList<Order> hideList = new ArrayList<>();
        ArrayList<Order> grayOrders = new ArrayList<>();

        Location currentLocation = locationTracker.getLastLocation();
        for (Order order : this) {
            // A pickup point counts only if both coordinates are non-zero and a last location
            // exists. Orders without one are gray orders and are taken out of the list here.
            if ((order.getLatitude() != 0
                    && order.getLongitude() != 0) && currentLocation != null) {
                lat = order.getLatitude();
                lon = order.getLongitude();
                coord.setLatitude(lat);
                coord.setLongitude(lon);
                order.setHaveCoords(true);
                order.setDistance(currentLocation.distanceTo(coord));
                // distanceTo gives metres, so an order within getCurDistanceToClient metres is
                // kept and a farther one moves to hideList.
                if (order.getDistance() <= settings.getCurDistanceToClient()) {
                    order.setFiltered(true);
                } else {
                    order.setFiltered(false);
                    hideList.add(order);
                }
            } else {
                order.setHaveCoords(false);
                grayOrders.add(order);
            }
        }
        removeAll(hideList);
        removeAll(grayOrders);

        if (settings.isFilterPrice()) {
            for (Order o : this) {
                // The price is the first run of digits, e.g. "150.5 грн" and "від 150" give 150.
                // The literal "null", the empty price of an order without cost data and a price
                // without digits are hidden.
                String digits = o.getPrice().replaceFirst("^[^0-9]+", "");
                if (!o.getPrice().equals("null") && !digits.isEmpty()) {
                    float price = Float.parseFloat(digits.split("[^0-9]")[0]);
                    // Both bounds are inclusive: a price equal to from or to stays in the list.
                    if (price < settings.getFilterPriceFrom()
                            || price > settings.getFilterPriceTo()) {
                        o.setFiltered(false);
                        hideList.add(o);
                    }
                } else {
                    o.setFiltered(false);
                    hideList.add(o);

                }
            }
            // hideList still holds the distance-hidden orders. Removing them again has no effect,
            // and they are appended together with the price-hidden ones if unfiltered orders are
            // shown.
            removeAll(hideList);
        }

        if (settings.isFilterFinalAddress()
                || settings.isFilterFinalAddress2()
                || settings.isFilterFinalAddress3()) {

            // All three reference points are built whenever any destination filter is on, but only
            // the enabled ones are tested below.
            Location finalLocationFilter = new Location("gps");
            finalLocationFilter.setLatitude(settings.getFinalAddress().getLatitude());
            finalLocationFilter.setLongitude(settings.getFinalAddress().getLongitude());
            Location finalLocationFilter2 = new Location("gps");
            finalLocationFilter2.setLatitude(settings.getFinalAddress2().getLatitude());
            finalLocationFilter2.setLongitude(settings.getFinalAddress2().getLongitude());
            Location finalLocationFilter3 = new Location("gps");
            finalLocationFilter3.setLatitude(settings.getFinalAddress3().getLatitude());
            finalLocationFilter3.setLongitude(settings.getFinalAddress3().getLongitude());

            for (Order o : this) {
                // An order whose finish coordinates are both zero skips the radius test and is
                // hidden while any destination filter is on.
                if (o.getFinishLatitude() != 0 || o.getFinishLongitude() != 0) {
                    lat = o.getFinishLatitude();
                    lon = o.getFinishLongitude();
                    coord.setLatitude(lat);
                    coord.setLongitude(lon);
                    // The stored finish distance is measured to the first address, whichever
                    // filter ends up matching.
                    o.setFinishDistance(finalLocationFilter.distanceTo(coord));
                    // The order stays if its finish lies within the radius of any enabled address.
                    // For example, with only filter 2 on and radius 2000, a finish 1500 m from
                    // address 2 is kept.
                    if ((settings.isFilterFinalAddress()
                            && (o.getFinishDistance() <= settings.getFilterFinalAddressRadius()))
                            || (settings.isFilterFinalAddress2()
                            && finalLocationFilter2.distanceTo(coord)
                            <= settings.getFilterFinalAddressRadius2())
                            || (settings.isFilterFinalAddress3()
                            && finalLocationFilter3.distanceTo(coord)
                            <= settings.getFilterFinalAddressRadius3())) {
                        continue;
                    }
                }
                o.setFiltered(false);
                hideList.add(o);

            }
            removeAll(hideList);
        }

        // Only the orders that passed every filter are sorted here, before hidden and gray orders
        // are appended after them.
        Collections.sort(this, this);

        // Gray orders go straight after the kept ones when the position is 0, and after the
        // unfiltered ones when it is 1. Any other position leaves them out.
        if (settings.isShowGrayOrders()
                && (settings.getGrayOrdersPosition() == 0)) {
            addAll(grayOrders);
        }
        if (settings.isShowUnfilteredOrders()) {
            Collections.sort(hideList, this);
            addAll(hideList);
        }

        if (settings.isShowGrayOrders() && settings.getGrayOrdersPosition() == 1) {
            addAll(grayOrders);
        }


        // When hidden or gray orders are not added back, the new-order flag is cleared if no new
        // id is left in the list, so notifyNewOrders stays silent. For example, with newIds {7}
        // and list ids {3,5}, the size stays 2 and the flag goes off.
        if ((!settings.isShowUnfilteredOrders() || !settings.isShowGrayOrders())
                && hasNewOrders) {
            HashSet<Integer> current = new HashSet<>();
            for(Order o : this) {
                current.add(o.getId());
            }
            int size = current.size();
            current.removeAll(newIds);
            if(size == current.size()) {
                hasNewOrders = false;
            }
        }
        return true;
    }


    public boolean isCanceled(Order order) {
        // Returns false when the order's account has no canceled set yet.
        String identifier = order.getAccount().getService() + ":" + order.getAccount().getCallsign();
        HashSet<Integer> canceledIds;
        if(canceledByAccount.containsKey(identifier)) {
            canceledIds = new HashSet<>(canceledByAccount.get(identifier));
        } else {
            return false;
        }
        return canceledIds.contains(order.getId());
    }

    public boolean isIgnored(Order order) {
        // Checks only the account-wide set, not ignoredByAccount.
        return ignoredIds.contains(order.getId());
    }

    public void loadOrders(JSONObject body, ArrayList<Account> accounts) throws JSONException {
        // The list and newIds start empty on every load. An account whose identifier key is
        // missing from body contributes no orders.
        this.clear();
        newIds.clear();
        HashSet<Integer> currentIds = new HashSet<>();
        for(Account account : accounts) {
            String identifier = account.getService() + ":" + account.getCallsign();
            if(!body.has(identifier)) continue;
            JSONArray mData = body.getJSONArray(identifier);
            Location coord = new Location("gps");
            double lat, lon;
            for (int i = 0; i < mData.length(); i++) {
                JSONObject mOrder = mData.getJSONObject(i);

                Order order = Order.parseOrder(mOrder, account);

                // Canceled orders are flagged but still listed.
                order.setCanceled(isCanceled(order));

                // Every parsed id enters currentIds before filtering, so option-filtered and
                // ignored orders still become previousIds and do not count as new when they later
                // pass.
                currentIds.add(order.getId());
                // Filter by order options when the filter is enabled
                if(settings.isFilterEnabled()) {
                    // The order is dropped if it needs any option that the settings disable.
                    if ((order.isUniversal() && !settings.isUniversalEnabled())
                            || (order.isMiniven() && !settings.isMinivenEnabled())
                            || (order.isCondition() && !settings.isConditionEnabled())
                            || (order.isBabyChair() && !settings.isBabyChairEnabled())
                            || (order.isTrunk() && !settings.isTrunkEnabled())
                            || (order.isAnimals() && !settings.isAnimalsEnabled())
                            || (order.isDelivery() && !settings.isDeliveryEnabled())
                            || (order.isPilot() && !settings.isPilotEnabled())
                            || (order.isTowing() && !settings.isTowingEnabled())
                            || (order.isCharge() && !settings.isChargeEnabled())) {
                        continue;
                    }
                }
                // Filter ignored order
                if (ignoredByAccount.containsKey(identifier)
                    && ignoredByAccount.get(identifier).contains(order.getId())) {
                    continue;
                }

                // If order has coordinate, compute distance from the current location
                if ((order.getLatitude() != 0
                        && order.getLongitude() != 0) && locationTracker.getLastLocation() != null) {
                    lat = order.getLatitude();
                    lon = order.getLongitude();
                    coord.setLatitude(lat);
                    coord.setLongitude(lon);
                    order.setHaveCoords(true);
                    order.setDistance(locationTracker.getLastLocation().distanceTo(coord));
                }

                // Add order from other account - Barrel
                if (!order.getService().equals(account.getService())) {
                    if(!account.isBarrel()) continue;
                    order.setBarrel(true);
                    this.add(order);
                    if (!previousIds.contains(order.getId())) {
                        newIds.add(order.getId());
                    }
                    // Track for Help order
                    if (order.isHelp() && !helpIds.contains(order.getId())) {
                        helpIds.add(order.getId());
                        newIds.add(order.getId());
                    }
                    continue;
                }

                if (!previousIds.contains(order.getId())) {
                    newIds.add(order.getId());
                }
                this.add(order);

                // Track for Help order
                if (order.isHelp() && !helpIds.contains(order.getId())) {
                    helpIds.add(order.getId());
                    newIds.add(order.getId());
                }
            }
        }

        // Ignore entries whose ids are absent from this response are pruned, using ids from all
        // accounts together. For example, ignored {4,9} and current {9,12} leave {9}.
        for(Account account : accounts) {
            String identifier = account.getService() + ":" + account.getCallsign();
            if(ignoredByAccount.containsKey(identifier)) {
                HashSet<Integer> ignored = new HashSet<>(ignoredByAccount.get(identifier));
                ignored.removeAll(currentIds);
                ignoredByAccount.get(identifier).removeAll(ignored);
            }
        }

        // The account-wide ignore set is pruned only for signal type 3; otherwise it keeps every
        // id until reset.
        if(settings.getSignalType() == 3) {
            HashSet<Integer> ignored = new HashSet<>(ignoredIds);
            ignored.removeAll(currentIds);
            ignoredIds.removeAll(ignored);

        }

        // Help ids that left the server list are dropped, so a help order that comes back counts
        // as new again.
        HashSet<Integer> helpCopy = new HashSet<>(helpIds);
        helpCopy.removeAll(currentIds);
        helpIds.removeAll(helpCopy);

        // Remember that there are new orders to notify about
        if (!newIds.isEmpty()) {
            hasNewOrders = true;
        }

        previousIds = currentIds;
    }

    /**
     * Signal types 0 and 3 play nothing, 1 plays new_orders and any other value plays
     * new_orders_vote. Vibration depends only on its own setting. Clearing the ids and the flag
     * afterwards limits this to one notification per batch.
     */
    public void notifyNewOrders() {
        if(hasNewOrders) {
            if (!(settings.getSignalType() == 0 || settings.getSignalType() == 3)) {
                Utils.playSound(settings.getSignalType() == 1 ?
                        R.raw.new_orders : R.raw.new_orders_vote);
            }

            // Vibration
            if (settings.isVibrationEnabled()) {
                Utils.vibrate();
            }
            newIds.clear();
            hasNewOrders = false;
        }
    }
}
