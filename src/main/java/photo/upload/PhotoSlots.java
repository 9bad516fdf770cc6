package photo.upload;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.pk.taxoid.R;

import java.io.IOException;
import java.io.InputStream;

import app.config.AppSettings;
import registration.PhotoRecord;

/**
 * The photo rows of a registration screen, one per slot of an image set. A tap offers the camera
 * or the gallery; the picture's Uri goes into the slot and its thumbnail into the row. The owning
 * fragment passes its onActivityResult here.
 */
public final class PhotoSlots {

    /**
     * Request codes are these bases plus the slot index.
     */
    private static final int REQUEST_CAMERA = 7100;
    private static final int REQUEST_GALLERY = 7200;
    private static final int THUMBNAIL_SIZE = 160;

    private final Fragment fragment;
    private final PhotoRecord.ImageSet images;
    private final int[] labels;
    /**
     * Camera pictures are named from this prefix and the slot, e.g. "<record id>_docs_0.jpg".
     */
    private final String namePrefix;
    private final View[] rows;
    private final ImageView[] thumbnails;
    private final TextView[] states;

    /**
     * The media entry made for the picture the camera is taking.
     */
    private Uri pendingCameraUri;
    private boolean enabled = true;

    public PhotoSlots(Fragment fragment, PhotoRecord.ImageSet images, int[] labels, String namePrefix) {
        this.fragment = fragment;
        this.images = images;
        this.labels = labels;
        this.namePrefix = namePrefix;
        rows = new View[images.size()];
        thumbnails = new ImageView[images.size()];
        states = new TextView[images.size()];
    }

    /**
     * Adds one row per slot to the container and shows the pictures already chosen.
     */
    public void addRows(LayoutInflater inflater, ViewGroup container) {
        for (int i = 0; i < images.size(); i++) {
            final int slot = i;
            View row = inflater.inflate(R.layout.photo_slot_row, container, false);
            ((TextView) row.findViewById(R.id.photo_slot_label)).setText(labels[i]);
            thumbnails[i] = row.findViewById(R.id.photo_slot_image);
            states[i] = row.findViewById(R.id.photo_slot_state);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (enabled) {
                        chooseSource(slot);
                    }
                }
            });
            rows[i] = row;
            container.addView(row);
            showSlot(slot);
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        for (View row : rows) {
            if (row != null) row.setEnabled(enabled);
        }
    }

    /**
     * A dialog builder in the style of the current theme: light, or dark for every other theme.
     */
    static MaterialAlertDialogBuilder dialogBuilder(Activity activity) {
        if (AppSettings.getInstance().getThemeId() == R.style.Taxoid_Theme_Light) {
            return new MaterialAlertDialogBuilder(activity, R.style.MyRounded_MaterialComponents_MaterialAlertDialog);
        } else {
            return new MaterialAlertDialogBuilder(activity, R.style.MyRounded_MaterialComponents_MaterialAlertDialog_Dark);
        }
    }

    private void chooseSource(final int slot) {
        Activity activity = fragment.getActivity();
        if (activity == null) return;
        MaterialAlertDialogBuilder builder = dialogBuilder(activity);
        builder.setTitle(labels[slot]);
        builder.setItems(new CharSequence[]{
                activity.getString(R.string.photo_slot_camera),
                activity.getString(R.string.photo_slot_gallery)
        }, (dialog, which) -> {
            if (which == 0) {
                openCamera(slot);
            } else {
                openGallery(slot);
            }
        });
        builder.setNegativeButton(R.string.photo_slot_cancel, null);
        builder.show();
    }

    /**
     * The camera writes into a new media entry, so the picture gets a file name and a path the
     * uploader can read.
     */
    private void openCamera(int slot) {
        Activity activity = fragment.getActivity();
        ContentResolver resolver = activity.getContentResolver();
        Uri output = null;
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, namePrefix + "_" + slot + ".jpg");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            output = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (RuntimeException e) {
            // No media store, or no permission to write to it.
            output = null;
        }
        if (output == null) {
            Toast.makeText(activity, R.string.photo_slot_camera_error, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            fragment.startActivityForResult(intent, REQUEST_CAMERA + slot);
            pendingCameraUri = output;
        } catch (ActivityNotFoundException e) {
            deleteQuietly(resolver, output);
            Toast.makeText(activity, R.string.photo_slot_no_app, Toast.LENGTH_SHORT).show();
        }
    }

    private void openGallery(int slot) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            fragment.startActivityForResult(intent, REQUEST_GALLERY + slot);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(fragment.getActivity(), R.string.photo_slot_no_app, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Takes the result of a camera or gallery request of these slots; returns false for any other
     * request.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode >= REQUEST_CAMERA && requestCode < REQUEST_CAMERA + images.size()) {
            int slot = requestCode - REQUEST_CAMERA;
            Uri output = pendingCameraUri;
            pendingCameraUri = null;
            if (output == null) return true;
            if (resultCode == Activity.RESULT_OK) {
                images.setUri(slot, output);
                showSlot(slot);
            } else if (fragment.getActivity() != null) {
                // The empty entry made for a cancelled picture is removed again.
                deleteQuietly(fragment.getActivity().getContentResolver(), output);
            }
            return true;
        }
        if (requestCode >= REQUEST_GALLERY && requestCode < REQUEST_GALLERY + images.size()) {
            int slot = requestCode - REQUEST_GALLERY;
            if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                images.setUri(slot, data.getData());
                showSlot(slot);
            }
            return true;
        }
        return false;
    }

    private void showSlot(int slot) {
        if (states[slot] == null) return;
        Uri uri = images.getUri(slot);
        if (uri == null) {
            states[slot].setText(R.string.photo_slot_empty);
            thumbnails[slot].setImageDrawable(null);
        } else {
            states[slot].setText(R.string.photo_slot_filled);
            thumbnails[slot].setImageBitmap(loadThumbnail(uri));
        }
    }

    /**
     * Decodes the picture scaled down by a power of two to about the thumbnail size; null when it
     * cannot be read.
     */
    private Bitmap loadThumbnail(Uri uri) {
        Activity activity = fragment.getActivity();
        if (activity == null) return null;
        ContentResolver resolver = activity.getContentResolver();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = resolver.openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        } catch (IOException | RuntimeException e) {
            return null;
        }
        int sample = 1;
        while (bounds.outWidth / (sample * 2) >= THUMBNAIL_SIZE && bounds.outHeight / (sample * 2) >= THUMBNAIL_SIZE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        try (InputStream in = resolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static void deleteQuietly(ContentResolver resolver, Uri uri) {
        try {
            resolver.delete(uri, null, null);
        } catch (RuntimeException e) {
            // Nothing to clean up then.
        }
    }
}
