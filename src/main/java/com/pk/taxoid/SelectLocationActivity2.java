/*
 * Lets the user pick a point on a Google map and turns it into an address. onCreate requests the
 * map asynchronously, and onMapReady stores it and moves the camera either to the location in the
 * static holder or to a fixed default view. Each i_ call copies the camera target into latitude
 * and longitude and calls reverseGeocode, whose reply becomes the activity title. onClick then
 * writes that title and the camera target into the holder and closes the screen.
 */
package com.pk.taxoid;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.pk.taxoid.libs.AppPreferences;
import com.pk.taxoid.libs.model.AppState;
import com.pk.taxoid.libs.model.LocationHolder;
import com.pk.taxoid.libs.response.AddressResponse;
import com.pk.taxoid.libs.retrofit.ApiService;
import com.pk.taxoid.libs.retrofit.RetrofitClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelectLocationActivity2 extends BaseActivity implements View.OnClickListener, GoogleMap.a_2, OnMapReadyCallback {

    /**
     * Static so setLocationHolder can fill it before this screen starts; onMapReady reads it and
     * onClick writes the result into it.
     */
    private static LocationHolder locationHolder;
    private Button applyButton;
    private ProgressBar progressBar;
    private AppState appState;
    private AppPreferences preferences;

    private GoogleMap map;

    private Double latitude;
    private Double longitude;
    /**
     * The newest geocoding request; callbacks compare against it to drop replies to older ones,
     * which are not cancelled when it is replaced.
     */
    private Call<AddressResponse> geoCall;

    public static void setLocationHolder(LocationHolder locationHolder) {
        SelectLocationActivity2.locationHolder = locationHolder;
    }

    public SelectLocationActivity2() {
        appState = AppState.getInstance();
        preferences = AppPreferences.getInstance();
    }

    /**
     * Обработчик нажатий на views
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.apply_select_position_button2:
                // The title doubles as the chosen address, so apply is refused with a toast while
                // it equals the select_location_error text.
                if (getTitle().toString() == null || getTitle().toString().equals(getString(R.string.select_location_error))) {
                    Toast.makeText(this, R.string.select_location_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                // With no holder set (e.g. after the process was recreated) there is nothing to
                // write the choice into, so the screen only closes.
                if (locationHolder == null) {
                    finish();
                    return;
                }
                // The pending flag becomes a location-updated mark in AppState and is then
                // cleared, so one pending request sets the mark once.
                if (preferences.isLocationPending()) {
                    appState.setLocationUpdated(true);
                }
                preferences.setLocationPending(false);
                locationHolder.setAddress(getTitle().toString());
                // Coordinates come from the camera target at click time; the address comes from
                // the title, set in onCreate or by the last accepted geocode reply.
                locationHolder.setLatitude(map.getCameraPosition().target.latitude);
                locationHolder.setLongitude(map.getCameraPosition().target.longitude);
                finish();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.select_location_activity_2);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar2);
        applyButton = (Button) findViewById(R.id.apply_select_position_button2);
        applyButton.setOnClickListener(this);

        SupportMapFragment supportMapFragment = (SupportMapFragment) f().a(R.id.map2);
        supportMapFragment.getMapAsync(this);

        // With a null holder, hasLocation throws and the catch leaves the title as is.
        try {
            if(locationHolder.hasLocation()){
                setTitle(locationHolder.getAddress());
            }
        } catch (Exception e) {
        }
        // Hidden until a geocode reply carrying an address shows it again.
        applyButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        map.a(this);
        map.getUiSettings().a(true);

        // map.a(true) runs only when the fine-location permission is granted.
        if (android.support.v4.b.a_2.a(Application.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            map.a(true);
        }

        // Если позиция уже выбрана, перемещаем камеру к ней, иначе показываем общий вид
        if (locationHolder != null && locationHolder.hasLocation()) {
            Double lat = locationHolder.getLatitude();
            Double lng = locationHolder.getLongitude();
            // A saved point is shown at zoom 18; without one, the fixed point at zoom 6 gives a
            // far wider view.
            CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 18f);
            map.a(cu);
        } else {
            LatLng latLng = new LatLng(49.038293, 31.450907);
            CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(latLng, 6);
            map.a(cu);
        }
    }

    @Override
    public void i_() {
        // Hiding the button during the lookup stops a click from pairing the new camera target
        // with the old address title.
        applyButton.setVisibility(View.INVISIBLE);
        latitude = map.getCameraPosition().target.latitude;
        longitude = map.getCameraPosition().target.longitude;
        progressBar.setVisibility(View.VISIBLE);
        reverseGeocode();
    }

    public void reverseGeocode() {
        ApiService geoService = RetrofitClient.getClient("http://geocoder.example").create(ApiService.class);
        // Arguments follow getAddress order (format, lat, lon, zoom, addressdetails,
        // accept-language); a latitude of 50.45 goes out as the text 50.45.
        geoCall = geoService.getAddress("json", latitude.toString(), longitude.toString(), "18", "1", "ru");
        // Only the reply to the newest request counts, so with several requests in flight an
        // older one that finishes last is dropped.
        geoCall.enqueue(new Callback<AddressResponse>() {
            // Retrofit delivers these callbacks on the Android main thread, so views are changed
            // without runOnUiThread.
            @Override
            public void onResponse(Call<AddressResponse> call, Response<AddressResponse> response) {
                if (call != geoCall) {
                    return;
                }
                // Only a successful reply with a body and a non-null address sets the title and
                // shows the button; any other outcome just hides the spinner.
                if (response.isSuccessful()) {
                    if(response.body() != null) {
                        if (response.body().getAddress() != null) {
                            setTitle(response.body().getAddress());
                            progressBar.setVisibility(View.INVISIBLE);
                            applyButton.setVisibility(View.VISIBLE);
                        } else {
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                } else {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onFailure(Call<AddressResponse> call, Throwable t) {
                // The trace is printed before the staleness check, so failures of superseded
                // requests are logged too.
                t.printStackTrace();
                if (call != geoCall) {
                    return;
                }
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }
}
