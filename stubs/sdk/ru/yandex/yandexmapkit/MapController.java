// Stand-in for Yandex MapKit's MapController: keeps the map's centre, zoom, night mode, layers
// and listeners; draws nothing. A move of the centre is reported to the map listeners as event
// code 3 (the code the app's listeners act on), on the calling thread.
package ru.yandex.yandexmapkit;

import java.util.ArrayList;
import java.util.List;

import ru.yandex.yandexmapkit.map.MapEvent;
import ru.yandex.yandexmapkit.map.OnMapListener;
import ru.yandex.yandexmapkit.net.Downloader;
import ru.yandex.yandexmapkit.utils.GeoPoint;

public class MapController {

    private static final int MSG_CENTER_MOVED = 3;

    private final MapView mapView;
    private final OverlayManager overlayManager = new OverlayManager();
    private final Downloader downloader;
    private final List<OnMapListener> listeners = new ArrayList<>();
    private GeoPoint center = new GeoPoint(0, 0);
    private float zoom = 10f;
    private boolean nightMode;

    MapController(MapView mapView) {
        this.mapView = mapView;
        downloader = new Downloader(mapView.getContext().getApplicationContext());
    }

    public OverlayManager getOverlayManager() {
        return overlayManager;
    }

    public Downloader getDownloader() {
        return downloader;
    }

    public void addMapListener(OnMapListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setZoomCurrent(float zoom) {
        this.zoom = zoom;
    }

    /** Read-out for tests. */
    public float getZoomCurrent() {
        return zoom;
    }

    public void setPositionNoAnimationTo(GeoPoint point) {
        center = new GeoPoint(point.getLat(), point.getLon());
        MapEvent event = new MapEvent(MSG_CENTER_MOVED);
        for (OnMapListener listener : new ArrayList<>(listeners)) {
            listener.onMapActionEvent(event);
        }
    }

    /** A copy of the centre, so the caller cannot move the map through it. */
    public GeoPoint getMapCenter() {
        return new GeoPoint(center.getLat(), center.getLon());
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
        notifyRepaint();
    }

    /** Read-out for tests. */
    public boolean isNightMode() {
        return nightMode;
    }

    /** Asks for the map's view to be drawn again (from any thread). */
    public void notifyRepaint() {
        mapView.postInvalidate();
    }
}
