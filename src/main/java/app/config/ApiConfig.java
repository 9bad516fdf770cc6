package app.config;

import android.net.Uri;
import android.os.Build;

/**
 * Where the app finds its dispatch server, and the app's version. Every address is built from one
 * setting, the system property {@code taxoid.server} ("host:port", this machine by default).
 * The server answers socket.io on {@link #SOCKET_PORT} (port + 1), one JSON request per line on
 * {@link #REQUEST_PORT} (port + 2) and HTTP (REST calls, routes, geocoding, web pages) on
 * {@link #HTTP_PORT} (port + 3).
 */
public final class ApiConfig {
    private static final String SERVER = System.getProperty("taxoid.server", "localhost:8800");
    public static final String SERVER_HOST = SERVER.substring(0, SERVER.lastIndexOf(':'));
    private static final int PORT = Integer.parseInt(SERVER.substring(SERVER.lastIndexOf(':') + 1));
    public static final int SOCKET_PORT = PORT + 1;
    public static final int REQUEST_PORT = PORT + 2;
    public static final int HTTP_PORT = PORT + 3;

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
