/*
 * Shows the route of an order on a Google map and lets a tapped marker open an outside navigator
 * app. onCreate reads the order from the intent and keeps its start, finish and raw waypoint
 * string. It shows a progress dialog and asks for the map asynchronously. onMapReady then styles
 * and centers the map and calls addMarkers, which also builds the two waypoint strings. Only after
 * that does it ask RouteRepository for a Google or Visicom route, whose callback either draws the
 * route, fits the camera, shows the distance and closes the dialog, or shows an error and closes
 * the screen. While alive, the screen also observes SocketManager and handles get_orders replies.
 */
package com.pk.taxoid.activities;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.listeners.CommonListeners;
import app.listeners.NavigationActivityListeners;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pk.taxoid.R;
import com.pk.taxoid.app.Application;
import com.pk.taxoid.libs.Utils;
import com.pk.taxoid.models.retrofit.Routes;
import com.pk.taxoid.models.retrofit.VisicomRoute;
import com.pk.taxoid.models.standart.Account;
import com.pk.taxoid.models.standart.Order;

import app.core.AccountRegistry;
import app.core.Analytics;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import app.dialogs.ProgressDialogBuilder;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import logging.Logger;

import app.polyline.PolylineDecoder;

import app.config.AppSettings;

import routing.RouteRepository;

import app.socket.SocketManager;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONObject;

public class NavigationActivity2 extends FragmentActivity implements OnMapReadyCallback,
        GoogleMap.OnMarkerClickListener, Observer {

    /**
     * getInstance returns null before the first onCreate and after that screen's onDestroy.
     */
    private static NavigationActivity2 instance;

    private GoogleMap map;
    /**
     * Coordinates copied from the order in onCreate; a zero in either value of a pair makes
     * addMarkers skip that point.
     */
    private Double startLat = 0d;
    private Double startLng = 0d;
    /**
     * Start as "lat,lng", passed unchanged to the Google route request; finishCoords has the same
     * form.
     */
    private String startCoords;
    private Double finishLat = 0d;
    private Double finishLng = 0d;
    private String finishCoords;
    /**
     * The order's waypoint string: '|'-separated "lat,lng" entries, of which the first entry is
     * not used as a stop.
     */
    private String rawWayPoints = "";
    /**
     * Filled by addMarkers from the accepted stops: waypointsPath keeps "lat,lng" for Google and
     * waypointCoords swaps each to "lng,lat" for Visicom; both stay empty until addMarkers runs.
     */
    private String waypointsPath = "";
    private String waypointCoords = "";
    private androidx.appcompat.app.AlertDialog progressDialog;
    private TextView distanceView;
    private AppSettings settings = AppSettings.getInstance();
    /**
     * Loaded from settings in onCreate and flipped by toggleMapTheme; onMapReady applies the dark
     * style when it is true.
     */
    private boolean nightMode = false;
    private int orientation;
    private Order order;
    /**
     * Set from the is_from_order extra; only when true do marker taps open an outside navigator.
     */
    private boolean isFromOrder = false;
    private ImageButton mapThemeButton;
    private Activity activity;
    private RouteRepository routeRepository = RouteRepository.getInstance();

    public static NavigationActivity2 getInstance() {
        return instance;
    }

    /**
     * Builds marker options from a bundled drawable; the caller adds them to the map.
     */
    private MarkerOptions createMarker(LatLng point, int iconRes, String title) {
        MarkerOptions marker = new MarkerOptions();
        marker.position(point);
        marker.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(iconRes));
        marker.title(title);
        return marker;
    }

    /**
     * Adds start, finish and at most three intermediate markers and, as a side effect, fills
     * waypointsPath and waypointCoords, so it must run before either route request; parts after
     * the fourth '|'-separated entry are ignored.
     */
    private void addMarkers() {
        // A zero latitude or longitude marks a missing point, so no marker is added for it.
        if (startLat != 0 && startLng != 0) {
            MarkerOptions marker = createMarker(
                    new LatLng(startLat, startLng),
                    R.drawable.ic_directions_startpoint,
                    getOrderStartTitle()
            );
            map.addMarker(marker);
        }

        if (finishLat != 0 && finishLng != 0) {
            MarkerOptions marker = createMarker(
                    new LatLng(finishLat, finishLng),
                    R.drawable.ic_directions_finishpoint,
                    getOrderFinishTitle()
            );
            map.addMarker(marker);
        }

        // Intermediate points follow the first '|'-separated entry, each as "lat,lng"
        if (!rawWayPoints.equals("")) {
            String[] wps = rawWayPoints.split("\\|");

            // Stop n is titled with part n-1 of the finish address split on "; ", or an empty
            // title when there are fewer parts. Example: rawWayPoints "a|50.1,30.2|50.3,30.4"
            // gives waypointsPath "50.1,30.2|50.3,30.4" and waypointCoords "30.2,50.1|30.4,50.3".
            if (wps.length > 1) {
                String[] ampWp1 = wps[1].split(",");
                // A stop with a zero coordinate gets no marker and is left out of both route
                // strings.
                if (Double.parseDouble(ampWp1[0]) != 0 &&
                        Double.parseDouble(ampWp1[1]) != 0) {
                    String[] titles = order.getFinishAddress().split("; ");
                    String title = titles.length > 0 ? titles[0] : "";
                    MarkerOptions marker = createMarker(
                            new LatLng(Double.parseDouble(ampWp1[0]), Double.parseDouble(ampWp1[1])),
                            R.drawable.ic_directions_intermediate,
                            title
                    );
                    map.addMarker(marker);
                    waypointsPath = wps[1];
                    waypointCoords = ampWp1[1] + "," + ampWp1[0];
                }
            }
            if (wps.length > 2) {
                String[] ampWp2 = wps[2].split(",");
                if (Double.parseDouble(ampWp2[0]) != 0 &&
                        Double.parseDouble(ampWp2[1]) != 0) {
                    String[] titles = order.getFinishAddress().split("; ");
                    String title = titles.length > 1 ? titles[1] : "";

                    MarkerOptions marker = createMarker(
                            new LatLng(Double.parseDouble(ampWp2[0]), Double.parseDouble(ampWp2[1])),
                            R.drawable.ic_directions_intermediate,
                            title
                    );
                    map.addMarker(marker);
                    waypointsPath += "|" + wps[2];
                    waypointCoords += "|" + ampWp2[1] + "," + ampWp2[0];
                }
            }
            if (wps.length > 3) {
                String[] ampWp3 = wps[3].split(",");
                if (Double.parseDouble(ampWp3[0]) != 0 &&
                        Double.parseDouble(ampWp3[1]) != 0) {
                    String[] titles = order.getFinishAddress().split("; ");
                    String title = titles.length > 2 ? titles[2] : "";

                    MarkerOptions marker = createMarker(
                            new LatLng(Double.parseDouble(ampWp3[0]), Double.parseDouble(ampWp3[1])),
                            R.drawable.ic_directions_intermediate,
                            title
                    );
                    map.addMarker(marker);
                    waypointsPath += "|" + wps[3];
                    waypointCoords += "|" + ampWp3[1] + "," + ampWp3[0];
                }
            }
        }
    }

    private String getOrderStartTitle() {
        return !order.getStartAddress().isEmpty() ?
                order.getStartAddress() :
                "";
    }

    /**
     * Finish marker title is the last "; "-separated part of the finish address, since earlier
     * parts title the intermediate stops. Example: "A; B; C" gives "C", "A" gives "A", and an
     * empty address gives "".
     */
    private String getOrderFinishTitle() {
        String[] parts;
        return !order.getFinishAddress().isEmpty() ?
                (parts = order.getFinishAddress().split("; ")).length <= 1 ?
                        order.getFinishAddress() :
                        parts[parts.length - 1]
                : "";
    }

    /**
     * Logs a Firebase Analytics event named after the route provider, with the order's driver
     * value as its only parameter.
     */
    private void logRouteEvent(String screenName) {
        Bundle bundle = new Bundle();
        bundle.putString("driver", order.getDri());
        FirebaseAnalytics.getInstance(this).logEvent(screenName, bundle);
    }

    /**
     * Requests a Google route from start to finish through waypointsPath; onMapReady passes true
     * for the "google" setting and false for "googlefree", and the result goes to
     * onGoogleRouteResult.
     */
    public void startGoogleRoute(boolean avoidTolls) {
        logRouteEvent("google_route");

        routeRepository.loadGoogleRoute(
                startCoords, finishCoords, waypointsPath, avoidTolls, result -> onGoogleRouteResult(result)
        );
    }


    /**
     * Requests a Visicom route through waypointCoords, which addMarkers already wrote in "lng,lat"
     * order, passing a NavigationActivityListeners bound to this screen as the callback.
     */
    public void startVisicomRoute() {
        logRouteEvent("visicom_route");

        // Visicom expects "lng,lat"
        String startPoint = startLng + "," + startLat;
        String endPoint = finishLng + "," + finishLat;

        routeRepository.loadRoute(
                startPoint, endPoint, waypointCoords, new NavigationActivityListeners(this)
        );
    }


    /**
     * Static entry that forwards to the private onVisicomRouteLoaded, which code outside the class
     * cannot call directly.
     */
    public static void onVisicomRouteResult(NavigationActivity2 activity, Object res) {
        activity.onVisicomRouteLoaded(res);
    }

    /**
     * Dialog button handler with no action of its own, so pressing the button only closes the
     * dialog.
     */
    public static void onDialogIgnored(DialogInterface dlg, int which) {
        doNothing(dlg, which);
    }

    /**
     * Forwards a theme-button click to the private toggleMapTheme.
     */
    public static void onMapThemeClick(NavigationActivity2 activity, View v) {
        activity.toggleMapTheme(v);
    }



    /**
     * Callers only pass non-empty routes, which build() needs. newLatLngBounds takes width and
     * height before padding, so the route is fitted into a square of the computed size with 25 px
     * padding. Example: a portrait width of 1080 px gives a 1030 x 1030 area, and a landscape
     * height of 720 px gives 620 x 620.
     */
    private void zoomToRoute(List<LatLng> route) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        for (LatLng point : route) {
            builder.include(point);
        }

        orientation = activity.getResources().getConfiguration().orientation;
        int padding;

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            padding = getResources().getDisplayMetrics().widthPixels - 50;
        } else {
            padding = getResources().getDisplayMetrics().heightPixels - 100;
        }

        CameraUpdate update = CameraUpdateFactory.newLatLngBounds(
                builder.build(), padding, padding, 25
        );
        map.moveCamera(update);
    }

    /**
     * Draws the route as a 10 px red polyline; nothing removes earlier lines, so each call adds
     * one more.
     */
    private void drawRoute(List<LatLng> route) {
        PolylineOptions line = new PolylineOptions();

        line.width(10f);
        line.color(Color.RED);
        line.addAll(route);
        map.addPolyline(line);
    }



    /**
     * Does nothing until the map is ready. The choice is saved in settings, so onCreate reads it
     * back and onMapReady reapplies the dark style on the next open.
     */
    private void toggleMapTheme(View v) {
        if (!nightMode) {
            if (map == null) return;
            try {
                nightMode = true;
                distanceView.setTextColor(-789517);
                settings.setMapDarkTheme(true);
                mapThemeButton.setImageResource(R.drawable.day);

                map.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.style_json));


            } catch (Exception ex) {

            }
        } else {
            if (map == null) return;
            try {
                nightMode = false;
                distanceView.setTextColor(Color.parseColor("#ff000000"));
                settings.setMapDarkTheme(false);
                mapThemeButton.setImageResource(R.drawable.night);
                // A null style returns the map to its default look.
                map.setMapStyle(null);
            } catch (Exception ex) {

            }
        }
    }

    private static void doNothing(DialogInterface dlg, int which) {}


    /**
     * Dismisses only a dialog that is still showing, so route callbacks, showRouteError and
     * onDestroy can all call it in any order.
     */
    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The distance is shown whenever present, but only a non-empty decoded polyline counts as
     * success. A null result, missing points or an empty decode all end in showRouteError, which
     * closes the screen.
     */
    private void onGoogleRouteResult(Object res) {
        Routes r = (Routes) res;
        if (r != null) {
            if (r.getDistance() != null) {
                showDistance(r.getDistance());
            }

            String points;

            if ((points = r.getPoints()) != null) {
                // Decodes the encoded polyline string into map points.
                List<LatLng> route = PolylineDecoder.decode(points);
                if (!route.isEmpty()) {
                    drawRoute(route);
                    zoomToRoute(route);
                    hideProgress();
                    return;
                }
            }
        }
        showRouteError();
    }

    /**
     * Same flow as onGoogleRouteResult, except that the Visicom result already carries LatLng
     * points, so nothing is decoded.
     */
    private void onVisicomRouteLoaded(Object res) {
        VisicomRoute r = (VisicomRoute) res;
        if (r != null) {
            if (r.getDistance() != null) {
                showDistance(r.getDistance());
            }
            List<LatLng> route = r.getPoints();
            if (!route.isEmpty()) {
                drawRoute(route);
                zoomToRoute(route);
                hideProgress();
                return;
            }
        }
        showRouteError();
    }

    /**
     * Converts meters to kilometres rounded to two decimals with Math.rint. Example: 12346 m gives
     * 12.346 * 100 = 1234.6, which rounds to 1235 and is shown as 12.35 км.
     */
    private void showDistance(double meters) {
        double roundedValue = Math.rint(meters / 1000 * 100) / 100;
        String distance = roundedValue + " км";
        distanceView.setText(distance);
    }

    /**
     * Closes the dialog first, then shows the toast and finishes; the isFinishing check keeps a
     * second failure on a closing screen from showing another toast.
     */
    private void showRouteError() {
        hideProgress();

        if (!isFinishing()) {
            Toast.makeText(this,
                    R.string.load_way_error,
                    Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Closes the progress dialog at once when isGooglePlayServicesAvailable returns anything other
     * than 0, the success code.
     */
    private void checkAndDismissDialog() {
        if (com.google.android.gms.common.GoogleApiAvailability
                .getInstance().isGooglePlayServicesAvailable(this) != 0) {
            progressDialog.dismiss();
        }
    }

    /**
     * Returning false when not opened from an order leaves the map's default tap handling, such as
     * showing the marker title; every other path returns true to consume the tap.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if (!isFromOrder) return false;

        LatLng position;
        if ((position = marker.getPosition()) == null) {
            Toast.makeText(this,
                    R.string.no_coords_error,
                    Toast.LENGTH_SHORT
            ).show();
            return false;
        }

        boolean installed;
        String str;
        Uri mapUri;
        int selected;
        Intent mapIntent;
        // Setting 0 starts Google Maps navigation toward the marker and setting 1 opens Waze with
        // navigate=yes; each shows a toast naming the app when it is not installed, and any other
        // value does nothing.
        if ((selected = settings.getMapRouteSelected()) == 0) {
            if ((installed = Utils.isPackageInstalled("com.google.android.apps.maps",
                    getPackageManager()))) {
                mapUri = Uri.parse("google.navigation:q="
                        + position.latitude +
                        "," + position.longitude);
                mapIntent = new Intent(Intent.ACTION_VIEW, mapUri);
                mapIntent.setPackage("com.google.android.apps.maps");

                startActivity(mapIntent);
                return true;
            } else {
                str = String.format(getString(R.string.app_not_installed_error),
                        "Google maps");

                Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
                return true;
            }
        }
        if (selected != 1) return true;
        if ((installed = Utils.isPackageInstalled("com.waze",
                getPackageManager()))) {
            str = "waze://?ll=" +
                    position.latitude +
                    "," + position.longitude +
                    "&navigate=yes";
            mapUri = Uri.parse(str);
            mapIntent = new Intent(Intent.ACTION_VIEW, mapUri);
            startActivity(mapIntent);
            return true;
        }

        str = String.format(getString(R.string.app_not_installed_error), "Waze");

        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
        return true;
    }

    /**
     * Zoom is limited to 6 through 19, the saved dark style is reapplied, and the location layer
     * is turned on only when fine-location permission is granted.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.setMinZoomPreference(6.0f);
        map.setMaxZoomPreference(19.0f);
        map.setOnMarkerClickListener(this);
        if (map != null) {
            mapThemeButton.setVisibility(View.VISIBLE);
            if (nightMode) {
                mapThemeButton.setImageResource(R.drawable.day);
                try {
                    distanceView.setTextColor(-789517);
                    map.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.style_json));
                } catch (Exception ex) {}
            }
        }

        if (map != null) {
            map.getUiSettings().setZoomControlsEnabled(true);
        }

        try {
            // The camera first centers on the start at zoom 14; zoomToRoute moves it again once a
            // route arrives.
            LatLng pos = new LatLng(startLat, startLng);

            if (androidx.core.content.ContextCompat.checkSelfPermission(Application.getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED) {
                map.setMyLocationEnabled(true);
            }

            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(pos, 14.0f);
            map.moveCamera(update);

            // Must come before the route request, because addMarkers fills the waypoint strings
            // that both requests read.
            addMarkers();

            // Route provider from settings; anything unknown falls back to Visicom
            String str = settings.getRouteFrom();
            switch (str.hashCode()) {
                // Each hash case re-checks the string with equals, so a different string with the
                // same hash still falls back to Visicom.
                case -1240244679:
                    if (str.equals("google")) {
                        startGoogleRoute(true);
                        return;
                    }
                    startVisicomRoute();
                    return;
                case 466744472:
                    if (str.equals("visicom")) {
                        startVisicomRoute();
                        return;
                    }
                    startVisicomRoute();
                    return;
                case -1534611419:
                    if (str.equals("googlefree")) {
                        startGoogleRoute(false);
                        return;
                    }
                    startVisicomRoute();
                    return;
                default:
                    startVisicomRoute();
                    return;
            }
        } catch (Exception e) {
            showRouteError();
        }
    }

    /**
     * The order extra must be present; its coordinates and waypoints are copied into fields before
     * the map is requested, because onMapReady reads them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigation_activity2);
        // The static instance is set here and cleared in onDestroy.
        instance = this;
        // Registered here and removed in onDestroy, so socket updates reach only a live screen.
        SocketManager.getInstance().addObserver(this);

        isFromOrder = this.getIntent().getBooleanExtra("is_from_order", false);

        activity = this;

        ProgressDialogBuilder progressDialogBuilder
                = new ProgressDialogBuilder(this);
        progressDialogBuilder.setMessage(getString(R.string.building_route_please_wait));
        progressDialog = progressDialogBuilder.create();
        // Stays up until a route result, an error, checkAndDismissDialog or onDestroy closes it.
        progressDialog.show();

        nightMode = settings.isMapDarkTheme();

        mapThemeButton = findViewById(R.id.map_theme_button);
        mapThemeButton.setOnClickListener(new NavigationActivityListeners(this));
        // Hidden until onMapReady shows it once the map is ready.
        mapThemeButton.setVisibility(View.INVISIBLE);

        order = (Order) getIntent().getSerializableExtra("order");
        startLat = order.getLatitude();
        startLng = order.getLongitude();
        startCoords = startLat + "," + startLng;
        finishLat = order.getFinishLatitude();
        finishLng = order.getFinishLongitude();
        rawWayPoints = order.getWayPoints();
        finishCoords = finishLat + "," + finishLng;
        distanceView = findViewById(R.id.distance_start_point);
        distanceView.setText("");
        SupportMapFragment mapFragment
                = (SupportMapFragment)
                getSupportFragmentManager().findFragmentById(R.id.mapView);
        // onMapReady runs once the map is ready; every field it reads is set above.
        mapFragment.getMapAsync(this);

        checkAndDismissDialog();

        Analytics.ScreenEvents.logStartNavigationGoogleScreen();
    }

    @Override
    protected void onDestroy() {
        // The static instance is cleared only if no newer screen replaced it, and hideProgress
        // keeps the dialog from outliving the activity.
        SocketManager.getInstance().deleteObserver(this);
        if (instance == this) {
            instance = null;
        }
        hideProgress();
        super.onDestroy();
    }

    /**
     * Only JSONObject arguments whose response field is get_orders are handled; other responses
     * are ignored, and parse errors are printed and dropped.
     */
    @Override
    public void update(Observable o, Object arg) {
        if (arg instanceof JSONObject) {
            Log.i("TEST_lol", " " + arg);
            try {
                JSONObject json = (JSONObject) arg;
                String event;
                switch ((event = json.getString("response")).hashCode()) {
                    case 1071907822:
                        if (event.equals("get_orders")) {
                            showOrders(json);
                            break;
                        }
                        break;
                    default:

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A non-null road_from is saved as the route provider, which onMapReady reads the next time
     * the map loads. Then one non-cancelable dialog with clickable web links is shown for each
     * status entry that has a message.
     */
    private void showOrders(JSONObject json) throws Exception {
        if (json.has("road_from") && !json.isNull("road_from")) {
            String str;
            if (!settings.getRouteFrom().equals(str = json.getString("road_from"))) {
                settings.setRouteFrom(str);
            }
        }
        Log.i("TEST", "kekw");
        Logger.d("Парсинг списка заказов...");
        Logger.d(json.toString());
        JSONArray arr = json.getJSONArray("status");

        for (int i = 0; i < arr.length(); i++) {
            JSONObject status = arr.getJSONObject(i);
            Account account = AccountRegistry.getEnabledAccounts().get(i);
            Log.i("TEST", "" + status.toString());
            if (!status.isNull("message")) {
                SpannableString spannableString = new SpannableString(status.getString("message"));
                TextView textView = new TextView(this);
                Linkify.addLinks(spannableString, Linkify.WEB_URLS);
                textView.setTextSize(18.0f);
                textView.setPadding(10, 10, 10, 10);
                textView.setText(spannableString);
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                androidx.appcompat.app.AlertDialog.Builder builder;
                // The dialog style follows the app's light or dark theme setting.
                if (settings.getThemeId() == R.style.Taxoid_Theme_Light) {
                    builder = new MaterialAlertDialogBuilder(this, R.style.MyRounded_MaterialComponents_MaterialAlertDialog);
                } else {
                    builder = new MaterialAlertDialogBuilder(this, R.style.MyRounded_MaterialComponents_MaterialAlertDialog_Dark);
                }
                builder.setTitle(R.string.message);
                builder.setCancelable(false);
                builder.setView(textView);
                builder.setPositiveButton(R.string.ok, CommonListeners.messageDialogOkHandler);
                builder.create().show();
            }
        }
    }
}
