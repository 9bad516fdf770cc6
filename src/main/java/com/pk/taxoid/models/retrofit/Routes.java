/*
 * Gson model for a directions reply that holds routes made of legs with distances and an encoded
 * overview polyline, plus an error message. getDistance and getPoints read only the first route
 * and return null when the parts they need are missing.
 */
package com.pk.taxoid.models.retrofit;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Routes {
    @SerializedName("routes")
    @Expose
    private List<Route> routes = null;
    @SerializedName("error_message")
    @Expose
    private String error_message;

    /**
     * Sums the distance values of every leg of the first route and skips legs whose value is null;
     * for example, legs of 1200 and 800 give 2000. Returns null when there are no routes or the
     * first route has no legs list, and 0 for an empty legs list.
     */
    public Integer getDistance() {
        if(routes != null && routes.size() > 0){
            Integer dist = 0;
            if(routes.get(0).getLegs() != null){
                for (int i = 0; routes.get(0).getLegs().size() > i; i++) {
                    if(routes.get(0).getLegs().get(i).getDistance().getValue() != null){
                        dist += routes.get(0).getLegs().get(i).getDistance().getValue();
                    }
                }
                return dist;
            }
        }
        return null;
    }

    public String getError() {
        return error_message;
    }

    /**
     * Returns the encoded polyline string of the first route, or null when the routes, the
     * polyline or its points are missing.
     */
    public String getPoints() {
        if(routes != null && routes.size() > 0){
            if(routes.get(0).getOverviewPolyline() != null){
                if(routes.get(0).getOverviewPolyline().getPoints() != null){
                    return routes.get(0).getOverviewPolyline().getPoints();
                }
            }
        }
        return null;
    }

    /**
     * Exposes the raw route list, which is null when the reply has no routes key.
     */
    public List<Route> getRoute() {
        return routes;
    }

    public class Route {

        @SerializedName("legs")
        @Expose
        private List<Leg> legs = null;
        @SerializedName("overview_polyline")
        @Expose
        private OverviewPolyline overviewPolyline;

        public OverviewPolyline getOverviewPolyline() {
            return overviewPolyline;
        }

        public List<Leg> getLegs() {
            return legs;
        }
    }

    public class Leg {

        @SerializedName("distance")
        @Expose
        private Distance distance;

        public Distance getDistance() {
            return distance;
        }
    }

    public class Distance {

        /**
         * This value is what getDistance adds up; text is kept but plays no part in the sum.
         */
        @SerializedName("value")
        @Expose
        private Integer value;
        @SerializedName("text")
        @Expose
        private String text;

        public String getText() {
            return text;
        }

        public Integer getValue() {
            return value;
        }
    }

    public class OverviewPolyline {

        @SerializedName("points")
        @Expose
        private String points;

        public String getPoints() {
            return points;
        }
    }
}
