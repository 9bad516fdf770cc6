/*
 * Lets the user pick a point on a map and resolves it to an address, or, in show-only mode, just
 * centers the map on the last known location. onCreate reads the intent flags and requests the
 * map, and onMapReady then sets zoom limits, camera listeners, the start camera and a radius
 * circle. Each time the camera settles, onCameraIdle stores the center and loadAddress asks the
 * server for its address, which becomes the title and reveals the apply button. onClick writes
 * that title and the camera center into the static savedLocation, which callers fill through
 * setSavedLocation, and may add it to the address history.
 */
package com.pk.taxoid.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.pk.taxoid.R;
import com.pk.taxoid.app.Application;
import com.pk.taxoid.models.retrofit.GetAddress;
import com.pk.taxoid.network.retrofit.ApiService;

import app.location.Address;
import app.location.AddressHistory;

import app.listeners.ThemedActivity;

import app.config.ApiConfig;
import app.config.AppSettings;

import app.core.Analytics;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;

import network.RetrofitFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelectLocationActivity2
        extends ThemedActivity
        implements OnMapReadyCallback,
        View.OnClickListener,
        GoogleMap.OnCameraIdleListener,
        GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraMoveListener{

    /**
     * Static, so it is shared by every instance and outlives this activity. The choice is written
     * into this same object, so anyone holding a reference to it reads the result after the screen
     * closes.
     */
    private static Address savedLocation;
    private AddressHistory addressHistory = AddressHistory.getInstance();
    /**
     * Camera center captured in onCameraIdle. loadAddress turns both into strings, so they must be
     * set before it runs or toString fails on null.
     */
    private Double mLatitude, mLongitude;
    private Button applyButton;
    private GoogleMap mMap;
    /**
     * The radius circle drawn in onMapReady. It stays null in show-only mode and until the map is
     * ready, which is why the camera callbacks check it.
     */
    private Circle marker;
    private AppSettings settings = AppSettings.getInstance();
    private ImageView placeImageView;
    /**
     * The newest address request. Replies to any other call are ignored by identity comparison.
     */
    private Call<GetAddress> addressCall;

    /**
     * Must run before the activity starts, because onCreate and onMapReady read the value for the
     * title and the start camera.
     */
    public static void setSavedLocation(Address savedLocation){
        SelectLocationActivity2.savedLocation = savedLocation;
    }

    private ProgressBar progressBar;
    /**
     * Filled from intent extras in onCreate. isFinalAddress picks the radius setting and skips the
     * history, finalAddressId picks which final-address radius, and isOnlyShowLocation turns
     * picking off.
     */
    private boolean isFinalAddress = false;
    private int finalAddressId = 0;
    private boolean isOnlyShowLocation = false;

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Runs once the fragment's map is ready, after onCreate has read the flags. Zoom is
        // clamped to 6..19, and 6 is also the zoom of the fallback camera.
        mMap = googleMap;
        mMap.setMinZoomPreference(6.0f);
        mMap.setMaxZoomPreference(19.0f);

        // In show-only mode no camera listeners are set, so no address is ever requested. The
        // 80-pixel bottom padding moves the camera target, which the circle and lookup use, to the
        // middle of the padded area.
        if (!isOnlyShowLocation) {
            mMap.setOnCameraIdleListener(this);
            mMap.setOnCameraMoveStartedListener(this);
            mMap.setOnCameraMoveListener(this);
            mMap.setPadding(0, 0, 0, 80);
        }
        mMap.getUiSettings().setZoomControlsEnabled(true);
        // The my-location layer is enabled only when fine location is granted, because
        // setMyLocationEnabled throws a SecurityException without it.
        if (androidx.core.content.ContextCompat.checkSelfPermission(Application.getAppContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
        }

        // set map camera
        CameraUpdate update = null;
        if(isOnlyShowLocation) {
            Location location =  AddressHistory.getInstance().getLastLocation();
            // With no last location the method returns here: the camera keeps its default and no
            // circle is drawn.
            if(location==null)
                return;
            else
                update = CameraUpdateFactory.newLatLngZoom(
                        new LatLng(location.getLatitude(), location.getLongitude()), 18);
        }
        else {
            // A saved location with coordinates opens at zoom 18. Otherwise the fixed fallback
            // point opens at zoom 6, the minimum zoom.
            if (savedLocation != null && savedLocation.hasLocation())
                update = CameraUpdateFactory.newLatLngZoom(
                        new LatLng(savedLocation.getLatitude(), savedLocation.getLongitude()), 18);
            else
                update = CameraUpdateFactory.newLatLngZoom(new LatLng(49.038293, 31.450907), 6);
        }

        mMap.moveCamera(update);
        // no radius circle when the location is only shown
        if (isOnlyShowLocation)
            return;

        // setup circle
        CircleOptions circleOptions = new CircleOptions();
        // moveCamera applies without animation, so the target read here is already the center just
        // set.
        circleOptions.center(mMap.getCameraPosition().target);
        int circleRadius = 0;
        // Radius is in meters. For a final address, ids 2 and 3 pick their own settings and any
        // other id, including the default 0, uses the first; for example, finalAddressId 5 gives
        // getFilterFinalAddressRadius(). Otherwise the minimum distance setting is used.
        if (isFinalAddress) {
            switch (finalAddressId) {
                case 1:
                default:
                    circleRadius = settings.getFilterFinalAddressRadius();
                    break;
                case 2:
                    circleRadius = settings.getFilterFinalAddressRadius2();
                    break;
                case 3:
                    circleRadius = settings.getFilterFinalAddressRadius3();
                    break;
            }
        } else {
            circleRadius = settings.getMinDistance();
        }
        circleOptions.radius(circleRadius);
        circleOptions.strokeWidth(2);
        circleOptions.strokeColor(0xFF0070C6);
        circleOptions.fillColor(0x3C62BBFF);
        // Kept so the camera callbacks can move the circle with the map center.
        marker = mMap.addCircle(circleOptions);
    }

    /**
     * Reads mLatitude and mLongitude, which onCameraIdle() sets just before calling this.
     */
    public void loadAddress(){
        ApiService apiService = RetrofitFactory.getRetrofit(ApiConfig.BASE_URL).create(ApiService.class);
        Call<GetAddress> call = apiService.getAddress("json", mLatitude.toString(), mLongitude.toString(), "18", "1", "ru");
        // Only the reply to the newest lookup counts; an older one that comes later is dropped.
        addressCall = call;
        // Retrofit on Android delivers these callbacks on the main thread, so the views can be
        // changed directly.
        call.enqueue(new Callback<GetAddress>() {
            @Override
            public void onResponse(Call<GetAddress> call, Response<GetAddress> response) {
                if (call != addressCall)
                    return;
                // Only a non-null address reveals the apply button. Any other reply just hides the
                // spinner, leaving the button hidden by onCameraIdle and the previous title in
                // place.
                if(response.isSuccessful() && response.body()!=null && response.body().getAddress() != null) {
                    setTitle(response.body().getAddress());
                    progressBar.setVisibility(View.INVISIBLE);
                    applyButton.setVisibility(View.VISIBLE);
                }
                else {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onFailure(Call<GetAddress> call, Throwable t) {
                // The trace is printed even for a stale call; only the spinner update is skipped.
                t.printStackTrace();
                if (call != addressCall)
                    return;
                progressBar.setVisibility(View.INVISIBLE);
            }
        });

    }

    @Override
    public void onCameraMoveStarted(int reason) {
        // REASON_GESTURE comes from the listener interface, so only user drags recenter here.
        // onCameraMove recenters on every move, whatever its cause.
        if (reason == REASON_GESTURE) {
            if (marker != null)
                marker.setCenter(mMap.getCameraPosition().target);
        }
    }

    @Override
    public void onCameraMove() {
        if (marker != null)
            marker.setCenter(mMap.getCameraPosition().target);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.apply_select_position_button2) {
            // The title holds the resolved address. A missing title, or one equal to the
            // select_location_error text, counts as no choice and only shows a toast.
            if(getTitle() != null && !getTitle().toString().equals(getString(R.string.select_location_error))) {
                // With no location set (e.g. after the process was recreated) there is nothing to
                // write the choice into, so the screen only closes.
                if (savedLocation == null) {
                    finish();
                    return;
                }
                savedLocation.setAddress(getTitle().toString());
                // Coordinates come from the current camera target, not from mLatitude and
                // mLongitude.
                savedLocation.setLatitude(mMap.getCameraPosition().target.latitude);
                savedLocation.setLongitude(mMap.getCameraPosition().target.longitude);
                // add address for future using (history)
                if(!isFinalAddress)
                    addressHistory.addAddress(savedLocation);
                finish();
            } else {
                Toast.makeText(this, R.string.select_location_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.select_location_activity_2);

        progressBar = findViewById(R.id.progress_bar2);
        applyButton = findViewById(R.id.apply_select_position_button2);
        placeImageView = findViewById(R.id.imageViewPlace);
        applyButton.setOnClickListener(this);

        // onMapReady reads these flags, so they are read here before the map callback is
        // registered.
        isFinalAddress = getIntent().getBooleanExtra("is_final_address", false);
        finalAddressId = getIntent().getIntExtra("final_address_id", 0);
        isOnlyShowLocation = getIntent().getBooleanExtra("is_only_show_location", false);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map2);
        mapFragment.getMapAsync(this);

        if(isOnlyShowLocation) {
            setTitle(R.string.filter_main_location);
            placeImageView.setVisibility(View.INVISIBLE);
        }
        else {
            try {
                // A null savedLocation throws here, and the catch leaves the layout's title, as
                // does a location without coordinates.
                if(savedLocation.hasLocation()) {
                    setTitle(savedLocation.getAddress());
                }
            }catch (Exception ex){
            }
        }

        // Stays hidden until loadAddress resolves an address for the current center.
        applyButton.setVisibility(View.INVISIBLE);

        Analytics.ScreenEvents.logStartSelectLocationGoogleScreen();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCameraIdle() {
        // Hidden first, so the button never offers an address for an earlier center while the new
        // lookup runs.
        applyButton.setVisibility(View.INVISIBLE);
        mLatitude = mMap.getCameraPosition().target.latitude;
        mLongitude = mMap.getCameraPosition().target.longitude;
        if (marker != null)
            marker.setCenter(mMap.getCameraPosition().target);
        progressBar.setVisibility(View.VISIBLE);
        loadAddress();
    }


}
