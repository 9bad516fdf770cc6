/*
 * Drives the location tracker service through one fix. It starts the service with the intent the
 * app itself queued and checks its foreground notification, then signs in. It then simulates a GPS
 * fix and waits for two results: the address text in the signed-in screen's header, and the
 * coordinates the test server stores for this device. savedCoords reads that stored location, and
 * the waits poll it. Before any fix it holds the marker string something_wrong; after the fix it
 * holds a latitude and longitude pair.
 */
package com.pk.taxoid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.pk.taxoid.activities.AuthActivity;
import com.pk.taxoid.libs.Utils;
import com.pk.taxoid.libs.location.LocationTrackerService;
import com.pk.taxoid.support.AppTest;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Job 20: LocationTrackerService feeds AddressHistory; the header and the server follow. */
public class BackgroundLocationTest extends AppTest {

    @Test
    public void aFixReachesTheHeaderAndTheServer() {
        AuthActivity auth = launch();
        // Robolectric only records startService: the service runs with the intent the app sent.
        LocationTrackerService tracker = Robolectric.buildService(LocationTrackerService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1).get();
        Notification foreground = shadowOf(tracker).getLastForegroundNotification();
        // The service must have gone to the foreground under a notification titled with the app
        // name; a missing notification fails here with an exception rather than an assertion.
        assertEquals(auth.getString(R.string.app_name), foreground.extras.getString(Notification.EXTRA_TITLE));

        addAccount(auth, "driver1", "secret1");
        TextView header = signIn(auth).findViewById(R.id.currentAddressView);
        // Signing in triggers a location save before any fix exists, so the server first records
        // the something_wrong marker instead of coordinates.
        idleUntil("save_location without a fix", () -> "something_wrong".equals(savedCoords()));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(50.4475);
        fix.setLongitude(30.5225);
        fix.setTime(System.currentTimeMillis());
        // simulateLocation hands the fix to listeners registered for GPS on the shadowed
        // LocationManager.
        shadowOf((LocationManager) auth.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idleUntil("the address in the header", () -> "вулиця Хрещатик, 22".contentEquals(header.getText()));
        idleUntil("the fix at the server", () -> Arrays.asList(50.4475, 30.5225).equals(savedCoords()));
    }

    /**
     * Returns null when the server has no location saved under this device's Android id, otherwise
     * its coords entry, which the test compares with a marker string or a two-element list of
     * doubles.
     */
    private static Object savedCoords() {
        Map<String, Object> saved = server().getState().getLocation(Utils.getAndroidId());
        return saved == null ? null : saved.get("coords");
    }
}
