/*
 * Checks the order screen's timers, price lines and server refusals by feeding OrderPresenter
 * directly, without waiting for the network. The presenter is read out of OrderFragment's private
 * field. state() hands it a state reply stamped with NOW, as the poll loop would, and
 * onOrderMessage takes pushed order JSON. The screen's texts are then read back. Two tests call
 * the server's request handler as a second device: they sign the account in again for a new
 * session, or let another driver take the order first. They then use that session to hand the
 * order back.
 */
package com.pk.taxoid.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.pk.taxoid.R;
import com.pk.taxoid.activities.MainActivity2;
import com.pk.taxoid.support.AppTest;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import app.config.AppSettings;
import app.network.OrderApiClient;
import app.order.ui.OrderFragment;
import app.order.ui.OrderPresenter;

/** The rules of the order screen: timers, price lines, and the server's refusals. */
public class OrderScreenRulesTest extends AppTest {
    /** 2023-11-14 22:13:20 GMT, in seconds. */
    private static final long NOW = 1_700_000_000L;

    /** driver1 (block time 600 s) on the three-stop order's screen, not taken. */
    private static MainActivity2 openOrder() {
        OrdersListTest.fixAt(50.4475, 30.5225);
        MainActivity2 main = OrdersListTest.signInAs("driver1", "secret1");
        OrderScreenTest.open(main, "просп. Перемоги, 37");
        return main;
    }

    private static OrderPresenter presenter(MainActivity2 main) throws Exception {
        // Reflection on the private "presenter" field ties these tests to that field name and
        // type.
        Field field = OrderFragment.class.getDeclaredField("presenter");
        field.setAccessible(true);
        return (OrderPresenter) field.get(OrderScreenTest.orderScreen(main));
    }

    private static JSONObject order(long accepted, JSONObject cost) throws Exception {
        // F0 is the acceptance time in seconds; putOpt leaves FCOST_DATA out when cost is null.
        return new JSONObject().put("FID", 5002).put("UHASH", "3b7e90aa").put("FAD_STR", "просп. Перемоги")
                .put("FAD_H", "37").put("FLIGHT", "000").put("F0", accepted).putOpt("FCOST_DATA", cost);
    }

    /** Hands the presenter a state reply of the server at NOW, as the poll loop does. */
    private static void state(MainActivity2 main, JSONObject order) throws Exception {
        // With server_time fixed at NOW, the countdown depends only on F0 and not on the device
        // clock.
        presenter(main).update(OrderApiClient.getInstance(), new JSONObject().put("response", "state").put("point", "0")
                .put("server_time", NOW).put("order", order).put("cancel", 0).put("redial", false)
                .put("phone", false).put("update", 0));
    }

    private static String text(MainActivity2 main, int id) {
        return MainScreenTest.texts(OrderScreenTest.view(main, id));
    }

    private static Map<String, Object> request(Object... keysAndValues) {
        Map<String, Object> request = new LinkedHashMap<>();
        // Arguments are taken in key, value pairs, and keys must be Strings. An odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) request.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return request;
    }

    /** Signs the account in from another device; its new session. */
    @SuppressWarnings("unchecked")
    private static String signInElsewhere(String login, String password) throws Exception {
        Map<String, Object> reply = server().getState().handle(request("action", "session",
                "data", Collections.singletonList(request("login", login, "password", password))));
        // The reply's "data" is a list whose first map holds the new session string.
        return (String) ((List<Map<String, Object>>) reply.get("data")).get(0).get("session");
    }

    /** An order action from that other device; the server's status. */
    private static Object act(String action, int fid, String hash, int fmanid, String session) throws Exception {
        // fmanid goes as a String, and only the reply's "status" is returned.
        return server().getState().handle(request("action", action, "FID", fid, "UHASH", hash,
                "fmanid", String.valueOf(fmanid), "session", session)).get("status");
    }

    @Test
    public void theCountdownWarnsInTheLastMinuteThenCountsTheOverrunAndAPushShowsTheArrival() throws Exception {
        MainActivity2 main = openOrder();
        state(main, order(NOW - 100, null));
        // Accepted 100 s before NOW, shown as 22:11:40. Of driver1's 600 s, 500 s are left, i.e.
        // 08:20, and there is no warning yet.
        assertEquals("Час взяття: \n22:11:40|", text(main, R.id.time_of_accepted));
        assertEquals("08:20|", text(main, R.id.timer_container));
        assertEquals("", text(main, R.id.warning_late));
        state(main, order(NOW - 550, null));
        // 600 − 550 = 50 s left, so the last-minute warning shows and the time turns red.
        assertEquals("00:50|", text(main, R.id.timer_container));
        assertEquals("Ви запізнюєтесь!|", text(main, R.id.warning_late));
        assertEquals(0xFFFF0000, ((TextView) OrderScreenTest.view(main, R.id.remaining_time_bot)).getCurrentTextColor());
        state(main, order(NOW - 700, null));
        // 700 s after acceptance, the 100 s over the block time are counted up as 01:40.
        assertEquals("01:40|", text(main, R.id.timer_container));
        // The order as the server pushes it when the app comes back (seconds, like the state reply).
        presenter(main).onOrderMessage(new JSONObject().put("point", "A").put("server_time", NOW)
                .put("order_data", order(NOW - 700, null).put("FA", NOW - 60)).toString());
        // FA is 60 s before NOW, and NOW shows as 22:13:20 on this clock, so the arrival reads
        // 22:12:20.
        assertEquals("Час прибуття: \n22:12:20|", text(main, R.id.time_of_point_a));
    }

    @Test
    public void aMinivenPushBeforeTheArrivalShowsRedialAndPhone() throws Exception {
        MainActivity2 main = openOrder();
        AppSettings.getInstance().setMinivenEnabled(true);
        // With FA and FDIAL_T null, the arrival time stays blank, while miniven mode shows the
        // redial button and the phone.
        presenter(main).onOrderMessage(new JSONObject().put("point", "0").put("redial", true).put("phone", true)
                .put("order", order(NOW - 100, null).put("FA", JSONObject.NULL).put("FDIAL_T", JSONObject.NULL)).toString());
        assertEquals("", text(main, R.id.time_of_point_a));
        assertEquals("Передзвонити|", text(main, R.id.redial_button));
        assertEquals("Телефон: \n+380671112233|", text(main, R.id.phone));
    }

    @Test
    public void thePriceLinesFollowHowTheClientPays() throws Exception {
        MainActivity2 main = openOrder();
        String lines = "";
        JSONObject[] costs = {
                new JSONObject("{cost_s:'120', cd_cash:120, cd_accmoney:0, cd_accpoint:15, paymethod:'cash'}"),
                new JSONObject("{cost_s:'185', cd_accmoney:185, cd_accpoint:0, paymethod:'card'}"),
                new JSONObject("{cost_s:'90', cd_accmoney:90, cd_accpoint:5, paymethod:'card2card'}"),
                new JSONObject("{cost_s:'95', cd_cash:95}"),
                new JSONObject("{cd_cash:95}")};
        for (JSONObject cost : costs) {
            state(main, order(NOW, cost));
            lines += text(main, R.id.order_price) + text(main, R.id.from_client_text_view)
                    + text(main, R.id.compensation_text_view) + "\n";
        }
        // Cash with points shows the client's sum and a 15 грн compensation. Card and card2card
        // add the payment note. Without paymethod only the price shows, and without cost_s the
        // line is empty.
        assertEquals("120|З клієнта: 120 грн|Компенсація: 15 грн|\n"
                + "185|З клієнта: 185 грн (оплата карткою)|Компенсація: 0 грн|\n"
                + "90|З клієнта: 90 грн (на картку водія)|Компенсація: 5 грн|\n"
                + "95|\n"
                + "\n", lines);
    }

    @Test
    public void aSignInElsewhereEndsTheOrderScreen() throws Exception {
        OrdersListTest.fixAt(50.44, 30.493);
        MainActivity2 main = OrdersListTest.signInAs("driver2", "secret2");
        OrderScreenTest.take(main, "вул. Саксаганського, 120");
        // A second sign-in replaces driver2's session, which the running app must notice.
        String session = signInElsewhere("driver2", "secret2");
        idleUntil("the notice", () -> "Сесію завершено. Увійдіть знову".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(main.isFinishing());
        assertFalse(AppSettings.getInstance().isOrderLocked());
        // The new session cancels the taken order, handing it back on the server.
        assertEquals("success", act("cancel", 6002, "5a6b7c8d", 1002, session));
    }

    @Test
    public void anOrderAnotherDriverTookEndsWithANotice() throws Exception {
        OrdersListTest.fixAt(50.4475, 30.5225);
        MainActivity2 main = OrdersListTest.signInAs("driver1", "secret1");
        OrderScreenTest.open(main, "вул. Хрещатик, 22 п. 2");
        String session = signInElsewhere("driver2", "secret2");
        // Driver2 takes order 5001 first, so driver1's take below is refused.
        assertEquals("success", act("assign", 5001, "9f2c41d7", 1002, session));
        click(OrderScreenTest.view(main, R.id.accept_button_bot));
        idleUntil("the orders list", () -> OrderScreenTest.orderScreen(main) == null);
        assertEquals("Замовлення вже взяв інший водій", ShadowToast.getTextOfLatestToast());
        // Hands order 5001 back through driver2's session.
        assertEquals("success", act("cancel", 5001, "9f2c41d7", 1002, session));
    }
}
