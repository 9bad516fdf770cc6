/*
 * Drives the statistic and WOG screens through their views, as a signed-in driver with two
 * accounts would. Each test uses the AppTest helpers to sign in and open a screen from the drawer.
 * It then clicks, waits for replies by idling the main looper, and reads what the views show. The
 * statistic tests check the counts for a chosen date range and chosen accounts, and the refusal
 * shown when no account is chosen. The WOG tests decode the QR image, and move the looper clock to
 * check that a code disappears sixty seconds after it appears. Two tests leave a screen before its
 * reply arrives and check that nothing shows afterwards.
 */
package com.pk.taxoid.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pk.taxoid.R;
import com.pk.taxoid.activities.AuthActivity;
import com.pk.taxoid.activities.MainActivity2;
import com.pk.taxoid.activities.StatisticActivity;
import com.pk.taxoid.activities.WogActivity;
import com.pk.taxoid.support.AppTest;

import java.text.DateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Extends AppTest, so every test starts from a reset app, and all tests in the class share one
 * server started before the first test.
 */
public class StatisticAndWogTest extends AppTest {

    /** Signs in driver1 and driver2 and opens the drawer item's screen. */
    private <T extends Activity> T openFromDrawer(int button) {
        // launch grants the usual permissions and sets up the login screen. Both accounts are then
        // added through its accounts dialog before signing in.
        AuthActivity auth = launch();
        addAccount(auth, "driver1", "secret1");
        addAccount(auth, "driver2", "secret2");
        // signIn returns only after the first orders update has been handled, so its dialogs
        // cannot come up over the ones these tests open.
        MainActivity2 main = signIn(auth);
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        // Runs what openDrawer posted before the drawer item is clicked.
        idle();
        click(main, button);
        // The cast to T is unchecked, so the caller's type must match the activity the button
        // starts. A wrong type fails with a ClassCastException at the caller.
        return startNext(main);
    }

    /**
     * The id must name a TextView on this activity; otherwise the cast or the getText call throws.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The counts as shown: done, cancelled, cancel %, rating. */
    private static String counts(Activity st) {
        // The four values are joined with single spaces; for example, 3 done, 1 cancelled, 25% and
        // 4.67 read "3 1 25 4.67".
        return text(st, R.id.done_view) + " " + text(st, R.id.cancel_view) + " "
                + text(st, R.id.percentage_of_cancel_view) + " " + text(st, R.id.rating_view);
    }

    /** In the accounts dialog, taps the check box of the account with this callsign, then OK. */
    private static void untick(String callsign) {
        // dialog() is the dialog shown last, so the accounts dialog must be the newest one when
        // this runs.
        ListView list = dialog().findViewById(R.id.accounts_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckBox box = list.getChildAt(i).findViewById(R.id.account_check_box);
            // The trailing space keeps a callsign such as "101" from matching an account whose
            // text starts "1010". The click toggles the box, so a box that is already unticked
            // would be ticked.
            if (box.getText().toString().startsWith(callsign + " ")) click(box);
        }
        click(dialog().findViewById(R.id.ok_button));
    }

    private static String day(int year, int month, int day) {
        // UTC is used both to build the instant and to format it, so the JVM's own time zone
        // cannot move midnight into the day before.
        DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(Date.from(LocalDate.of(year, month, day).atStartOfDay(ZoneOffset.UTC).toInstant()));
    }

    @Test
    public void statisticCountsTheOrdersOfTheChosenRangeAndAccounts() {
        StatisticActivity st = openFromDrawer(R.id.statButton);
        // The views are empty until the first statistic arrives.
        idleUntil("the first statistic", () -> !text(st, R.id.done_view).isEmpty());
        assertEquals("0 0 0 0.0", counts(st));   // the last 30 days hold no orders
        click(st, R.id.date_button);
        DialogFragment picker = (DialogFragment) st.getSupportFragmentManager().findFragmentByTag("MATERIAL_DATE_PICKER");
        // The header toggle switches the picker from the calendar to text input, which is what
        // brings up the two range fields filled in below.
        click(picker.getView().findViewById(R.id.mtrl_picker_header_toggle));
        ((TextInputLayout) picker.getView().findViewById(R.id.mtrl_picker_text_input_range_start)).getEditText().setText(day(2024, 5, 17));
        ((TextInputLayout) picker.getView().findViewById(R.id.mtrl_picker_text_input_range_end)).getEditText().setText(day(2024, 5, 20));
        click(picker.getView().findViewById(R.id.confirm_button));
        assertEquals("17.05.2024 - 20.05.2024", text(st, R.id.date_title));
        // Checks for a change away from the earlier "0". A range that also gave 0 done orders
        // would make this wait time out.
        idleUntil("the range's statistic", () -> !text(st, R.id.done_view).equals("0"));
        // Cancel percentage is cancelled over all orders: 1 / (3 + 1) = 25.
        assertEquals("3 1 25 4.67", counts(st));
        click(st, R.id.accounts_button);
        untick("202");
        // The text shows the chosen accounts and the total, 1 of 2.
        assertEquals("1 з 2", text(st, R.id.count_accounts));
        // The earlier done count was 3, so any other value means the reply for the single account
        // has arrived.
        idleUntil("driver1's statistic", () -> !text(st, R.id.done_view).equals("3"));
        // 1 / (2 + 1) = 33.3, shown as 33.
        assertEquals("2 1 33 4.5", counts(st));
    }

    @Test
    public void statisticWithNoAccountChosenShowsTheServersRefusal() {
        StatisticActivity st = openFromDrawer(R.id.statButton);
        idleUntil("the first statistic", () -> !text(st, R.id.done_view).isEmpty());
        click(st, R.id.accounts_button);
        // The accounts are unticked in two passes, reopening the dialog each time and confirming
        // with OK; the second pass leaves none chosen.
        untick("101");
        click(st, R.id.accounts_button);
        untick("202");
        assertEquals("0 з 2", text(st, R.id.count_accounts));
        // Waits for any latest dialog that has a message view.
        idleUntil("the refusal", () -> dialog().findViewById(android.R.id.message) != null);
        assertEquals("no accounts", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
    }

    /** A statistic still on its way when the screen is left reaches no screen. */
    @Test
    public void aPendingStatisticIsDroppedWithItsScreen() {
        StatisticActivity st = openFromDrawer(R.id.statButton);
        idleUntil("the first statistic", () -> !text(st, R.id.done_view).isEmpty());
        click(st, R.id.accounts_button);
        ListView list = dialog().findViewById(R.id.accounts_list);
        // Right after the first load both accounts are ticked, so clicking every box unticks them
        // all.
        for (int i = 0; i < list.getChildCount(); i++) click(list.getChildAt(i).findViewById(R.id.account_check_box));
        // No account chosen: the server refuses. Not idled, so the reply is still due when the screen goes.
        dialog().findViewById(R.id.ok_button).performClick();
        // back finishes and destroys the statistic screen and resumes the main screen before the
        // reply is handled.
        back(st);
        // Gives the pending reply half a second of real time to arrive and be handled.
        idleFor(500);
        assertNoMessage();
    }

    /** No dialog with a message (an error or the server's refusal) is showing. */
    private static void assertNoMessage() {
        // getShownDialogs also returns dialogs that have since been dismissed, so only those still
        // showing are checked.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            TextView message = shown.findViewById(android.R.id.message);
            // The message text becomes the failure text, so a failure shows what the dialog said.
            assertFalse(message == null ? "" : message.getText().toString(), shown.isShowing() && message != null && message.getText().length() > 0);
        }
    }

    /** The text of the QR code on the screen, or null when none is shown. */
    private static String qrCode(ImageView image) {
        // No drawable means no code; any other drawable is expected to be a BitmapDrawable.
        Bitmap bitmap = image.getDrawable() == null ? null : ((BitmapDrawable) image.getDrawable()).getBitmap();
        if (bitmap == null) return null;
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Copies the whole bitmap row by row, with a row stride equal to the width, into the ARGB
        // array that RGBLuminanceSource reads.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        try {
            // A bitmap in which no code can be read fails the test here instead of being treated
            // as no code.
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void later(int seconds) {
        // Moves the main looper's clock forward by that many seconds and runs every task that
        // falls due, without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void wogShowsTheServersCodeForSixtySecondsOnASecureScreen() {
        WogActivity wog = openFromDrawer(R.id.wog_button);
        // FLAG_SECURE keeps the window out of screenshots and screen recordings.
        assertTrue((wog.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        ImageView image = wog.findViewById(R.id.qrImageView);
        click(wog, R.id.getQRButton);
        idleUntil("the QR code", () -> qrCode(image) != null);
        assertTrue(qrCode(image), qrCode(image).startsWith("WOG-1001-1002-"));
        // At 59 seconds after the code appeared it must still show; at 60 it must be gone.
        later(59);
        assertNotNull(qrCode(image));
        later(1);
        assertNull(qrCode(image));
    }

    /** A code still on its way when the screen is left reaches no screen. */
    @Test
    public void aPendingWogCodeIsDroppedWithItsScreen() {
        WogActivity wog = openFromDrawer(R.id.wog_button);
        ImageView image = wog.findViewById(R.id.qrImageView);
        wog.findViewById(R.id.getQRButton).performClick();   // not idled: the reply is still due
        back(wog);
        idleFor(500);
        // The image was never given a bitmap, because the reply came after the screen was
        // destroyed.
        assertNull(qrCode(image));
        assertNoMessage();
    }

    @Test
    public void aNewWogCodeGetsItsOwnSixtySeconds() {
        WogActivity wog = openFromDrawer(R.id.wog_button);
        ImageView image = wog.findViewById(R.id.qrImageView);
        click(wog, R.id.getQRButton);
        idleUntil("the QR code", () -> qrCode(image) != null);
        String first = qrCode(image);
        // The second code is requested 40 seconds into the first code's lifetime.
        later(40);
        click(wog, R.id.getQRButton);
        // Waits until the decoded text differs from the first code.
        idleUntil("a new QR code", () -> !first.equals(qrCode(image)));
        // By now 99 seconds have passed since the first code appeared, so the image still showing
        // proves the first code's sixty seconds did not clear the new one.
        later(59);
        assertNotNull(qrCode(image));
        later(1);
        assertNull(qrCode(image));
    }
}
