/*
 * Checks how the login screen reports a server it cannot use. The first test adds one account,
 * stops the server, then tries to add a second account and to sign in, and expects the "connection
 * refused" text in both places. The second test puts a bare socket peer on the server's address
 * that reads one request line and closes, and expects the unknown-error text followed by
 * "Connection closed". Because the first test leaves the server stopped, the second stops and
 * starts it on entry and starts it again once its socket is released.
 */
package com.pk.taxoid.accounts;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import com.pk.taxoid.R;
import com.pk.taxoid.activities.AuthActivity;
import com.pk.taxoid.support.AppTest;

import org.junit.Test;

import app.config.ApiConfig;

/** With the server gone, adding an account and signing in end with the connection error. */
public class ServerDownTest extends AppTest {

    @Test
    public void addingAndSigningInShowTheConnectionError() {
        AuthActivity auth = launch();
        addAccount(auth, "driver1", "secret1");
        server().stop();
        click(auth, R.id.accounts_button);
        click(auth, R.id.add_account_button);
        Dialog add = dialog();
        ((EditText) add.findViewById(R.id.login)).setText("driver2");
        ((EditText) add.findViewById(R.id.password)).setText("secret2");
        click(add.findViewById(R.id.addButton));
        // The add fails asynchronously, so the test idles until the dialog message is non-empty
        // before comparing it.
        idleUntil("the error on the accounts screen", () -> dialogMessage().length() > 0);
        assertEquals(auth.getString(R.string.connection_server_refused), dialogMessage());
        click(auth, R.id.closeButton);
        click(auth, R.id.sign_button);
        // On the login screen the message only begins with the refused text, so startsWith is used
        // instead of equality.
        idleUntil("the error on the login screen", () -> dialogMessage().startsWith(auth.getString(R.string.connection_server_refused)));
    }

    @Test
    public void aServerThatClosesWithoutAnAnswerShowsTheConnectionClosed() throws Exception {
        // The class's other test leaves the server stopped.
        server().stop();
        server().start();
        AuthActivity auth = launch();
        addAccount(auth, "driver1", "secret1");
        server().stop();
        // In its place a peer that reads the request and closes the connection without an answer.
        Thread peers;
        // Binds the same host and port as ApiConfig.address so the app connects here, with a
        // backlog of 50; closing it at the end of the try block makes accept() throw, which ends
        // the peer loop.
        try (ServerSocket closing = new ServerSocket(ApiConfig.address.getPort(), 50, InetAddress.getByName(ApiConfig.address.getHost()))) {
            peers = new Thread(() -> {
                try {
                    while (true) {
                        try (Socket peer = closing.accept()) {
                            // Only the first request line is read, then leaving the inner try
                            // closes the socket, so the client sees the connection end with no
                            // reply.
                            new BufferedReader(new InputStreamReader(peer.getInputStream())).readLine();
                        }
                    }
                } catch (IOException closed) {
                }
            });
            peers.start();
            click(auth, R.id.sign_button);
            idleUntil("the error on the login screen", () -> dialogMessage().length() > 0);
            assertEquals(auth.getString(R.string.unknown_error) + "\nConnection closed", dialogMessage());
        }
        // The port is free only once the peer thread has left accept().
        peers.join();
        server().start();
    }
}
