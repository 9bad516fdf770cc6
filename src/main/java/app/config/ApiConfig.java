package app.config;

import android.net.Uri;
import android.os.Build;

/**
 * Where the app finds its dispatch server, and the app's version. Every address is built from one
 * setting, the server host: the system property {@code taxoid.server}, this machine by default.
 * The server answers socket.io on {@link #SOCKET_PORT}, one JSON request per line on
 * {@link #REQUEST_PORT} and HTTP (REST calls, routes, geocoding, web pages) on {@link #HTTP_PORT}.
 */
public final class ApiConfig {
    public static final String SERVER_HOST = System.getProperty("taxoid.server", "localhost");
    public static final int SOCKET_PORT = 8801;
    public static final int REQUEST_PORT = 8802;
    public static final int HTTP_PORT = 8803;

    public static final String version = "3.0.6";
    public static final int build = 184;
    /** The version key that IntegrityChecker compares with the one it builds. */
    public static final String appVersion = version + "." + build;
    public static final String deviceInfo = Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.RELEASE;

    public static final String SOCKET_URL = "http://" + SERVER_HOST + ":" + SOCKET_PORT;
    public static final java.net.URI address = java.net.URI.create("tcp://" + SERVER_HOST + ":" + REQUEST_PORT);
    public static final String BASE_URL = "http://" + SERVER_HOST + ":" + HTTP_PORT + "/";

    public static final Uri paymentUrl = Uri.parse(BASE_URL + "payment");
    public static final Uri instructionsUrl = Uri.parse(BASE_URL + "instructions");
    public static final Uri helpUrl = Uri.parse(BASE_URL + "help");
    public static final Uri privacyUrl = Uri.parse(BASE_URL + "privacy");
    public static final Uri downloadUrl = Uri.parse(BASE_URL + "download");

    private ApiConfig() {
    }
}
