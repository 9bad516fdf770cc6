/*
 * Shows the enabled accounts as a checklist of their auto-lock flags. Each tick writes straight to
 * the matching Account object; OK only closes the dialog.
 */
package app.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.pk.taxoid.R;
import com.pk.taxoid.models.standart.Account;

import java.util.ArrayList;

import app.core.AccountRegistry;

public final class AutoLockAccountsDialog extends DialogFragment {

    /**
     * Read when the fragment object is constructed, not when the dialog is shown.
     */
    private ArrayList<Account> accounts = AccountRegistry.getEnabledAccounts();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] accountNames = new String[accounts.size()];
        boolean[] accountChecks = new boolean[accounts.size()];

        // Names and checks are filled in list order, so the index the listener receives maps back
        // to the same account.
        for (int i = 0; i < accounts.size(); i++) {
            Account account = accounts.get(i);
            accountNames[i] = account.getServiceName() + " - " + account.getCallsign();
            accountChecks[i] = account.isAutoLock();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMultiChoiceItems(accountNames, accountChecks, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                // Applies immediately, before OK is pressed, so closing the dialog any other way
                // keeps the change.
                accounts.get(which).setAutoLock(isChecked);
            }
        });

        builder.setTitle(R.string.filter_auto_lock_accounts);
        builder.setPositiveButton(R.string.ok, null);

        return builder.create();
    }

}
