package app.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.pk.taxoid.R;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.config.AppSettings;

public final class WarningDialog extends DialogFragment {

    private AppSettings settings = AppSettings.getInstance();

    private String message;
    private DialogInterface.OnClickListener okListener;

    /**
     * Resolved immediately with the given context. Call this before showing, or the dialog has no
     * message.
     */
    public void setMessageFromResource(int messageId, Context context) {
        message = context.getResources().getString(messageId);
    }

    public void setOkListener(DialogInterface.OnClickListener listener) {
        okListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new MaterialAlertDialogBuilder(getActivity(), R.style.MyRounded_MaterialComponents_MaterialAlertDialog);

        builder.setTitle(R.string.filter_warning);
        builder.setMessage(message);
        // Not cancelable (the fragment's own flag decides it for the dialog), so the user must
        // pick a button. Cancel only closes, and a null OK listener also only closes.
        builder.setCancelable(false);
        setCancelable(false);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.ok, okListener);

        return builder.create();
    }
}
