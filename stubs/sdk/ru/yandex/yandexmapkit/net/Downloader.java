// Stand-in for Yandex MapKit's downloader (the map's network side). Reverse geocoding hands on to
// Android's Geocoder on a worker thread, so no Yandex server is called.
package ru.yandex.yandexmapkit.net;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.util.List;

import ru.yandex.yandexmapkit.map.GeoCode;
import ru.yandex.yandexmapkit.map.GeoCodeListener;
import ru.yandex.yandexmapkit.utils.GeoPoint;

public class Downloader {

    private final Geocoder geocoder;

    public Downloader(Context context) {
        geocoder = new Geocoder(context);
    }

    /**
     * Looks up the address of the point and calls the listener on a worker thread, with null
     * when no address was found or the lookup failed.
     */
    public void getGeoCode(GeoCodeListener listener, GeoPoint point) {
        double lat = point.getLat();
        double lon = point.getLon();
        new Thread(() -> {
            GeoCode result = null;
            try {
                if (Geocoder.isPresent()) {
                    List<Address> found = geocoder.getFromLocation(lat, lon, 1);
                    if (found != null && !found.isEmpty()) {
                        Address address = found.get(0);
                        String title = address.getMaxAddressLineIndex() >= 0
                                ? address.getAddressLine(0) : address.getFeatureName();
                        if (title != null) {
                            result = new GeoCode(title);
                        }
                    }
                }
            } catch (Exception ignored) {
                // a failed lookup is reported as "nothing found"
            }
            listener.onFinishGeoCode(result);
        }, "geocode").start();
    }
}
