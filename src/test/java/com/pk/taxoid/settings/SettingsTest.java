/*
 * Exercises the settings screen through its preference rows, the way a driver would. page() picks
 * a header and returns the PreferenceFragment shown, tap() finds a row by key and clicks it, and
 * enter() and press() fill in and confirm the dialog that follows. Each test reaches the screen
 * either through openSettings, which asks Utils to start it, or from the signed-in main screen's
 * drawer and header buttons. Results are read back from AppSettings, AccountRegistry, toasts,
 * started intents or the test server's state, and idle() runs after each tap so dialogs and
 * listeners have run before the next step.
 */
package com.pk.taxoid.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.pk.taxoid.R;
import com.pk.taxoid.activities.AuthActivity;
import com.pk.taxoid.activities.MainActivity2;
import com.pk.taxoid.activities.SelectLocationActivity;
import com.pk.taxoid.activities.SelectLocationActivity2;
import com.pk.taxoid.activities.SettingsActivity;
import com.pk.taxoid.libs.Utils;
import com.pk.taxoid.support.AppTest;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import app.config.ApiConfig;
import app.config.AppSettings;
import app.core.AccountRegistry;
import ru.yandex.yandexmapkit.MapView;
import ru.yandex.yandexmapkit.utils.GeoPoint;

/**
 * The settings' four pages, their dialogs and the location pickers, with the server stand-in.
 */
public class SettingsTest extends AppTest {
    /**
     * The address both map pickers must show as their title for the point 50.4401, 30.4931 before
     * it is applied.
     */
    private static final String SAKSAHANSKOHO = "вулиця Саксаганського, 120";

    @Test
    public void changedValuesAreSavedAndSurviveARestart() throws Exception {
        SettingsActivity settings = openSettings(false);
        PreferenceFragment look = page(settings, 0);
        // Progress 14 must come back as text size 24 after the restart, so the bar's value is not
        // the size itself.
        tap(look, "order_text_size");
        ((SeekBar) dialog().findViewById(R.id.size_seek_bar)).setProgress(14);
        press(DialogInterface.BUTTON_POSITIVE);
        tap(look, "order_text_color");
        ArrayList<View> swatches = new ArrayList<>();
        // Finds the red swatch by its content description; it is saved with full alpha as
        // 0xFFF44336.
        dialog().getWindow().getDecorView().findViewsWithText(swatches, "#F44336", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        click(swatches.get(0));
        tap(look, "delete_orders_check_box");
        tap(look, "position_accept_order_button");
        // Placing the accept button at the top disables the route button's position row and is
        // saved as 0.
        chooseItem("Вгорі");
        assertFalse(look.findPreference("position_of_rout_on_map_button").isEnabled());
        // Back from the look page to the header list before the notices page is opened.
        settings.onBackPressed();
        tap(page(settings, 1), "signal_type_list");
        // The voice signal is saved as type 2.
        chooseItem("Голосовий сигнал");

        // Reading the values only after restart() shows they were persisted, not just held by the
        // screens.
        restart();
        AppSettings saved = AppSettings.getInstance();
        assertEquals(24, saved.getOrderTextSize());
        assertEquals(0xFFF44336, saved.getOrderTextColor());
        assertFalse(saved.isDeletedOrdersEnabled());
        assertEquals(0, saved.getAcceptButtonPosition());
        assertEquals(2, saved.getSignalType());
    }

    @Test
    public void languageSwitchRestartsTheScreensInIt() {
        SettingsActivity settings = openSettings(false);
        tap(page(settings, 0), "language_list");
        chooseItem("Русский");
        // Choosing Russian restarts into the auth screen, whose sign-in button now reads in
        // Russian.
        AuthActivity auth = startNext(settings);
        assertEquals("Войти", ((TextView) auth.findViewById(R.id.sign_button)).getText().toString());
    }

    @Test
    public void priceFromMustStayUnderPriceTo() {
        // With the filter-only settings the page is already shown, so -1 taps no header.
        PreferenceFragment filter = page(openSettings(true), -1);
        tap(filter, "main_check_box");
        tap(filter, "price_check_box");
        // 500 is refused because "to" is 500 (its summary at the end) and "from" must be strictly
        // below it.
        enter(filter, "price_filtering_price_from", "500");
        assertEquals("Ціна «від» має бути меншою за ціну «до»", ShadowToast.getTextOfLatestToast());
        enter(filter, "price_filtering_price_from", "499");
        // 499 as "from" is accepted, then 499 as "to" is refused for not being above it.
        enter(filter, "price_filtering_price_to", "499");
        assertEquals("Ціна «до» має бути більшою за ціну «від»", ShadowToast.getTextOfLatestToast());
        // The summaries keep 499 and 500, so neither refused value was stored.
        assertEquals("499", filter.findPreference("price_filtering_price_from").getSummary());
        assertEquals("500", filter.findPreference("price_filtering_price_to").getSummary());
    }

    @Test
    public void privacyPolicyOpensTheConfiguredPage() {
        SettingsActivity settings = openSettings(false);
        tap(page(settings, 3), "privacy_policy");
        // Only the data URI of the next started intent is compared.
        assertEquals(ApiConfig.privacyUrl, shadowOf(settings).getNextStartedActivity().getData());
    }

    @Test
    public void aChangeFromTheDrawersSettingsReachesTheServer() {
        MainActivity2 main = signedIn();
        click(main, R.id.settingsButton);
        SettingsActivity settings = startNext(main);
        System.gc(); // the page's preference listener must outlive a collection
        // Switches delete-orders off from the look page opened through the drawer.
        tap(page(settings, 0), "delete_orders_check_box");
        // The server keeps settings per device id; its stored settings must come to contain the
        // new false value.
        idleUntil("the settings on the server", () -> String.valueOf(
                server().getState().getSettings(Utils.getAndroidId())).contains("delete_orders_check_box=false"));
    }

    @Test
    public void autoLockFromTheHeadersFilterTurnsOnOnlyAfterTheWarning() {
        MainActivity2 main = signedIn();
        click(main, R.id.filter_container);
        PreferenceFragment filter = page(startNext(main), -1);
        tap(filter, "main_check_box");
        tap(filter, "auto_lock_check_box");
        // Cancelling the warning leaves auto-lock off; only the positive button turns it on.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(((SwitchPreference) filter.findPreference("auto_lock_check_box")).isChecked());
        tap(filter, "auto_lock_check_box");
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(((SwitchPreference) filter.findPreference("auto_lock_check_box")).isChecked());
        // With auto-lock on, the minivan row is enabled.
        assertTrue(filter.findPreference("miniven_check_box").isEnabled());
        tap(filter, "auto_lock_accounts");
        ((AlertDialog) dialog()).getListView().performItemClick(null, 0, 0);
        assertFalse(AccountRegistry.getEnabledAccounts().get(0).isAutoLock());
    }

    @Test
    public void radiusIsCappedAtTheServersDistance() {
        MainActivity2 main = signedIn();
        click(main, R.id.filter_container);
        PreferenceFragment filter = page(startNext(main), -1);
        tap(filter, "main_check_box");
        tap(filter, "main_filtering_radius");
        EditText radius = dialog().findViewById(R.id.radius_edit_text);
        // 9999 is cut to 5000 while typing, with a toast, before OK is pressed.
        radius.setText("9999");
        assertEquals("5000", radius.getText().toString());
        assertEquals("Максимальне значення: 5000", ShadowToast.getTextOfLatestToast());
        radius.setText("300");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("300", filter.findPreference("main_filtering_radius").getSummary());
    }

    @Test
    public void leavingTheFilterPageFiltersTheOrderList() {
        MainActivity2 main = signedIn();
        ListView orders = main.findViewById(R.id.orders_list);
        // driver1 has four free orders before any filter is applied.
        idleUntil("the free orders", () -> orders.getCount() == 4);
        click(main, R.id.filter_container);
        SettingsActivity settings = startNext(main);
        PreferenceFragment filter = page(settings, -1);
        tap(filter, "main_check_box");
        tap(filter, "main_filtering_radius");
        ((EditText) dialog().findViewById(R.id.radius_edit_text)).setText("0");
        press(DialogInterface.BUTTON_POSITIVE);
        tap(filter, "show_unfiltered_orders");
        tap(filter, "show_without_coors_orders");
        // The filter takes effect once the page is left, after which the list is empty.
        settings.onBackPressed();
        idle();
        assertEquals(0, orders.getCount());
    }

    @Test
    public void feedbackReachesTheServer() {
        MainActivity2 main = signedIn();
        click(main, R.id.settingsButton);
        tap(page(startNext(main), 3), "feedback");
        ((EditText) dialog().findViewById(R.id.feedback_edit_text)).setText("Карта не показує мою позицію");
        // The comment typed in the dialog must reach the server's stored comments.
        press(DialogInterface.BUTTON_POSITIVE);
        idleUntil("the comment on the server",
                () -> server().getState().getComments().toString().contains("Карта не показує мою позицію"));
    }

    @Test
    public void finalAddressIsCheckedOnLeavingAndFoundBySearch() {
        SettingsActivity settings = openSettings(true);
        PreferenceFragment filter = page(settings, -1);
        tap(filter, "main_check_box");
        tap(filter, "final_address_check_box");
        // With the final address switched on but none chosen, back is refused: a toast names
        // address 1 and the activity stays open.
        settings.onBackPressed();
        assertEquals("Вкажіть правильну кінцеву адресу 1", ShadowToast.getTextOfLatestToast());
        assertFalse(settings.isFinishing());
        tap(filter, "final_address_location");
        ((EditText) dialog().findViewById(R.id.address_edit_text)).setText("Хрещатик");
        // Advances fake time by 1.2 s so that search work posted while typing can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        ListView found = dialog().findViewById(R.id.address_list_view);
        idleUntil("the geocoder's places", () -> found.getCount() > 0);
        // Picks the first place found; its full address is what gets stored.
        found.performItemClick(null, 0, 0);
        assertEquals("22, вулиця Хрещатик, Київ, Україна", AppSettings.getInstance().getFinalAddress().getAddress());
        // With a valid address set, back now finishes the activity.
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void finalAddressIsPickedOnTheGoogleMap() {
        SettingsActivity settings = openSettings(true);
        PreferenceFragment filter = page(settings, -1);
        tap(filter, "main_check_box");
        tap(filter, "final_address_check_box2");
        tap(filter, "final_address_location2");
        click(dialog().findViewById(R.id.map_button));
        SelectLocationActivity2 picker = startNext(settings);
        View apply = picker.findViewById(R.id.apply_select_position_button2);
        // Apply first appears once the map's initial point has an address; only then is the camera
        // moved.
        idleUntil("the address of the map's first point", () -> apply.getVisibility() == View.VISIBLE);
        ((SupportMapFragment) picker.getSupportFragmentManager().findFragmentById(R.id.map2)).getMapAsync(
                map -> map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(50.4401, 30.4931), 18)));
        // After the move to 50.4401, 30.4931 at zoom 18, waits for that point's address in the
        // title with apply visible again.
        idleUntil("the point's address", () -> SAKSAHANSKOHO.contentEquals(picker.getTitle()) && apply.getVisibility() == View.VISIBLE);
        click(apply);
        assertEquals(SAKSAHANSKOHO, AppSettings.getInstance().getFinalAddress2().getAddress());
        // The stored latitude must be the camera target itself, to within 1e-9.
        assertEquals(50.4401, AppSettings.getInstance().getFinalAddress2().getLatitude(), 1e-9);
    }

    @Test
    public void finalAddressIsPickedOnTheYandexMap() {
        SettingsActivity settings = openSettings(false);
        tap(page(settings, 3), "maps");
        // Choosing Yandex maps makes the filter's map button open SelectLocationActivity instead
        // of SelectLocationActivity2.
        chooseItem("Яндекс Карти");
        settings.onBackPressed();
        // The full list is open here, so the filter page is reached through header 2.
        PreferenceFragment filter = page(settings, 2);
        tap(filter, "main_check_box");
        tap(filter, "final_address_check_box3");
        tap(filter, "final_address_location3");
        click(dialog().findViewById(R.id.map_button));
        SelectLocationActivity picker = startNext(settings);
        // Apply stays invisible until the map has been moved to a point.
        assertEquals(View.INVISIBLE, picker.findViewById(R.id.apply_select_position_button).getVisibility());
        ((MapView) picker.findViewById(R.id.mapView)).getMapController().setPositionNoAnimationTo(new GeoPoint(50.4401, 30.4931));
        idleUntil("the point's address", () -> SAKSAHANSKOHO.contentEquals(picker.getTitle()));
        click(picker, R.id.apply_select_position_button);
        assertEquals(SAKSAHANSKOHO, AppSettings.getInstance().getFinalAddress3().getAddress());
    }

    private static MainActivity2 signedIn() {
        AuthActivity auth = launch();
        addAccount(auth, "driver1", "secret1");
        MainActivity2 main = signIn(auth);
        // driver1's unread dispatcher message comes with the orders: read it first, so that its
        // dialog does not cover the settings' own dialogs.
        if (server().getState().getUnreadMessage(1001) != null) {
            // Waits for the dialog first, since press() acts on whatever dialog() returns.
            idleUntil("the dispatcher's message", () -> dialog() != null && dialog().isShowing());
            press(DialogInterface.BUTTON_POSITIVE);
            // Waits until the server marks the message read before returning.
            idleUntil("the message read", () -> server().getState().getUnreadMessage(1001) == null);
        }
        return main;
    }

    /** Opens the settings as the app does (the full list, or the filter page alone). */
    private static SettingsActivity openSettings(boolean filterOnly) {
        // The auth screen is launched first so that an activity exists to start the settings from;
        // startNext(auth) then takes the activity it started.
        AuthActivity auth = launch();
        Utils.openSettings(filterOnly);
        return startNext(auth);
    }

    /** Taps the header (0 look, 1 notices, 2 filter, 3 other; -1 none) and returns the page shown. */
    private static PreferenceFragment page(Activity settings, int header) {
        // Settings opened on the filter page alone have no header list, so -1 skips the click.
        if (header >= 0) {
            ((SettingsActivity) settings).getListView().performItemClick(null, header, header);
            idle();
        }
        PreferenceFragment page = null;
        // Keeps the last PreferenceFragment found in the manager's list; returns null if there is
        // none.
        for (Fragment fragment : settings.getFragmentManager().getFragments()) {
            if (fragment instanceof PreferenceFragment) page = (PreferenceFragment) fragment;
        }
        return page;
    }

    /** Taps the row of the preference on the page. */
    private static void tap(PreferenceFragment page, String key) {
        ListView list = page.getView().findViewById(android.R.id.list);
        // Walks the adapter's items, not the visible children, so rows scrolled off screen are
        // found too; every item must be a Preference or the cast fails.
        for (int i = 0; i < list.getCount(); i++) {
            if (key.equals(((Preference) list.getItemAtPosition(i)).getKey())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idle();
                return;
            }
        }
        // A missing key fails the test rather than leaving the next step to act on a dialog that
        // was never opened.
        fail("no preference " + key);
    }

    /** Types the text into the preference's edit dialog and presses OK. */
    private static void enter(PreferenceFragment page, String key, String text) {
        tap(page, key);
        ((EditText) dialog().findViewById(android.R.id.edit)).setText(text);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    private static void press(int button) {
        Dialog dialog = dialog();
        // The dialog may be either an AndroidX or a framework AlertDialog; in both cases the given
        // DialogInterface button is clicked.
        click(dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(button)
                : ((android.app.AlertDialog) dialog).getButton(button));
    }
}
