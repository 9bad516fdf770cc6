/*
 * Uploads the images of one registration record one at a time and then sends the record itself,
 * reporting progress and the outcome to a listener. startUpload and continueUploads call
 * resolveUri, which maps the shared uploadedCount to an image slot and enqueues its upload. Each
 * confirmed upload advances the count and calls resolveUri again, so the chain runs through the
 * callbacks until index 10 sends the record info. Any refusal or network error resets the count to
 * 0 and ends the chain. A listener must be set before starting, because the start methods call it
 * without a null check.
 */
package photo.upload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import registration.PhotoRecord;

import com.pk.taxoid.app.Application;
import com.pk.taxoid.libs.Utils;
import com.pk.taxoid.models.retrofit.ImageUploadedResponse;
import com.pk.taxoid.network.retrofit.ApiService;

import network.RetrofitFactory;

import app.config.ApiConfig;

import app.core.Analytics;

import logging.Logger;

import listeners.UploadListener;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ImageUploader {

    /**
     * Set by startUpload. The first image set supplies slots 0-3 and the second set supplies slots
     * 4-9.
     */
    private PhotoRecord record;
    /**
     * uploadedCount is both the number of confirmed images and the index of the next slot to send.
     * batchSize is the fixed total passed to onProgress. For example, after three confirmations
     * the count is 3, progress is reported as (10, 3), and slot 3, the fourth image of the first
     * set, is sent next.
     */
    private int uploadedCount = 0, batchSize = 10;
    /**
     * Built once per instance from the configured base URL, and shared by the image and info
     * requests.
     */
    private ApiService apiService = RetrofitFactory.getRetrofit(ApiConfig.BASE_URL).create(ApiService.class);
    private UploadListener listener;

    /**
     * Package-private, so only code in photo.upload can create an uploader.
     */
    ImageUploader() {

    }

    // Indices 0-9 are the images to upload; 10 sends the record info once all images are done.
    private void resolveUri(final int imageNum) {

        Uri fileUri;

        switch (imageNum) {

            case 0:
                fileUri = record.getFirstImageSet().getFirstUri();
                break;
            case 1:
                fileUri = record.getFirstImageSet().getSecondUri();
                break;
            case 2:
                fileUri = record.getFirstImageSet().getThirdUri();
                break;
            case 3:
                fileUri = record.getFirstImageSet().getFourthUri();
                break;
            case 4:
                fileUri = record.getSecondImageSet().getFirstUri();
                break;
            case 5:
                fileUri = record.getSecondImageSet().getSecondUri();
                break;
            case 6:
                fileUri = record.getSecondImageSet().getThirdUri();
                break;
            case 7:
                fileUri = record.getSecondImageSet().getFourthUri();
                break;
            case 8:
                fileUri = record.getSecondImageSet().getFifthUri();
                break;
            case 9:
                fileUri = record.getSecondImageSet().getSixthUri();
                break;
            case 10:
                sendPhotoInfo(10);
                return;
            default:
                return;
        }

        // Only the callsign flow leaves slots empty (it skips the documents step): not sent.
        if (fileUri == null) { resolveUri(++uploadedCount); return; }
        // Returns as soon as the request is enqueued. The next slot is resolved only from the
        // success callback.
        uploadImage(fileUri, imageNum);
    }

    /**
     * imageNum is not read. The request body is the whole record, sent after every slot has been
     * handled.
     */
    private void sendPhotoInfo(int imageNum) {
        apiService.sendInfo(record).enqueue(new Callback<ImageUploadedResponse>() {
            @Override
            public void onResponse(Call<ImageUploadedResponse> call, Response<ImageUploadedResponse> response) {

                // After clearListener the response is dropped and uploadedCount is left unchanged,
                // so the chain stops there.
                if (listener == null) return;

                if (response.isSuccessful()) {
                    // Reset as after a failure, so the next record starts from its first image.
                    uploadedCount = 0;
                    Analytics.ResponseEvents.logRegistrationSuccess(record.isCallsignFlow());
                    listener.onLoadingFinished();
                    listener.onUploadCompleted(record.getId());

                } else {
                    uploadedCount = 0;
                    Analytics.ResponseEvents.logRegistrationBadResponse(record.isCallsignFlow());
                    listener.onLoadingFinished();
                    listener.onUploadFailed(uploadedCount);
                }
            }

            @Override
            public void onFailure(Call<ImageUploadedResponse> call, Throwable t) {

                if (listener == null) return;

                uploadedCount = 0;
                listener.onLoadingFinished();
                listener.onUploadFailed(uploadedCount);
                Analytics.ResponseEvents.logRegistrationInetError(record.isCallsignFlow());
                Logger.error(t);
            }
        });
    }

    private void uploadImage(Uri fileUri, final int imageNum) {

        InputStream is = null;
        try {
            is = Application.getAppContext().getContentResolver().openInputStream(fileUri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        byte[] buffer = new byte[0];
        try {
            buffer = compressToJpeg(is);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Only the last path segment is kept, so "/storage/photos/a.jpg" gives "a.jpg".
        String[] pathSegments = Utils.getFilePath(Application.getAppContext(), fileUri).split("/");
        final String fileName = pathSegments[pathSegments.length - 1];


        final MultipartBody.Part body = MultipartBody.Part.createFormData("file", fileName,
                RequestBody.create(MediaType.parse("image/*"), buffer));

        // The same name is also sent as a separate plain-text part alongside the file part.
        RequestBody fName = RequestBody.create(MediaType.parse("text/plain"), fileName);

        apiService.uploadImage(body, fName).enqueue(new Callback<ImageUploadedResponse>() {
            @Override
            public void onResponse(final Call<ImageUploadedResponse> call, Response<ImageUploadedResponse> response) {

                // If the listener was cleared, even a successful upload does not advance the
                // count, so a later continueUploads sends that image again.
                if (listener == null) return;

                if (response.isSuccessful()) {

                    if (response.body() != null && response.body().getResult()) {

                        Logger.debug(String.valueOf(response.body().getResult()));
                        Logger.debug(String.valueOf(response.body().getInfo()));

                        // Incremented before resolving, so a success on slot 9 makes the count 10
                        // and resolveUri(10) sends the record info.
                        uploadedCount++;

                        listener.onProgress(batchSize, uploadedCount);
                        resolveUri(uploadedCount);
                    } else {
                        // Refused although the request went through: told as a failure.
                        uploadedCount = 0;
                        listener.onLoadingFinished();
                        listener.onUploadFailed(uploadedCount);
                    }

                } else {
                    uploadedCount = 0;
                    Analytics.ResponseEvents.logImageUploadBadResponse();
                    listener.onLoadingFinished();
                    listener.onUploadFailed(uploadedCount);
                }
            }

            @Override
            public void onFailure(Call<ImageUploadedResponse> call, Throwable t) {

                if (listener == null) return;

                uploadedCount = 0;
                listener.onLoadingFinished();
                listener.onUploadFailed(uploadedCount);
                Logger.error(t);
            }
        });

    }


    /**
     * Must be called before startUpload or continueUploads, which use the listener directly.
     */
    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    /**
     * Makes any pending or later callback a no-op, so the upload chain stops at the next response.
     */
    public void clearListener() {
        listener = null;
    }


    /**
     * Re-encodes at JPEG quality 50 to shrink the upload; the whole result is held in memory. The
     * stream is closed once read; an image that cannot be read (no stream, or no picture in it)
     * throws IOException.
     */
    public byte[] compressToJpeg(InputStream is) throws IOException {

        // decodeStream consumes the whole stream before it is closed on the next line.
        Bitmap bitmap = BitmapFactory.decodeStream(is);
        if (is != null) is.close();
        if (bitmap == null) throw new IOException("The image could not be read");
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        return baos.toByteArray();
    }


    /**
     * Resumes from uploadedCount, the first image not yet confirmed; record and listener must
     * already be set.
     */
    public void continueUploads(int imageNum) {
        // imageNum is not read. The resume point comes only from uploadedCount.
        listener.onProgress(batchSize, uploadedCount);
        listener.onLoadingStarted();
        resolveUri(uploadedCount);
    }


    public void startUpload(PhotoRecord record) {

        // Replaces any earlier record. The count is not reset here: it is 0 for a new uploader and
        // after any finished or failed run, but a run stopped by clearListener leaves it where it
        // stopped.
        this.record = record;

        // Starts at uploadedCount rather than at 0. Slots with no image are skipped inside
        // resolveUri before any request is made.
        resolveUri(uploadedCount);
        listener.onProgress(batchSize, uploadedCount);
        listener.onLoadingStarted();
    }

}
