/*
 * Checks both ways of taking a free order and the screen that follows: the row's take button,
 * confirmed in a dialog, and auto-lock switched on from the toolbar. Each test signs in through
 * OrdersListTest.signInAs, waits until the test server's state names the order's driver, checks
 * how the order was taken, and then waits until R.id.container holds an OrderFragment.
 */
package com.pk.taxoid.orders;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pk.taxoid.R;
import com.pk.taxoid.activities.MainActivity2;
import com.pk.taxoid.support.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import app.order.ui.OrderFragment;

/** Job 7: an order taken by its row button, or by auto-lock, is assigned and its screen opens. */
public class TakeOrderTest extends AppTest {

    /**
     * Looks only at the fragment now in R.id.container, so a screen that has been replaced no
     * longer counts.
     */
    private static boolean orderScreenShown(MainActivity2 main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof OrderFragment;
    }

    @Test
    public void theRowButtonTakesTheOrderAfterAConfirmation() {
        MainActivity2 main = OrdersListTest.signInAs("driver2", "secret2");
        ListView list = main.findViewById(R.id.orders_list);
        click(list.getChildAt(0).findViewById(R.id.order_row_take_button));
        AlertDialog confirm = (AlertDialog) dialog();
        assertEquals(main.getString(R.string.did_accepted_order),
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        // The server records driver 1002 for order 6001, with "t" as the way it was taken;
        // auto-lock below is recorded as "a".
        idleUntil("the assignment", () -> server().getState().getDriverOf(6001) != null);
        assertEquals(Integer.valueOf(1002), server().getState().getDriverOf(6001));
        assertEquals("t", server().getState().getTakenBy(6001));
        idleUntil("the order screen", () -> orderScreenShown(main));
    }

    @Test
    public void autoLockTakesTheOrderAtTheDriversPlace() {
        // The fix is set before sign-in at the place where auto-lock is expected to pick order
        // 5001.
        OrdersListTest.fixAt(50.4475, 30.5225);
        MainActivity2 main = OrdersListTest.signInAs("driver1", "secret1");
        click(main, R.id.toolbarContainer);
        click(dialog().findViewById(R.id.enableButton));
        idleUntil("the assignment", () -> server().getState().getDriverOf(5001) != null);
        assertEquals(Integer.valueOf(1001), server().getState().getDriverOf(5001));
        assertEquals("a", server().getState().getTakenBy(5001));
        // Auto-lock reports its attempt with a toast before the order screen opens.
        assertEquals(main.getString(R.string.auto_lock_try), ShadowToast.getTextOfLatestToast());
        idleUntil("the order screen", () -> orderScreenShown(main));
    }
}
