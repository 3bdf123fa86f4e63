package com.dornevan.web.uploaders;

/**
 * Told of the progress and the end of a QuatenusFileUploader upload, on the uploading thread.
 */
public interface IQuatenusFileUploaded {

    /**
     * Part of the file was sent.
     *
     * @param progress percentage sent, 0 to 100
     */
    void onFileUploadProgress(QuatenusFileUploadItem uploadItem, int progress);

    /**
     * The server answered the upload; item.getResult() holds its reply, which tells whether the
     * file was stored.
     */
    void onFileUploaded(QuatenusFileUploadItem item);
}
