// Dispatch-server stand-in used by the tests and by the README's start command (not a real back
// end): the HTTP channel (the app's Retrofit ApiService calls, geocoding and routes).
package server;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers the REST paths of com.pk.taxoid.network.retrofit.ApiService from the server state,
 * reverse and forward geocoding from the place list (Nominatim shapes), and routes in the Google
 * directions and Visicom GeoJSON shapes: a straight line through the points asked for, with
 * great-circle distances.
 */
final class HttpChannel {

    private static final double EARTH_RADIUS_M = 6371000;
    /** Speed used for route durations, m/s (30 km/h in town). */
    private static final double SPEED_MPS = 30000 / 3600.0;

    private final ServerState state;
    private final String host;
    private final int port;
    private HttpServer server;
    private ExecutorService workers;

    HttpChannel(ServerState state, String host, int port) {
        this.state = state;
        this.host = host;
        this.port = port;
    }

    void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(host), port), 0);
        workers = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "dispatch-http");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(workers);
        server.createContext("/", this::handle);
        server.start();
    }

    void stop() {
        if (server != null) server.stop(0);
        if (workers != null) workers.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            boolean post = method.equalsIgnoreCase("POST");
            switch (path) {
                case "/get_city_list":
                    send(exchange, 200, result(true, "city_list", state.cities()));
                    return;
                case "/get_car_list":
                    send(exchange, 200, result(true, "car_list", state.cars()));
                    return;
                case "/get_colors_list":
                    send(exchange, 200, result(true, "colors_list", state.colors()));
                    return;
                case "/get_taxi_list":
                    if (post) taxiList(exchange);
                    else send(exchange, 405, result(false, "message", "POST expected"));
                    return;
                case "/upload_photo":
                    if (post) uploadPhoto(exchange);
                    else send(exchange, 405, result(false, "info", "POST expected"));
                    return;
                case "/save_info":
                    if (post) saveInfo(exchange);
                    else send(exchange, 405, result(false, "info", "POST expected"));
                    return;
                case "/get_driver_stat":
                    if (post) statistic(exchange);
                    else send(exchange, 405, result(false, "message", "POST expected"));
                    return;
                case "/get_wog_qrcode":
                    if (post) wogCode(exchange);
                    else send(exchange, 405, result(false, "message", "POST expected"));
                    return;
                case "/reverse.php":
                    reverse(exchange, query);
                    return;
                case "/search.php":
                    search(exchange, query);
                    return;
                case "/maps/api/directions/json":
                    googleRoute(exchange, query);
                    return;
                case "/data-api/5.0/core/distance.json":
                    visicomRoute(exchange, query);
                    return;
                default:
                    send(exchange, 404, ServerState.map("error", "not_found", "path", path));
            }
        } catch (RuntimeException | JsonProcessingException e) {
            send(exchange, 400, ServerState.map("result", false, "error", "bad_request",
                    "message", String.valueOf(e.getMessage())));
        } finally {
            exchange.close();
        }
    }

    // ---------------------------------------------------------------- registration

    /** Body {"city": name}; the taxis of that city and the payment methods. */
    private void taxiList(HttpExchange exchange) throws IOException {
        Map<String, Object> body = jsonBody(exchange);
        Object city = body.get("city");
        if (city == null) {
            for (Object value : body.values()) {
                if (value instanceof String) city = value;
            }
        }
        List<String> taxis = city == null ? null : state.taxis(String.valueOf(city));
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("result", taxis != null);
        reply.put("taxi_list", taxis == null ? Collections.emptyList() : taxis);
        reply.put("payment_list", taxis == null ? Collections.emptyList() : state.paymentMethods());
        send(exchange, 200, reply);
    }

    /** Multipart parts "file" (the photo) and "name" (its file name). */
    private void uploadPhoto(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type == null ? "" : type);
        if (!boundary.find()) {
            send(exchange, 400, result(false, "info", "multipart body expected"));
            return;
        }
        byte[] file = null;
        String name = null;
        String fileName = null;
        for (Part part : multipart(readAll(exchange.getRequestBody()), boundary.group(1))) {
            if ("file".equals(part.name)) {
                file = part.content;
                fileName = part.fileName;
            } else if ("name".equals(part.name)) {
                name = new String(part.content, StandardCharsets.UTF_8).trim();
            }
        }
        if (file == null || file.length == 0) {
            send(exchange, 400, result(false, "info", "part \"file\" missing or empty"));
            return;
        }
        if (name == null || name.isEmpty()) name = fileName != null ? fileName : "photo";
        int count = state.storeUpload(name, file);
        send(exchange, 200, result(true, "info", name + " stored (" + file.length + " bytes, upload " + count + ")"));
    }

    /** The registration record; accepted once its photos have arrived (409 otherwise). */
    private void saveInfo(HttpExchange exchange) throws IOException {
        Map<String, Object> reply = state.saveInfo(jsonBody(exchange));
        send(exchange, Boolean.TRUE.equals(reply.get("result")) ? 200 : 409, reply);
    }

    // ---------------------------------------------------------------- statistics, WOG

    @SuppressWarnings("unchecked")
    private void statistic(HttpExchange exchange) throws IOException {
        Map<String, Object> body = jsonBody(exchange);
        List<Object> accounts = body.get("account_list") instanceof List ? (List<Object>) body.get("account_list") : null;
        Map<String, Object> reply = new LinkedHashMap<>();
        if (accounts == null || accounts.isEmpty()) {
            reply.put("result", false);
            reply.put("error", 1);
            reply.put("message", "no accounts");
        } else {
            Map<String, Object> counts = state.statistic(ServerState.toLong(body.get("stat_from")),
                    ServerState.toLong(body.get("stat_to")), accounts);
            reply.put("result", counts != null);
            reply.put("error", counts != null ? 0 : 2);
            reply.put("message", counts != null ? null : "driver not found");
            if (counts != null) reply.putAll(counts);
        }
        send(exchange, 200, reply);
    }

    @SuppressWarnings("unchecked")
    private void wogCode(HttpExchange exchange) throws IOException {
        Map<String, Object> body = jsonBody(exchange);
        List<Object> accounts = body.get("account_list") instanceof List ? (List<Object>) body.get("account_list") : null;
        String code = accounts == null || accounts.isEmpty() ? null : state.wogCode(accounts);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("error", code != null ? 0 : accounts == null || accounts.isEmpty() ? 1 : 2);
        reply.put("message", code != null ? null : accounts == null || accounts.isEmpty() ? "no accounts" : "driver not found");
        reply.put("QRCode", code);
        send(exchange, 200, reply);
    }

    // ---------------------------------------------------------------- geocoding

    /** Nominatim reverse: the nearest place of the list. */
    private void reverse(HttpExchange exchange, Map<String, String> query) throws IOException {
        double[] point = latLon(query.get("lat"), query.get("lon"));
        if (point == null) {
            send(exchange, 400, ServerState.map("error", "lat and lon expected"));
            return;
        }
        Map<String, Object> nearest = null;
        double best = Double.MAX_VALUE;
        for (Map<String, Object> place : state.places()) {
            double d = distance(point[0], point[1], ServerState.toDouble(place.get("lat")), ServerState.toDouble(place.get("lon")));
            if (d < best) {
                best = d;
                nearest = place;
            }
        }
        send(exchange, 200, nearest == null ? ServerState.map("error", "Unable to geocode") : placeJson(nearest));
    }

    /** Forward search: the places whose name holds every word of q. */
    private void search(HttpExchange exchange, Map<String, String> query) throws IOException {
        String q = query.getOrDefault("q", "").toLowerCase(Locale.ROOT).trim();
        int limit = query.containsKey("limit") ? Math.max(1, (int) ServerState.toLong(query.get("limit"))) : 10;
        List<Object> found = new ArrayList<>();
        if (!q.isEmpty()) {
            // Unlike Nominatim's ranked search, places come back in list order and match when
            // every non-empty word of q is a plain substring of the lower-cased display name;
            // limit only caps how many are kept.
            for (Map<String, Object> place : state.places()) {
                String name = displayName(place).toLowerCase(Locale.ROOT);
                boolean all = true;
                for (String word : q.split("[\\s,]+")) {
                    if (!word.isEmpty() && !name.contains(word)) all = false;
                }
                if (all && found.size() < limit) found.add(placeJson(place));
            }
        }
        send(exchange, 200, found);
    }

    private static Map<String, Object> placeJson(Map<String, Object> place) {
        Map<String, Object> address = new LinkedHashMap<>();
        if (place.get("house_number") != null) address.put("house_number", place.get("house_number"));
        address.put("road", place.get("road"));
        address.put("city", place.get("city"));
        address.put("country", place.get("country"));
        Map<String, Object> json = new LinkedHashMap<>();
        // The reply has only these fields; a Nominatim place also carries others such as osm_type
        // and boundingbox, which are left out here.
        json.put("place_id", place.get("id"));
        json.put("lat", String.valueOf(place.get("lat")));
        json.put("lon", String.valueOf(place.get("lon")));
        json.put("display_name", displayName(place));
        json.put("address", address);
        return json;
    }

    private static String displayName(Map<String, Object> place) {
        StringBuilder name = new StringBuilder();
        if (place.get("house_number") != null) name.append(place.get("house_number")).append(", ");
        name.append(place.get("road")).append(", ").append(place.get("city")).append(", ").append(place.get("country"));
        return name.toString();
    }

    // ---------------------------------------------------------------- routes

    /** Google directions: origin, destination "lat,lng"; waypoints "lat,lng|lat,lng". */
    private void googleRoute(HttpExchange exchange, Map<String, String> query) throws IOException {
        Map<String, Object> reply = new LinkedHashMap<>();
        if (!query.containsKey("origin") || !query.containsKey("destination")) {
            reply.put("status", "INVALID_REQUEST");
            reply.put("error_message", "origin and destination expected");
            reply.put("routes", Collections.emptyList());
            send(exchange, 200, reply);
            return;
        }
        // Only "lat,lng" text is read here, so an origin or destination given as an address or
        // place id ends in NOT_FOUND below, unlike the Google service, which would geocode it.
        List<double[]> points = points(query.get("origin"), query.get("waypoints"), query.get("destination"), false);
        if (points == null) {
            reply.put("status", "NOT_FOUND");
            reply.put("error_message", "points must be \"lat,lng\"");
            reply.put("routes", Collections.emptyList());
            send(exchange, 200, reply);
            return;
        }
        List<Object> legs = new ArrayList<>();
        for (int i = 0; i + 1 < points.size(); i++) {
            double[] a = points.get(i);
            double[] b = points.get(i + 1);
            int metres = (int) Math.round(distance(a[0], a[1], b[0], b[1]));
            int seconds = (int) Math.round(metres / SPEED_MPS);
            // A leg here has no "steps" list, unlike a Google leg, and there is one leg for each
            // pair of neighbouring points.
            Map<String, Object> leg = new LinkedHashMap<>();
            leg.put("distance", ServerState.map("value", metres, "text", String.format(Locale.US, "%.1f km", metres / 1000.0)));
            leg.put("duration", ServerState.map("value", seconds, "text", Math.max(1, seconds / 60) + " mins"));
            leg.put("start_location", ServerState.map("lat", a[0], "lng", a[1]));
            leg.put("end_location", ServerState.map("lat", b[0], "lng", b[1]));
            // A Google leg gives a geocoded address here; this gives the name of the nearest
            // listed place within 300 m, or the point itself as "lat,lng" with six decimals when
            // no place is that close.
            leg.put("start_address", nearestName(a));
            leg.put("end_address", nearestName(b));
            legs.add(leg);
        }
        double[] box = bounds(points);
        Map<String, Object> route = new LinkedHashMap<>();
        // The Google service fills summary with road names; here it is always empty.
        route.put("summary", "");
        route.put("bounds", ServerState.map("northeast", ServerState.map("lat", box[2], "lng", box[3]),
                "southwest", ServerState.map("lat", box[0], "lng", box[1])));
        route.put("legs", legs);
        route.put("overview_polyline", ServerState.map("points", encodePolyline(points)));
        route.put("warnings", Collections.emptyList());
        reply.put("status", "OK");
        reply.put("routes", Collections.singletonList(route));
        send(exchange, 200, reply);
    }

    /** Visicom distance: origin, destination "lon,lat"; waypoints "lon,lat|lon,lat". */
    private void visicomRoute(HttpExchange exchange, Map<String, String> query) throws IOException {
        if (!query.containsKey("origin") || !query.containsKey("destination")) {
            send(exchange, 400, ServerState.map("error", "origin and destination expected"));
            return;
        }
        List<double[]> points = points(query.get("origin"), query.get("waypoints"), query.get("destination"), true);
        if (points == null) {
            send(exchange, 400, ServerState.map("error", "points must be \"lon,lat\""));
            return;
        }
        double metres = 0;
        List<Object> coordinates = new ArrayList<>();
        for (int i = 0; i < points.size(); i++) {
            double[] p = points.get(i);
            coordinates.add(Arrays.asList(p[1], p[0]));
            if (i > 0) metres += distance(points.get(i - 1)[0], points.get(i - 1)[1], p[0], p[1]);
        }
        double[] first = points.get(0);
        double[] last = points.get(points.size() - 1);
        double[] box = bounds(points);
        Map<String, Object> properties = new LinkedHashMap<>();
        properties.put("origin", ServerState.map("type", "Point", "coordinates", Arrays.asList(first[1], first[0])));
        properties.put("destination", ServerState.map("type", "Point", "coordinates", Arrays.asList(last[1], last[0])));
        properties.put("distance", (int) Math.round(metres));
        properties.put("duration", (int) Math.round(metres / SPEED_MPS));
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("type", "Feature");
        reply.put("bbox", Arrays.asList(box[1], box[0], box[3], box[2]));
        reply.put("geometry", ServerState.map("type", "LineString", "coordinates", coordinates));
        reply.put("properties", properties);
        send(exchange, 200, reply);
    }

    /**
     * Origin, waypoints and destination as [lat, lon] pairs; null when one does not parse. Empty
     * waypoint items and Google's "optimize:true" / "via:" markers are skipped.
     */
    private static List<double[]> points(String origin, String waypoints, String destination, boolean lonFirst) {
        List<String> texts = new ArrayList<>();
        texts.add(origin);
        if (waypoints != null) {
            for (String item : waypoints.split("\\|")) {
                item = item.trim();
                // A Google "via:" point adds no leg of its own, but here it is kept as a plain
                // point, so it splits the route into two legs like any other stop.
                if (item.startsWith("via:")) item = item.substring(4);
                // Dropping "optimize:true" keeps the waypoints in the order given, where the
                // Google service would reorder them.
                if (!item.isEmpty() && !item.startsWith("optimize:")) texts.add(item);
            }
        }
        texts.add(destination);
        List<double[]> points = new ArrayList<>();
        for (String text : texts) {
            String[] parts = text.split(",");
            if (parts.length != 2) return null;
            double[] p = lonFirst ? latLon(parts[1], parts[0]) : latLon(parts[0], parts[1]);
            if (p == null) return null;
            points.add(p);
        }
        return points;
    }

    private String nearestName(double[] point) {
        String name = String.format(Locale.US, "%.6f,%.6f", point[0], point[1]);
        double best = Double.MAX_VALUE;
        for (Map<String, Object> place : state.places()) {
            double d = distance(point[0], point[1], ServerState.toDouble(place.get("lat")), ServerState.toDouble(place.get("lon")));
            if (d < best && d < 300) {
                best = d;
                name = displayName(place);
            }
        }
        return name;
    }

    /** [minLat, minLon, maxLat, maxLon]. */
    private static double[] bounds(List<double[]> points) {
        double[] box = {90, 180, -90, -180};
        for (double[] p : points) {
            box[0] = Math.min(box[0], p[0]);
            box[1] = Math.min(box[1], p[1]);
            box[2] = Math.max(box[2], p[0]);
            box[3] = Math.max(box[3], p[1]);
        }
        return box;
    }

    private static double[] latLon(String lat, String lon) {
        try {
            double la = Double.parseDouble(lat.trim());
            double lo = Double.parseDouble(lon.trim());
            if (Math.abs(la) > 90 || Math.abs(lo) > 180) return null;
            return new double[]{la, lo};
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** The encoded polyline format (1e-5 degrees, zig-zag, 5-bit chunks). */
    static String encodePolyline(List<double[]> points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0;
        long lastLon = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5);
            long lon = Math.round(p[1] * 1e5);
            encodeValue(lat - lastLat, out);
            encodeValue(lon - lastLon, out);
            lastLat = lat;
            lastLon = lon;
        }
        return out.toString();
    }

    private static void encodeValue(long value, StringBuilder out) {
        value = value < 0 ? ~(value << 1) : value << 1;
        while (value >= 0x20) {
            out.append((char) ((0x20 | (value & 0x1f)) + 63));
            value >>= 5;
        }
        out.append((char) (value + 63));
    }

    // ---------------------------------------------------------------- plumbing

    private static final class Part {
        final String name;
        final String fileName;
        final byte[] content;

        Part(String name, String fileName, byte[] content) {
            this.name = name;
            this.fileName = fileName;
            this.content = content;
        }
    }

    private static List<Part> multipart(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int next = indexOf(body, delimiter, start);
            if (next < 0) break;
            int headersAt = indexOf(body, headerEnd, start);
            int end = next - 2;
            if (headersAt >= 0 && headersAt < end) {
                String headers = new String(body, start, headersAt - start, StandardCharsets.UTF_8);
                parts.add(new Part(parameter(headers, "name"), parameter(headers, "filename"),
                        Arrays.copyOfRange(body, headersAt + headerEnd.length, end)));
            }
            at = next;
        }
        return parts;
    }

    private static String parameter(String headers, String name) {
        Matcher m = Pattern.compile(";\\s*" + name + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> jsonBody(HttpExchange exchange) throws IOException {
        Object body = ServerState.JSON.readValue(readAll(exchange.getRequestBody()), Object.class);
        if (!(body instanceof Map)) throw new IllegalArgumentException("JSON object expected");
        return (Map<String, Object>) body;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            query.put(key, value);
        }
        return query;
    }

    private static Map<String, Object> result(boolean ok, String key, Object value) {
        return ServerState.map("result", ok, key, value);
    }

    private static void send(HttpExchange exchange, int code, Object body) throws IOException {
        byte[] bytes = ServerState.JSON.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
