/*
 * Lets the user choose the text size for orders or for addresses with a seek bar and a live
 * preview. The bar's progress is the size minus 10, so sizes start at 10: a stored size of 16
 * shows as progress 6, and progress 0 saves 10. Mode 0 reads and writes the order text size; any
 * other mode uses the address text size. setMode must therefore be called before the dialog is
 * created.
 */
package app.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pk.taxoid.R;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.config.AppSettings;

public final class TextSizeDialog extends DialogFragment {

    private AppSettings settings = AppSettings.getInstance();

    private TextView sampleText;
    private TextView sizeText;
    private SeekBar sizeSeekBar;

    private int mode; // 0 - text size, 1 - address size

    private void onSaveClicked(DialogInterface dialog, int which) {
        if (mode == 0) {
            // Adds back the offset of 10 that was subtracted when the bar was set up. Only OK
            // stores the value; the preview changes are not saved before then.
            settings.setOrderTextSize(sizeSeekBar.getProgress() + 10);
        } else {
            settings.setAddressTextSize(sizeSeekBar.getProgress() + 10);
        }

        this.dismiss();
    }

    private void onCancelClicked(DialogInterface dialog, int which) {
        this.dismiss();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new MaterialAlertDialogBuilder(getActivity(), R.style.MyRounded_MaterialComponents_MaterialAlertDialog);

        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.set_text_size_dialog, null);

        sampleText = dialogView.findViewById(R.id.sample_text_view);
        sizeText = dialogView.findViewById(R.id.size_text_view);

        sizeSeekBar = dialogView.findViewById(R.id.size_seek_bar);

        int curTextSize;

        if (mode == 0) {
            curTextSize = settings.getOrderTextSize();
            // The progress is set before the listener is attached, so this call does not reach
            // onProgressChanged. That is why the preview and label are filled in explicitly just
            // below.
            sizeSeekBar.setProgress(settings.getOrderTextSize() - 10);
        } else {
            curTextSize = settings.getAddressTextSize();
            sizeSeekBar.setProgress(settings.getAddressTextSize() - 10);
        }

        // The one-argument setTextSize uses scaled pixels, so the sample shows the size roughly as
        // it will appear in the app.
        sampleText.setTextSize(curTextSize);
        sizeText.setText(String.valueOf(curTextSize));

        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Updates the preview and the number on every change, whether from a drag or from
                // code, using the same offset of 10 as saving.
                sampleText.setTextSize(progress + 10);
                sizeText.setText(String.valueOf(progress + 10));
            }
        });

        builder.setView(dialogView)
                .setPositiveButton(R.string.ok, (dialog, id) -> {
                    onSaveClicked(dialog, id);
                })
                .setNegativeButton(R.string.cancel, (dialog, id) -> {
                    onCancelClicked(dialog, id);
                });

        return builder.create();
    }

}
