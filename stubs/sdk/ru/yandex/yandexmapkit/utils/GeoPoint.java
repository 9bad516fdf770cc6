// Stand-in for Yandex MapKit's GeoPoint: a point in degrees.
package ru.yandex.yandexmapkit.utils;

public class GeoPoint {

    private double lat;
    private double lon;

    public GeoPoint() {
    }

    public GeoPoint(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    @Override
    public String toString() {
        return "GeoPoint(" + lat + ", " + lon + ")";
    }
}
