/*
 * Covers the cards screen reached from the main screen's drawer. openCards signs in and taps the
 * first account row's cards button; card describes the shown card as type, masked number and which
 * logo drawable is set, or "no card". withdraw and saveCard fill the dialog or form and reset
 * toasts just before the tap, so the latest toast belongs to that tap. The tests check the
 * withdraw minimum and the single event sent, the payment SDK's refusals and input errors, and
 * adding a card, keeping it across a restart and deleting it on the server.
 */
package com.pk.taxoid.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.cloudipsp.android.Cloudipsp;
import com.pk.taxoid.R;
import com.pk.taxoid.activities.AuthActivity;
import com.pk.taxoid.activities.MainActivity2;
import com.pk.taxoid.activities.PaymentActivity;
import com.pk.taxoid.support.AppTest;

import java.util.Calendar;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The cards screen, opened from the drawer's account row: show, withdraw, add through the payment SDK, delete. */
public class CardsTest extends AppTest {

    /** Signs in and taps the cards button of the first account row in the drawer. */
    private static PaymentActivity openCards(AuthActivity auth) {
        MainActivity2 main = signIn(auth);
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        // The drawer is opened and then idled, so its RecyclerView lays out the account rows
        // before child 0 is read.
        idle();
        click(((RecyclerView) main.findViewById(R.id.accounts_recycler_view)).getChildAt(0).findViewById(R.id.cardsButton));
        return startNext(main);
    }

    private static String card(PaymentActivity pay) {
        // Any visibility other than VISIBLE on the card container, hidden or gone, reads as "no
        // card".
        if (pay.findViewById(R.id.card_container).getVisibility() != View.VISIBLE) return "no card";
        ImageView logo = pay.findViewById(R.id.card_logo);
        return ((TextView) pay.findViewById(R.id.card_type)).getText() + " " + ((TextView) pay.findViewById(R.id.card_number)).getText()
                + (shadowOf(logo.getDrawable()).getCreatedFromResId() == R.drawable.ic_mastercard ? " mastercard logo" : " visa logo");
    }

    private static void withdraw(PaymentActivity pay, String amount) {
        click(pay, R.id.get_money_button);
        AlertDialog dialog = (AlertDialog) dialog();
        ((EditText) dialog.findViewById(R.id.get_money_edit_text)).setText(amount);
        // Resetting right before the positive button means getTextOfLatestToast reflects only this
        // withdraw.
        ShadowToast.reset();
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private static void saveCard(PaymentActivity pay, String number) {
        ((EditText) pay.findViewById(R.id.edit_card_number)).setText(number);
        ((EditText) pay.findViewById(R.id.edit_mm)).setText("12");
        ((EditText) pay.findViewById(R.id.edit_yy)).setText(String.valueOf((Calendar.getInstance().get(Calendar.YEAR) + 2) % 100));
        ((EditText) pay.findViewById(R.id.edit_cvv)).setText("123");
        ShadowToast.reset();
        click(pay, R.id.saveCardButton);
    }

    @Test
    public void withdrawRefusesUnderFiftyAndSendsFiftyOrMore() {
        AuthActivity auth = launch();
        addAccount(auth, "driver2", "secret2");
        PaymentActivity pay = openCards(auth);
        assertEquals("Картки - Taxi Econom:202", pay.getSupportActionBar().getTitle().toString());
        assertEquals("visa 444455XXXXXX1111 visa logo", card(pay));
        turn(pay);   // the screen is rebuilt with its cards fragment
        // The rotated screen is a new instance, so the reference is fetched again with shown()
        // before reading the card.
        pay = shown(PaymentActivity.class);
        assertEquals("visa 444455XXXXXX1111 visa logo", card(pay));
        // 7 and 49 are both under the minimum of 50, and each gets the minimum-amount toast.
        for (String amount : new String[]{"7", "49"}) {
            withdraw(pay, amount);
            assertEquals(pay.getString(R.string.get_money_message_min), ShadowToast.getTextOfLatestToast());
        }
        withdraw(pay, "50");
        assertEquals(pay.getString(R.string.get_money_success), ShadowToast.getTextOfLatestToast());
        // one socket sends in order: an event for 7 or 49 would have come before this one
        idleUntil("withdraw_money", () -> !server().getState().getWithdrawals().isEmpty());
        // Only one withdrawal arrived, and by the ordering noted above it is the one for 50, so
        // the refused amounts sent nothing.
        assertEquals(1, server().getState().getWithdrawals().size());
        Map<String, Object> sent = server().getState().getWithdrawals().get(0);
        assertEquals(1002, ((Number) sent.get("fmanid")).intValue());
        assertEquals(50.0, ((Number) sent.get("amount")).doubleValue(), 0);
    }

    @Test
    public void addRefusedByTheUnpaidSdkOrBadInput() {
        AuthActivity auth = launch();
        addAccount(auth, "driver3", "secret3");
        PaymentActivity pay = openCards(auth);
        assertEquals("no card", card(pay));
        click(pay, R.id.add_card_button);
        assertEquals("Додати картку", pay.getSupportActionBar().getTitle().toString());
        saveCard(pay, "4444555566661112");
        // The first number is refused on input: the SDK's "Invalid card number" toast is followed
        // by the app's add-card error.
        assertTrue(ShadowToast.showedToast("Invalid card number"));
        assertEquals(pay.getString(R.string.add_card_error), ShadowToast.getTextOfLatestToast());
        saveCard(pay, "4444555566661111");
        idle();
        // With no approved payment the SDK answers with error code 1 "unpaid", and the save button
        // is enabled again for another try.
        assertEquals("Ошибка!\nКод ошибки: 1\nunpaid", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.findViewById(R.id.saveCardButton).isEnabled());
        // Approving the next payment with an empty token still ends in the add-card error, and the
        // add form stays open.
        Cloudipsp.approveNextPay("");
        saveCard(pay, "4444555566661111");
        idle();
        assertEquals(pay.getString(R.string.add_card_error), ShadowToast.getTextOfLatestToast());
        assertNotNull("still on the add screen", pay.findViewById(R.id.edit_card_number));
    }

    @Test
    public void addsThePaidCardAndDeletesIt() throws Exception {
        AuthActivity auth = launch();
        addAccount(auth, "driver1", "secret1");
        PaymentActivity pay = openCards(auth);
        click(pay, R.id.add_card_button);
        // The approved token "tok-1001" must end up on the server as the card's rec_token for
        // fmanid 1001.
        Cloudipsp.approveNextPay("tok-1001");
        saveCard(pay, "5555555555554444");
        idle();
        assertEquals("mastercard 555555XXXXXX4444 mastercard logo", card(pay));
        idleUntil("add_payment_card", () -> server().getState().getCard(1001) != null);
        assertEquals("tok-1001", server().getState().getCard(1001).get("rec_token"));

        // After restart() the card is still shown; tapping its container offers Delete, and the
        // removal reaches the server asynchronously.
        pay = openCards(restart());
        assertEquals("mastercard 555555XXXXXX4444 mastercard logo", card(pay));
        click(pay, R.id.card_container);
        chooseItem(pay.getString(R.string.delete));
        assertEquals("no card", card(pay));
        idleUntil("del_payment_card", () -> server().getState().getCard(1001) == null);
    }
}
