// Stand-in for Yandex MapKit's GeoCodeListener.
package ru.yandex.yandexmapkit.map;

public interface GeoCodeListener {
    /** Called on a worker thread; geoCode is null when nothing was found. */
    boolean onFinishGeoCode(GeoCode geoCode);
}
