// Dispatch-server stand-in used by the tests and by the README's start command (not a real back
// end): the line channel of the app's OrderApiClient, one JSON object per line each way over TCP.
package server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Reads request lines {"action": name, ...} and writes one reply line {"response": name, ...}
 * for each, until the client closes the connection.
 */
final class RequestChannel {

    private final ServerState state;
    private final String host;
    private final int port;
    private final Set<Socket> connections = ConcurrentHashMap.newKeySet();
    private ServerSocket serverSocket;
    private ExecutorService workers;

    RequestChannel(ServerState state, String host, int port) {
        this.state = state;
        this.host = host;
        this.port = port;
    }

    void start() throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getByName(host), port));
        workers = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "dispatch-requests");
            thread.setDaemon(true);
            return thread;
        });
        workers.execute(this::acceptLoop);
    }

    void stop() {
        try {
            if (serverSocket != null) serverSocket.close();
        } catch (IOException ignored) {
        }
        for (Socket socket : connections) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
        if (workers != null) {
            workers.shutdownNow();
            // The listening socket is released only when the accept loop has left accept().
            try {
                workers.awaitTermination(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                connections.add(socket);
                workers.execute(() -> serve(socket));
            } catch (SocketException closed) {
                return;
            } catch (IOException e) {
                System.err.println("dispatch server: accept failed: " + e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void serve(Socket socket) {
        try (Socket s = socket;
             BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
            OutputStream out = s.getOutputStream();
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().isEmpty()) continue;
                Map<String, Object> reply;
                try {
                    Object request = ServerState.JSON.readValue(line, Object.class);
                    reply = request instanceof Map
                            ? state.handle((Map<String, Object>) request)
                            : ServerState.error(null, "bad_request");
                } catch (IOException e) {
                    reply = ServerState.error(null, "bad_request");
                }
                out.write((ServerState.JSON.writeValueAsString(reply) + "\r\n").getBytes(StandardCharsets.US_ASCII));
                out.flush();
            }
        } catch (IOException | InterruptedException ignored) {
            // the client went away, or the server stops
        } finally {
            connections.remove(socket);
        }
    }
}
