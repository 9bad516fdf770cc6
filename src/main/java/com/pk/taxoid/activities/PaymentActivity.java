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

        // Without "account_index" the first enabled account is used. An index outside the enabled
        // list makes get throw.
        int accountIndex =
                this.getIntent().getIntExtra("account_index", 0);
        account = AccountRegistry.getEnabledAccounts().get(accountIndex);
        CardsFragment cardsFragment
                = new CardsFragment();
        cardsFragment.setAccount(account);
        getFragmentManager().beginTransaction().replace(R.id.container, cardsFragment).commit();
    }

    public void setActionBarTitle(String title) {
        if (G() != null) {
            G().A(title);
            G().u(true);
            G().v(true);
        }
    }

    @Override
    public boolean M() {
        super.onBackPressed();
        return true;
    }
}
