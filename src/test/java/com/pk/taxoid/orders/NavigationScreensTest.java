/*
 * Drives the map and navigator buttons of a driver1 order and checks what each route screen shows.
 * With no map choice set here, the map button opens NavigationActivity2, a Google map. After
 * setMapSelected(1) it opens NavigationActivity, a Yandex map. Both map tests wait for the route
 * to be drawn before reading the distance, the stop markers or overlays and the route points. The
 * navigator test registers Google Maps as installed, checks the intent it gets, then switches the
 * route app to 1 and expects a toast instead of a launch.
 */
package com.pk.taxoid.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.pk.taxoid.R;
import com.pk.taxoid.activities.MainActivity2;
import com.pk.taxoid.activities.NavigationActivity;
import com.pk.taxoid.activities.NavigationActivity2;
import com.pk.taxoid.support.AppTest;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.config.AppSettings;
import ru.yandex.yandexmapkit.MapView;
import ru.yandex.yandexmapkit.overlay.Overlay;
import ru.yandex.yandexmapkit.overlay.OverlayItem;

/** Job 17: the route of an order on the map screens, and the outside navigators. */
public class NavigationScreensTest extends AppTest {

    /** Signed in as driver1, the three-stop order's screen open. */
    private static MainActivity2 openThreeStopOrder() {
        // Fixes the device location first, so the distances the screens print are computed from
        // one known point.
        OrdersListTest.fixAt(50.4475, 30.5225);
        MainActivity2 main = OrdersListTest.signInAs("driver1", "secret1");
        OrderScreenTest.open(main, "просп. Перемоги, 37");
        return main;
    }

    @Test
    public void theGoogleMapScreenDrawsTheRouteWithItsStopsAndANightStyle() {
        MainActivity2 main = openThreeStopOrder();
        click(OrderScreenTest.view(main, R.id.map_button_bot));
        // The generic result takes its type from the assignment, so a wrong screen fails here with
        // a ClassCastException.
        NavigationActivity2 navigation = startNext(main);
        GoogleMap map = OrderScreenTest.mapOf((SupportMapFragment) navigation.getSupportFragmentManager().findFragmentById(R.id.mapView));
        // The route is drawn asynchronously; until the first polyline exists, the distance and
        // markers are not final.
        idleUntil("the route", () -> !map.getPolylines().isEmpty());
        assertEquals("4.96 км", ((TextView) navigation.findViewById(R.id.distance_start_point)).getText().toString());
        List<String> markers = new ArrayList<>();
        for (Marker marker : map.getMarkers()) markers.add(marker.getTitle() + " " + marker.getPosition());
        // The markers come as start, final stop, then the middle stop, while the polyline below
        // runs in travel order.
        assertEquals("[просп. Перемоги, 37 lat/lng: (50.449,30.447), вул. Антоновича, 50 lat/lng: (50.432,30.511), "
                + "вул. Саксаганського, 120 lat/lng: (50.44,30.493)]", markers.toString());
        List<String> route = new ArrayList<>();
        // Locale.ROOT keeps a dot as the decimal separator whatever the default locale is, and
        // five places keep the points comparable as text.
        for (LatLng point : map.getPolylines().get(0).getPoints()) route.add(String.format(Locale.ROOT, "%.5f,%.5f", point.latitude, point.longitude));
        assertEquals("[50.44900,30.44700, 50.44000,30.49300, 50.43200,30.51100]", route.toString());
        // Before the theme button is tapped, no style is set on the map.
        assertNull(map.getMapStyle());
        click(navigation.findViewById(R.id.map_theme_button));
        assertNotNull(map.getMapStyle());
        assertEquals(true, AppSettings.getInstance().isMapDarkTheme());
    }

    @Test
    public void theYandexMapScreenShowsTheRouteOverlays() {
        // Map choice 1 makes the map button open the Yandex screen, as the cast to
        // NavigationActivity below requires.
        AppSettings.getInstance().setMapSelected(1);
        MainActivity2 main = openThreeStopOrder();
        click(OrderScreenTest.view(main, R.id.map_button_bot));
        NavigationActivity navigation = startNext(main);
        TextView distance = navigation.findViewById(R.id.history_distance_text_view);
        // The distance view stays empty until the route is computed, so its length serves as the
        // ready signal.
        idleUntil("the route", () -> distance.getText().length() > 0);
        assertEquals("4.96 км", distance.getText().toString());
        List<String> stops = new ArrayList<>();
        for (Overlay overlay : ((MapView) navigation.findViewById(R.id.mapView)).getMapController().getOverlayManager().getOverlays()) {
            for (OverlayItem item : overlay.getOverlayItems()) {
                // Only items with a balloon are stops; other overlay items are skipped, so the
                // list holds exactly the labelled addresses.
                if (item.getBalloonItem() != null) stops.add(item.getBalloonItem().getText() + " " + item.getGeoPoint().getLat() + "," + item.getGeoPoint().getLon());
            }
        }
        // Each balloon reads its role line, then the address, with start, intermediate and final
        // in route order.
        assertEquals("[Начальный адрес:\nпросп. Перемоги, 37 50.449,30.447, Промежуточный адрес:\nвул. Саксаганського, 120 50.44,30.493, "
                + "Конечный адрес:\nвул. Антоновича, 50 50.432,30.511]", stops.toString());
    }

    @Test
    public void theRouteAppSettingOpensGoogleMapsOrWaze() {
        PackageInfo googleMaps = new PackageInfo();
        googleMaps.packageName = "com.google.android.apps.maps";
        // Robolectric's package manager now reports Google Maps as installed, which is what lets
        // the first tap launch it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(googleMaps);
        // The fix is the order's pickup point, and the navigation intent below targets the same
        // coordinates, 50.449,30.447.
        OrdersListTest.fixAt(50.449, 30.447);
        MainActivity2 main = OrdersListTest.signInAs("driver1", "secret1");
        // The navigator shows once the order is taken.
        OrderScreenTest.take(main, "просп. Перемоги, 37");
        click(OrderScreenTest.view(main, R.id.navigation_to_client_button_bot));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("com.google.android.apps.maps google.navigation:q=50.449,30.447", intent.getPackage() + " " + intent.getData());
        // Route app 1 selects Waze; it is not installed here, so the tap starts nothing and only
        // shows a toast.
        AppSettings.getInstance().setMapRouteSelected(1);
        click(OrderScreenTest.view(main, R.id.navigation_to_client_button_bot));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("Waze не встановлено", ShadowToast.getTextOfLatestToast());
        // Cancelling hands the taken order back and returns to the orders list, so later tests can
        // find the order free.
        click(OrderScreenTest.view(main, R.id.cancel_button));
        idleUntil("the orders list", () -> OrderScreenTest.orderScreen(main) == null);
    }
}
