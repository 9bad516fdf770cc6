// Stand-in for Play services' LocationRequest: the wished rate, accuracy and minimum movement of
// location updates, which the fused client passes on to Android's LocationManager.
package com.google.android.gms.location;

public final class LocationRequest {

    /** PRIORITY_HIGH_ACCURACY: use GPS as well as the network provider. */
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    int priority = 102;
    long interval = 3600000L;
    float smallestDisplacement = 0f;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    /** Milliseconds between updates. */
    public LocationRequest setInterval(long millis) {
        if (millis < 0) {
            throw new IllegalArgumentException("invalid interval: " + millis);
        }
        this.interval = millis;
        return this;
    }

    /** Metres a fix must lie from the last reported one to be reported. */
    public LocationRequest setSmallestDisplacement(float meters) {
        if (meters < 0) {
            throw new IllegalArgumentException("invalid displacement: " + meters);
        }
        this.smallestDisplacement = meters;
        return this;
    }
}
