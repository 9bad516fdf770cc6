package listeners;

/**
 * Progress of ImageUploader: the photos one by one, then the record itself.
 */
public interface UploadListener {

    /**
     * done of total photos are uploaded.
     */
    void onProgress(int total, int done);

    void onLoadingStarted();

    void onLoadingFinished();

    /**
     * The record with this id was accepted by the server.
     */
    void onUploadCompleted(String id);

    /**
     * An upload failed; done is where a retry through continueUploads starts.
     */
    void onUploadFailed(int done);
}
