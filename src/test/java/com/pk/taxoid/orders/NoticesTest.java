/*
 * Signs a different driver in through the auth screen in each test and checks how the main screen
 * reacts to what the server holds for that account. driver1 gets a dispatcher message whose OK
 * marks it read on the server. driver3 gets a blocked-account warning whose OK finishes the
 * screen. For driver2 the GPS provider is switched off, and the screen finishes without any tap.
 * shownDialog waits for a showing dialog whose texts begin with the title, so an earlier or
 * different dialog is not mistaken for it.
 */
package com.pk.taxoid.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;

import androidx.appcompat.app.AlertDialog;

import com.pk.taxoid.R;
import com.pk.taxoid.activities.AuthActivity;
import com.pk.taxoid.activities.MainActivity2;
import com.pk.taxoid.support.AppTest;

import org.junit.Test;

/** Job 9: the dispatcher's message, the blocked account and GPS switched off. */
public class NoticesTest extends AppTest {

    private static MainActivity2 signInAs(String login, String password) {
        AuthActivity auth = launch();
        addAccount(auth, login, password);
        return signIn(auth);
    }

    private static String shownDialog(String title) {
        // Checking the title prefix matters because another dialog may be showing first; the wait
        // ends only on the expected one.
        idleUntil("the dialog " + title, () -> dialog() != null && dialog().isShowing()
                && MainScreenTest.texts(dialog().getWindow().getDecorView()).startsWith(title));
        return MainScreenTest.texts(dialog().getWindow().getDecorView());
    }

    @Test
    public void theDispatchersMessageIsMarkedReadWithOk() {
        MainActivity2 main = signInAs("driver1", "secret1");
        String message = "Просимо до п'ятниці оновити документи в офісі служби.";
        // Each text of the dialog is followed by "|", so the title, the message and the button
        // form one string.
        assertEquals(main.getString(R.string.message) + "|" + message + "|OK|", shownDialog(main.getString(R.string.message)));
        click(((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // The read flag is checked on the server's state for account 1001, so the test proves the
        // OK was reported, not only that the dialog closed.
        idleUntil("the message read at the server", () -> server().getState().getUnreadMessage(1001) == null);
    }

    @Test
    public void aBlockedAccountIsToldAndTheScreenCloses() {
        MainActivity2 main = signInAs("driver3", "secret3");
        String text = shownDialog(main.getString(R.string.warning));
        // Only the start is compared, because the text goes on after "До " with the end of the
        // block.
        assertTrue(text, text.startsWith(main.getString(R.string.warning) + "|Акаунт 303 заблоковано. Диспетчер: Борг за комісію. До "));
        click(((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(main.isFinishing());
    }

    @Test
    public void switchingGpsOffClosesTheScreen() {
        MainActivity2 main = signInAs("driver2", "secret2");
        // The Robolectric shadow disables the GPS provider as if the driver had switched it off.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        idleUntil("the screen closed", main::isFinishing);
    }
}
