/*
 * Covers the orders and payment history screens. open starts HistoryActivity directly with a reply
 * packed in a Bundle under "data"; other tests reach the screen through the drawer or the accounts
 * list against the live server. The helpers read the screen back as text: at formats server
 * seconds, shown and table flatten views through MainScreenTest.texts, routeMap waits until the
 * detail map has a polyline, and markers lists marker titles and positions. The tests check
 * counts, list and detail texts, routes and markers, the payment table's order, colours and
 * horizontal scrolling, and the empty screens for refused replies.
 */
package com.pk.taxoid.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.pk.taxoid.R;
import com.pk.taxoid.activities.AuthActivity;
import com.pk.taxoid.activities.HistoryActivity;
import com.pk.taxoid.activities.MainActivity2;
import com.pk.taxoid.activities.NavigationActivity2;
import com.pk.taxoid.models.standart.Order;
import com.pk.taxoid.support.AppTest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import app.socket.SocketManager;

/** Jobs 11 and 12: the orders history with an order's details and route, and the payment history. */
public class HistoryTest extends AppTest {

    /** A time of the server (seconds) as the app formats it. */
    private static String at(String pattern, long seconds) {
        // Multiplying by 1000 turns server seconds into the milliseconds SimpleDateFormat takes
        // (90 becomes 90000), formatted in the JVM's default time zone and locale.
        return new SimpleDateFormat(pattern).format(seconds * 1000);
    }

    private static String shown(View root, int id) {
        return MainScreenTest.texts(root.findViewById(id));
    }

    /** Opens the history with the given server reply, as the accounts list hands it on. */
    private static HistoryActivity open(AuthActivity auth, boolean orders, String reply) {
        Bundle data = new Bundle();
        data.putString("data", reply);
        auth.startActivity(new Intent(auth, HistoryActivity.class).putExtra("is_orders_history", orders).putExtra("data", data));
        return startNext(auth);
    }

    /** The map of the order shown in the history, once its route has come. */
    private static GoogleMap routeMap(HistoryActivity history) {
        Fragment detail = history.getSupportFragmentManager().findFragmentById(R.id.container);
        // A one-element array lets the async getMapAsync callback hand the map out of the lambda.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) detail.getChildFragmentManager().findFragmentById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        // Having the map is not enough: the wait goes on until the route's polyline has been drawn
        // on it.
        idleUntil("the route", () -> map[0] != null && !map[0].getPolylines().isEmpty());
        return map[0];
    }

    private static String markers(GoogleMap map) {
        String text = "";
        // Markers are joined in getMarkers order, each as its title, a space, LatLng's toString
        // and ";".
        for (Marker marker : map.getMarkers()) text += marker.getTitle() + " " + marker.getPosition() + ";";
        return text;
    }

    /** The table's cells row by row as laid out: "|" after each cell, ";" between rows. */
    private static String table(ViewGroup table) {
        List<View> cells = new ArrayList<>();
        for (int i = 0; i < table.getChildCount(); i++) cells.add(table.getChildAt(i));
        // Sorting by top and then left reads cells row by row, left to right, whatever their child
        // order; for example a cell at top 0, left 0 comes before one at top 0, left 100.
        cells.sort((a, b) -> a.getTop() != b.getTop() ? a.getTop() - b.getTop() : a.getLeft() - b.getLeft());
        String text = "";
        for (int i = 0; i < cells.size(); i++) {
            // A ";" goes before any cell whose top differs from the previous one, starting a new
            // row, while texts adds "|" after each cell.
            text += (i > 0 && cells.get(i).getTop() != cells.get(i - 1).getTop() ? ";" : "") + MainScreenTest.texts(cells.get(i));
        }
        return text;
    }

    private static TextView cell(ViewGroup table, String text) {
        for (int i = 0; i < table.getChildCount(); i++) {
            // Every child is cast to TextView, and the first one whose text matches exactly is
            // returned.
            if (((TextView) table.getChildAt(i)).getText().toString().equals(text)) return (TextView) table.getChildAt(i);
        }
        throw new AssertionError("no cell " + text);
    }

    @Test
    public void ordersHistoryFromTheDrawerShowsAnOrderWithItsRouteAndOpensTheNavigation() {
        MainActivity2 main = OrdersListTest.signInAs("driver1", "secret1");
        RecyclerView accounts = main.findViewById(R.id.accounts_recycler_view);
        click(accounts.getChildAt(0).findViewById(R.id.ordersHistoryButton));
        // peekNextStartedActivity does not consume the intent, so startNext can still take it.
        idleUntil("the history", () -> shadowOf(main).peekNextStartedActivity() != null);
        HistoryActivity history = startNext(main);
        View screen = history.findViewById(R.id.container);
        assertEquals("Виконано: 2|Не виконано: 1|", shown(screen, R.id.count_complete_orders) + shown(screen, R.id.count_un_complete_orders));
        ListView list = history.findViewById(R.id.history_orders_list);
        assertEquals(3, list.getCount());
        assertEquals(at("dd.MM.yyyy HH:mm", 1716090000) + "|Виконано|Вокзальна площа, 1|вул. Антоновича, 50|110 (оплата карткою)|",
                OrdersListTest.row(list, 1));

        // A null view is enough for performItemClick; position 1's details replace the list in the
        // same container.
        list.performItemClick(null, 1, 1);
        idle();
        assertEquals(at("dd.MM.yyyy HH:mm", 1716090000), history.getSupportActionBar().getTitle());
        assertEquals("Вокзальна площа, 1|вул. Антоновича, 50|Час взяття: \n" + at("HH:mm:ss", 1716090000) + "|Час прибуття: \n"
                + at("HH:mm:ss", 1716090420) + "|Час набору: \n" + at("HH:mm:ss", 1716090600) + "|\n110 (оплата карткою)|Маршрут|",
                MainScreenTest.texts(history.findViewById(R.id.container)));
        GoogleMap map = routeMap(history);
        assertEquals(2, map.getMarkers().size());
        // The polyline runs through exactly the order's coordinates, in order.
        assertEquals(Arrays.asList(new LatLng(50.4405, 30.489), new LatLng(50.432, 30.511)), map.getPolylines().get(0).getPoints());

        click(history, R.id.map_button_bot);
        NavigationActivity2 navigation = startNext(history);
        assertEquals(4002, ((Order) navigation.getIntent().getSerializableExtra("order")).getId());
        // The navigation screen fills in the distance after it starts, so the test waits for the
        // text.
        idleUntil("the route's length", () -> shown(navigation.getWindow().getDecorView(), R.id.distance_start_point).equals("1.82 км|"));

        // Back on the main screen, its live session still runs.
        back(navigation);
        back(history);
        // Leaving navigation and history must keep the main screen's socket connected, with its
        // observers still registered.
        assertTrue(SocketManager.getInstance().isConnected());
        assertTrue(SocketManager.getInstance().countObservers() > 0);
    }

    @Test
    public void accountsListOpensThePaymentTableNewestFirstAndTheOrdersHistory() {
        AuthActivity auth = launch();
        addAccount(auth, "driver1", "secret1");
        click(auth, R.id.accounts_button);
        ListView accounts = auth.findViewById(R.id.accounts_list);
        // Tapping row 0 opens its menu, from which chooseItem picks the payment history.
        accounts.performItemClick(accounts.getChildAt(0), 0, 0);
        chooseItem(auth.getString(R.string.payment_history));
        idleUntil("the payment history", () -> shadowOf(auth).peekNextStartedActivity() != null);
        HistoryActivity payments = startNext(auth);
        assertEquals("Історія платежів", payments.getSupportActionBar().getTitle());
        // Rows come newest first: 1716200000, then 1716100000, then 1716000000.
        assertEquals("Дата|Операція|Сума|Залишок|;" + at("dd.MM.yyyy HH:mm", 1716200000) + "|Коригування|-4.50|250.50|;"
                + at("dd.MM.yyyy HH:mm", 1716100000) + "|Списання|45.00|255.00|;" + at("dd.MM.yyyy HH:mm", 1716000000) + "|Поповнення|300.00|300.00|",
                table(payments.findViewById(R.id.table)));
        assertEquals(View.INVISIBLE, payments.findViewById(R.id.empty_payments_text_view).getVisibility());

        accounts.performItemClick(accounts.getChildAt(0), 0, 0);
        chooseItem(auth.getString(R.string.orders_history));
        idleUntil("the orders history", () -> shadowOf(auth).peekNextStartedActivity() != null);
        HistoryActivity orders = startNext(auth);
        assertEquals(3, ((ListView) orders.findViewById(R.id.history_orders_list)).getCount());
    }

    @Test
    public void countsTakeDroppedEntriesAsUnfinishedAndTheRouteRunsThroughTheStops() {
        // The first entry has three route stops and four coordinates; entry 2 has no cost data and
        // entry 3 only an id.
        String stops = "{FID:1,FAD_STR:'Start',FAD_H:'5',FAD_NOTE:'Be quick',FPDATE:90,FOT:'kyiv_1',FDRI_TAXI:'kyiv_2',FCLI:7,FLIGHT:'000',"
                + "FAD_ROUTE:['Stop1','Stop2','End'],F0:1716001200,FB:1716002700,"
                + "FCOST_DATA:{cost_s:'150',paymethod:'cash',Coord:[[50.44,30.49],[50.45,30.5],[50.46,30.51],[50.47,30.52]]}}";
        HistoryActivity history = open(launch(), true, "{response:'orders_history',history:[" + stops
                + ",{FID:2,FAD_STR:'Other',FLIGHT:'000',F0:1716001200},{FID:3}]}");
        View screen = history.findViewById(R.id.container);
        // Three entries are counted, but only two get list rows, so an entry that is not listed is
        // still counted as unfinished.
        assertEquals("Виконано: 1|Не виконано: 2|", shown(screen, R.id.count_complete_orders) + shown(screen, R.id.count_un_complete_orders));
        ListView list = history.findViewById(R.id.history_orders_list);
        assertEquals(2, list.getCount());

        list.performItemClick(null, 0, 0);
        idle();
        // The detail lists the start with its house, each stop, the note and the FPDATE value 90
        // as the pre-order time.
        assertEquals("Start, 5|Stop1|Stop2|End|Час взяття: \n" + at("HH:mm:ss", 1716001200) + "|\n150 (безготівка)|Примітка: \nBe quick|"
                + "Попереднє замовлення: \n" + at("HH:mm:ss", 90) + "|Маршрут|", MainScreenTest.texts(screen));
        assertTrue(shadowOf(history).getOptionsMenu().findItem(R.id.barrel).isVisible());
        GoogleMap map = routeMap(history);
        // Markers list the start, then the end, then the intermediate stops, each at its matching
        // coordinate.
        assertEquals("Start, 5 lat/lng: (50.44,30.49);End lat/lng: (50.47,30.52);Stop1 lat/lng: (50.45,30.5);Stop2 lat/lng: (50.46,30.51);", markers(map));
        assertEquals(Arrays.asList(new LatLng(50.44, 30.49), new LatLng(50.45, 30.5), new LatLng(50.46, 30.51), new LatLng(50.47, 30.52)),
                map.getPolylines().get(0).getPoints());
    }

    /** A route given as one text lists every stop, the last with the finish icon; without a route the map stays on the start. */
    @Test
    public void stopsGivenAsTextAreAllListedAndTheMapShowsTheStartWhenNoRouteComes() throws Exception {
        HistoryActivity history = open(launch(), true, "{response:'orders_history',history:[{FID:1,FAD_STR:'Start',FLIGHT:'000',"
                + "FAD_ROUTE:'Stop1; End',F0:1716001200,FB:1716002700,FCOST_DATA:{cost_s:'90',Coord:[[50.44,30.49],[50.47,30.52]]}}]}");
        // With the server stopped no route reply comes; the finally block starts it again even
        // when an assert fails.
        server().stop();
        try {
            ((ListView) history.findViewById(R.id.history_orders_list)).performItemClick(null, 0, 0);
            idle();
            ViewGroup addresses = history.findViewById(R.id.addressesView);
            assertEquals("Start|Stop1|End|", MainScreenTest.texts(addresses));
            TextView finish = (TextView) addresses.getChildAt(addresses.getChildCount() - 1);
            // The last address row carries ic_finish_point as its left compound drawable.
            assertEquals(R.drawable.ic_finish_point, shadowOf(finish.getCompoundDrawables()[0]).getCreatedFromResId());
            Fragment detail = history.getSupportFragmentManager().findFragmentById(R.id.container);
            GoogleMap[] map = new GoogleMap[1];
            ((SupportMapFragment) detail.getChildFragmentManager().findFragmentById(R.id.mapView)).getMapAsync(m -> map[0] = m);
            // There is no polyline to wait for, so a fixed 500 ms idle is used; the camera must
            // then rest on the first coordinate.
            idleFor(500);
            assertEquals(new LatLng(50.44, 30.49), map[0].getCameraPosition().target);
        } finally {
            server().start();
        }
    }

    @Test
    public void paymentsAreSortedByDateTypedAndColouredBySignAndScrollUnderTheFixedDates() {
        // Entries arrive as 100, 300, 200 and are shown as 300, 200, 100; the operation text for
        // each row follows from FACC_PLUS and FACC_MINUS as the expected row texts show.
        HistoryActivity payments = open(launch(), false, "{response:'payment_history',history:[{FDATE:100,FACC_PLUS:'None',FACC_MINUS:'-3.00',FACC_REST:'1.00'},"
                + "{FDATE:300,FACC_PLUS:'0.00',FACC_MINUS:'0.00',FACC_REST:'4.00'},{FDATE:200,FACC_PLUS:'-1.00',FACC_MINUS:'0.00',FACC_REST:'4.00'}]}");
        ViewGroup table = payments.findViewById(R.id.table);
        assertEquals("Дата|Операція|Сума|Залишок|;" + at("dd.MM.yyyy HH:mm", 300) + "|Поповнення|0.00|4.00|;" + at("dd.MM.yyyy HH:mm", 200)
                + "|Коригування|-1.00|4.00|;" + at("dd.MM.yyyy HH:mm", 100) + "|Списання|-3.00|1.00|", table(table));
        // "0.00" is green and "-1.00" is red, so amounts are coloured by sign, with zero going
        // with the non-negative ones.
        assertEquals(payments.getColor(R.color.order_green_color_strong), cell(table, "0.00").getCurrentTextColor());
        assertEquals(payments.getColor(R.color.soft_red), cell(table, "-1.00").getCurrentTextColor());

        // A drag to the left moves the header row and the body, the date column stays.
        TextView operation = cell(table, "Операція");
        int left = operation.getLeft();
        long now = SystemClock.uptimeMillis();
        // The touch goes down at x 250 and moves to x 190, a drag of 60 pixels to the left.
        table.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 250, 100, 0));
        table.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 190, 100, 0));
        table.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 190, 100, 0));
        assertEquals(left - 60, operation.getLeft());
        assertEquals(left - 60, cell(table, "Поповнення").getLeft());
        // The header and body cells shift by the same 60 pixels, while the date cell stays at left
        // 0.
        assertEquals(0, cell(table, at("dd.MM.yyyy HH:mm", 300)).getLeft());
    }

    @Test
    public void refusedRepliesShowEmptyHistories() {
        AuthActivity auth = launch();
        HistoryActivity payments = open(auth, false, "{response:'payment_history',error:'wrong_login_pass'}");
        // A refused payment reply leaves only the header row and shows the empty-payments text.
        assertEquals("Дата|Операція|Сума|Залишок|", table(payments.findViewById(R.id.table)));
        assertEquals(View.VISIBLE, payments.findViewById(R.id.empty_payments_text_view).getVisibility());
        HistoryActivity orders = open(auth, true, "{response:'orders_history',error:'wrong_login_pass'}");
        // A refused orders reply shows zero counts and the no-orders text.
        assertEquals("Виконано: 0|Не виконано: 0|Немає замовлень|", MainScreenTest.texts(orders.findViewById(R.id.container)));
    }
}
