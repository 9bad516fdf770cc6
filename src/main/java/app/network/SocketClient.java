/*
 * Keeps one TCP connection to ApiConfig.address and exchanges JSON messages over it, one per line.
 * send writes a string followed by CRLF and flushes it; receive reads one line and parses it as a
 * JSONObject. connect must succeed first: before that, send does nothing and receive returns null.
 * disconnect closes the streams and the socket and clears the connected flag, so connect can open
 * a new connection.
 */
package app.network;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.SocketException;

import org.json.JSONException;
import org.json.JSONObject;

import app.config.ApiConfig;
import logging.Logger;

public final class SocketClient {

    private Socket socket;
    private BufferedReader reader;
    private CheckedPrintStream writer;

    /**
     * Set only after the socket and both streams exist, so a connect that throws leaves the client
     * disconnected.
     */
    private boolean connected;

    public void connect() throws IOException {
        if (connected)
            return;

        Logger.info("Connecting to %s...", ApiConfig.address);
        try {
            socket = new Socket(ApiConfig.address.getHost(), ApiConfig.address.getPort());
            // With this 10000 ms read timeout, a readLine in receive that waits longer throws
            // SocketTimeoutException.
            socket.setSoTimeout(10000); //  10 секунд

            writer = new CheckedPrintStream(new BufferedOutputStream(socket.getOutputStream()));
            reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        } catch (Exception e) {
            throw e;
        }

        connected = true;
        Logger.info("Connected!");
        Logger.info("-----------------------------------------");

    }


    public synchronized void disconnect() {
        if (socket == null)
            return;

        Logger.info("Disconnection...");

        // Shutting down both directions first makes later reads see end of stream. IOExceptions
        // here are ignored so that the streams and socket still get closed.
        try {
           if(!socket.isInputShutdown()) {
               socket.shutdownInput();
           }
           if(!socket.isOutputShutdown()) {
               socket.shutdownOutput();
           }
        } catch (IOException e) {

        }

        if (writer != null) {
            writer.flush();
            writer.close();
            writer = null;
        }
        try {
            if (reader != null) {
                reader.close();
                reader = null;
            }
        } catch (Exception e) {
        }
        try {
            socket.close();
            socket = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
        connected = false;
        Logger.info("Disconnected!");
        Logger.info("-----------------------------------------");
    }

    public boolean isConnected() {
        return connected;
    }

    public JSONObject receive() throws IOException, JSONException {
        // Returns null instead of throwing when not connected, and at the end of the stream.
        if (reader == null || !isConnected())
            return null;

        Logger.info("Receiving data...");
        String line = reader.readLine();
        if (line == null)
            return null;
        // Each line must hold one complete JSON object; otherwise JSONException propagates to the
        // caller.
        JSONObject object = new JSONObject(line);
        Logger.info(object.toString());
        Logger.info("Done!");
        Logger.info("-----------------------------------------");
        return object;
    }


    public void send(String message) throws SocketException {
        if (writer != null && isConnected()) {
            Logger.info("Sending data to %s...", ApiConfig.address);
            Logger.info(message);
            // The stream is checked with throwIfError before each write, so the message is written
            // only after that check passes.
            writer.throwIfError();
            // The CRLF terminator frames each message, matching the line-by-line reads in receive.
            writer.print(message + "\r\n");
            writer.flush();
            Logger.info("Done!");
            Logger.info("-----------------------------------------");
        }
    }
}
