package com.pk.taxoid.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pk.taxoid.R;

import app.accounts.OrdersHistoryFragment;
import app.accounts.PaymentsHistoryFragment;
import app.config.AppSettings;

/**
 * Shows the orders history or the payment history of one account. Both fragments read the server
 * reply from the settings' state bundle under "data", which the caller has set. The accounts screen
 * also passes it as the "data" extra, the orders screen does not; either way it is kept here and
 * put back into the settings when the activity is recreated, since the fragments clear it.
 */
public class HistoryActivity extends AppCompatActivity {

    private AppSettings settings = AppSettings.getInstance();
    private Bundle data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The stored theme has an action bar; it is applied before the views are made.
        setTheme(settings.getThemeId());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        data = getIntent().getBundleExtra("data");
        if (data == null && savedInstanceState != null) {
            data = savedInstanceState.getBundle("data");
        }
        if (data == null) {
            data = settings.getStateBundle();
        }
        if (data != null) {
            settings.setStateBundle(data);
        }

        // A recreated activity gets its fragments back from the managers.
        if (savedInstanceState != null) {
            return;
        }

        if (getIntent().getBooleanExtra("is_orders_history", false)) {
            // OrdersHistoryFragment opens its detail screen through the support manager.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new OrdersHistoryFragment())
                    .commit();
        } else {
            getFragmentManager().beginTransaction()
                    .replace(R.id.container, new PaymentsHistoryFragment())
                    .commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (data != null) {
            outState.putBundle("data", data);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
