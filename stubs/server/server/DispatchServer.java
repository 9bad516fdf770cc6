// Dispatch-server stand-in used by the tests and by the README's start command (not a real back
// end): it starts the three channels the app talks to on loopback, socket.io (Engine.IO 3, via
// netty-socketio), the JSON line channel and HTTP, all answering from one ServerState.
package server;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.protocol.JacksonJsonSupport;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Start with {@code new DispatchServer().start()} and end with {@code stop()}; {@code main} runs
 * it until the process ends. Ports are those of app.config.ApiConfig.
 */
public final class DispatchServer {

    /** app.config.ApiConfig's setting ("host:port", port + 1..3), read the same way. */
    private static final String SERVER = System.getProperty("taxoid.server", "localhost:8800");
    private static final int PORT = Integer.parseInt(SERVER.substring(SERVER.lastIndexOf(':') + 1));
    public static final int SOCKET_PORT = PORT + 1;
    public static final int REQUEST_PORT = PORT + 2;
    public static final int HTTP_PORT = PORT + 3;
    public static final String HOST = "127.0.0.1";

    /** orders_response goes to every signed-in socket client this often, and on every change. */
    static final long PUSH_PERIOD_MS = 3000;

    private final ServerState state;
    private final int socketPort;
    private final int requestPort;
    private final int httpPort;
    private final Map<UUID, ServerState.SocketSession> sessions = new ConcurrentHashMap<>();
    private SocketIOServer socketServer;
    private RequestChannel requestChannel;
    private HttpChannel httpChannel;
    private ScheduledExecutorService pusher;

    public DispatchServer() throws IOException {
        this(ServerState.defaultDataFile(), SOCKET_PORT, REQUEST_PORT, HTTP_PORT);
    }

    public DispatchServer(Path dataFile, int socketPort, int requestPort, int httpPort) throws IOException {
        this.state = ServerState.load(dataFile);
        this.socketPort = socketPort;
        this.requestPort = requestPort;
        this.httpPort = httpPort;
    }

    public ServerState getState() {
        return state;
    }

    public synchronized void start() throws IOException {
        httpChannel = new HttpChannel(state, HOST, httpPort);
        httpChannel.start();
        requestChannel = new RequestChannel(state, HOST, requestPort);
        requestChannel.start();
        startSocketIo();
        pusher = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "dispatch-push");
            thread.setDaemon(true);
            return thread;
        });
        pusher.scheduleWithFixedDelay(this::pushOrders, PUSH_PERIOD_MS, PUSH_PERIOD_MS, TimeUnit.MILLISECONDS);
        state.setChangeListener(() -> {
            if (!pusher.isShutdown()) pusher.execute(this::pushOrders);
        });
    }

    public synchronized void stop() {
        state.setChangeListener(null);
        if (pusher != null) pusher.shutdownNow();
        if (socketServer != null) socketServer.stop();
        if (requestChannel != null) requestChannel.stop();
        if (httpChannel != null) httpChannel.stop();
        sessions.clear();
        pusher = null;
        socketServer = null;
        requestChannel = null;
        httpChannel = null;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void startSocketIo() {
        Configuration config = new Configuration();
        config.setHostname(HOST);
        config.setPort(socketPort);
        config.getSocketConfig().setReuseAddress(true);
        // The default mapper leaves out null values; the app needs keys such as "order": null.
        config.setJsonSupport(new JacksonJsonSupport() {
            @Override
            protected void init(ObjectMapper objectMapper) {
                super.init(objectMapper);
                objectMapper.setSerializationInclusion(JsonInclude.Include.ALWAYS);
            }
        });
        socketServer = new SocketIOServer(config);
        socketServer.addEventListener("session", Map.class, (client, data, ack) -> {
            ServerState.SocketSession session = state.openSocketSession((Map<String, Object>) data);
            sessions.put(client.getSessionId(), session);
            client.sendEvent("session_response", state.sessionResponse(session));
            if (session.hasDrivers()) client.sendEvent("orders_response", state.ordersResponse(session));
        });
        socketServer.addEventListener("settings", Map.class, (client, data, ack) ->
                state.saveSettings(deviceOf(client), data.get("settings")));
        socketServer.addEventListener("save_location", Map.class, (client, data, ack) -> {
            Object device = data.get("device_id");
            state.saveLocation(device != null ? String.valueOf(device) : deviceOf(client),
                    data.get("coords"), data.get("auto_lock"));
        });
        socketServer.addEventListener("del_payment_card", Map.class, (client, data, ack) ->
                state.deleteCard(data.get("fmanid")));
        socketServer.addEventListener("add_payment_card", Map.class, (client, data, ack) ->
                state.addCard(data.get("fmanid"), data.get("card")));
        socketServer.addEventListener("withdraw_money", Map.class, (client, data, ack) ->
                state.withdraw(data.get("fmanid"), data.get("amount"), deviceOf(client)));
        socketServer.addDisconnectListener(client -> sessions.remove(client.getSessionId()));
        socketServer.start();
    }

    private String deviceOf(SocketIOClient client) {
        ServerState.SocketSession session = sessions.get(client.getSessionId());
        return session != null ? session.deviceId : "unknown";
    }

    private void pushOrders() {
        SocketIOServer server = socketServer;
        if (server == null) return;
        try {
            for (SocketIOClient client : server.getAllClients()) {
                ServerState.SocketSession session = sessions.get(client.getSessionId());
                if (session != null && session.hasDrivers()) {
                    client.sendEvent("orders_response", state.ordersResponse(session));
                }
            }
        } catch (RuntimeException e) {
            // a failed push must not end the periodic one
            System.err.println("dispatch server: push failed: " + e);
        }
    }

    public static void main(String[] args) throws Exception {
        DispatchServer server = new DispatchServer();
        server.start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Dispatch server stand-in on " + HOST + ": socket.io " + SOCKET_PORT
                + ", requests " + REQUEST_PORT + ", http " + HTTP_PORT);
        Thread.currentThread().join();
    }
}
