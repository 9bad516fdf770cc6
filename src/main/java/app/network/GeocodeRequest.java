package app.network;

import android.net.Uri;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.callbacks.ErrorCode;
import app.config.ApiConfig;
import app.config.AppSettings;
import app.location.Address;
import app.request.BaseRequest;
import logging.Logger;

/**
 * Looks up places matching a typed address on the server's geocoder:
 * GET {BASE_URL}search.php?q=...&format=json&accept-language=uk|ru, answered with a JSON array of
 * places, each with "display_name", "lat" and "lon" (numbers or numeric strings). The places come
 * to the callback on the main thread; a failed search is only logged.
 */
public final class GeocodeRequest extends BaseRequest<ArrayList<Address>> {

    public interface ResultCallback {
        void onResults(ArrayList<Address> addresses);
    }

    private final ResultCallback callback;

    /**
     * The search runs on the server's one geocoder, whatever route provider is chosen.
     */
    public GeocodeRequest(String query, String provider, ResultCallback callback) {
        super(buildUrl(query));
        this.callback = callback;
    }

    private static String buildUrl(String query) {
        String language = AppSettings.getInstance().getLanguage() == 0 ? "uk" : "ru";
        return Uri.parse(ApiConfig.BASE_URL).buildUpon()
                .appendPath("search.php")
                .appendQueryParameter("q", query)
                .appendQueryParameter("format", "json")
                .appendQueryParameter("accept-language", language)
                .build()
                .toString();
    }

    @Override
    protected ArrayList<Address> parseBody(String body) throws JSONException {
        String text = body.trim();
        if (!text.startsWith("[")) {
            return super.parseBody(text);
        }
        JSONArray places = new JSONArray(text);
        ArrayList<Address> addresses = new ArrayList<>();
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.optJSONObject(i);
            if (place == null) continue;
            double latitude = place.optDouble("lat");
            double longitude = place.optDouble("lon");
            // A place without coordinates cannot be used as a filter point.
            if (Double.isNaN(latitude) || Double.isNaN(longitude)) continue;
            addresses.add(new Address(place.optString("display_name", ""), latitude, longitude));
        }
        return addresses;
    }

    /**
     * An object instead of a list is the geocoder's error answer: no places.
     */
    @Override
    protected ArrayList<Address> parseResponse(JSONObject object) {
        if (object.has("error")) {
            Logger.debug("Geocoder error: " + object.opt("error"));
        }
        return new ArrayList<>();
    }

    @Override
    protected void onResult(ArrayList<Address> addresses) {
        callback.onResults(addresses);
    }

    @Override
    protected void onError(ErrorCode code, String message) {
        Logger.debug("Geocoding failed: " + code + " " + message);
    }
}
