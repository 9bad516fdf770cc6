/*
 * Hosts the registration flow, or the flow chosen by the is_to extra, in one container. onCreate
 * builds a PhotoRecord for that flow, gives it to a RegistrationFragment and shows a
 * non-cancelable intro dialog; step fragments can read the same record through getForm. Back or up
 * on the root step, and the exit menu item on any step, open a confirmation dialog whose OK logs
 * the cancellation and finishes. On deeper steps, back and up just pop one step.
 */
package com.pk.taxoid.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.listeners.RegistrationListeners;
import app.listeners.ThemedActivity;

import com.pk.taxoid.R;

import app.core.Analytics;

import app.config.AppSettings;

import registration.PhotoRecord;
import registration.RegistrationFragment;

public class RegistrationActivity extends ThemedActivity {

    private AppSettings settings = AppSettings.getInstance();
    /**
     * Set from the is_to extra; it picks the intro and exit texts and is passed to the record and
     * to the cancel analytics event.
     */
    private boolean isTo = false;
    /**
     * The record the steps fill; a step fragment that the system rebuilds takes it from here.
     */
    private PhotoRecord form;


    /**
     * Static dialog handler that only dismisses the dialog it was clicked in.
     */
    public static void onDismissClick(DialogInterface dlg, int which) {
        dismissDialog(dlg, which);
    }

    private static void dismissDialog(DialogInterface dlg, int which) {
        dlg.dismiss();
    }

    /**
     * OK in the exit dialog: logs the cancel event for the current flow, then closes the screen.
     */
    private void onExitConfirmed(DialogInterface dlg, int which) {
        Analytics.RegistrationStepEvents.logCancelRegistration(isTo);
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int themeId;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_registation);

        // Picks the newer light or dark style to match the saved theme setting.
        if (settings.getThemeId() == R.style.Taxoid_Theme_Light) {
            themeId = R.style.Taxoid_Theme_NewLight;
        } else {
            themeId = R.style.Taxoid_Theme_NewNoActionBar;
        }
        setTheme(themeId);

        isTo = getIntent().getBooleanExtra("is_to", false);

        RegistrationFragment registerFragment
                = new RegistrationFragment();
        form = new PhotoRecord(isTo);
        registerFragment.setForm(form);

        getFragmentManager().beginTransaction().replace(R.id.container, registerFragment).commit();

        // Shown on every creation, including when the activity is recreated.
        showRegistrationDialog();
    }

    private void showExitDialog() {
        AlertDialog.Builder builder;

        if (settings.getThemeId() == R.style.Taxoid_Theme_Light) {
            builder = new MaterialAlertDialogBuilder(this, R.style.MyRounded_MaterialComponents_MaterialAlertDialog);
        } else {
            builder = new MaterialAlertDialogBuilder(this, R.style.MyRounded_MaterialComponents_MaterialAlertDialog_Dark);
        }
        builder.setMessage(isTo ? R.string.really_to_exit : R.string.really_registration_exit);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, (dlg, which) -> onExitConfirmed(dlg, which));
        // A null listener means Cancel only closes the dialog.
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    private void showRegistrationDialog() {
        AlertDialog.Builder builder;
        if (AppSettings.getInstance().getThemeId() == R.style.Taxoid_Theme_Light) {
            builder = new MaterialAlertDialogBuilder(this, R.style.MyRounded_MaterialComponents_MaterialAlertDialog);
        } else {
            builder = new MaterialAlertDialogBuilder(this, R.style.MyRounded_MaterialComponents_MaterialAlertDialog_Dark);
        }
        builder.setMessage(isTo ? R.string.to_dlg_body : R.string.registration_dlg_body);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, RegistrationListeners.registrationDialogHandler);
        builder.show();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // With no back-stack entries the root step is showing, so up asks for confirmation and
        // returns false; otherwise it pops one step and returns true.
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            showExitDialog();
            return false;
        } else {
            super.onBackPressed();
            return true;
        }
    }

    public PhotoRecord getForm() {
        return form;
    }

    /**
     * Takes a string resource id; sets the title and shows the up arrow only when an action bar
     * exists.
     */
    public void setScreenTitle(Integer titleId) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(titleId);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }


    @Override
    public void onBackPressed() {
        // Same rule as onSupportNavigateUp: a back press on the root step asks for confirmation
        // rather than closing.
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            showExitDialog();
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.registration, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The exit item asks for confirmation on any step, and the event still goes on to the
        // superclass.
        if (item.getItemId() == R.id.action_exit) {
            showExitDialog();
        }
        return super.onOptionsItemSelected(item);
    }



}
