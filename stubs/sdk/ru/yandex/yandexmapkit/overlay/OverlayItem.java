// Stand-in for Yandex MapKit's OverlayItem: a point on the map with an image (null for a plain
// route point), a balloon and a tap listener; drawn nowhere.
package ru.yandex.yandexmapkit.overlay;

import android.graphics.drawable.Drawable;

import ru.yandex.yandexmapkit.overlay.balloon.BalloonItem;
import ru.yandex.yandexmapkit.utils.GeoPoint;

public class OverlayItem {

    private GeoPoint geoPoint;
    private final Drawable drawable;
    private BalloonItem balloonItem;
    private int offsetY;
    private OnOverlayItemListener listener;

    public OverlayItem(GeoPoint geoPoint, Drawable drawable) {
        this.geoPoint = geoPoint;
        this.drawable = drawable;
    }

    public GeoPoint getGeoPoint() {
        return geoPoint;
    }

    public void setGeoPoint(GeoPoint geoPoint) {
        this.geoPoint = geoPoint;
    }

    public void setBalloonItem(BalloonItem balloonItem) {
        this.balloonItem = balloonItem;
    }

    /** Read-out for tests. */
    public BalloonItem getBalloonItem() {
        return balloonItem;
    }

    /** Pixels the image is drawn above the point. */
    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public void setOverlayItemListener(OnOverlayItemListener listener) {
        this.listener = listener;
    }
}
