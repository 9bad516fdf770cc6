package com.pk.taxoid.accounts;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;

import com.pk.taxoid.R;
import com.pk.taxoid.activities.AuthActivity;
import com.pk.taxoid.support.AppTest;

import org.junit.Test;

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
        idleUntil("the error on the accounts screen", () -> dialogMessage().length() > 0);
        assertEquals(auth.getString(R.string.connection_server_refused), dialogMessage());
        click(auth, R.id.closeButton);
        click(auth, R.id.sign_button);
        idleUntil("the error on the login screen", () -> dialogMessage().startsWith(auth.getString(R.string.connection_server_refused)));
    }
}
