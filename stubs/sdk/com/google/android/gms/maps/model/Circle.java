// Stand-in for the Google Maps SDK's Circle: a circle the app put on the map; drawn nowhere.
package com.google.android.gms.maps.model;

public final class Circle {

    private LatLng center;
    private final double radius;

    /** Made by the GoogleMap stand-in's addCircle. */
    public Circle(CircleOptions options) {
        this.center = options.getCenter();
        this.radius = options.getRadius();
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }
}
