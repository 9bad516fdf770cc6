/*
 * Signs in as driver2, stops the server and checks how the main screen reacts. While the server is
 * away, a reconnecting dialog with the authorization and cancel texts shows and the orders list is
 * empty. Once the server starts again, the two orders return and the dialog closes. After a second
 * stop, a connection-error dialog appears, and its OK finishes the activity.
 */
package com.pk.taxoid.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.pk.taxoid.R;
import com.pk.taxoid.activities.MainActivity2;
import com.pk.taxoid.support.AppTest;

import org.junit.Test;

/** Job 9: the server goes away: reconnecting, back again, then gone for good. */
public class ConnectionNoticesTest extends AppTest {

    @Test
    public void reconnectingIsShownUntilTheServerIsBackAndAFailedConnectionClosesTheScreen() throws Exception {
        MainActivity2 main = OrdersListTest.signInAs("driver2", "secret2");
        ListView list = main.findViewById(R.id.orders_list);
        server().stop();
        idleUntil("the reconnecting notice", () -> dialog() != null && dialog().isShowing());
        Dialog reconnecting = dialog();
        assertEquals(main.getString(R.string.authorization) + "|" + main.getString(R.string.cancel) + "|",
                MainScreenTest.texts(reconnecting.getWindow().getDecorView()));
        assertEquals(0, list.getCount());
        server().start();
        idleUntil("the orders again", () -> list.getCount() == 2);
        assertFalse(reconnecting.isShowing());

        server().stop();
        String title = main.getString(R.string.connection_error_dialog_title);
        // The final error dialog is waited for by wall-clock time, up to 90 seconds in 200 ms
        // idles; if it never shows, the assert below fails.
        long end = System.currentTimeMillis() + 90000;
        while (System.currentTimeMillis() < end && !MainScreenTest.texts(dialog().getWindow().getDecorView()).startsWith(title)) {
            idleFor(200);
        }
        assertEquals(title + "|" + main.getString(R.string.unknown_error) + "|OK|", MainScreenTest.texts(dialog().getWindow().getDecorView()));
        click(((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(main.isFinishing());
    }
}
