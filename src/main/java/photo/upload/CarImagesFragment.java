package photo.upload;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.pk.taxoid.R;
import com.pk.taxoid.activities.RegistrationActivity;

import app.core.Analytics;
import listeners.UploadListener;
import registration.PhotoRecord;

/**
 * Last registration step: photos of the car, the record's second image set. Send uploads all the
 * record's photos and then the record through ImageUploader; success closes the activity.
 */
public class CarImagesFragment extends Fragment implements View.OnClickListener, UploadListener {

    private static final int[] SLOT_LABELS = {
            R.string.car_images_front,
            R.string.car_images_back,
            R.string.car_images_left,
            R.string.car_images_right,
            R.string.car_images_interior_front,
            R.string.car_images_interior_back
    };

    private PhotoRecord photoRecord;
    private PhotoSlots slots;
    private ImageUploader uploader;

    private Button sendButton;
    private ProgressBar progressBar;
    private TextView progressText;

    /**
     * Must be called before the view is created; a fragment that the system rebuilds takes the
     * activity's record.
     */
    public void setPhotoRecord(PhotoRecord photoRecord) {
        this.photoRecord = photoRecord;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (photoRecord == null) photoRecord = ((RegistrationActivity) getActivity()).getForm();
        View v = inflater.inflate(R.layout.fragment_car_images, container, false);
        ((RegistrationActivity) getActivity()).setScreenTitle(R.string.car_images_title);

        slots = new PhotoSlots(this, photoRecord.getSecondImageSet(), SLOT_LABELS,
                photoRecord.getId() + "_car");
        slots.addRows(inflater, v.findViewById(R.id.car_images_slots));

        progressBar = v.findViewById(R.id.car_images_progress);
        progressText = v.findViewById(R.id.car_images_progress_text);
        sendButton = v.findViewById(R.id.car_images_send_button);
        sendButton.setOnClickListener(this);

        Analytics.ScreenEvents.logStartRegistrationFinalScreen();
        return v;
    }

    @Override
    public void onDestroyView() {
        // Replies that arrive after the view is gone end the upload chain instead of touching it.
        if (uploader != null) {
            uploader.clearListener();
            uploader = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (slots == null || !slots.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.car_images_send_button) {
            if (!photoRecord.getSecondImageSet().isFilled()) {
                Toast.makeText(getActivity(), R.string.photo_slots_not_filled, Toast.LENGTH_SHORT).show();
                return;
            }
            if (uploader != null) {
                uploader.clearListener();
            }
            uploader = new ImageUploader();
            uploader.setListener(this);
            uploader.startUpload(photoRecord);
        }
    }

    @Override
    public void onProgress(int total, int done) {
        progressBar.setMax(total);
        progressBar.setProgress(done);
        progressText.setText(getString(R.string.car_images_progress, done, total));
    }

    @Override
    public void onLoadingStarted() {
        progressBar.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.VISIBLE);
        sendButton.setEnabled(false);
        slots.setEnabled(false);
    }

    @Override
    public void onLoadingFinished() {
        progressBar.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);
        sendButton.setEnabled(true);
        slots.setEnabled(true);
    }

    @Override
    public void onUploadCompleted(String id) {
        MaterialAlertDialogBuilder builder = PhotoSlots.dialogBuilder(getActivity());
        builder.setMessage(R.string.car_images_sent);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
            if (getActivity() != null) {
                getActivity().finish();
            }
        });
        builder.show();
    }

    /**
     * Retry goes on from the first photo not yet accepted; cancel stays on this screen, where send
     * starts again.
     */
    @Override
    public void onUploadFailed(final int done) {
        MaterialAlertDialogBuilder builder = PhotoSlots.dialogBuilder(getActivity());
        builder.setTitle(R.string.connection_error_dialog_title);
        builder.setMessage(R.string.car_images_upload_failed);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.reply_tile, (dialog, which) -> {
            if (uploader != null) {
                uploader.continueUploads(done);
            }
        });
        builder.setNegativeButton(R.string.cancel_title, null);
        builder.show();
    }
}
