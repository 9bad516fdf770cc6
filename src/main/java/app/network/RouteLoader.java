/*
 * Fetches a driving route for an order from either a Google directions endpoint or a Visicom
 * distance endpoint and turns the JSON reply into overlay items for the Yandex map kit. The
 * constructor picks the request URL from the provider string. parseResponse turns the reply into
 * items, and onResult or onError hands them to the RouteCallback. Parsing fills the distance field
 * as a side effect, and both callbacks pass that field along with the items. Items with a null
 * drawable are path points, while items with a drawable and balloon mark the start, intermediate
 * and finish addresses.
 */
package app.network;

import android.content.Context;
import android.net.Uri;

import com.pk.taxoid.R;
import com.pk.taxoid.app.Application;
import com.pk.taxoid.models.standart.Order;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.yandex.yandexmapkit.overlay.OverlayItem;
import ru.yandex.yandexmapkit.overlay.balloon.BalloonItem;
import ru.yandex.yandexmapkit.utils.GeoPoint;

import logging.Logger;
import app.config.ApiConfig;
import app.request.BaseRequest;
import app.callbacks.ErrorCode;

public final class RouteLoader extends BaseRequest<ArrayList<OverlayItem>> {
    private Context context = Application.getAppContext();
    private Order order;
    private RouteCallback listener;
    private String provider = "";
    /**
     * Route length handed to the listener: it starts at 0, Google parsing adds each leg's distance
     * value to it, Visicom parsing overwrites it, and onError passes whatever value it holds.
     */
    private Double distance = 0d;

    public RouteLoader(Order order, RouteCallback listener, String provider) {
        // Provider "google" builds the Google URL with the key parameter filled, "googlefree" the
        // same URL with an empty key, and any other value (including "visicom") the Visicom URL.
        // The URL must exist before the fields are set, so the builders are static and read the
        // order directly.
        super(provider.equals("google") ? buildGoogleUrl(order, true) : (provider.equals("googlefree") ? buildGoogleUrl(order, false) : buildVisicomUrl(order)));
        this.provider = provider;
        this.order = order;
        this.listener = listener;
    }

    @Override
    protected void onError(ErrorCode code, String message) {
        Logger.error(code.name());
        // A null list is the failed route the listener handles.
        listener.onRouteLoaded(null, distance);
    }

    @Override
    protected void onResult(ArrayList<OverlayItem> items) {
        listener.onRouteLoaded(items, distance);
    }

    @Override
    protected ArrayList<OverlayItem> parseResponse(JSONObject object) {
        // Three failure shapes reach the listener: any exception here gives an empty list, a
        // Google reply without routes gives a list holding a single null, and onError gives a null
        // list.
        try {
            if (provider.equals("google") || provider.equals("googlefree")) {
                return parseGoogleRoute(object);
            } else if (provider.equals("visicom")) {
                return parseVisicomRoute(object);
            }
            // Providers other than the three named fall through to the Visicom parser, matching
            // the constructor, which requests the Visicom URL for them.
            return parseVisicomRoute(object);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    public interface RouteCallback {
        void onRouteLoaded(ArrayList<OverlayItem> items, Double distance);
    }

    /**
     * Builds at most three intermediate markers from the order's waypoint string split on "|".
     * Segment 0 is never read; segments 1 to 3 are parsed as "lat,lon" and labeled with
     * finish-address part 0 to 2 (split on "; "), or empty text if that part is missing. A segment
     * is skipped when either coordinate is 0. For example, "p|50.45,30.52|0,0" gives one marker at
     * 50.45, 30.52 labeled with the first finish-address part. A segment without a comma or with
     * non-numeric text throws, which parseResponse turns into an empty list.
     */
    private ArrayList<OverlayItem> buildWayPointItems() {
        ArrayList<OverlayItem> points = new ArrayList<>();
        String waypoints = order.getWayPoints();

        if (!waypoints.equals("")) {
            String[] wpoints = waypoints.split("\\|");
            if (wpoints.length > 1) {
                String[] coords = wpoints[1].split(",");
                if (Double.parseDouble(coords[0]) != 0 && Double.parseDouble(coords[1]) != 0) {
                    String[] fadr = order.getFinishAddress().split("; ");
                    points.add(createWayPointItem(Double.parseDouble(coords[0]), Double.parseDouble(coords[1]), fadr.length > 0 ? fadr[0] : ""));
                }
            }
            if (wpoints.length > 2) {
                String[] coords = wpoints[2].split(",");
                if (Double.parseDouble(coords[0]) != 0 && Double.parseDouble(coords[1]) != 0) {
                    String[] fadr = order.getFinishAddress().split("; ");
                    points.add(createWayPointItem(Double.parseDouble(coords[0]), Double.parseDouble(coords[1]), fadr.length > 1 ? fadr[1] : ""));
                }
            }
            if (wpoints.length > 3) {
                String[] coords = wpoints[3].split(",");
                if (Double.parseDouble(coords[0]) != 0 && Double.parseDouble(coords[1]) != 0) {
                    String[] fadr = order.getFinishAddress().split("; ");
                    points.add(createWayPointItem(Double.parseDouble(coords[0]), Double.parseDouble(coords[1]), fadr.length > 2 ? fadr[2] : ""));
                }
            }
        }

        return points;
    }

    /**
     * The balloon shows the intermediate-address header followed by the given address, and the
     * marker is offset vertically by the navigation_point_padding dimension.
     */
    private OverlayItem createWayPointItem(Double latitude, Double longitude, String address) {
        int drawableRes = R.drawable.ic_directions_intermediate;
        GeoPoint geoPoint = new GeoPoint();
        geoPoint.setLat(latitude);
        geoPoint.setLon(longitude);

        BalloonItem balloonItem = new BalloonItem(context, geoPoint);
        String balloonHeader = "Промежуточный адрес:\n";
        balloonItem.setText(balloonHeader + address);

        OverlayItem overlayItem = new OverlayItem(geoPoint, context.getResources().getDrawable(drawableRes));
        overlayItem.setBalloonItem(balloonItem);
        overlayItem.setOffsetY((int) context.getResources().getDimension(R.dimen.navigation_point_padding));

        return overlayItem;
    }

    // Decodes a Google encoded polyline string into points
    private ArrayList<GeoPoint> decodePolyline(String strEncodedPoints) {
        ArrayList<GeoPoint> decodedPoints = new ArrayList<>();

        int index = 0;
        int lat = 0;
        int lng = 0;

        try {
            // Each value is a run of characters: subtracting 63 gives a 6-bit chunk whose low 5
            // bits carry data, least significant first, and bit 0x20 means another chunk follows.
            while (index < strEncodedPoints.length()) {
                int result = 0;
                int shift = 0;
                int b;

                do {
                    b = strEncodedPoints.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);

                // The low bit carries the sign: an odd result means ~(result >> 1), an even one
                // means result >> 1. For example, 'A' gives b = 2 and a delta of +1, while '@'
                // gives b = 1 and a delta of ~0 = -1.
                int dlat = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
                // Values are deltas from the previous point, so lat and lng accumulate across
                // iterations. Dividing by 1e5 below turns them into degrees; a running lat of
                // 5045000 becomes 50.45.
                lat += dlat;
                shift = 0;
                result = 0;

                do {
                    b = strEncodedPoints.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);

                int dlng = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
                lng += dlng;

                decodedPoints.add(new GeoPoint((double) lat / 1e5, (double) lng / 1e5));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return decodedPoints;
    }

    private static String buildGoogleUrl(Order order, boolean googleKey){
        // Coordinates are written latitude first here, the reverse of buildVisicomUrl.
        final String ORIGIN = String.valueOf(order.getLatitude()) + "," + String.valueOf(order.getLongitude());
        final String DESTINATION = String.valueOf(order.getFinishLatitude()) + "," + String.valueOf(order.getFinishLongitude());
        // An empty waypoint string is still sent as an empty waypoints parameter.
        // appendQueryParameter percent-encodes the values, including any "|" separators.
        final String WAYPOINTS = !order.getWayPoints().equals("") ? order.getWayPoints() : "";
        final String SENSOR = "false";
        final String KEY = googleKey ? "YOUR_GOOGLE_API_KEY" : "";

        Uri builtUri = Uri.parse(ApiConfig.BASE_URL + "maps/api/directions/json?")
                .buildUpon()
                .appendQueryParameter("origin", ORIGIN)
                .appendQueryParameter("destination", DESTINATION)
                .appendQueryParameter("waypoints", WAYPOINTS)
                .appendQueryParameter("sensor", SENSOR)
                .appendQueryParameter("key", KEY)
                .build();

        return builtUri.toString();
    }

    private static String buildVisicomUrl(Order order) {
        // Visicom coordinates are written longitude first, and its waypoints come from
        // getVWayPoints rather than getWayPoints.
        final String ORIGIN = String.valueOf(order.getLongitude()) + "," + String.valueOf(order.getLatitude());
        final String DESTINATION = String.valueOf(order.getFinishLongitude()) + "," + String.valueOf(order.getFinishLatitude());
        final String WAYPOINTS = !order.getVWayPoints().equals("") ? order.getVWayPoints() : "";
        final String GEOMETRY = "path";
        final String KEY = "YOUR_VISICOM_API_KEY";

        Uri builtUri = Uri.parse(ApiConfig.BASE_URL + "data-api/5.0/core/distance.json?")
                .buildUpon()
                .appendQueryParameter("origin", ORIGIN)
                .appendQueryParameter("destination", DESTINATION)
                .appendQueryParameter("waypoints", WAYPOINTS)
                .appendQueryParameter("geometry", GEOMETRY)
                .appendQueryParameter("key", KEY)
                .build();

        return builtUri.toString();
    }

    private ArrayList<OverlayItem> parseGoogleRoute(JSONObject object) throws JSONException {
        // Only the first route is read. Items come out as the decoded overview polyline points
        // first, then one marker per leg start, then a finish marker at the last leg's end.
        if (object.getJSONArray("routes").length() > 0) {
            ArrayList<OverlayItem> items = new ArrayList<>();

            JSONObject routeObject = object.getJSONArray("routes").getJSONObject(0);
            JSONArray legsArray = routeObject.getJSONArray("legs");
            String polylineString = routeObject.getJSONObject("overview_polyline").getString("points");

            for (GeoPoint geoPoint : decodePolyline(polylineString)) {
                items.add(new OverlayItem(geoPoint, null));
            }

            for (int i = 0; i < legsArray.length(); i++) {
                JSONObject leg = legsArray.getJSONObject(i);

                // Each leg's distance value is added to the field, so the total covers every leg.
                distance += leg.getJSONObject("distance").getDouble("value");

                // With three legs and finish address "A; B; C": leg 0 gives the start marker with
                // the start address, legs 1 and 2 give intermediate markers labeled A and B, and
                // leg 2 also gives the finish marker labeled C.
                items.add(i == 0 ? createLegItem(leg, 0, i) : createLegItem(leg, 2, i)); // start point or intermediate point
                if (i == legsArray.length() - 1)
                    items.add(createLegItem(leg, 1, i)); // finish point
            }

            return items;
        } else {
            // An empty routes array yields a one-element list holding null. This differs from both
            // the empty list of a parse failure and the null list sent by onError.
            ArrayList<OverlayItem> items = new ArrayList<>();
            items.add(null);
            return items;
        }
    }

    /**
     * Visicom endpoints carry coordinates as [lon, lat], hence index 1 for latitude. Code 0 gives
     * a start marker with the order's start address. Code 1 gives a finish marker labeled with the
     * last "; "-separated part of the finish address, so "A; B; C" gives C.
     */
    private OverlayItem createEndpointItem(JSONObject endpoint, int code) throws JSONException {
        JSONArray endpointArray = endpoint.getJSONArray("coordinates");

        int drawableRes = 0;
        String text = "";

        GeoPoint geoPoint = new GeoPoint();
        geoPoint.setLat(endpointArray.getDouble(1));
        geoPoint.setLon(endpointArray.getDouble(0));

        BalloonItem balloonItem = new BalloonItem(context, geoPoint);

        if (code == 0) {
            drawableRes = R.drawable.ic_directions_startpoint;
            text = "Начальный адрес:\n";
            balloonItem.setText(text + order.getStartAddress());
        } else if (code == 1) {
            drawableRes = R.drawable.ic_directions_finishpoint;
            text = "Конечный адрес:\n";
            String[] finishAdr = order.getFinishAddress().split("; ");
            balloonItem.setText(text + finishAdr[finishAdr.length - 1]);
        }

        OverlayItem overlayItem = new OverlayItem(geoPoint, context.getResources().getDrawable(drawableRes));
        overlayItem.setBalloonItem(balloonItem);
        overlayItem.setOffsetY((int) context.getResources().getDimension(R.dimen.navigation_point_padding));

        return overlayItem;
    }

    /**
     * Codes 0 and 2 place the marker at the leg's start_location, code 1 at its end_location.
     * Labels split the finish address on ";" and trim. An intermediate marker for leg index uses
     * part index-1, and the finish marker uses part index. With fewer parts than legs,
     * ArrayIndexOutOfBoundsException is thrown, and parseResponse's catch turns it into an empty
     * list.
     */
    private OverlayItem createLegItem(JSONObject leg, int code, int index) throws JSONException {
        int drawableRes;
        BalloonItem balloonItem;
        GeoPoint geoPoint;

        if (code == 0 || code == 2) {
            JSONObject startPoint = leg.getJSONObject("start_location");

            geoPoint = new GeoPoint();
            geoPoint.setLat(startPoint.getDouble("lat"));
            geoPoint.setLon(startPoint.getDouble("lng"));

            balloonItem = new BalloonItem(context, geoPoint);

            if (code == 0) {
                drawableRes = R.drawable.ic_directions_startpoint;
                balloonItem.setText("Начальный адрес:\n" + order.getStartAddress());
            } else {
                drawableRes = R.drawable.ic_directions_intermediate;
                balloonItem.setText("Промежуточный адрес:\n" + order.getFinishAddress().split(";")[index - 1].trim());
            }
        } else {
            JSONObject endPoint = leg.getJSONObject("end_location");

            geoPoint = new GeoPoint();
            geoPoint.setLat(endPoint.getDouble("lat"));
            geoPoint.setLon(endPoint.getDouble("lng"));

            drawableRes = R.drawable.ic_directions_finishpoint;

            balloonItem = new BalloonItem(context, geoPoint);
            String[] finishParts = order.getFinishAddress().split(";");
            String finishAdr = finishParts[index].trim();
            balloonItem.setText("Конечный адрес:\n" + finishAdr);
        }

        OverlayItem overlayItem = new OverlayItem(geoPoint, context.getResources().getDrawable(drawableRes));
        overlayItem.setBalloonItem(balloonItem);
        overlayItem.setOffsetY((int) context.getResources().getDimension(R.dimen.navigation_point_padding));

        return overlayItem;
    }

    /**
     * Requires geometry.coordinates plus properties holding distance, origin and destination; a
     * missing key throws JSONException, giving an empty list. The distance field is overwritten,
     * not added to. Items are the origin and destination markers, then the order's waypoint
     * markers, then the path points, with each geometry entry read as [lon, lat].
     */
    private ArrayList<OverlayItem> parseVisicomRoute(JSONObject object) throws JSONException {
        final JSONObject PROPERTIES_OBJECT;
        final JSONObject ORIGIN_OBJECT;
        final JSONObject DESTINATION_OBJECT;
        final JSONObject GEOMETRY_OBJECT;
        final JSONArray GEOMETRY_ARRAY;
        ArrayList<OverlayItem> items = new ArrayList<>();

        GEOMETRY_OBJECT = object.getJSONObject("geometry");
        GEOMETRY_ARRAY = GEOMETRY_OBJECT.getJSONArray("coordinates");

        PROPERTIES_OBJECT = object.getJSONObject("properties");
        distance = PROPERTIES_OBJECT.getDouble("distance");
        ORIGIN_OBJECT = PROPERTIES_OBJECT.getJSONObject("origin");
        DESTINATION_OBJECT = PROPERTIES_OBJECT.getJSONObject("destination");

        items.add(createEndpointItem(ORIGIN_OBJECT, 0));
        items.add(createEndpointItem(DESTINATION_OBJECT, 1));
        items.addAll(buildWayPointItems());
        for (int i = 0; i < GEOMETRY_ARRAY.length(); i++) {
            GeoPoint geoPoint = new GeoPoint();

            geoPoint.setLon(GEOMETRY_ARRAY.getJSONArray(i).getDouble(0));
            geoPoint.setLat(GEOMETRY_ARRAY.getJSONArray(i).getDouble(1));

            items.add(new OverlayItem(geoPoint, null));
        }

        return items;
    }
}
