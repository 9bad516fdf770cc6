// Dispatch-server stand-in used by the tests and by the README's start command (not a real back
// end): the state it answers from (accounts, free orders, histories, news, registration lists,
// places), loaded from stubs/server/data.json, and every operation the three channels perform on it.
package server;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.json.JsonWriteFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * All state of the stand-in. Every public operation locks this object; a change wakes the
 * long-polling "state" requests and tells the change listener (the socket.io push).
 */
public final class ServerState {

    /** JSON for the line and HTTP channels; non-ASCII is escaped, so any reader charset works. */
    static final ObjectMapper JSON = new ObjectMapper(
            JsonFactory.builder().enable(JsonWriteFeature.ESCAPE_NON_ASCII).build());

    /** How long a "state" request with an unchanged "update" value is held, in ms. */
    static final long STATE_HOLD_MS = 4000;

    /** FSTATUS of a history order. */
    static final int STATUS_DONE = 1;
    static final int STATUS_CANCELLED = 2;

    private static final SecureRandom RANDOM = new SecureRandom();

    /** A driver account. */
    static final class Driver {
        String login;
        String password;
        int fmanid;
        String callsign;
        String taxi;
        String service;
        double balance;
        Double balance2;
        /** Seconds the driver has to reach the client (the app multiplies by 1000). */
        int blockTime;
        Integer confirmTime;
        Integer ordersLimit;
        Map<String, Object> card;
        Map<String, Object> driverInfo;
        String blockReason;
        Long blockedUntil;
        final List<Message> messages = new ArrayList<>();
        final List<Map<String, Object>> orderHistory = new ArrayList<>();
        final List<Map<String, Object>> paymentHistory = new ArrayList<>();
        String session;

        String ordersKey() {
            return taxi + ":" + callsign;
        }
    }

    /** A dispatcher message to one driver. */
    static final class Message {
        final String text;
        boolean read;

        Message(String text) {
            this.text = text;
        }
    }

    /** An order in the dispatch: free while driver is null. */
    static final class Ride {
        final Map<String, Object> order;
        final int id;
        final String hash;
        final String taxi;
        Driver driver;
        String point;
        long acceptedAt;
        Long pointAAt;
        Long pointBAt;
        boolean confirmed;
        String takenBy;
        Long dialAt;
        String dialState = "000000";
        int version = 1;

        Ride(Map<String, Object> order) {
            this.order = order;
            this.id = toInt(order.get("FID"));
            this.hash = String.valueOf(order.get("UHASH"));
            this.taxi = String.valueOf(order.get("FOT"));
        }
    }

    /** The accounts a socket.io client signed in with, in the order it sent them. */
    public static final class SocketSession {
        final List<Driver> drivers = new ArrayList<>();
        final String deviceId;

        SocketSession(String deviceId) {
            this.deviceId = deviceId;
        }

        boolean hasDrivers() {
            for (Driver driver : drivers) {
                if (driver != null) return true;
            }
            return false;
        }
    }

    private final Map<String, Object> commonSettings;
    private final String roadFrom;
    private final List<Driver> drivers = new ArrayList<>();
    private final Map<Integer, Ride> rides = new LinkedHashMap<>();
    private final Map<String, List<String>> news = new HashMap<>();
    private final List<String> cities;
    private final Map<String, List<String>> taxisByCity;
    private final List<String> paymentMethods;
    private final List<String> cars;
    private final List<String> colors;
    private final List<Map<String, Object>> places;

    /** Result of the last action per "fmanid:FID:action", read back by "revise". */
    private final Map<String, String> actionResults = new HashMap<>();
    private final Map<String, Object> settingsByDevice = new HashMap<>();
    private final Map<String, Map<String, Object>> locationsByDevice = new HashMap<>();
    /** The push token (push_endpoint) of each device's last socket.io session. */
    private final Map<String, Object> pushEndpoints = new HashMap<>();
    private final List<Map<String, Object>> comments = new ArrayList<>();
    private final List<Map<String, Object>> withdrawals = new ArrayList<>();
    private final Map<String, byte[]> uploads = new LinkedHashMap<>();
    private int uploadCount;
    private int photosSinceLastInfo;
    private final List<Map<String, Object>> savedInfos = new ArrayList<>();
    private final List<String> wogCodes = new ArrayList<>();

    private Runnable changeListener;

    @SuppressWarnings("unchecked")
    private ServerState(Map<String, Object> data) {
        long now = nowSeconds();
        commonSettings = (Map<String, Object>) data.get("common_settings");
        roadFrom = (String) data.get("road_from");
        Map<String, Object> orderHistories = (Map<String, Object>) data.get("orders_history");
        Map<String, Object> paymentHistories = (Map<String, Object>) data.get("payment_history");
        for (Map<String, Object> a : (List<Map<String, Object>>) data.get("accounts")) {
            Driver d = new Driver();
            d.login = (String) a.get("login");
            d.password = (String) a.get("password");
            d.fmanid = toInt(a.get("fmanid"));
            d.callsign = String.valueOf(a.get("FDRI"));
            d.taxi = (String) a.get("ftaxi");
            d.service = (String) a.get("fservice");
            d.balance = toDouble(a.get("faccount"));
            d.balance2 = a.get("faccount2") == null ? null : toDouble(a.get("faccount2"));
            d.blockTime = toInt(a.get("block_time"));
            d.confirmTime = a.get("confirm_time") == null ? null : toInt(a.get("confirm_time"));
            d.ordersLimit = a.get("orders_limit") == null ? null : toInt(a.get("orders_limit"));
            d.card = (Map<String, Object>) a.get("card");
            d.driverInfo = (Map<String, Object>) a.get("driver_info");
            Map<String, Object> blocked = (Map<String, Object>) a.get("blocked");
            if (blocked != null) {
                d.blockReason = (String) blocked.get("reason");
                d.blockedUntil = blocked.get("unlock_in") == null ? null : now + toInt(blocked.get("unlock_in"));
            }
            List<String> texts = (List<String>) a.get("messages");
            if (texts != null) {
                for (String text : texts) d.messages.add(new Message(text));
            }
            String key = String.valueOf(d.fmanid);
            if (orderHistories != null && orderHistories.get(key) != null) {
                d.orderHistory.addAll((List<Map<String, Object>>) orderHistories.get(key));
            }
            if (paymentHistories != null && paymentHistories.get(key) != null) {
                d.paymentHistory.addAll((List<Map<String, Object>>) paymentHistories.get(key));
            }
            drivers.add(d);
        }
        for (Map<String, Object> order : (List<Map<String, Object>>) data.get("orders")) {
            Ride ride = new Ride(order);
            rides.put(ride.id, ride);
        }
        Map<String, List<String>> newsData = (Map<String, List<String>>) data.get("news");
        if (newsData != null) news.putAll(newsData);
        Map<String, Object> registration = (Map<String, Object>) data.get("registration");
        cities = (List<String>) registration.get("cities");
        taxisByCity = (Map<String, List<String>>) registration.get("taxis");
        paymentMethods = (List<String>) registration.get("payment_methods");
        cars = (List<String>) registration.get("cars");
        colors = (List<String>) registration.get("colors");
        places = (List<Map<String, Object>>) data.get("places");
    }

    @SuppressWarnings("unchecked")
    public static ServerState load(Path dataFile) throws IOException {
        return new ServerState(JSON.readValue(dataFile.toFile(), Map.class));
    }

    /**
     * The property taxoid.server.data, else stubs/server/data.json under the working directory or
     * under a parent of the directory the server classes were loaded from.
     */
    public static Path defaultDataFile() {
        String property = System.getProperty("taxoid.server.data");
        if (property != null) return Paths.get(property);
        Path relative = Paths.get("stubs", "server", "data.json");
        if (Files.exists(relative)) return relative;
        try {
            Path code = Paths.get(ServerState.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (Path dir = code; dir != null; dir = dir.getParent()) {
                if (Files.exists(dir.resolve(relative))) return dir.resolve(relative);
            }
        } catch (URISyntaxException | RuntimeException ignored) {
        }
        return relative;
    }

    synchronized void setChangeListener(Runnable listener) {
        changeListener = listener;
    }

    private void changed() {
        notifyAll();
        if (changeListener != null) changeListener.run();
    }

    // ---------------------------------------------------------------- line channel (OrderApiClient)

    /**
     * Answers one request object of the line channel; "action" names it and the reply's
     * "response" carries the same name.
     */
    public synchronized Map<String, Object> handle(Map<String, Object> request) throws InterruptedException {
        String action = request.get("action") == null ? "" : String.valueOf(request.get("action"));
        switch (action) {
            case "session":
                return session(request);
            case "revise_acc":
            case "orders_history":
            case "payment_history":
                return login(action, request);
            case "cash":
                return cash(request);
            case "tidings":
                return tidings(request);
            case "assign":
            case "point_a":
            case "point_b":
            case "point_c":
            case "cancel":
            case "redial":
            case "confirm":
                return orderAction(action, request);
            case "revise":
                return revise(request);
            case "state":
                return orderState(request);
            case "message_read":
                return messageRead(request);
            case "comment":
                return comment(request);
            default:
                return error(action, "unknown_action");
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> session(Map<String, Object> request) {
        List<Object> data = new ArrayList<>();
        List<Object> money = new ArrayList<>();
        List<Object> settings = new ArrayList<>();
        Object asked = request.get("data");
        for (Object item : asked instanceof List ? (List<Object>) asked : Collections.emptyList()) {
            Map<String, Object> credentials = item instanceof Map ? (Map<String, Object>) item : Collections.emptyMap();
            Driver d = byCredentials(credentials.get("login"), credentials.get("password"));
            if (d == null) {
                data.add(map("error", "wrong_login_pass"));
                money.add(new LinkedHashMap<>());
                settings.add(new LinkedHashMap<>());
                continue;
            }
            d.session = newToken(16);
            data.add(map("fmanid", d.fmanid, "session", d.session));
            money.add(map("ftaxi", d.taxi, "fservice", d.service));
            settings.add(map("block_time", d.blockTime));
        }
        Map<String, Object> reply = reply("session");
        reply.put("data", data);
        reply.put("money", money);
        reply.put("settings", settings);
        reply.put("common_settings", map("autoget", commonSettings.get("autoget"),
                "autohighlight", commonSettings.get("autohighlight")));
        return reply;
    }

    private Map<String, Object> login(String type, Map<String, Object> request) {
        Driver d = byCredentials(request.get("login"), request.get("password"));
        Map<String, Object> reply = reply(type);
        if (type.equals("revise_acc")) {
            reply.put("status", d != null);
            if (d == null) {
                reply.put("error", "wrong_login_pass");
                return reply;
            }
            reply.put("FLOGIN", d.login);
            reply.put("FPASS", d.password);
            reply.put("FDRI", d.callsign);
            reply.put("FID", String.valueOf(d.fmanid));
            reply.put("FTAXI", d.taxi);
            reply.put("FSERVICE", d.service);
            return reply;
        }
        if (d == null) {
            reply.put("error", "wrong_login_pass");
            return reply;
        }
        List<Map<String, Object>> history = new ArrayList<>(type.equals("orders_history") ? d.orderHistory : d.paymentHistory);
        Collections.reverse(history);
        reply.put("history", history);
        return reply;
    }

    private Map<String, Object> cash(Map<String, Object> request) {
        Driver d = byCredentials(request.get("login"), request.get("password"));
        if (d == null) return error("cash", "wrong_login_pass");
        Map<String, Object> reply = reply("cash");
        reply.put("fmanid", d.fmanid);
        reply.put("faccount", money(d.balance));
        reply.put("faccount2", d.balance2 == null ? null : money(d.balance2));
        return reply;
    }

    private Map<String, Object> tidings(Map<String, Object> request) {
        String taxi = String.valueOf(request.get("ftaxi"));
        Map<String, Object> reply = reply("tidings");
        reply.put("ftaxi", taxi);
        List<String> items = news.get(taxi);
        if (items == null) {
            reply.put("error", "taxi_not_found");
            reply.put("data", "");
        } else {
            reply.put("data", String.join("\n\n", items));
        }
        return reply;
    }

    private Map<String, Object> orderAction(String action, Map<String, Object> request) {
        Driver d = bySession(request);
        if (d == null) return error(action, "wrong_session");
        int fid = toInt(request.get("FID"));
        Ride ride = rides.get(fid);
        if (ride != null && !ride.hash.equals(String.valueOf(request.get("UHASH")))) ride = null;
        String status = perform(action, d, ride, request);
        actionResults.put(d.fmanid + ":" + fid + ":" + action, status);
        if (status.equals("success")) changed();
        Map<String, Object> reply = reply(action);
        reply.put("FID", fid);
        reply.put("type", action);
        reply.put("status", status);
        return reply;
    }

    /** Carries out an order action; "success" or the error code the app knows. */
    private String perform(String action, Driver d, Ride ride, Map<String, Object> request) {
        if (ride == null) return "ord_missing";
        if (action.equals("assign")) {
            if (ride.driver == d) return "success";
            if (isBlocked(d)) return "dri_locked";
            if (ride.driver != null) return "ord_have_dri";
            if (heldBy(d) != null) return "dri_have_ord";
            if (d.ordersLimit != null && takenToday(d) >= d.ordersLimit) return "dri_ordall_limit";
            boolean auto = "A".equals(request.get("mode"));
            ride.driver = d;
            ride.point = "0";
            ride.acceptedAt = nowSeconds();
            ride.pointAAt = null;
            ride.pointBAt = null;
            ride.takenBy = auto ? "a" : "t";
            ride.confirmed = !auto;
            ride.dialAt = null;
            ride.dialState = "000000";
            ride.version++;
            return "success";
        }
        if (ride.driver != d) return "dri_nothave_ord";
        switch (action) {
            case "point_a":
                if (ride.point.equals("A")) return "success";
                if (!ride.point.equals("0")) return "ord_locked";
                ride.point = "A";
                ride.pointAAt = nowSeconds();
                break;
            case "point_b":
                if (ride.point.equals("B")) return "success";
                if (!ride.point.equals("A")) return "dri_toquick";
                ride.point = "B";
                ride.pointBAt = nowSeconds();
                break;
            case "point_c":
                if (!ride.point.equals("B")) return "dri_toquick";
                d.orderHistory.add(historyEntry(ride, STATUS_DONE));
                rides.remove(ride.id);
                break;
            case "cancel":
                if (ride.point.equals("B")) return "ord_locked";
                d.orderHistory.add(historyEntry(ride, STATUS_CANCELLED));
                ride.driver = null;
                ride.point = null;
                break;
            case "redial":
                if (!ride.point.equals("A")) return "dri_toquick";
                ride.dialAt = nowSeconds();
                ride.dialState = "000009";
                break;
            case "confirm":
                ride.confirmed = true;
                break;
            default:
                return "unknown_action";
        }
        ride.version++;
        return "success";
    }

    private Map<String, Object> revise(Map<String, Object> request) {
        String type = String.valueOf(request.get("type"));
        Map<String, Object> reply = reply("revise");
        reply.put("type", type);
        reply.put("FID", request.get("FID"));
        Driver d = bySession(request);
        if (d == null) {
            reply.put("error", "wrong_session");
            reply.put("status", "acc_error");
            return reply;
        }
        reply.put("status", actionResults.get(d.fmanid + ":" + toInt(request.get("FID")) + ":" + type));
        return reply;
    }

    /**
     * With an "update" equal to the order's current version the reply waits until the order
     * changes, at most STATE_HOLD_MS.
     */
    private Map<String, Object> orderState(Map<String, Object> request) throws InterruptedException {
        Driver d = bySession(request);
        if (d == null) return error("state", "wrong_session");
        int fid = toInt(request.get("FID"));
        Ride ride = rides.get(fid);
        if (ride != null && ride.driver == d && request.get("update") != null) {
            long update = toLong(request.get("update"));
            long deadline = System.currentTimeMillis() + STATE_HOLD_MS;
            long left;
            while (ride.version == update && (left = deadline - System.currentTimeMillis()) > 0) {
                wait(left);
            }
        }
        Map<String, Object> reply = reply("state");
        reply.put("FID", fid);
        reply.put("server_time", nowSeconds());
        if (ride != null && ride.driver == d && rides.get(fid) == ride) {
            reply.put("point", ride.point);
            reply.put("order", orderData(ride));
            reply.put("cancel", ride.point.equals("B") ? -1 : 0);
            reply.put("redial", ride.point.equals("A"));
            reply.put("phone", !ride.point.equals("0"));
            reply.put("update", ride.version);
        } else {
            reply.put("point", null);
            reply.put("order", null);
            reply.put("cancel", -1);
            reply.put("redial", false);
            reply.put("phone", false);
            reply.put("update", ride == null ? 0 : ride.version);
        }
        return reply;
    }

    private Map<String, Object> messageRead(Map<String, Object> request) {
        Driver d = byCredentials(request.get("login"), request.get("password"));
        if (d == null) d = bySession(request);
        if (d == null) return error("message_read", "wrong_login_pass");
        Message message = unread(d);
        if (message != null) {
            message.read = true;
            changed();
        }
        Map<String, Object> reply = reply("message_read");
        reply.put("status", message != null ? "success" : "no_message");
        return reply;
    }

    private Map<String, Object> comment(Map<String, Object> request) {
        Driver d = byCredentials(request.get("login"), request.get("password"));
        if (d == null) d = bySession(request);
        if (d == null) return error("comment", "wrong_login_pass");
        String text = request.get("text") == null ? "" : String.valueOf(request.get("text")).trim();
        Map<String, Object> reply = reply("comment");
        if (text.isEmpty()) {
            reply.put("status", "empty");
            return reply;
        }
        comments.add(map("fmanid", d.fmanid, "text", text, "time", nowSeconds()));
        reply.put("status", "success");
        return reply;
    }

    // ---------------------------------------------------------------- socket.io channel

    /** The socket.io "session" event: signs in the accounts whose login and password match. */
    @SuppressWarnings("unchecked")
    public synchronized SocketSession openSocketSession(Map<String, Object> request) {
        Object deviceId = request.get("device_id");
        SocketSession session = new SocketSession(deviceId == null ? "unknown" : String.valueOf(deviceId));
        pushEndpoints.put(session.deviceId, request.get("push_endpoint"));
        Object asked = request.get("data");
        for (Object item : asked instanceof List ? (List<Object>) asked : Collections.emptyList()) {
            Map<String, Object> credentials = item instanceof Map ? (Map<String, Object>) item : Collections.emptyMap();
            session.drivers.add(byCredentials(credentials.get("login"), credentials.get("password")));
        }
        return session;
    }

    /** session_response: per account its card and driver_info, or an error; then settings. */
    public synchronized Map<String, Object> sessionResponse(SocketSession session) {
        List<Object> data = new ArrayList<>();
        List<Object> settings = new ArrayList<>();
        for (Driver d : session.drivers) {
            if (d == null) {
                data.add(map("error", "wrong_login_pass"));
                settings.add(new LinkedHashMap<>());
                continue;
            }
            Map<String, Object> card = d.card == null ? null
                    : map("masked_card", d.card.get("masked_card"), "card_type", d.card.get("card_type"));
            data.add(map("fmanid", d.fmanid, "card", card, "driver_info", d.driverInfo));
            settings.add(map("Taxoid_AutoOrder_Confirm_Time", d.confirmTime));
        }
        Map<String, Object> reply = reply("get_session");
        if (!session.hasDrivers()) reply.put("error", "wrong_login_pass");
        reply.put("data", data);
        reply.put("settings", settings);
        Map<String, Object> common = new LinkedHashMap<>(commonSettings);
        common.remove("autoget");
        common.remove("autohighlight");
        reply.put("common_settings", common);
        return reply;
    }

    /**
     * orders_response: a status entry per account of the session (same order) and, per signed-in
     * account, the free orders of its taxi under "ftaxi:callsign".
     */
    public synchronized Map<String, Object> ordersResponse(SocketSession session) {
        long now = nowSeconds();
        List<Object> status = new ArrayList<>();
        Map<String, Object> orders = new LinkedHashMap<>();
        for (Driver d : session.drivers) {
            if (d == null) {
                status.add(map("order", null, "message", null, "error", "wrong_login_pass"));
                continue;
            }
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("fmanid", d.fmanid);
            Ride held = heldBy(d);
            if (isBlocked(d)) {
                entry.put("order", "locked");
                entry.put("reason", d.blockReason);
                entry.put("ftime_unlock", d.blockedUntil);
            } else if (held != null) {
                entry.put("order", held.id);
                entry.put("order_data", orderData(held));
                entry.put("point", held.point);
            } else {
                entry.put("order", null);
            }
            Message message = unread(d);
            entry.put("message", message == null ? null : message.text);
            if (d.ordersLimit != null) {
                int taken = takenToday(d);
                entry.put("orders_free", Math.max(0, d.ordersLimit - taken));
                entry.put("orders_in_work", taken);
            }
            status.add(entry);
            List<Object> free = new ArrayList<>();
            for (Ride ride : rides.values()) {
                if (ride.driver == null && ride.taxi.equals(d.taxi)) free.add(new LinkedHashMap<>(ride.order));
            }
            orders.put(d.ordersKey(), free);
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        if (roadFrom != null) reply.put("road_from", roadFrom);
        reply.put("server_time", now);
        reply.put("status", status);
        reply.put("orders", orders);
        return reply;
    }

    public synchronized void saveSettings(String deviceId, Object settings) {
        settingsByDevice.put(deviceId, settings);
    }

    public synchronized void saveLocation(String deviceId, Object coords, Object autoLock) {
        locationsByDevice.put(deviceId, map("coords", coords, "auto_lock", autoLock, "time", nowSeconds()));
    }

    public synchronized void deleteCard(Object fmanid) {
        Driver d = byId(fmanid);
        if (d != null) d.card = null;
    }

    @SuppressWarnings("unchecked")
    public synchronized void addCard(Object fmanid, Object card) {
        Driver d = byId(fmanid);
        if (d == null || !(card instanceof Map)) return;
        Map<String, Object> c = (Map<String, Object>) card;
        if (c.get("rec_token") == null || String.valueOf(c.get("rec_token")).isEmpty()) return;
        d.card = map("masked_card", c.get("masked_card"), "card_type", c.get("card_type"),
                "card_bin", c.get("card_bin"), "rec_token", c.get("rec_token"));
    }

    /** Recorded always; the balance goes down only for at least 50, covered, to a stored card. */
    public synchronized void withdraw(Object fmanid, Object amount, String deviceId) {
        Driver d = byId(fmanid);
        double sum = amount == null ? 0 : toDouble(amount);
        boolean accepted = d != null && d.card != null && sum >= 50 && sum <= d.balance;
        withdrawals.add(map("fmanid", fmanid, "amount", sum, "device_id", deviceId, "accepted", accepted,
                "time", nowSeconds()));
        if (!accepted) return;
        d.balance -= sum;
        d.paymentHistory.add(map("FDATE", (int) nowSeconds(), "FACC_PLUS", null,
                "FACC_MINUS", money(sum), "FACC_REST", money(d.balance)));
        changed();
    }

    // ---------------------------------------------------------------- HTTP channel

    public synchronized List<String> cities() {
        return new ArrayList<>(cities);
    }

    /** The taxis of a city, or null for an unknown city. */
    public synchronized List<String> taxis(String city) {
        List<String> taxis = taxisByCity.get(city);
        return taxis == null ? null : new ArrayList<>(taxis);
    }

    public synchronized List<String> paymentMethods() {
        return new ArrayList<>(paymentMethods);
    }

    public synchronized List<String> cars() {
        return new ArrayList<>(cars);
    }

    public synchronized List<String> colors() {
        return new ArrayList<>(colors);
    }

    /** Stores an uploaded photo and returns how many have arrived in all. */
    public synchronized int storeUpload(String name, byte[] content) {
        uploads.put(name, content);
        uploadCount++;
        photosSinceLastInfo++;
        return uploadCount;
    }

    public synchronized int getUploadCount() {
        return uploadCount;
    }

    /**
     * Keeps a registration record (registration.PhotoRecord as JSON) of a known city and taxi
     * once its photos have arrived: ten (documents and car), or the six car photos in the callsign
     * flow ("is_to"). The reply {result, info}: the record's id, or why it was refused.
     */
    public synchronized Map<String, Object> saveInfo(Map<String, Object> record) {
        List<String> taxis = taxisByCity.get(String.valueOf(record.get("city")));
        int needed = Boolean.TRUE.equals(record.get("is_to")) ? 6 : 10;
        if (taxis == null || !taxis.contains(String.valueOf(record.get("taxi")))) {
            return map("result", false, "info", "unknown city or taxi");
        }
        if (photosSinceLastInfo < needed) {
            return map("result", false, "info", "photos missing: " + photosSinceLastInfo + " of " + needed + " arrived");
        }
        photosSinceLastInfo -= needed;
        String id = record.get("id") != null ? String.valueOf(record.get("id")) : "reg-" + (savedInfos.size() + 1);
        Map<String, Object> saved = new LinkedHashMap<>(record);
        saved.put("photos", needed);
        savedInfos.add(saved);
        return map("result", true, "info", id);
    }

    /**
     * Done and cancelled orders from from through the end of the day of to (ms; days in UTC, as the
     * date picker gives their midnights; 0 leaves that side open) of the accounts named; null when
     * one of them is unknown.
     */
    public synchronized Map<String, Object> statistic(long from, long to, List<Object> accounts) {
        long day = 24 * 60 * 60 * 1000L;
        if (to != 0) to = Math.floorDiv(to, day) * day + day - 1;
        int done = 0;
        int cancelled = 0;
        double marks = 0;
        int marked = 0;
        for (Object item : accounts) {
            Driver d = item instanceof Map ? byId(((Map<?, ?>) item).get("fmanid")) : null;
            if (d == null) return null;
            for (Map<String, Object> order : d.orderHistory) {
                long at = toLong(order.get("F0")) * 1000L;
                if (from != 0 && at < from || to != 0 && at > to) continue;
                int status = toInt(order.get("FSTATUS"));
                if (status == STATUS_DONE) {
                    done++;
                    if (order.get("FMARK") != null) {
                        marks += toDouble(order.get("FMARK"));
                        marked++;
                    }
                } else if (status == STATUS_CANCELLED) {
                    cancelled++;
                }
            }
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("done", done);
        reply.put("cancel", cancelled);
        reply.put("cancel_pct", done + cancelled == 0 ? 0 : Math.round(cancelled * 100f / (done + cancelled)));
        reply.put("rating", marked == 0 ? 0.0 : Math.round(marks / marked * 100) / 100.0);
        return reply;
    }

    /** A fresh QR code text for the accounts, or null when one of them is unknown. */
    public synchronized String wogCode(List<Object> accounts) {
        StringBuilder code = new StringBuilder("WOG");
        for (Object item : accounts) {
            Driver d = item instanceof Map ? byId(((Map<?, ?>) item).get("fmanid")) : null;
            if (d == null) return null;
            code.append('-').append(d.fmanid);
        }
        code.append('-').append(wogCodes.size() + 1).append('-').append(newToken(6));
        wogCodes.add(code.toString());
        return code.toString();
    }

    public synchronized List<Map<String, Object>> places() {
        return new ArrayList<>(places);
    }

    // ---------------------------------------------------------------- read access for tests

    public synchronized Object getSettings(String deviceId) {
        return settingsByDevice.get(deviceId);
    }

    public synchronized Map<String, Object> getLocation(String deviceId) {
        return locationsByDevice.get(deviceId);
    }

    public synchronized Object getPushEndpoint(String deviceId) {
        return pushEndpoints.get(deviceId);
    }

    public synchronized List<Map<String, Object>> getComments() {
        return new ArrayList<>(comments);
    }

    public synchronized List<Map<String, Object>> getWithdrawals() {
        return new ArrayList<>(withdrawals);
    }

    public synchronized List<Map<String, Object>> getSavedInfos() {
        return new ArrayList<>(savedInfos);
    }

    public synchronized Map<String, Object> getCard(int fmanid) {
        Driver d = byId(fmanid);
        return d == null ? null : d.card;
    }

    public synchronized double getBalance(int fmanid) {
        return byId(fmanid).balance;
    }

    /** The fmanid of the driver holding the order, or null while it is free or closed. */
    public synchronized Integer getDriverOf(int fid) {
        Ride ride = rides.get(fid);
        return ride == null || ride.driver == null ? null : ride.driver.fmanid;
    }

    /** The dispatcher writes to the account; it goes out with the next orders_response. */
    public synchronized void sendMessage(int fmanid, String text) {
        byId(fmanid).messages.add(new Message(text));
        changed();
    }

    /** The text of the account's oldest unread dispatcher message, or null. */
    public synchronized String getUnreadMessage(int fmanid) {
        Message message = unread(byId(fmanid));
        return message == null ? null : message.text;
    }

    /** How the holder took the order: "t" by hand, "a" by auto-lock; null while it is free. */
    public synchronized String getTakenBy(int fid) {
        Ride ride = rides.get(fid);
        return ride == null || ride.driver == null ? null : ride.takenBy;
    }

    // ---------------------------------------------------------------- helpers

    private Driver byCredentials(Object login, Object password) {
        if (login == null || password == null) return null;
        for (Driver d : drivers) {
            if (d.login.equals(String.valueOf(login)) && d.password.equals(String.valueOf(password))) return d;
        }
        return null;
    }

    /** The driver named by fmanid (or login) whose current session the request carries. */
    private Driver bySession(Map<String, Object> request) {
        Object session = request.get("session");
        if (session == null) return null;
        Driver d = byId(request.get("fmanid"));
        if (d == null) {
            for (Driver candidate : drivers) {
                if (candidate.login.equals(String.valueOf(request.get("login")))) d = candidate;
            }
        }
        return d != null && String.valueOf(session).equals(d.session) ? d : null;
    }

    private Driver byId(Object fmanid) {
        if (fmanid == null) return null;
        String id = String.valueOf(fmanid).trim();
        for (Driver d : drivers) {
            if (String.valueOf(d.fmanid).equals(id)) return d;
        }
        return null;
    }

    private Ride heldBy(Driver d) {
        for (Ride ride : rides.values()) {
            if (ride.driver == d) return ride;
        }
        return null;
    }

    private boolean isBlocked(Driver d) {
        if (d.blockReason == null) return false;
        if (d.blockedUntil != null && d.blockedUntil <= nowSeconds()) {
            d.blockReason = null;
            d.blockedUntil = null;
            return false;
        }
        return true;
    }

    private static Message unread(Driver d) {
        for (Message message : d.messages) {
            if (!message.read) return message;
        }
        return null;
    }

    /** Orders done today plus the one held now. */
    private int takenToday(Driver d) {
        long dayStart = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        int taken = heldBy(d) != null ? 1 : 0;
        for (Map<String, Object> order : d.orderHistory) {
            if (toInt(order.get("FSTATUS")) == STATUS_DONE && toLong(order.get("F0")) >= dayStart) taken++;
        }
        return taken;
    }

    /** The order as the app parses it, plus the times and flags of its progress. */
    private static Map<String, Object> orderData(Ride ride) {
        Map<String, Object> data = new LinkedHashMap<>(ride.order);
        data.put("F0", ride.acceptedAt);
        data.put("FA", ride.pointAAt);
        data.put("FB", ride.pointBAt);
        data.put("CONFIRMED", ride.confirmed);
        data.put("FDIS", ride.takenBy);
        data.put("FDIAL_T", ride.dialAt == null ? null : String.valueOf(ride.dialAt));
        data.put("FDIAL_S", ride.dialState);
        return data;
    }

    private static Map<String, Object> historyEntry(Ride ride, int status) {
        Map<String, Object> entry = orderData(ride);
        entry.remove("CONFIRMED");
        entry.remove("FDIAL_S");
        entry.put("FDRI_TAXI", ride.driver.taxi);
        entry.put("FSTATUS", status);
        return entry;
    }

    static Map<String, Object> reply(String response) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("response", response);
        return reply;
    }

    static Map<String, Object> error(String response, String code) {
        Map<String, Object> reply = reply(response);
        reply.put("error", code);
        return reply;
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    private static String newToken(int bytes) {
        byte[] random = new byte[bytes];
        RANDOM.nextBytes(random);
        StringBuilder token = new StringBuilder();
        for (byte b : random) token.append(String.format("%02x", b));
        return token.toString();
    }

    static long nowSeconds() {
        return System.currentTimeMillis() / 1000L;
    }

    static int toInt(Object value) {
        return (int) toLong(value);
    }

    static long toLong(Object value) {
        if (value instanceof Number) return ((Number) value).longValue();
        try {
            return value == null ? 0 : (long) Double.parseDouble(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double toDouble(Object value) {
        if (value instanceof Number) return ((Number) value).doubleValue();
        try {
            return value == null ? 0 : Double.parseDouble(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
