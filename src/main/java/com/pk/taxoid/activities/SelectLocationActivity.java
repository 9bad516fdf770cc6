/*
 * Lets the user pick a point on a Yandex map, or only view the last known location. In pick mode,
 * every map event with message 3 starts a reverse geocode of the map center, and the apply button
 * is hidden while it runs. The newest result's title becomes the screen title and shows the button
 * again. Apply copies that title and the map center into the shared static Address, adds it to the
 * history unless is_final_address was set, and closes. View-only mode adds no map listener, so no
 * geocoding runs and the pin and button stay hidden.
 */
package com.pk.taxoid.activities;

import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.listeners.ThemedActivity;

import com.pk.taxoid.R;

import app.core.Analytics;

import app.location.Address;
import app.location.AddressHistory;

import app.config.AppSettings;

import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.MapView;
import ru.yandex.yandexmapkit.map.GeoCode;
import ru.yandex.yandexmapkit.map.GeoCodeListener;
import ru.yandex.yandexmapkit.map.MapEvent;
import ru.yandex.yandexmapkit.map.OnMapListener;
import ru.yandex.yandexmapkit.utils.GeoPoint;

public final class SelectLocationActivity
        extends ThemedActivity
        implements OnMapListener, GeoCodeListener, View.OnClickListener {

    /**
     * Shared through a static field. Callers set it with setSelectedAddress before starting the
     * screen, and onClick writes the chosen point back into that same object; when it is null
     * apply only closes the screen.
     */
    private static Address selectedAddress;
    private MapController mapController;
    private Button applyButton;
    private ImageView pinImage;
    private ProgressBar progressBar;
    /**
     * Set from is_final_address; a final address is still written back but is not added to
     * history.
     */
    private boolean isFinalAddress = false;
    /**
     * Set from is_only_show_location; onCreate uses it to choose view-only mode.
     */
    private boolean onlyShowLocation = false;
    private AddressHistory addressHistory;
    /**
     * Counts started lookups; it is read again inside each geocode callback, and volatile makes
     * the latest count visible to whichever thread runs that callback.
     */
    private volatile int lookups;

    public SelectLocationActivity() {
        AppSettings.getInstance();
        addressHistory = AddressHistory.getInstance();
    }

    /**
     * The title doubles as the chosen address text, since onClick reads getTitle() back.
     */
    private void showGeoCodeResult(GeoCode geoCode) {
        setTitle(geoCode.getTitle());
        applyButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
    }

    private void showGeoCodeProgress() {
        applyButton.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    public static void setSelectedAddress(Address address) {
        selectedAddress = address;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.select_location_activity);
        isFinalAddress =
                getIntent().getBooleanExtra("is_final_address", false);

        onlyShowLocation =
                getIntent().getBooleanExtra("is_only_show_location", false);
        MapView mapView
                = findViewById(R.id.mapView);
        mapView.showFindMeButton(true);
        mapView.showScaleView(true);
        mapView.showJamsButton(false);

        mapController = mapView.getMapController();
        mapController.setZoomCurrent(14.0f);

        progressBar = findViewById(R.id.progress_bar);
        applyButton = findViewById(R.id.apply_select_position_button);
        pinImage = findViewById(R.id.imageViewPlace);
        applyButton.setOnClickListener(this);
        // View-only mode has no map listener, so no geocoding runs; with no last location the map
        // keeps its default position.
        if (onlyShowLocation) {
            setTitle(R.string.filter_main_location);
            applyButton.setVisibility(View.INVISIBLE);
            pinImage.setVisibility(View.INVISIBLE);
            Location lastLocation = AddressHistory.getInstance().getLastLocation();
            if (lastLocation != null) {
                mapController.setPositionNoAnimationTo(
                        new GeoPoint(lastLocation.getLatitude(),
                                lastLocation.getLongitude()));
            }
        } else {
            mapController.addMapListener(this);
            // Pick mode starts at the caller's address when it has a location, and that address
            // text is the title until the first geocode result replaces it.
            if (selectedAddress != null && selectedAddress.hasLocation()) {
                setTitle(selectedAddress.getAddress());
                mapController.setPositionNoAnimationTo(
                        new GeoPoint(selectedAddress.getLatitude(), selectedAddress.getLongitude()));
            }
        }
        Analytics.ScreenEvents.logStartSelectLocationYandexScreen();
    }

    @Override
    public boolean onFinishGeoCode(GeoCode geoCode) {
        // A null result changes nothing, so the progress bar stays and the apply button stays
        // hidden until a later lookup succeeds; UI changes are posted to the UI thread.
        if (geoCode != null) {
            runOnUiThread(() -> showGeoCodeResult(geoCode));
        }
        return false;
    }

    @Override
    public void onMapActionEvent(MapEvent mapEvent) {
        if (mapEvent.getMsg() == 3) {
            runOnUiThread(() -> showGeoCodeProgress());
            // Only the newest lookup's result is shown; an older one that comes later is dropped.
            int lookup = ++lookups;
            mapController.getDownloader()
                    .getGeoCode(geoCode -> {
                        if (lookup == lookups) onFinishGeoCode(geoCode);
                        return false;
                    }, mapController.getMapCenter());
        }
    }



    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.apply_select_position_button) {
            // With no address set (e.g. after the process was recreated) there is nothing to
            // write the choice into, so the screen only closes.
            if (selectedAddress == null) {
                finish();
                return;
            }
            // If no lookup has finished yet, the stored text is the title set in onCreate, or the
            // default screen title when no address was set there.
            selectedAddress.setAddress(getTitle().toString());
            selectedAddress.setLatitude(mapController.getMapCenter().getLat());
            selectedAddress.setLongitude(mapController.getMapCenter().getLon());

            if (!isFinalAddress) {
                addressHistory.addAddress(selectedAddress);
            }
            finish();
        }
    }
}
