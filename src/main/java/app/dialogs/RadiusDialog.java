/*
 * Edits one of two distance settings with a bounded numeric field. Mode 0 edits the current
 * distance to the client, capped by the last current distance. Any other mode edits the minimum
 * distance, capped by the last distance. Saving writes the value back to the setting for the same
 * mode, and every dismissal is reported to an optional listener.
 */
package app.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.pk.taxoid.R;
import com.pk.taxoid.widget.LimitedEditText;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.config.AppSettings;

public final class RadiusDialog extends DialogFragment {

    private LimitedEditText radiusEdit;

    private AppSettings settings = AppSettings.getInstance();
    /**
     * Optional; when set it is told about every dismissal, whether from save, cancel or otherwise.
     */
    private DialogInterface.OnDismissListener dismissListener;

    /**
     * Must be set through setMode before the dialog is created, because onCreateDialog reads it
     * once; left unset it is 0.
     */
    private int mode;

    private void onSaveClicked(DialogInterface dialog, int which) {
        // Takes whatever value the field reports. The cap passed to setMax in onCreateDialog is
        // the field's only limit here.
        int radius = radiusEdit.getValue();

        if (mode == 0) {
            settings.setCurDistanceToClient(radius);
        } else {
            settings.setMinDistance(radius);
        }

        this.dismiss();
    }

    private void onCancelClicked(DialogInterface dialog, int which) {
        this.dismiss();
    }

    public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.set_radius_dialog, null);

        AlertDialog.Builder builder = new MaterialAlertDialogBuilder(getActivity(), R.style.MyRounded_MaterialComponents_MaterialAlertDialog);

        int maxRadius;
        int radius;

        if (mode == 0) {
            maxRadius = settings.getLastCurDistance();
            radius = settings.getCurDistanceToClient();
        } else {
            maxRadius = settings.getLastDistance();
            radius = settings.getMinDistance();
        }

        radiusEdit = dialogView.findViewById(R.id.radius_edit_text);
        // The maximum is applied before the value, so the starting value is set against the right
        // cap.
        radiusEdit.setMax(maxRadius);
        radiusEdit.setValue(radius);

        builder.setView(dialogView)
                .setPositiveButton(R.string.ok, (dialog, which) -> onSaveClicked(dialog, which))
                .setTitle(mode == 0 ? R.string.filter_main_filtering_radius : R.string.filter_auto_lock_radius)
                .setNegativeButton(R.string.cancel, (dialog, which) -> onCancelClicked(dialog, which));

        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // super runs first, and the listener is called afterwards with the same dialog instance.
        super.onDismiss(dialog);

        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

}
