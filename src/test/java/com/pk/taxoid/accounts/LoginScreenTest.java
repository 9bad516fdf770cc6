/*
 * Drives the login screen's extra buttons and checks what each one causes. Feedback typed into the
 * dialog must reach the server's state with the account's id. Feedback is refused by toast when
 * there is no account or the text is too short. The link buttons fire ACTION_VIEW intents for the
 * configured pages, and registration and car check both open RegistrationActivity with opposite
 * "is_to" extras. The theme button toggles the resolved primary colour. Each test starts from
 * launch() and reads results through the server(), dialog() and idle helpers.
 */
package com.pk.taxoid.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.pk.taxoid.R;
import com.pk.taxoid.activities.AuthActivity;
import com.pk.taxoid.activities.RegistrationActivity;
import com.pk.taxoid.support.AppTest;

import app.config.ApiConfig;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The extras of the login screen: feedback, links, registration, theme. */
public class LoginScreenTest extends AppTest {

    @Test
    public void feedbackReachesTheServer() {
        AuthActivity auth = launch();
        addAccount(auth, "driver1", "secret1");
        click(auth, R.id.feedbck_button);
        String text = "The map froze twice on the way to the client today";
        ((EditText) dialog().findViewById(R.id.feedback_edit_text)).setText(text);
        click(((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // The comment is sent asynchronously, so the test idles until the server's comment list is
        // non-empty before reading entry 0.
        idleUntil("the comment on the server", () -> !server().getState().getComments().isEmpty());
        Map<String, Object> comment = server().getState().getComments().get(0);
        assertEquals(text, comment.get("text"));
        // The fmanid 1001 matches the id SignInTest reads for the driver1 account.
        assertEquals(1001, ((Number) comment.get("fmanid")).intValue());
    }

    @Test
    public void feedbackIsRefusedWithoutAnAccountOrWithAShortText() {
        AuthActivity auth = launch();
        click(auth, R.id.feedbck_button);
        // With no account added, the click only shows the "not sent" toast and no feedback dialog
        // is used.
        assertEquals(auth.getString(R.string.feedback_text_not_send), ShadowToast.getTextOfLatestToast());
        addAccount(auth, "driver1", "secret1");
        click(auth, R.id.feedbck_button);
        ((EditText) dialog().findViewById(R.id.feedback_edit_text)).setText("The map froze");
        click(((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(auth.getString(R.string.feedback_text_length_must_be_more), ShadowToast.getTextOfLatestToast());
        // The short text is refused on the client; the 1000 ms idle gives any stray send time to
        // arrive before checking that the server got nothing.
        idleFor(1000);
        assertTrue(server().getState().getComments().isEmpty());
    }

    @Test
    public void linksOpenTheBrowser() {
        AuthActivity auth = launch();
        int[] buttons = {R.id.payment_button, R.id.download_taxoid_button, R.id.privacy_police, R.id.help_button};
        Uri[] pages = {ApiConfig.paymentUrl, ApiConfig.downloadUrl, ApiConfig.privacyUrl, ApiConfig.helpUrl};
        // buttons and pages are parallel arrays, so click i must start a view intent for page i;
        // getNextStartedActivity consumes each intent, so the next pass sees only its own.
        for (int i = 0; i < buttons.length; i++) {
            click(auth, buttons[i]);
            Intent intent = shadowOf(auth).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(pages[i], intent.getData());
        }
    }

    @Test
    public void registrationAndCarCheckOpenRegistration() {
        AuthActivity auth = launch();
        click(auth, R.id.registration_button);
        Intent registration = shadowOf(auth).getNextStartedActivity();
        click(auth, R.id.check_car_button);
        Intent carCheck = shadowOf(auth).getNextStartedActivity();
        assertEquals(RegistrationActivity.class.getName(), registration.getComponent().getClassName());
        // Each default given to getBooleanExtra is the opposite of the expected value, so a
        // missing extra fails the assert instead of passing on the default.
        assertFalse(registration.getBooleanExtra("is_to", true));
        assertEquals(RegistrationActivity.class.getName(), carCheck.getComponent().getClassName());
        assertTrue(carCheck.getBooleanExtra("is_to", false));
    }

    private static int primaryColor() {
        TypedValue value = new TypedValue();
        // Reads from whichever AuthActivity is shown now, not from a held reference, since after a
        // toggle the test itself taps shown(AuthActivity.class) rather than auth; with resolveRefs
        // true, value.data holds the colour as an ARGB int.
        shown(AuthActivity.class).getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }

    @Test
    public void themeButtonSwitchesTheTheme() {
        AuthActivity auth = launch();
        assertEquals(0xFFF9B809, primaryColor());
        click(auth, R.id.theme_button);
        // The second tap returns the first value, so the button toggles between two themes.
        assertEquals(0xFF455A64, primaryColor());
        click(shown(AuthActivity.class), R.id.theme_button);
        assertEquals(0xFFF9B809, primaryColor());
    }
}
