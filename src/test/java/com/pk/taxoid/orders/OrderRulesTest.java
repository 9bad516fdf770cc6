/*
 * Tests the orders-list rules on OrderList and Order directly, without any screen. order() builds
 * one order as the server sends it. load() wraps the orders in a reply keyed "kyiv_1:101", loads
 * it for the single account, filters it and returns the ids left, in list order. The same list and
 * account live through a whole test, so an ignored order or an already-announced order carries
 * over from one load to the next. The filter, sound and auto-lock choices come from the shared
 * AppSettings singleton, set just before each check.
 */
package com.pk.taxoid.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pk.taxoid.R;
import com.pk.taxoid.libs.OrderList;
import com.pk.taxoid.models.standart.Account;
import com.pk.taxoid.models.standart.Order;
import com.pk.taxoid.support.AppTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.config.AppSettings;

/** The rules of the orders list: filtering, sorting, loading, the new-order sound, the auto-lock choice. */
public class OrderRulesTest extends AppTest {
    private final AppSettings settings = AppSettings.getInstance();
    private final Account account = new Account();
    /**
     * One list per test instance; state such as ignored or already-heard orders is kept between
     * loads.
     */
    private final OrderList list = new OrderList();

    public OrderRulesTest() {
        // Service and callsign together make the reply key "kyiv_1:101" that load() uses, so
        // orders reach this account.
        account.setService("kyiv_1");
        account.setCallsign("101");
    }

    /** A free order of the taxi picked up at lat, lng (no Coord when lat is 0); options as in FCOST_DATA.extended. */
    private static JSONObject order(int id, String taxi, String cost, double lat, double lng, String... options) throws Exception {
        JSONObject data = new JSONObject().put("paymethod", "cash").put("extended", new JSONArray(options));
        if (cost != null) data.put("cost_s", cost);
        // The first Coord point is the pickup the distance filter measures; the second point is
        // the same in every order.
        if (lat != 0) data.put("Coord", new JSONArray("[[" + lat + "," + lng + "],[50.45,30.52]]"));
        return new JSONObject().put("FID", id).put("UHASH", "h" + id).put("FOT", taxi).put("FAD_STR", "street " + id)
                .put("FLIGHT", "000").put("FCOST_DATA", data);
    }

    private String load(JSONObject... orders) throws Exception {
        // The account list is a mutable ArrayList holding the single account.
        list.loadOrders(new JSONObject().put("kyiv_1:101", new JSONArray(Arrays.asList(orders))),
                new ArrayList<>(Collections.singletonList(account)));
        list.filterOrders();
        StringBuilder ids = new StringBuilder();
        // The ids come out in the list's own order after filterOrders, which is what the sorting
        // checks compare.
        for (Order order : list) ids.append(order.getId()).append(' ');
        return ids.toString().trim();
    }

    @Test
    public void theRadiusKeepsNearOrdersByDistanceAndPlacesTheOthersAsSet() throws Exception {
        // The fix sits exactly on order 4. Order 2 lies about 1.8 km off and order 1 about 3.1 km
        // off, beyond the 2600 m radius, and order 3 has no Coord.
        OrdersListTest.fixAt(50.4405, 30.489);
        settings.setFilterEnabled(true);
        settings.setCurDistanceToClient(2600);
        JSONObject[] orders = {order(1, "kyiv_1", "50", 50.449, 30.447), order(2, "kyiv_1", "50", 50.432, 30.511),
                order(3, "kyiv_1", "50", 0, 0), order(4, "kyiv_1", "50", 50.4405, 30.489)};
        // Orders inside the radius come first by distance (4, then 2), followed by order 3 and
        // then order 1.
        assertEquals("4 2 3 1", load(orders));
        settings.setGrayOrdersPosition(1);
        // Gray position 1 moves order 1 ahead of order 3, while the near orders keep their place.
        assertEquals("4 2 1 3", load(orders));
        settings.setShowUnfilteredOrders(false);
        settings.setShowGrayOrders(false);
        // With both kinds of outside orders hidden, only the two within 2600 m remain.
        assertEquals("4 2", load(orders));
    }

    @Test
    public void thePriceFilterHidesOrdersOutOfRangeOrWithoutAPrice() throws Exception {
        OrdersListTest.fixAt(50.4405, 30.489);
        settings.setFilterEnabled(true);
        settings.setCurDistanceToClient(5000);
        settings.setShowUnfilteredOrders(false);
        settings.setFilterPrice(true);
        // Only "120 грн" passes: 650 falls outside the price range the settings hold, and the
        // empty and missing cost_s give no price at all.
        assertEquals("1", load(order(1, "kyiv_1", "120 грн", 50.44, 30.49), order(2, "kyiv_1", "650", 50.44, 30.49),
                order(3, "kyiv_1", "", 50.44, 30.49), order(4, "kyiv_1", null, 50.44, 30.49)));
    }

    @Test
    public void loadingSkipsSwitchedOffOptionsIgnoredOrdersAndOtherTaxisUnlessBarrel() throws Exception {
        settings.setFilterEnabled(true);
        JSONObject[] orders = {order(1, "kyiv_1", "50", 0, 0), order(2, "kyiv_1", "50", 0, 0, "cond"),
                order(3, "kyiv_2", "50", 0, 0)};
        // Order 2 needs the "cond" option, which is off, and order 3 belongs to kyiv_2, so only
        // order 1 is kept.
        assertEquals("1", load(orders));
        // Ignoring order 1 keeps it out of every later load of this list.
        list.ignoreOrderForAccount(list.get(0));
        settings.setConditionEnabled(true);
        account.setBarrel(true);
        // With the condition option on, order 2 passes; with barrel set, order 3 from the other
        // taxi is let in too.
        assertEquals("2 3", load(orders));
        assertTrue(list.get(1).isBarrel());
    }

    @Test
    public void newOrdersAreHeardOnceWithTheSoundOfTheSignalType() throws Exception {
        // Robolectric's MediaPlayer needs media info for a source before it can play, so every
        // source gets an empty entry.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        load(order(1, "kyiv_1", "50", 0, 0));
        list.notifyNewOrders();
        load(order(1, "kyiv_1", "50", 0, 0));
        list.notifyNewOrders();
        settings.setSignalType(2);
        load(order(1, "kyiv_1", "50", 0, 0), order(2, "kyiv_1", "50", 0, 0));
        list.notifyNewOrders();
        settings.setSignalType(0);
        load(order(3, "kyiv_1", "50", 0, 0));
        list.notifyNewOrders();
        // Trace: order 1 is new and sounds with the default type; reloading order 1 adds nothing;
        // under type 2 only order 2 is new and sounds; under type 0 order 3 makes no sound. That
        // gives two players.
        assertEquals(2, players.size());
        assertEquals(R.raw.new_orders, players.get(0).getSourceResId());
        assertEquals(R.raw.new_orders_vote, players.get(1).getSourceResId());
    }

    @Test
    public void autoLockTakesNearFilteredOrdersWhoseOptionsAreSwitchedOn() throws Exception {
        settings.setMinDistance(500);
        // Parsed with the account, so the account's auto-lock flag is what isCanGetByAutoLock
        // sees.
        Order order = Order.parseOrder(order(1, "kyiv_1", "50", 50.44, 30.49, "delivery"), account);
        order.setFiltered(true);
        order.setDistance(400);
        // Filtered and 400 m away, within the 500 m minimum, yet not eligible while the delivery
        // option is off.
        assertFalse(order.isCanGetByAutoLock());
        settings.setDeliveryEnabled(true);
        settings.setDeletedOrdersEnabled(false);
        assertTrue(order.isCanGetByAutoLock());
        order.setDistance(600);
        // 600 m is beyond the 500 m setting, so it is no longer eligible.
        assertFalse(order.isCanGetByAutoLock());
        order.setDistance(400);
        account.setAutoLock(false);
        assertFalse(order.isCanGetByAutoLock());
        account.setAutoLock(true);
        // Once a previous time is set, the order is refused even with auto-lock back on.
        order.setPreviousTime(1893477600L);
        assertFalse(order.isCanGetByAutoLock());
    }
}
