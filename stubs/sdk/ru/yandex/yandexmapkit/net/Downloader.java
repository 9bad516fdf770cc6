// Stand-in for Yandex MapKit's downloader (the map's network side). Reverse geocoding asks the
// app's configured geocoder (app.config.ApiConfig, /reverse.php) on a worker thread, so no Yandex
// server is called.
package ru.yandex.yandexmapkit.net;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.json.JSONObject;

import app.config.ApiConfig;
import ru.yandex.yandexmapkit.map.GeoCode;
import ru.yandex.yandexmapkit.map.GeoCodeListener;
import ru.yandex.yandexmapkit.utils.GeoPoint;

public class Downloader {

    public Downloader(Context context) {
    }

    /**
     * Looks up the address of the point and calls the listener on a worker thread, with null
     * when no address was found or the lookup failed. The title is "road, house number".
     */
    public void getGeoCode(GeoCodeListener listener, GeoPoint point) {
        String url = ApiConfig.BASE_URL + "reverse.php?format=json&zoom=18&addressdetails=1"
                + "&lat=" + point.getLat() + "&lon=" + point.getLon()
                + "&accept-language=" + Locale.getDefault().getLanguage();
        new Thread(() -> {
            GeoCode result = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try (InputStream in = connection.getInputStream()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
                    JSONObject address = new JSONObject(out.toString("UTF-8")).optJSONObject("address");
                    String road = address == null ? null : address.optString("road", null);
                    if (road != null) {
                        String house = address.optString("house_number", null);
                        result = new GeoCode(house == null ? road : road + ", " + house);
                    }
                } finally {
                    connection.disconnect();
                }
            } catch (Exception ignored) {
                // a failed lookup is reported as "nothing found"
            }
            listener.onFinishGeoCode(result);
        }, "geocode").start();
    }
}
