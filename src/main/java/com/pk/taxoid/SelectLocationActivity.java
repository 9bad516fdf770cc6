package com.pk.taxoid;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.pk.taxoid.libs.AppPreferences;
import com.pk.taxoid.libs.model.AppState;
import com.pk.taxoid.libs.model.LocationHolder;

import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.MapView;
import ru.yandex.yandexmapkit.map.GeoCode;
import ru.yandex.yandexmapkit.map.GeoCodeListener;
import ru.yandex.yandexmapkit.map.MapEvent;
import ru.yandex.yandexmapkit.map.OnMapListener;
import ru.yandex.yandexmapkit.utils.GeoPoint;

/**
 * Map screen for picking a point. The saved point is always the map center, and the saved address
 * is the last geocoded title shown in the action bar.
 */
public final class SelectLocationActivity extends BaseActivity implements View.OnClickListener, GeoCodeListener, OnMapListener {

    private MapController mapController;

    /**
     * Static so the caller can set it before starting this screen. onClick writes into it; when
     * it is not set, apply only closes the screen.
     */
    private static LocationHolder locationHolder;

    private Button applyButton;
    private ProgressBar progressBar;

    private AppPreferences preferences;
    private AppState appState;
    private volatile int lookups;

    public SelectLocationActivity() {
        preferences = AppPreferences.getInstance();
        appState = AppState.getInstance();
    }

    public static void setLocationHolder(LocationHolder locationHolder) {
        SelectLocationActivity.locationHolder = locationHolder;
    }

    /**
     * Обработчик нажатий на views
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.apply_select_position_button:
                // With no holder set (e.g. after the process was recreated) there is nothing to
                // write the choice into, so the screen only closes.
                if (locationHolder == null) {
                    finish();
                    return;
                }
                // The app state is flagged only when a location was pending, but the pending flag
                // is cleared either way.
                if (preferences.isLocationPending()) {
                    appState.setLocationUpdated(true);
                }
                preferences.setLocationPending(false);
                // The title is the last geocode result. The apply button is hidden while a lookup
                // runs, so the saved address belongs to the current center.
                locationHolder.setAddress(getTitle().toString());
                locationHolder.setLatitude(mapController.getMapCenter().getLat());
                locationHolder.setLongitude(mapController.getMapCenter().getLon());
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.select_location_activity);

        final MapView mapView = (MapView) findViewById(R.id.map);
        mapView.showFindMeButton(true);
        mapView.showScaleView(true);

        mapController = mapView.getMapController();
        mapController.addMapListener(this);

        // Set zoom level 14
        mapController.setZoomCurrent(14.0f);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        /** Инициализируем кнопку подтверждения */
        applyButton = (Button) findViewById(R.id.apply_select_position_button);
        applyButton.setOnClickListener(this);

        // если позиция уже выбрана, то перемещаем карту на неё
        if(locationHolder != null && locationHolder.hasLocation()){
            setTitle(locationHolder.getAddress());
            mapController.setPositionNoAnimationTo(new GeoPoint(locationHolder.getLatitude(), locationHolder.getLongitude()));
        }
    }

    @Override
    public boolean onFinishGeoCode(GeoCode geoCode) {
        // A null result leaves the progress bar showing and apply hidden, so nothing can be saved
        // until a later lookup succeeds.
        if(geoCode != null){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setTitle(geoCode.getTitle());
                    applyButton.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.INVISIBLE);
                }
            });
        }
        return false;
    }

    @Override
    public void onMapActionEvent(MapEvent mapEvent) {
        switch (mapEvent.getMsg()){
            case 3:
                // runOnUiThread runs at once when already on the UI thread and posts otherwise, so
                // the views are only touched there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        applyButton.setVisibility(View.INVISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                });

                // Each event with this message starts a new lookup for the current center. The
                // result comes back through onFinishGeoCode, only for the newest lookup; an older
                // one that comes later is dropped.
                final int lookup = ++lookups;
                mapController.getDownloader().getGeoCode(geoCode -> {
                    if (lookup == lookups) onFinishGeoCode(geoCode);
                    return false;
                }, mapController.getMapCenter());
                break;
        }
    }
}
