// Stand-in for the Google Maps SDK's CameraUpdateFactory. Zoom follows the Web Mercator scale of
// the SDK: at zoom z the world is 256 * 2^z dp wide.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(map -> CameraPosition.fromLatLngZoom(latLng, zoom));
    }

    /**
     * Centres the box and takes the largest zoom at which it fits into width x height pixels less
     * the padding on each side. A box with no room left is fitted into one pixel.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return new CameraUpdate(map -> {
            double density = map.density();
            double roomX = Math.max(1, width - 2 * padding) / density;
            double roomY = Math.max(1, height - 2 * padding) / density;
            double south = mercator(bounds.southwest.latitude);
            double north = mercator(bounds.northeast.latitude);
            double spanX = (bounds.northeast.longitude - bounds.southwest.longitude) / 360.0;
            double spanY = (north - south) / (2 * Math.PI);
            double zoomX = spanX > 0 ? log2(roomX / 256.0 / spanX) : Double.MAX_VALUE;
            double zoomY = spanY > 0 ? log2(roomY / 256.0 / spanY) : Double.MAX_VALUE;
            double centerLat = Math.toDegrees(Math.atan(Math.sinh((south + north) / 2)));
            double centerLng = (bounds.southwest.longitude + bounds.northeast.longitude) / 2;
            return CameraPosition.fromLatLngZoom(new LatLng(centerLat, centerLng),
                    (float) Math.min(zoomX, zoomY));
        });
    }

    static double mercator(double latitude) {
        double rad = Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude)));
        return Math.log(Math.tan(Math.PI / 4 + rad / 2));
    }

    private static double log2(double x) {
        return Math.log(x) / Math.log(2);
    }
}
