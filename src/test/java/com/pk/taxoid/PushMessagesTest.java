/*
 * Feeds intents straight into the messaging service and checks the results. A data-only message
 * posts nothing. A message with a notification body posts a notification on a channel that exists.
 * A new token is written to the default shared preferences and reaches the test server once the
 * driver signs in. deliver builds, creates and starts the service with each intent, then idles so
 * any posted work finishes before the assertions run.
 */
package com.pk.taxoid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.pk.taxoid.activities.AuthActivity;
import com.pk.taxoid.libs.Utils;
import com.pk.taxoid.services.MessagingService;
import com.pk.taxoid.support.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 21: push messages reach services.MessagingService; a new token is kept and sent. */
public class PushMessagesTest extends AppTest {
    /**
     * Action of an incoming message; the new-token test builds its intent with a separate action
     * string.
     */
    private static final String MESSAGE = "com.google.firebase.MESSAGING_EVENT";

    @Test
    public void aMessageShowsItsTextInANotificationOfAChannel() {
        AuthActivity auth = launch();
        NotificationManager manager = (NotificationManager) auth.getSystemService(Context.NOTIFICATION_SERVICE);
        deliver(new Intent(MESSAGE).putExtra("kind", "data only"));
        // An intent carrying only a custom extra and no gcm.notification.body must post no
        // notification at all.
        assertEquals(0, shadowOf(manager).size());

        deliver(new Intent(MESSAGE).putExtra("gcm.notification.body", "Зміна тарифів з понеділка"));
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Зміна тарифів з понеділка", shadowOf(shown).getContentText());
        assertNotNull(manager.getNotificationChannel(shown.getChannelId()));
    }

    @Test
    public void aNewTokenIsStoredAndGoesWithTheNextSession() {
        AuthActivity auth = launch();
        deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "token-2"));
        assertEquals("token-2", PreferenceManager.getDefaultSharedPreferences(auth).getString("notification_token", null));

        addAccount(auth, "driver1", "secret1");
        signIn(auth);
        // The token travels with the session, so the wait polls the push endpoint stored under
        // this Android id until it equals the new value.
        idleUntil("the token at the server",
                () -> "token-2".equals(server().getState().getPushEndpoint(Utils.getAndroidId())));
    }

    /** Hands the intent to the service as the push SDK does. */
    private static void deliver(Intent intent) {
        Robolectric.buildService(MessagingService.class, intent).create().startCommand(0, 1);
        idle();
    }
}
