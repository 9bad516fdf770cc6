/*
 * Hosts the main screen. On creation it loads the layout and puts a ContentFragment in the
 * container, then routes back presses and action bar items. Back with an empty fragment back stack
 * asks for confirmation in a dialog, and its OK button finishes the activity. Otherwise back is
 * refused with a toast while the settings report an order in progress, or else pops the stack. On
 * destroy it clears the running and auto-lock flags in the shared AppSettings singleton and saves
 * them.
 */
package com.pk.taxoid.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.pk.taxoid.R;
import com.pk.taxoid.fragments.ContentFragment;
import com.pk.taxoid.app.AppLinks;
import com.pk.taxoid.app.AppSettings;
import com.pk.taxoid.controllers.PanelController;

public final class MainActivity extends BaseActivity {

    private AppSettings settings = AppSettings.getInstance();

    private void onExitConfirmed(DialogInterface di, int which){
        finish();
    }

    private void showExitDialog(){

        AlertDialog.Builder dialog;

        // The light theme uses the activity context as it is; any other theme wraps it in the
        // alert dialog style so the dialog matches.
        if(settings.getThemeId() == R.style.Taxoid_Theme_Light)
            dialog = new AlertDialog.Builder(this);
        else
            dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Taxoid_Theme_Dialog_Alert));
        dialog.setTitle(R.string.message);
        dialog.setMessage(R.string.really_exit);
        // Not cancelable, so only a button dismisses it; the cancel button has no listener and
        // just closes the dialog.
        dialog.setCancelable(false);
        dialog.setPositiveButton(R.string.ok, (di, which) -> onExitConfirmed(di, which));
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.show();
    }

    @Override
    public void onBackPressed() {

        // An empty back stack always leads to the exit dialog, even during an order; the order
        // check only blocks popping fragments.
        if(getFragmentManager().getBackStackEntryCount() == 0){
            showExitDialog();
        }else if(settings.isOnOrder())
            Toast.makeText(this, R.string.cant_exit_you_on_order, Toast.LENGTH_LONG).show();
            else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // While this activity is in front, the hardware volume keys adjust the media stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        getFragmentManager().beginTransaction().replace(R.id.container,new ContentFragment()).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if(settings.isAppRunning())
            settings.setAppRunning(false);
        // Auto-lock is turned off on every destroy, so it does not carry over to the next launch;
        // the save stores both flag changes.
        settings.setAutoLockEnabled(false);
        settings.saveSettings(this);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()){
            case R.id.action_settings:
                PanelController.showSettings(false);
                break;
            case R.id.action_help:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(AppLinks.helpUrl);
                startActivity(intent);
                break;
            // This is the last case, so it needs no break; every item also reaches the superclass
            // call.
            case R.id.action_exit:
                showExitDialog();
        }

        return super.onOptionsItemSelected(item);
    }

}
