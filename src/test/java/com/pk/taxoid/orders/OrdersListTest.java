/*
 * Drives the main screen's free-order list under Robolectric, from sign-in to the rows, the count
 * labels and the new-orders sound. signInAs adds each login and password on the auth screen, signs
 * in and waits until the orders ListView has rows. Tests set AppSettings filters and a GPS fix
 * through fixAt before signing in, so both are in place when the first orders arrive. Two tests
 * stop the SocketManager and post hand-written orders_response events to it, so their JSON alone
 * decides what the adapter and the labels show. Rows are compared through row(), which joins the
 * texts of a freshly built row view.
 */
package com.pk.taxoid.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pk.taxoid.R;
import com.pk.taxoid.activities.AuthActivity;
import com.pk.taxoid.activities.MainActivity2;
import com.pk.taxoid.models.MessageEvent;
import com.pk.taxoid.models.standart.Order;
import com.pk.taxoid.support.AppTest;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.config.AppSettings;
import app.location.AddressHistory;
import app.socket.SocketManager;

/** Job 6: the free orders live from the server, filtered, sorted, counted, heard and swiped away. */
public class OrdersListTest extends AppTest {

    /**
     * Takes logins and passwords alternately, so the count must be even;
     * ("driver1","secret1","driver2","secret2") adds two accounts, at i = 0 and i = 2. It returns
     * only once an adapter exists and holds at least one row, so callers can read rows straight
     * away.
     */
    static MainActivity2 signInAs(String... loginsAndPasswords) {
        AuthActivity auth = launch();
        for (int i = 0; i < loginsAndPasswords.length; i += 2) addAccount(auth, loginsAndPasswords[i], loginsAndPasswords[i + 1]);
        MainActivity2 main = signIn(auth);
        ListView list = main.findViewById(R.id.orders_list);
        // Both checks are needed: the first orders arrive after sign-in, and until then the list
        // may have no adapter at all.
        idleUntil("the orders", () -> list.getAdapter() != null && list.getCount() > 0);
        return main;
    }

    /** The row as the driver sees it: its visible texts, "|" after each. */
    static String row(ListView list, int position) {
        // Passing null as convertView builds a new row from the adapter's current data instead of
        // reusing a child already on screen.
        return MainScreenTest.texts(list.getAdapter().getView(position, null, list));
    }

    /**
     * The fix goes into AddressHistory, not a location provider; rows show "До клієнта" distances
     * only after one is there, as aSwipedOrderStaysHidden, which never calls this, shows.
     */
    static void fixAt(double latitude, double longitude) {
        Location fix = new Location("gps");
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        AddressHistory.getInstance().addLocation(fix);
    }

    private static String text(MainActivity2 main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheNearOrdersByDistanceWithTheCountsAndTheSound() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Robolectric's shadow player needs media info for each data source before it can prepare,
        // so every source gets an empty MediaInfo.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // Records each created player's shadow so the assertion below can find the one playing
        // R.raw.new_orders.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        AppSettings settings = AppSettings.getInstance();
        settings.setFilterEnabled(true);
        // A 2600 m radius keeps the order shown at 2.5 km but not 5002, which lies further out.
        settings.setCurDistanceToClient(2600);
        settings.setShowUnfilteredOrders(false);
        fixAt(50.4405, 30.489);
        MainActivity2 main = signInAs("driver1", "secret1");
        ListView list = main.findViewById(R.id.orders_list);
        // 5002 is beyond the radius, 5003 asks for a baby chair and a trunk, which are switched off.
        assertEquals(2, list.getCount());
        // Rows are sorted by distance to the client: the 0.0 km order comes before the 2.5 km one.
        assertEquals("Вокзальна площа, 1|вул. Хрещатик, 22|90|До клієнта: 0.0 км|Взяти|", row(list, 0));
        assertEquals("вул. Хрещатик, 22 п. 2|Вокзальна площа, 1|120|До клієнта: 2.5 км|Взяти|", row(list, 1));
        // 10 free, while only two rows are shown, so this label follows the server's count, not
        // the filtered list's size.
        assertEquals("Вільні: 10", text(main, R.id.orders_free));
        assertEquals("В роботі: 0", text(main, R.id.orders_in_work));
        // Several players may exist; one of them must play the new-orders sound and have started.
        assertTrue(players.stream().anyMatch(p -> p.getSourceResId() == R.raw.new_orders
                && p.getState() == ShadowMediaPlayer.State.STARTED));
    }

    @Test
    public void thePriceFilterReadsAPriceWithAWordBeforeItsDigits() throws Exception {
        AppSettings settings = AppSettings.getInstance();
        settings.setFilterEnabled(true);
        settings.setCurDistanceToClient(5000);
        settings.setShowUnfilteredOrders(false);
        settings.setFilterPrice(true);
        // Price window 100 to 200, with a 5000 m radius so distance rejects neither order.
        settings.setFilterPriceFrom(100);
        settings.setFilterPriceTo(200);
        fixAt(50.4405, 30.489);
        MainActivity2 main = signInAs("driver1", "secret1");
        SocketManager socket = SocketManager.getInstance();
        // Stopped first so that the list checked below comes only from the posted event.
        socket.stop();
        // One order with FID, street and cost_s filled in by String.format. The fix set above is
        // the second Coord point, and the first, 50.4475, 30.5225, lies about 2.5 km from it (0.78
        // km north, 2.38 km east), which is the distance the row shows.
        String order = "{FID:%d, UHASH:'a', FOT:'kyiv_1', FAD_STR:'%s', FAD_H:'1', FAD_PO:'', FAD_NOTE:'', FPDATE:null,"
                + " FTEL:'', FDIS:null, CONFIRMED:null, FCLI:null, FLIGHT:'000', FAD_ROUTE:['Вокзальна площа, 1'],"
                + " FCOST_DATA:{staytime:0, distance:1000, area:'', extended:[], cost_s:'%s', Coord:[[50.4475, 30.5225],"
                + " [50.4405, 30.489]], out:0, city:[]}}";
        // 7001 costs "від 150", a word before the digits, which falls inside 100..200; 7002 costs
        // 250, above the top of the window.
        socket.postEvent(new MessageEvent("orders_response", new JSONObject("{status:[{order:null, message:null}],"
                + " orders:{'kyiv_1:101':[" + String.format(order, 7001, "вул. Прорізна", "від 150") + ", "
                + String.format(order, 7002, "вул. Інститутська", "250") + "]}}"), null));
        idle();
        ListView list = main.findViewById(R.id.orders_list);
        // Only 7001 passes: 150 is read out of "від 150", while 250 is over the 200 cap.
        assertEquals(1, list.getAdapter().getCount());
        // The address joins FAD_STR and FAD_H ("1"), the destination is the FAD_ROUTE entry, and
        // the price text is shown just as sent.
        assertEquals("вул. Прорізна, 1|Вокзальна площа, 1|від 150|До клієнта: 2.5 км|Взяти|", row(list, 0));
    }

    @Test
    public void aSwipedOrderStaysHidden() {
        MainActivity2 main = signInAs("driver2", "secret2");
        ListView list = main.findViewById(R.id.orders_list);
        // Before the first fix no distance is shown.
        assertEquals("вул. Велика Васильківська, 100|вул. Хрещатик, 22|95 (безготівка)|Взяти|", row(list, 0));
        View first = list.getChildAt(0);
        // Swipe across the vertical middle of the first visible row, from x = 10 to 80% of the
        // list's width, in two moves 50 ms apart, then release.
        float y = first.getTop() + first.getHeight() / 2f;
        float x = list.getWidth() * 0.8f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x / 2, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, y, 0));
        // Advances the main looper by one second of fake time so that work the swipe posted with a
        // delay runs before counting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, list.getCount());
        Object shown = list.getItemAtPosition(0);
        // Waits for a different object at row 0, meaning a later orders update has replaced the
        // data; the swiped order must still be absent from it.
        idleUntil("the next orders", () -> list.getCount() > 0 && list.getItemAtPosition(0) != shown);
        assertEquals(1, list.getCount());
        // Only 6002 is left, so the order that was swiped away stays filtered out after the
        // refresh.
        assertEquals(6002, ((Order) list.getItemAtPosition(0)).getId());
    }

    @Test
    public void theCountsFollowTheAccountWithMostOrdersInWork() throws Exception {
        // Two accounts, so each orders_response status carries one entry per account.
        MainActivity2 main = signInAs("driver1", "secret1", "driver2", "secret2");
        SocketManager socket = SocketManager.getInstance();
        socket.stop();
        // Entries have 2 and 5 orders in work; the labels show the entry with more in work (3
        // free, 5 in work), not the first entry and not the sums 11 and 7.
        socket.postEvent(new MessageEvent("orders_response", new JSONObject("{status:[{order:null, message:null,"
                + " orders_free:8, orders_in_work:2}, {order:null, message:null, orders_free:3, orders_in_work:5}], orders:{}}"), null));
        idle();
        assertEquals("Вільні: 3", text(main, R.id.orders_free));
        assertEquals("В роботі: 5", text(main, R.id.orders_in_work));
        // Now the first entry has 6 in work against 5, so its counts take over.
        socket.postEvent(new MessageEvent("orders_response", new JSONObject("{status:[{order:null, message:null,"
                + " orders_free:4, orders_in_work:6}, {order:null, message:null, orders_free:3, orders_in_work:5}], orders:{}}"), null));
        idle();
        assertEquals("В роботі: 6", text(main, R.id.orders_in_work));
        // With no counts in either entry, the whole counts area is hidden.
        socket.postEvent(new MessageEvent("orders_response", new JSONObject("{status:[{order:null, message:null},"
                + " {order:null, message:null}], orders:{}}"), null));
        idle();
        assertEquals(View.GONE, main.findViewById(R.id.orders_info_layout).getVisibility());
    }
}
