/*
 * Builds a driving route for the order passed in the intent and draws it on a Yandex map. onCreate
 * picks the start point, shows a non-cancelable progress dialog and starts a RouteLoader;
 * onRouteLoaded then closes the dialog, shows the distance and adds the route items as an overlay,
 * or closes the screen if nothing came back. Tapping a route item sends its point to Google Maps
 * or Waze, as the settings choose. Map events move a single marker to the map center, and the
 * day/night map theme is kept in AppSettings.
 */
package com.pk.taxoid.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pk.taxoid.R;
import com.pk.taxoid.libs.Utils;
import com.pk.taxoid.models.standart.Order;

import app.config.AppSettings;
import app.core.Analytics;
import app.dialogs.ProgressDialogBuilder;
import app.location.AddressHistory;
import app.map.RouteOverlay;
import app.network.RouteLoader;

import java.util.ArrayList;

import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.MapView;
import ru.yandex.yandexmapkit.OverlayManager;
import ru.yandex.yandexmapkit.map.MapEvent;
import ru.yandex.yandexmapkit.map.OnMapListener;
import ru.yandex.yandexmapkit.overlay.OnOverlayItemListener;
import ru.yandex.yandexmapkit.overlay.OverlayItem;
import ru.yandex.yandexmapkit.utils.GeoPoint;

/*
the navigation activity (actually, it shows the driving route from firts location to second location
 */

public final class NavigationActivity extends android.app.Activity implements OnMapListener, RouteLoader.RouteCallback, OnOverlayItemListener{
    private MapController mapController; // the mapcontroller instance
    private OverlayManager overlayManager; // the overlay instance
    private RouteOverlay routeOverlay; // the route overlay
    /**
     * Created on the first qualifying map event after the route overlay exists, then only moved.
     */
    private OverlayItem locationMarker; // the locatio marker instance
    private AppSettings settings = AppSettings.getInstance(); // the application settings
    private TextView distanceView; // the distance text view
    /**
     * Shown in onCreate and dismissed in onRouteLoaded whether or not the route loaded.
     */
    private androidx.appcompat.app.AlertDialog progressDialog; // the progress dialog instance
    private Drawable markerDrawable; // the marker draeable
    private boolean isNightMode = false; // the night mode flag
    private ImageButton mapThemeButton; // the map theme button

    /*
    * Applies the map theme
    * */
    private void applyTheme() {
        mapController.setNightMode(isNightMode);
        // Light text on the night map and black text on the day map; the button shows the icon of
        // the other mode.
        this.distanceView.setTextColor(this.isNightMode ? 0xFFF3F3F3 : 0xFF000000);
        this.mapThemeButton.setImageResource(this.isNightMode ? R.drawable.day : R.drawable.night);
    }

    /*
    * Toggles the map theme (day, night)
    * */
    private void onMapThemeClick(View view) {
        this.isNightMode = !this.isNightMode;
        // Saves the choice so that onCreate restores it the next time the screen opens.
        settings.setMapDarkTheme(this.isNightMode);
        applyTheme();
    }

    @Override
    public void onRouteLoaded(ArrayList<OverlayItem> routeOverlayItems, Double distanceInMeters) {
        // Converts metres to kilometres rounded to two decimals, e.g. 12346 m gives 12.346, then
        // rint(1234.6) = 1235, then 12.35.
        Double distance = Math.rint(distanceInMeters / 1000 * 100) / 100;
        distanceView.setText(distance + " км");
        progressDialog.dismiss();
        // The route is drawn only if the list is non-empty and its first item is not null;
        // otherwise the error toast is shown and the activity finishes.
        if (routeOverlayItems != null && routeOverlayItems.size() > 0 && routeOverlayItems.get(0) != null) {
            routeOverlay = new RouteOverlay(mapController);
            for (OverlayItem item : routeOverlayItems) {
                routeOverlay.addOverlayItem(item);
                // Lets a tap on any route item reach onClick below.
                item.setOverlayItemListener(this);
            }
            overlayManager.addOverlay(routeOverlay);
            mapController.notifyRepaint();
        } else {
            Toast.makeText(this, R.string.load_way_error, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /*
    * the click handler. this methos opens Google Maps or Waze auto application
    * */
    @Override
    public void onClick(OverlayItem marker) {
        GeoPoint point = marker.getGeoPoint();
        if (point == null) {
            Toast.makeText(this, R.string.no_coords_error, Toast.LENGTH_SHORT).show();
            return;
        }

        // A setting of 0 opens Google Maps and 1 opens Waze; any other value does nothing.
        if (settings.getMapRouteSelected() == 0) {
            if (Utils.isPackageInstalled("com.google.android.apps.maps", getPackageManager())) {
                // Builds a turn-by-turn navigation URI with the point as "lat,lon".
                Uri gmmIntentUri = Uri.parse("google.navigation:q=" + point.getLat() + "," + point.getLon());
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");
                startActivity(mapIntent);
            } else {
                Toast.makeText(this, String.format(getString(R.string.app_not_installed_error), "Google maps"), Toast.LENGTH_SHORT).show();
            }
        } else if (settings.getMapRouteSelected() == 1) {
            if (Utils.isPackageInstalled("com.waze", getPackageManager())) {
                // Builds a Waze link that starts navigation to the point at once.
                String url = "waze://?ll=" + point.getLat() + "," + point.getLon() + "&navigate=yes";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            } else {
                Toast.makeText(this, String.format(getString(R.string.app_not_installed_error), "Waze"), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigation_activity);

        markerDrawable = getResources().getDrawable(R.drawable.fake);
        getResources().getDrawable(R.drawable.ic_directions_intermediate);

        // The order comes from the "order" extra and is read without a null check.
        Order order = (Order) getIntent().getSerializableExtra("order");
        getIntent().getBooleanExtra("is_from_order", false);
        Bundle bundle = new Bundle();
        bundle.putString("driver", order.getDri());
        // The event name is the route source from the settings followed by "_route", with the
        // driver in the bundle.
        FirebaseAnalytics.getInstance(this).logEvent(settings.getRouteFrom() + "_route", bundle);

        distanceView = findViewById(R.id.history_distance_text_view);
        MapView mapView = findViewById(R.id.mapView);
        mapView.showBuiltInScreenButtons(true);
        mapView.showJamsButton(false);

        mapController = mapView.getMapController();
        mapController.addMapListener(this);
        mapController.setZoomCurrent(14.0f);

        overlayManager = mapController.getOverlayManager();


        mapThemeButton = findViewById(R.id.map_theme_button);
        mapThemeButton.setOnClickListener(this::onMapThemeClick);

        // determine which location use
        Location pos = AddressHistory.getInstance().getLastLocation();
        // The order's own coordinates are used when filtering is off, the route is locked or no
        // device location is known; the map is centered on them only if both are non-zero.
        if (!settings.isFilterEnabled() || settings.isRouteLocked() || pos == null) {
            if (order.getLatitude() != 0 && order.getLongitude() != 0) {
                order.setStartLongitude(0.0d);
                mapController.setPositionNoAnimationTo(new GeoPoint(order.getLatitude(), order.getLongitude()));
            }
        } else {
            // Otherwise the last device location becomes the route start and the map center.
            order.setStartLatitude(pos.getLatitude());
            order.setStartLongitude(pos.getLongitude());
            mapController.setPositionNoAnimationTo(new GeoPoint(pos.getLatitude(), pos.getLongitude()));
        }
        ProgressDialogBuilder dialogBuilder = new ProgressDialogBuilder(this);
        dialogBuilder.setMessage(getString(R.string.building_route_please_wait));
        progressDialog = dialogBuilder.create();
        // Not cancelable, so the screen stays blocked until onRouteLoaded runs.
        progressDialog.setCancelable(false);
        progressDialog.show();

        isNightMode = settings.isMapDarkTheme();
        // Applies the saved theme before the route starts loading.
        applyTheme();

        // RouteLoader calls back onRouteLoaded with the route items and the distance.
        new RouteLoader(order, this, settings.getRouteFrom()).start();

        Analytics.ScreenEvents.logStartNavigationYandexScreen();
    }

    @Override
    public void onMapActionEvent(MapEvent event) {
        // Reacts only to map events whose message is 3, and only once a route overlay exists.
        if (event.getMsg() == 3 && routeOverlay != null) {
            if (locationMarker == null) {
                // The marker starts at the current map center and joins the route overlay, which
                // is added to the overlay manager again.
                locationMarker = new OverlayItem(mapController.getMapCenter(), markerDrawable);
                routeOverlay.addOverlayItem(locationMarker);
                overlayManager.addOverlay(routeOverlay);
            } else {
                locationMarker.setGeoPoint(mapController.getMapCenter());
            }
            // Redraws the map so the new marker position shows.
            mapController.notifyRepaint();
        }
    }
}
