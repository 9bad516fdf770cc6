/*
 * Checks the main screen's drawer after signing in with both accounts through
 * OrdersListTest.signInAs. tap clicks a view, waits until a start is recorded on the activity or
 * on the application, and returns that intent; screen reduces an intent to its class name, or to
 * its action and data. texts, also used by the other order tests, flattens the visible TextViews
 * in tree order, and balances reads the rows of the balances dialog. The tests cover each drawer
 * item's target, the header's auto-lock dialog, exit, both balance views, and the news of a chosen
 * taxi.
 */
package com.pk.taxoid.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.pk.taxoid.R;
import com.pk.taxoid.activities.HistoryActivity;
import com.pk.taxoid.activities.MainActivity2;
import com.pk.taxoid.activities.PaymentActivity;
import com.pk.taxoid.activities.SettingsActivity;
import com.pk.taxoid.activities.StatisticActivity;
import com.pk.taxoid.activities.WogActivity;
import com.pk.taxoid.support.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.config.ApiConfig;
import app.config.AppSettings;
import app.socket.SocketManager;

/** Jobs 5 and 10: the drawer of the main screen, its header, balances and news. */
public class MainScreenTest extends AppTest {

    /** Signed in with both accounts, the orders (and driver1's message) shown. */
    private static MainActivity2 signInBoth() {
        return OrdersListTest.signInAs("driver1", "secret1", "driver2", "secret2");
    }

    /** The intent the tap started, from the activity or (settings) from the application. */
    private static Intent tap(MainActivity2 main, View view) {
        click(view);
        // Settings is started from the application context, so both recorders are watched; the
        // activity's intent is taken first and the application's only if there is none.
        idleUntil("a started activity", () -> shadowOf(main).peekNextStartedActivity() != null
                || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        return intent != null ? intent : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String screen(Intent intent) {
        // Explicit intents are named by class; implicit ones by action, a space and the data, such
        // as ACTION_VIEW followed by the page Uri.
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction() + " " + intent.getData();
    }

    /** The texts shown in the view, each followed by "|". */
    static String texts(View view) {
        // An invisible or gone view adds nothing, and its children are not visited either.
        if (view.getVisibility() != View.VISIBLE) return "";
        // Only TextViews add their text, which includes buttons and edit fields because they
        // extend TextView.
        String text = view instanceof TextView ? ((TextView) view).getText() + "|" : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text += texts(((ViewGroup) view).getChildAt(i));
        }
        return text;
    }

    /** The rows of the balances dialog: callsign and balance. */
    private static String balances() {
        idleUntil("the balances", () -> dialog().isShowing() && dialog().findViewById(R.id.balances_list) != null);
        ListView list = dialog().findViewById(R.id.balances_list);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are built through the adapter's getView, not read from laid-out children, so
            // every row counts even if it is not on screen.
            View row = list.getAdapter().getView(i, null, list);
            rows.append(((TextView) row.findViewById(R.id.dri_id)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.balance_text_view)).getText()).append(';');
        }
        return rows.toString();
    }

    @Test
    public void drawerItemsOpenTheirScreensAndExitStopsTheSessions() {
        AppSettings.getInstance().setDisableFilterEnabled(false);
        MainActivity2 main = signInBoth();
        assertEquals("Тарас", ((TextView) main.findViewById(R.id.driver_name_text_view)).getText().toString());
        assertEquals("Kyiv", ((TextView) main.findViewById(R.id.currentAddressView)).getText().toString());
        RecyclerView accounts = main.findViewById(R.id.accounts_recycler_view);
        assertEquals(2, accounts.getChildCount());
        View second = accounts.getChildAt(1);
        assertEquals("Kyiv Taxi Econom - 202", ((TextView) second.findViewById(R.id.accountTitle)).getText().toString());

        Intent cards = tap(main, second.findViewById(R.id.cardsButton));
        assertEquals(PaymentActivity.class.getName(), screen(cards));
        // The second account row's cards tap passes account_index 1.
        assertEquals(1, cards.getIntExtra("account_index", -1));
        Intent history = tap(main, second.findViewById(R.id.ordersHistoryButton));
        assertEquals(HistoryActivity.class.getName(), screen(history));
        assertTrue(history.getBooleanExtra("is_orders_history", false));
        Intent payments = tap(main, second.findViewById(R.id.paymentHistoryButton));
        assertFalse(payments.getBooleanExtra("is_orders_history", true));
        // The payment-history tap leaves the reply in AppSettings' state bundle, which holds the
        // second account's rest of 80.00.
        assertTrue(AppSettings.getInstance().getStateBundle().getString("data").contains("\"FACC_REST\":\"80.00\""));

        assertEquals(Intent.ACTION_VIEW + " " + ApiConfig.paymentUrl, screen(tap(main, main.findViewById(R.id.payButton))));
        assertEquals(Intent.ACTION_VIEW + " " + ApiConfig.instructionsUrl, screen(tap(main, main.findViewById(R.id.instructionButton))));
        assertEquals(Intent.ACTION_VIEW + " " + ApiConfig.helpUrl, screen(tap(main, main.findViewById(R.id.helpButton))));
        // Settings opens with is_open_filter false, while the filter row opens the same screen
        // with it true.
        assertFalse(tap(main, main.findViewById(R.id.settingsButton)).getBooleanExtra("is_open_filter", true));
        Intent filter = tap(main, main.findViewById(R.id.filter_container));
        assertEquals(SettingsActivity.class.getName(), screen(filter));
        assertTrue(filter.getBooleanExtra("is_open_filter", false));
        assertEquals(StatisticActivity.class.getName(), screen(tap(main, main.findViewById(R.id.statButton))));
        assertEquals(WogActivity.class.getName(), screen(tap(main, main.findViewById(R.id.wog_button))));
        assertEquals(Intent.ACTION_CALL, tap(main, main.findViewById(R.id.callStpButton)).getAction());

        // The header's auto-lock dialog switches auto-lock on (and the filter with it), then off.
        click(main, R.id.toolbarContainer);
        // The first press turns auto-lock on; when the dialog is opened again its button reads
        // "disable", and a second press turns auto-lock off.
        click(dialog().findViewById(R.id.enableButton));
        assertTrue(AppSettings.getInstance().isAutoLockActive());
        click(main, R.id.toolbarContainer);
        assertEquals(main.getString(R.string.disable), ((TextView) dialog().findViewById(R.id.enableButton)).getText().toString());
        click(dialog().findViewById(R.id.enableButton));
        assertFalse(AppSettings.getInstance().isAutoLockActive());

        click(main, R.id.exitButton);
        // Confirming exit finishes the screen, drops the socket and leaves is_filter_enabled true
        // in the default preferences.
        click(((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(main.isFinishing());
        assertFalse(SocketManager.getInstance().isConnected());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("is_filter_enabled", false));
    }

    @Test
    public void showsTheBalancesOfAllAccountsAndOfOneAndTheNewsOfAChosenTaxi() {
        MainActivity2 main = signInBoth();
        click(main, R.id.my_balance);
        // Each row is callsign and balance; the drawer row's balanceButton then shows only the
        // first account.
        assertEquals("101 250.50 грн;202 80.00 грн;", balances());
        click(dialog().findViewById(R.id.pay_history_button));
        RecyclerView accounts = main.findViewById(R.id.accounts_recycler_view);
        click(accounts.getChildAt(0).findViewById(R.id.balanceButton));
        assertEquals("101 250.50 грн;", balances());

        click(main, R.id.newsButton);
        // The news is shown only after a taxi is chosen from the list.
        chooseItem("Taxi Econom");
        String news = main.getString(R.string.news);
        idleUntil("the news", () -> dialog().isShowing() && texts(dialog().getWindow().getDecorView()).startsWith(news));
        assertEquals(news + "|Офіс служби працює без вихідних.|OK|", texts(dialog().getWindow().getDecorView()));

        // Tapped twice before the first progress dialog is up: none is left showing once answered.
        main.findViewById(R.id.my_balance).performClick();
        click(main, R.id.my_balance);
        balances();
        String waiting = main.getString(R.string.getting_balance_title) + "|";
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse("left showing", shown.isShowing() && texts(shown.getWindow().getDecorView()).equals(waiting));
        }
    }
}
