/*
 * Checks the login screen's accounts list through the views the driver sees. The shared addAccount
 * and signIn helpers talk to the test server, where driver1 and driver2 come back as callsigns 101
 * and 202. row renders one list item through the adapter and turns it into a single comparable
 * string. tapRow opens a row's menu and picks an action by its text. Other tests restart the app
 * or change storage state and permissions, then check that the list and each account's flags
 * survive.
 */
package com.pk.taxoid.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pk.taxoid.R;
import com.pk.taxoid.activities.AuthActivity;
import com.pk.taxoid.support.AppTest;

import app.config.AppSettings;
import app.core.AccountRegistry;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The accounts list of the login screen: add, refuse, disable, enable, barrel, auto-lock, delete, restart. */
public class AccountsTest extends AppTest {

    private static ListView list(AuthActivity auth) {
        return auth.findViewById(R.id.accounts_list);
    }

    /** The row as the list shows it: callsign, service, and whether it is enabled, barrel, auto-lock. */
    private static String row(AuthActivity auth, int position) {
        ListView list = list(auth);
        // Asks the adapter for a fresh view with nothing recycled, so the result reflects the
        // adapter's current data even for rows that are off screen.
        View row = list.getAdapter().getView(position, null, list);
        TextView info = row.findViewById(R.id.account_info_text_view);
        // Flags are appended only when set and always in the same order; for example, an enabled
        // account with barrel and auto-lock showing gives 101 Kyiv Taxi Lux barrel auto-lock.
        return ((TextView) row.findViewById(R.id.accountsShortName)).getText() + " " + info.getText()
                + (info.isEnabled() ? "" : " disabled")
                + (row.findViewById(R.id.barrel_image_view).getVisibility() == View.VISIBLE ? " barrel" : "")
                + (row.findViewById(R.id.auto_lock_label).getVisibility() == View.VISIBLE ? " auto-lock" : "");
    }

    private static void tapRow(AuthActivity auth, int position, int action) {
        // Clicks with no view and uses the position as the id; the row menu then offers its
        // actions, which are chosen by their text.
        list(auth).performItemClick(null, position, position);
        idle();
        chooseItem(auth.getString(action));
    }

    @Test
    public void addsAnAccountTheServerAccepts() {
        AuthActivity auth = launch();
        addAccount(auth, "driver1", "secret1");
        // After the account is added, the header shows its callsign.
        assertEquals("101", ((TextView) auth.findViewById(R.id.accountsName)).getText().toString());
        click(auth, R.id.accounts_button);
        assertEquals(1, list(auth).getCount());
        // driver1 arrives with both barrel and auto-lock, while driver2 below has only auto-lock,
        // so these flags differ per account.
        assertEquals("101 Kyiv Taxi Lux barrel auto-lock", row(auth, 0));
    }

    @Test
    public void refusesAWrongPassword() {
        AuthActivity auth = launch();
        addAccount(auth, "driver1", "secret2");
        // The refusal leaves the list empty and shows the empty-list text.
        assertEquals(auth.getString(R.string.wrong_login_or_password), ShadowToast.getTextOfLatestToast());
        click(auth, R.id.accounts_button);
        assertEquals(0, list(auth).getCount());
        assertEquals(View.VISIBLE, auth.findViewById(R.id.no_accounts_text_view).getVisibility());
    }

    @Test
    public void refusesShortAndRepeatedInputWithoutAsking() {
        AuthActivity auth = launch();
        addAccount(auth, "driver1", "secret1");
        addAccount(auth, "driver1", "secret1");
        // Adding the same login again is refused as already in use, and the two-character login d1
        // is refused as bad input; the list keeps a single entry.
        assertEquals(auth.getString(R.string.already_in_use), ShadowToast.getTextOfLatestToast());
        addAccount(auth, "d1", "secret1");
        assertEquals(auth.getString(R.string.verify_enter_data), ShadowToast.getTextOfLatestToast());
        click(auth, R.id.accounts_button);
        assertEquals(1, list(auth).getCount());
    }

    @Test
    public void disablesEnablesMarksAndDeletes() {
        AuthActivity auth = launch();
        addAccount(auth, "driver1", "secret1");
        addAccount(auth, "driver2", "secret2");
        click(auth, R.id.accounts_button);
        assertEquals("202 Kyiv Taxi Econom auto-lock", row(auth, 1));
        tapRow(auth, 0, R.string.disable);
        // While an account is disabled, its row shows neither the barrel nor the auto-lock mark.
        assertEquals("101 Kyiv Taxi Lux disabled", row(auth, 0));
        tapRow(auth, 0, R.string.enable);
        tapRow(auth, 1, R.string.enable_barrel);
        tapRow(auth, 0, R.string.disable_auto_lock);
        assertEquals("101 Kyiv Taxi Lux", row(auth, 0));
        assertEquals("202 Kyiv Taxi Econom barrel auto-lock", row(auth, 1));
        tapRow(auth, 0, R.string.delete);
        // Deleting asks for confirmation; the positive button removes driver1, and driver2 moves
        // up to position 0.
        click(((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(1, list(auth).getCount());
        assertEquals("202 Kyiv Taxi Econom barrel auto-lock", row(auth, 0));
    }

    @Test
    public void findsTheListAsLeftAfterARestartAndSignsInWithIt() throws Exception {
        AuthActivity auth = launch();
        addAccount(auth, "driver1", "secret1");
        addAccount(auth, "driver2", "secret2");
        click(auth, R.id.accounts_button);
        tapRow(auth, 0, R.string.disable);
        tapRow(auth, 1, R.string.enable_barrel);
        tapRow(auth, 1, R.string.disable_auto_lock);
        auth = restart();
        // After the restart the header shows 202 rather than 101, and each row keeps the flags set
        // before the restart.
        assertEquals("202", ((TextView) auth.findViewById(R.id.accountsName)).getText().toString());
        click(auth, R.id.accounts_button);
        assertEquals("101 Kyiv Taxi Lux disabled", row(auth, 0));
        assertEquals("202 Kyiv Taxi Econom barrel", row(auth, 1));
        click(auth, R.id.closeButton);
        // Signing in must still work with the restored list.
        signIn(auth);
    }

    @Test
    public void startsAndKeepsTheListWithoutExternalStorage() throws Exception {
        // With external storage reported as unknown, the account must still be kept across a
        // restart.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
        AuthActivity auth = launch();
        addAccount(auth, "driver1", "secret1");
        auth = restart();
        assertEquals("101", ((TextView) auth.findViewById(R.id.accountsName)).getText().toString());
    }

    @Test
    public void asksForMediaLocationAndTakesADeniedStorageQuestionAsDenied() throws Exception {
        AuthActivity auth = launch(Manifest.permission.ACCESS_MEDIA_LOCATION);
        // The first permission the login screen requests must be ACCESS_MEDIA_LOCATION.
        assertEquals(Manifest.permission.ACCESS_MEDIA_LOCATION, shadowOf(auth).getLastRequestedPermission().requestedPermissions[0]);
        addAccount(auth, "driver1", "secret1");
        auth = restart(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PermissionsRequest storage = shadowOf(auth).getLastRequestedPermission();
        // The storage request is answered as denied; the settings then record no write permission,
        // and the one account stays in the registry.
        auth.onRequestPermissionsResult(storage.requestCode, storage.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(AppSettings.getInstance().isPermissionWriteStorage());
        assertEquals(1, AccountRegistry.getAllAccounts().size());
    }
}
