/*
 * Gson model for a GeoJSON-style route reply: a type, a bounding box, a line geometry of
 * coordinate pairs, and properties with origin, destination and distance. getPoints turns the
 * geometry into map LatLng points, and getDistance reads the distance from properties.
 */
package com.pk.taxoid.models.retrofit;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VisicomRoute {
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("bbox")
    @Expose
    private List<Double> bbox = null;
    @SerializedName("geometry")
    @Expose
    private Geometry geometry;
    @SerializedName("properties")
    @Expose
    private Properties properties;

    public List<Double> getBbox() {
        return bbox;
    }

    /**
     * Returns null when properties is absent; otherwise returns the distance parsed inside
     * properties.
     */
    public Integer getDistance() {
        return properties != null ? properties.getDistance() : null;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    /**
     * Coordinates arrive as longitude-latitude pairs, so index 1 becomes latitude and index 0
     * becomes longitude; for example, [30.5, 50.4] becomes LatLng(50.4, 30.5). Entries with fewer
     * than two numbers are skipped. The result is an empty list, never null, when the geometry or
     * its coordinates are missing.
     */
    public List<LatLng> getPoints() {
        List<LatLng> points = new ArrayList<>();
        if (geometry != null && geometry.getCoordinates() != null) {
            List<List<Double>> array = geometry.getCoordinates();
            for (int i = 0; i < array.size(); i++) {
                if (array.get(i).size() > 1) {
                    points.add(new LatLng(array.get(i).get(1), array.get(i).get(0)));
                }
            }
        }
        return points;
    }

    public Properties getProperties() {
        return properties;
    }

    public String getType() {
        return type;
    }

    /**
     * Destination and Origin each hold one flat coordinate list, unlike Geometry, whose
     * coordinates are a list of pairs.
     */
    public class Destination {

        @SerializedName("type")
        @Expose
        private String type;
        @SerializedName("coordinates")
        @Expose
        private List<Double> coordinates = null;

        public List<Double> getCoordinates() {
            return coordinates;
        }

        public String getType() {
            return type;
        }
    }

    public class Geometry {

        @SerializedName("type")
        @Expose
        private String type;
        /**
         * Each inner list is one point as read by getPoints; the list stays null when the key is
         * absent.
         */
        @SerializedName("coordinates")
        @Expose
        private List<List<Double>> coordinates = null;

        public List<List<Double>> getCoordinates() {
            return coordinates;
        }

        public String getType() {
            return type;
        }
    }

    public class Origin {

        @SerializedName("type")
        @Expose
        private String type;
        @SerializedName("coordinates")
        @Expose
        private List<Double> coordinates = null;

        public List<Double> getCoordinates() {
            return coordinates;
        }

        public String getType() {
            return type;
        }
    }

    public class Properties {

        @SerializedName("origin")
        @Expose
        private Origin origin;
        @SerializedName("destination")
        @Expose
        private Destination destination;
        @SerializedName("distance")
        @Expose
        private Integer distance = 0;

        public Destination getDestination() {
            return destination;
        }

        public Integer getDistance() {
            return distance;
        }

        public Origin getOrigin() {
            return origin;
        }
    }
}
