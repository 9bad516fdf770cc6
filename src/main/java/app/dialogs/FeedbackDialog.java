/*
 * Collects feedback text and sends it through the order API client. Sending needs more than 20
 * characters. When the dialog is opened with the "is_from_auth" argument, or when only one enabled
 * account exists, the text goes with the first account. With several accounts, a second dialog
 * asks which one to use, and the send happens when the user picks an entry.
 */
package app.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.pk.taxoid.R;
import com.pk.taxoid.models.standart.Account;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.network.OrderApiClient;
import app.config.AppSettings;
import app.core.AccountRegistry;

import java.util.ArrayList;

public final class FeedbackDialog extends DialogFragment {

    private EditText feedbackText;

    private OrderApiClient feedbackService = OrderApiClient.getInstance();

    private ArrayList<Account> accounts = AccountRegistry.getEnabledAccounts();

    private AppSettings settings = AppSettings.getInstance();

    /**
     * Stays false unless the arguments carry "is_from_auth" as true, so the account chooser can be
     * skipped only by that argument.
     */
    private boolean fromAuth = false;

    /**
     * Reads the text from the kept EditText when the entry is tapped, after this fragment has
     * already been dismissed. The index maps to the accounts list because the names were built in
     * the same order.
     */
    private void onAccountChosen(DialogInterface dialog, int which) {
        feedbackService.sendComment(accounts.get(which), feedbackText.getText().toString());
    }

    private void onSendClicked(DialogInterface dialog, int which) {

        // Counts characters in the edit: 20 characters are rejected with a toast, 21 are sent.
        if (feedbackText.length() <= 20) {
            Toast.makeText(getActivity(), R.string.feedback_text_length_must_be_more, Toast.LENGTH_LONG).show();
            return;
        }

        if (fromAuth) {
            // Expects at least one enabled account, since index 0 is read without a check.
            feedbackService.sendComment(accounts.get(0), feedbackText.getText().toString());

        } else {
            if (accounts.size() > 1) {
                String[] accountNames = new String[accounts.size()];

                for (int i = 0; i < accounts.size(); i++) {
                    accountNames[i] = accounts.get(i).getServiceName() + " - " + accounts.get(i).getCallsign();
                }

                AlertDialog.Builder builder;
                // The chooser is styled light only when the app theme is the light theme; any
                // other theme id gets the dark style.
                if (settings.getThemeId() == R.style.Taxoid_Theme_Light) {
                    builder = new MaterialAlertDialogBuilder(getActivity(), R.style.MyRounded_MaterialComponents_MaterialAlertDialog);
                } else {
                    builder = new MaterialAlertDialogBuilder(getActivity(), R.style.MyRounded_MaterialComponents_MaterialAlertDialog_Dark);
                }

                builder.setTitle(R.string.feedback_choose_account);
                builder.setItems(accountNames, (dlg, item) -> onAccountChosen(dlg, item));
                builder.show();

            } else {
                feedbackService.sendComment(accounts.get(0), feedbackText.getText().toString());
                // Only the single-account path confirms with a toast; the chooser path sends
                // silently.
                Toast.makeText(getActivity(), R.string.feedback_messega_sended, Toast.LENGTH_LONG).show();
            }
        }

        this.dismiss();
    }

    private void onCancelClicked(DialogInterface dialog, int which) {
        this.dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.feedback_dialog, null);

        if (getArguments() != null) {
            fromAuth = getArguments().getBoolean("is_from_auth", false);
        }

        AlertDialog.Builder builder = new MaterialAlertDialogBuilder(getActivity(), R.style.MyRounded_MaterialComponents_MaterialAlertDialog);
        feedbackText = dialogView.findViewById(R.id.feedback_edit_text);

        builder.setView(dialogView)
                .setPositiveButton(R.string.feedback_send, (dialog, which) -> onSendClicked(dialog, which))
                .setNegativeButton(R.string.cancel, (dialog, which) -> onCancelClicked(dialog, which))
                .setTitle(R.string.feedback_title);

        return builder.create();
    }


}
