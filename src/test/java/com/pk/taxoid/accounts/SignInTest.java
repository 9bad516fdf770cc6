/*
 * Signs in from AuthActivity against the server and checks each outcome. On success MainActivity2
 * shows the driver's name, the enabled accounts keep the order they were added in, and settings
 * keyed by the Android id reach the server. Cancelling the progress dialog, or using a wrong
 * password, starts no activity and leaves the socket disconnected. With no enabled account, a
 * toast is shown instead.
 */
package com.pk.taxoid.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pk.taxoid.R;
import com.pk.taxoid.activities.AuthActivity;
import com.pk.taxoid.activities.MainActivity2;
import com.pk.taxoid.libs.Utils;
import com.pk.taxoid.support.AppTest;

import app.core.AccountRegistry;
import app.socket.SocketManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Signing in from the login screen. */
public class SignInTest extends AppTest {

    @Test
    public void signsInToTheMainScreen() {
        AuthActivity auth = launch();
        addAccount(auth, "driver2", "secret2");
        addAccount(auth, "driver1", "secret1");
        MainActivity2 main = signIn(auth);
        assertEquals("Олена", ((TextView) main.findViewById(R.id.driver_name_text_view)).getText().toString());
        // driver2 was added first, so its id 1002 is at index 0 and driver1's 1001 follows.
        assertEquals("1002", AccountRegistry.getEnabledAccounts().get(0).getId());
        assertEquals("1001", AccountRegistry.getEnabledAccounts().get(1).getId());
        idleUntil("the settings on the server", () -> server().getState().getSettings(Utils.getAndroidId()) != null);
    }

    @Test
    public void cancellingTheLoginDropsTheReply() {
        AuthActivity auth = launch();
        addAccount(auth, "driver1", "secret1");
        // performClick and then the dialog's negative button are called directly, with no idling
        // between them, so the login is cancelled while its reply is still pending.
        auth.findViewById(R.id.sign_button).performClick();
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The 1500 ms idle gives the dropped reply time to arrive; the checks then prove it
        // started no activity and left no connection.
        idleFor(1500);
        assertNull(shadowOf(auth).getNextStartedActivity());
        assertFalse(SocketManager.getInstance().isConnected());
    }

    @Test
    public void aWrongPasswordShowsTheErrorAndStartsNoSession() {
        AuthActivity auth = launch();
        addAccount(auth, "driver1", "secret1");
        // The stored password is changed after the account was added, so the server rejects the
        // sign-in.
        AccountRegistry.getEnabledAccounts().get(0).setPassword("changed");
        click(auth, R.id.sign_button);
        idleUntil("the error", () -> dialog() != null && dialog().isShowing()
                && auth.getString(R.string.wrong_login_or_password).equals(dialogMessage()));
        idleFor(1500);
        assertNull(shadowOf(auth).getNextStartedActivity());
        assertFalse(SocketManager.getInstance().isConnected());
    }

    @Test
    public void noEnabledAccountShowsTheNotice() {
        AuthActivity auth = launch();
        click(auth, R.id.sign_button);
        assertEquals(auth.getString(R.string.not_enabled_accounts), ShadowToast.getTextOfLatestToast());
    }
}
