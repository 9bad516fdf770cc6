/*
 * Shows the payment cards screen for one enabled account. onCreate picks the account by the
 * account_index extra, 0 when absent, and hands it to a new CardsFragment placed in the container.
 */
package com.pk.taxoid.activities;

import android.os.Bundle;

import app.listeners.ThemedActivity;

import cards.CardsFragment;

import com.pk.taxoid.R;
import com.pk.taxoid.models.standart.Account;

import app.core.AccountRegistry;

public class PaymentActivity
        extends ThemedActivity {

    private Account account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        int accountIndex =
                this.getIntent().getIntExtra("account_index", 0);
        // The index must lie within the enabled accounts list, or get throws.
        account = AccountRegistry.getEnabledAccounts().get(accountIndex);
        CardsFragment cardsFragment
                = new CardsFragment();
        cardsFragment.setAccount(account);
        getFragmentManager().beginTransaction().replace(R.id.container, cardsFragment).commit();
    }

    /**
     * Sets the action bar title and shows the up arrow; does nothing when there is no action bar.
     */
    public void setScreenTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    /**
     * Up navigation behaves like a back press.
     */
    @Override
    public boolean onSupportNavigateUp() {
        super.onBackPressed();
        return true;
    }
}
