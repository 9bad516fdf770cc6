/*
 * Follows orders through the order screen's life against the server, whose state the tests read
 * and change directly. The static helpers are shared with other test classes. orderScreen finds
 * the shown OrderFragment, shown and expectShown read its texts with clock values masked, and
 * open, take and tapStep move an order forward by taps. Each tap is followed by a wait until the
 * screen reflects the server's answer. Exceptions that end any app thread are collected between
 * @Before and @After, so a test can assert that nothing crashed. Tests that take orders cancel or
 * finish them, so the other tests find the same orders in the state they expect.
 */
package com.pk.taxoid.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.pk.taxoid.R;
import com.pk.taxoid.activities.AuthActivity;
import com.pk.taxoid.activities.MainActivity2;
import com.pk.taxoid.support.AppTest;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import app.config.AppSettings;
import app.order.ui.OrderFragment;

/** Job 8: the order screen through the order's life, with the server stand-in moving the order on. */
public class OrderScreenTest extends AppTest {
    /** What ended a thread of the app with an exception (on a device: the app crashed). */
    private final List<Throwable> crashes = new CopyOnWriteArrayList<>();

    @Before
    public void watchCrashes() {
        // The default handler catches exceptions from threads that have no handler of their own;
        // collecting them here lets a test fail on them later.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
    }

    @After
    public void stopWatchingCrashes() {
        // Removing the handler again keeps one test's collector from catching another's threads.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    static OrderFragment orderScreen(MainActivity2 main) {
        Object shown = main.getSupportFragmentManager().findFragmentById(R.id.container);
        // null while the list or any other fragment fills the container, which the wait loops use
        // as "screen closed".
        return shown instanceof OrderFragment ? (OrderFragment) shown : null;
    }

    /** What the order screen shows, "|" after each text; clock times as hh:mm:ss, the countdown as mm:ss. */
    static String shown(MainActivity2 main) {
        // The first pattern masks clock times; the second masks a bar-enclosed countdown. For
        // example "|08:20|" becomes "|mm:ss|", while "22:11:40" is already masked by the first.
        return MainScreenTest.texts(orderScreen(main).getView())
                .replaceAll("\\d\\d:\\d\\d:\\d\\d", "hh:mm:ss").replaceAll("\\|\\d\\d:\\d\\d\\|", "|mm:ss|");
    }

    /** Waits until the order screen shows the expected texts (the next state reply may still be coming). */
    static void expectShown(MainActivity2 main, String expected) {
        try {
            idleUntil("the order screen showing " + expected, () -> shown(main).equals(expected));
        } catch (AssertionError timedOut) {
            // idleUntil throws AssertionError on timeout; comparing once more then reports the
            // expected and actual texts instead of a bare timeout.
            assertEquals(expected, shown(main));
        }
    }

    static View view(MainActivity2 main, int id) {
        return orderScreen(main).getView().findViewById(id);
    }

    static int rowOf(MainActivity2 main, String start) {
        ListView list = main.findViewById(R.id.orders_list);
        for (int i = 0; i < list.getCount(); i++) {
            // The "|" after the address stops a prefix match, so "вул. Антоновича, 50" would not
            // match the row "вул. Антоновича, 50 п. 1|…".
            if (OrdersListTest.row(list, i).startsWith(start + "|")) return i;
        }
        return -1;
    }

    /** Taps the order's row: its screen opens as a preview, not taken yet. */
    static void open(MainActivity2 main, String start) {
        int row = rowOf(main, start);
        ((ListView) main.findViewById(R.id.orders_list)).performItemClick(null, row, row);
        idleUntil("the order screen", () -> orderScreen(main) != null);
    }

    /** Opens the order and takes it by the screen's take button; waits until the driver can report being on place. */
    static void take(MainActivity2 main, String start) {
        open(main, start);
        click(view(main, R.id.accept_button_bot));
        awaitOnPlace(main);
    }

    /** Waits until the taken order's step button reads "На місці" and is enabled. */
    static void awaitOnPlace(MainActivity2 main) {
        // The text alone is not enough, because the button can read "На місці" before it is
        // enabled.
        idleUntil("on place enabled", () -> step(main).equals("На місці") && view(main, R.id.accept_button_bot).isEnabled());
    }

    static String step(MainActivity2 main) {
        return ((TextView) view(main, R.id.accept_button_bot)).getText().toString();
    }

    /** Taps the step button and waits for the next step the server confirmed. */
    static void tapStep(MainActivity2 main, String next) {
        click(view(main, R.id.accept_button_bot));
        // Also ends when the screen closes, since the last step leaves no button to read.
        idleUntil(next, () -> orderScreen(main) == null || step(main).equals(next));
    }

    static GoogleMap mapOf(SupportMapFragment fragment) {
        GoogleMap[] map = new GoogleMap[1];
        // The callback fills the one-slot array, which lets the lambda hand the map out; the wait
        // runs until it has.
        fragment.getMapAsync(m -> map[0] = m);
        idleUntil("the map", () -> map[0] != null);
        return map[0];
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> history(String login, String password) throws Exception {
        Map<String, Object> request = new LinkedHashMap<>();
        request.put("action", "orders_history");
        request.put("login", login);
        request.put("password", password);
        // The server's history for these credentials, as a list of maps with keys such as FID and
        // FSTATUS.
        return (List<Map<String, Object>>) server().getState().handle(request).get("history");
    }

    @Test
    public void showsTheOrderWithItsStopsAndRouteOnTheMiniMap() {
        // With the map visible, the order screen holds the mini map this test reads.
        AppSettings.getInstance().setMapVisible(true);
        OrdersListTest.fixAt(50.4475, 30.5225);
        MainActivity2 main = OrdersListTest.signInAs("driver1", "secret1");
        open(main, "просп. Перемоги, 37");
        assertEquals("просп. Перемоги, 37|вул. Саксаганського, 120|вул. Антоновича, 50|До клієнта: 5.3 км|"
                + "Відстань маршруту: 6.9 км|Район: \nСолом'янський|Час очікування, хв: \n5|185|З клієнта: 0 грн|"
                + "Компенсація: 0 грн|Додатково:  Кондиціонер|На карті|Взяти|", shown(main));
        // The price is drawn 10 sp larger than the order text.
        assertEquals(AppSettings.getInstance().getOrderTextSize() + 10, ((TextView) view(main, R.id.order_price)).getTextSize(), 0.01);
        // The mini map is a child fragment of the order screen, not of the activity.
        GoogleMap map = mapOf((SupportMapFragment) orderScreen(main).getChildFragmentManager().findFragmentById(R.id.mapView));
        idleUntil("the route", () -> !map.getPolylines().isEmpty());
        List<String> markers = new ArrayList<>();
        for (Marker marker : map.getMarkers()) markers.add(marker.getTitle() + " " + marker.getPosition());
        assertEquals("[просп. Перемоги, 37 lat/lng: (50.449,30.447), вул. Антоновича, 50 lat/lng: (50.432,30.511), "
                + "вул. Саксаганського, 120 lat/lng: (50.44,30.493)]", markers.toString());
        // The route runs start, Саксаганського, Антоновича, unlike the marker order above.
        assertEquals("[lat/lng: (50.449,30.447), lat/lng: (50.44,30.493), lat/lng: (50.432,30.511)]",
                map.getPolylines().get(0).getPoints().toString());
    }

    @Test
    public void anIntercityOrderShowsItsCitiesAndTheSettingsPlaceItsButtons() {
        AppSettings.getInstance().setAcceptButtonPosition(0);
        // Position 0 for both settings puts the take button first in the texts and the navigator
        // first in its parent.
        AppSettings.getInstance().setRoutButtonPosition(0);
        OrdersListTest.fixAt(50.4475, 30.5225);
        MainActivity2 main = OrdersListTest.signInAs("driver1", "secret1");
        open(main, "вул. Антоновича, 50 п. 1");
        assertEquals("Взяти|Допомога|вул. Антоновича, 50 п. 1|Аеропорт Бориспіль|Міжмісто: \nКиїв -> Бориспіль|"
                + "До клієнта: 1.9 км|Відстань маршруту: 36.5 км|Район: \nГолосіївський|Час очікування, хв: \n10|650|"
                + "З клієнта: 650 грн|Компенсація: 0 грн|Примітка: \nДитина 4 роки, багаж|Додатково:  Дитяче крісло Багажник|"
                + "На карті|", shown(main));
        View navigator = view(main, R.id.navigation_to_client_button_bot);
        assertEquals(0, ((ViewGroup) navigator.getParent()).indexOfChild(navigator));
    }

    @Test
    public void onPlaceOnTheWayCallAndFinishCloseTheOrder() throws Exception {
        OrdersListTest.fixAt(50.4475, 30.5225);
        MainActivity2 main = OrdersListTest.signInAs("driver1", "secret1");
        take(main, "вул. Хрещатик, 22 п. 2");
        assertEquals("вул. Хрещатик, 22 п. 2|Вокзальна площа, 1|Час взяття: \nhh:mm:ss|До клієнта: 0.0 км|"
                + "Відстань маршруту: 3.1 км|Район: \nШевченківський|120|З клієнта: 120 грн|Компенсація: 0 грн|"
                + "Примітка: \nПід'їзд з двору|На карті|Скасувати|Навігатор|mm:ss|На місці|", shown(main));
        // With driver1's 600 s block time and a few seconds gone since taking, the countdown reads
        // 08:xx or 09:xx.
        assertTrue(((TextView) view(main, R.id.remaining_time_bot)).getText().toString().matches("0[89]:\\d\\d"));
        tapStep(main, "В дорозі");
        expectShown(main, "вул. Хрещатик, 22 п. 2|Вокзальна площа, 1|Час взяття: \nhh:mm:ss|Час прибуття: \nhh:mm:ss|"
                + "Район: \nШевченківський|120|З клієнта: 120 грн|Компенсація: 0 грн|Примітка: \nПід'їзд з двору|"
                + "Телефон: \n+380501234567|Маршрут|На карті|Передзвонити|Скасувати|В дорозі|");
        // On the way is allowed 15 s after the arrival.
        assertFalse(view(main, R.id.accept_button_bot).isEnabled());
        // Waits out the delay before on the way becomes allowed.
        idleUntil("on the way enabled", () -> view(main, R.id.accept_button_bot).isEnabled());
        tapStep(main, "Завершити");
        expectShown(main, "вул. Хрещатик, 22 п. 2|Вокзальна площа, 1|Час взяття: \nhh:mm:ss|Час прибуття: \nhh:mm:ss|"
                + "Район: \nШевченківський|120|З клієнта: 120 грн|Компенсація: 0 грн|Примітка: \nПід'їзд з двору|"
                + "Телефон: \n+380501234567|Маршрут|На карті|Подзвонити|Завершити|");
        // A refused call permission places no call (nor asks again).
        orderScreen(main).onRequestPermissionsResult(0, new String[] {Manifest.permission.CALL_PHONE},
                new int[] {PackageManager.PERMISSION_DENIED});
        // After the refused permission, no activity has been started.
        assertNull(shadowOf(main).getNextStartedActivity());
        click(view(main, R.id.phone_call_image_button));
        Intent call = shadowOf(main).getNextStartedActivity();
        // The call goes to the client's phone shown on the screen.
        assertEquals(Intent.ACTION_CALL + " tel:+380501234567", call.getAction() + " " + call.getData());
        // The finish step closes the screen, so tapStep returns on the null screen rather than on
        // a button text.
        tapStep(main, "");
        assertNull(orderScreen(main));
        idleUntil("the orders again", () -> rowOf(main, "просп. Перемоги, 37") >= 0);
        // The finished order no longer appears in the list, while the other orders return.
        assertEquals(-1, rowOf(main, "вул. Хрещатик, 22 п. 2"));
        Map<String, Object> done = history("driver1", "secret1").get(0);
        // FSTATUS 1 is what a finished order gets; the cancel test below expects 2.
        assertEquals("5001 1", done.get("FID") + " " + done.get("FSTATUS"));
    }

    @Test
    public void turningThePhoneKeepsTheTakenOrderGoing() {
        OrdersListTest.fixAt(50.4265, 30.517);
        MainActivity2 main = OrdersListTest.signInAs("driver2", "secret2");
        open(main, "вул. Велика Васильківська, 100");
        click(view(main, R.id.accept_button_bot));
        // Turning recreates the activity, so the test goes on with the new instance, since the old
        // one no longer holds the screen.
        turn(main);
        MainActivity2 turned = shown(MainActivity2.class);
        awaitOnPlace(turned);
        assertEquals(View.VISIBLE, view(turned, R.id.cancel_button).getVisibility());
        tapStep(turned, "В дорозі");
        // The take survived the rotation on the server: driver 1002 holds order 6001.
        assertEquals(Integer.valueOf(1002), server().getState().getDriverOf(6001));
        // The order is handed back, so the class's other tests find it free.
        click(view(turned, R.id.cancel_button));
        idleUntil("the orders list", () -> orderScreen(turned) == null);
        // The refresh that on the way asked for a second later finds the screen closed.
        idleFor(1500);
        // Any exception an app thread threw during the test would be listed here.
        assertEquals("[]", crashes.toString());
    }

    @Test
    public void redialAndCancelHandTheOrderBack() throws Exception {
        OrdersListTest.fixAt(50.4265, 30.517);
        MainActivity2 main = OrdersListTest.signInAs("driver2", "secret2");
        take(main, "вул. Велика Васильківська, 100");
        tapStep(main, "В дорозі");
        // The dial time stays hidden until redial is tapped.
        assertEquals(View.GONE, view(main, R.id.time_of_dial).getVisibility());
        click(view(main, R.id.redial_button));
        idleUntil("the redial time", () -> shown(main).contains("|Час набору: \nhh:mm:ss|"));
        click(view(main, R.id.cancel_button));
        idleUntil("the orders list", () -> orderScreen(main) == null);
        // After cancelling, no driver holds order 6001 on the server.
        assertNull(server().getState().getDriverOf(6001));
        Map<String, Object> cancelled = history("driver2", "secret2").get(0);
        assertEquals("6001 2", cancelled.get("FID") + " " + cancelled.get("FSTATUS"));
        // The cancelled order appears in the list again.
        idleUntil("the order free again", () -> rowOf(main, "вул. Велика Васильківська, 100") >= 0);
    }

    @Test
    public void aDispatcherMessageShowsOnTheOrderScreenUntilRead() {
        OrdersListTest.fixAt(50.4265, 30.517);
        MainActivity2 main = OrdersListTest.signInAs("driver2", "secret2");
        open(main, "вул. Саксаганського, 120");
        server().getState().sendMessage(1002, "Зайдіть у диспетчерську");
        idleUntil("the message", () -> dialog().isShowing() && MainScreenTest.texts(dialog().getWindow().getDecorView())
                .equals("Повідомлення|Зайдіть у диспетчерську|OK|"));
        AlertDialog message = (AlertDialog) dialog();
        // After 3.5 s the dialog is still the same instance, so the message was not shown a second
        // time.
        idleFor(3500);
        assertTrue("shown once", dialog() == message);
        click(message.getButton(DialogInterface.BUTTON_POSITIVE));
        idleUntil("the message read", () -> server().getState().getUnreadMessage(1002) == null);
        // Reading the message leaves the order screen open.
        assertTrue(orderScreen(main) != null);
    }

    @Test
    public void anOrderInProgressIsResumedOnTheNextStart() throws Exception {
        OrdersListTest.fixAt(50.4405, 30.489);
        MainActivity2 main = OrdersListTest.signInAs("driver1", "secret1");
        take(main, "Вокзальна площа, 1");
        String before = shown(main);
        AuthActivity auth = restart();
        // The location is fixed again for the new start before signing in.
        OrdersListTest.fixAt(50.4405, 30.489);
        MainActivity2 again = signIn(auth);
        idleUntil("the order screen", () -> orderScreen(again) != null);
        // The resumed screen must show the same texts as before the restart, with clock values
        // masked.
        expectShown(again, before);
        // The server still has driver 1001 on order 5004 across the restart.
        assertEquals(Integer.valueOf(1001), server().getState().getDriverOf(5004));
        // Cancelling hands order 5004 back, so later tests find it free.
        click(view(again, R.id.cancel_button));
        idleUntil("the orders list", () -> orderScreen(again) == null);
    }
}
