// Stand-in for the Google Maps SDK's GoogleMap: keeps what the app puts on the map (markers,
// lines, circles, camera, style, zoom limits, padding, listeners); draws nothing. Camera moves
// are reported to the camera listeners on the main thread, and a tap on the map's view to the
// map click listener.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraMoveStartedListener {
        /** A move made by the user's finger. */
        int REASON_GESTURE = 1;
        /** A move made by the app. */
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    /** The zoom range the map itself can show. */
    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    private final float density;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();

    private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), MIN_ZOOM);
    private float minZoom = MIN_ZOOM;
    private float maxZoom = MAX_ZOOM;
    private MapStyleOptions style;
    private boolean myLocationEnabled;
    private final int[] padding = new int[4];

    private OnCameraIdleListener cameraIdleListener;
    private OnCameraMoveListener cameraMoveListener;
    private OnCameraMoveStartedListener cameraMoveStartedListener;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;

    GoogleMap(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    float density() {
        return density;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        circles.add(circle);
        return circle;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * The camera is at its new place when this returns (zoom kept within the limits); the camera
     * listeners hear of the move afterwards on the main thread.
     */
    public void moveCamera(CameraUpdate update) {
        CameraPosition next = update.move.apply(this);
        camera = CameraPosition.fromLatLngZoom(next.target, clampZoom(next.zoom));
        mainHandler.post(() -> reportCameraMove(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION));
    }

    /** False when the style's JSON does not parse; the previous style then stays. Null clears it. */
    public boolean setMapStyle(MapStyleOptions style) {
        if (style != null) {
            try {
                new JSONArray(style.getJson());
            } catch (JSONException e) {
                return false;
            }
        }
        this.style = style;
        return true;
    }

    public void setMinZoomPreference(float zoom) {
        minZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        maxZoom = Math.max(maxZoom, minZoom);
        camera = CameraPosition.fromLatLngZoom(camera.target, clampZoom(camera.zoom));
    }

    public void setMaxZoomPreference(float zoom) {
        maxZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        minZoom = Math.min(minZoom, maxZoom);
        camera = CameraPosition.fromLatLngZoom(camera.target, clampZoom(camera.zoom));
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        cameraMoveStartedListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    /** Not in the SDK: the markers added so far, for tests. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /** Not in the SDK: the lines added so far, for tests. */
    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    /** Not in the SDK: the circles added so far, for tests. */
    public List<Circle> getCircles() {
        return new ArrayList<>(circles);
    }

    /** Not in the SDK: the style in force (null for the default look), for tests. */
    public MapStyleOptions getMapStyle() {
        return style;
    }

    /**
     * A tap at (x, y) pixels on a view of the given size showing this map: the point under it is
     * handed to the map click listener.
     */
    void onTap(float x, float y, int viewWidth, int viewHeight) {
        if (mapClickListener == null) return;
        // The padding moves the camera target to the middle of the area inside it.
        float centerX = (padding[0] + viewWidth - padding[2]) / 2f;
        float centerY = (padding[1] + viewHeight - padding[3]) / 2f;
        double world = 256.0 * Math.pow(2, camera.zoom);
        double targetX = (camera.target.longitude + 180.0) / 360.0 * world;
        double targetY = (1 - CameraUpdateFactory.mercator(camera.target.latitude) / Math.PI) / 2 * world;
        double pointX = targetX + (x - centerX) / density;
        double pointY = targetY + (y - centerY) / density;
        double longitude = pointX / world * 360.0 - 180.0;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * pointY / world))));
        mapClickListener.onMapClick(new LatLng(latitude, longitude));
    }

    private void reportCameraMove(int reason) {
        if (cameraMoveStartedListener != null) cameraMoveStartedListener.onCameraMoveStarted(reason);
        if (cameraMoveListener != null) cameraMoveListener.onCameraMove();
        if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
    }

    private float clampZoom(float zoom) {
        return Math.max(minZoom, Math.min(maxZoom, zoom));
    }
}
