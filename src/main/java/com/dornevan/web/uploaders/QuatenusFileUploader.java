package com.dornevan.web.uploaders;

import android.content.Context;
import android.webkit.MimeTypeMap;

import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.utils.LogUtils;
import com.dornevan.utils.NetworkUtils;
import com.dornevan.web.QuatenusWSUtils;
import com.dornevan.web.loaders.QuatenusUrlBuilder;
import com.dornevan.web.readers.QuatenusTokenReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

/**
 * Uploads one file of the device to the server, which keeps it under an upload id until
 * QuatenusFileAssociator links it to an object.
 * <p>
 * {@link #execute()} runs the upload on the calling thread: the file's bytes are POSTed as the
 * request body, with its name, parent, notes and company as query parameters and the session
 * token; a 403 reads a new token once and repeats the upload. The server's reply is put in the
 * item (setResult) and the listener, when there is one, is told of the progress and of the reply.
 * When the file cannot be read or the server cannot be reached, the item's result stays null and
 * onFileUploaded is not called.
 */
public class QuatenusFileUploader {

    private static final String LOG_TAG = "QuatenusFileUploader";

    public static final String UPLOAD_PATH = "/Quatenus10/QDats/Documents/DigitalDocuments/DigitalDocumentUpload.aspx";

    /** HTTP status the server gives for a missing, wrong or expired token. */
    private static final int HTTP_FORBIDDEN = 403;

    /** No company given: the application's current company is used. */
    private static final int CURRENT_COMPANY = -1;

    private static final String DEFAULT_MIME_TYPE = "application/octet-stream";

    private final Context context;
    private final QuatenusFileUploadItem item;
    private final IQuatenusFileUploaded listener;
    private final int companyId;

    /** Uploads in the application's current company. */
    public QuatenusFileUploader(Context context, QuatenusFileUploadItem item, IQuatenusFileUploaded listener) {
        this(context, item, listener, CURRENT_COMPANY);
    }

    /**
     * @param listener  may be null; the reply is then read from the item after execute()
     * @param companyId the company the file belongs to
     */
    public QuatenusFileUploader(Context context, QuatenusFileUploadItem item, IQuatenusFileUploaded listener,
                                int companyId) {
        this.context = context;
        this.item = item;
        this.listener = listener;
        this.companyId = companyId;
    }

    /**
     * Uploads the file on the calling thread (never call it on the main thread).
     *
     * @return true when the server answered; the item's result then holds the reply
     */
    public boolean execute() {
        item.setResult(null);
        try {
            File file = new File(item.getFileName());
            if (!file.isFile() || !file.canRead()) {
                LogUtils.d(LOG_TAG, "Cannot read " + item.getFileName());
                return false;
            }
            ApplicationPreferences preferences = ApplicationPreferences.getInstance(context);
            String url = getUrl(preferences, file);

            Response response = post(url, preferences, file);
            try {
                if (response.code() == HTTP_FORBIDDEN) {
                    response.close();
                    new QuatenusTokenReader().read(context, preferences, true);
                    response = post(url, preferences, file);
                }
                String reply = QuatenusWSUtils.getResponseString(response);
                if (reply == null || reply.trim().length() == 0) {
                    LogUtils.d(LOG_TAG, String.format(Locale.US, "Empty reply, HTTP %d %s", response.code(), response.message()));
                    return false;
                }
                item.setResult(reply);
            } finally {
                response.close();
            }
        } catch (IOException | RuntimeException e) {
            LogUtils.d(LOG_TAG, "Upload of " + item.getFileName() + " failed: " + e);
            return false;
        }
        if (listener != null) {
            listener.onFileUploaded(item);
        }
        return true;
    }

    private String getUrl(ApplicationPreferences preferences, File file) {
        int company = companyId == CURRENT_COMPANY ? preferences.getCompanyId() : companyId;
        return QuatenusUrlBuilder.forPath(preferences.getUrl(), UPLOAD_PATH)
                .addQueryParameter("companyId", String.valueOf(company))
                .addQueryParameter("fileId", String.valueOf(item.getFileId()))
                .addQueryParameter("parentId", String.valueOf(item.getParentId()))
                .addQueryParameter("fileName", file.getName())
                .addQueryParameter("notes", item.getNotes() == null ? "" : item.getNotes())
                .build().toString();
    }

    private Response post(String url, ApplicationPreferences preferences, File file) throws IOException {
        String withToken = QuatenusWSUtils.addTokenToUrl(url, preferences.getBestToken().getToken());
        Request request = new Request.Builder()
                .url(withToken)
                .post(new FileRequestBody(file, MediaType.parse(getMimeType(file.getName()))))
                .build();
        return NetworkUtils.getOKHttpClient(context, withToken).newCall(request).execute();
    }

    /** The MIME type for the file's extension, application/octet-stream when unknown. */
    private static String getMimeType(String fileName) {
        String type = null;
        int dot = fileName.lastIndexOf('.');
        if (dot >= 0 && dot < fileName.length() - 1) {
            String extension = fileName.substring(dot + 1).toLowerCase(Locale.US);
            try {
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            } catch (RuntimeException e) {
                type = null;
            }
        }
        if (type == null) {
            type = URLConnection.guessContentTypeFromName(fileName);
        }
        return type == null ? DEFAULT_MIME_TYPE : type;
    }

    /**
     * The file's bytes as a request body, reporting the percentage written to the listener.
     */
    private class FileRequestBody extends RequestBody {

        private static final int BUFFER_SIZE = 8192;

        private final File file;
        private final MediaType mediaType;

        FileRequestBody(File file, MediaType mediaType) {
            this.file = file;
            this.mediaType = mediaType;
        }

        @Override
        public MediaType contentType() {
            return mediaType;
        }

        @Override
        public long contentLength() {
            return file.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            long length = file.length();
            long written = 0;
            int lastProgress = -1;
            byte[] buffer = new byte[BUFFER_SIZE];
            try (InputStream in = new FileInputStream(file)) {
                int count;
                while ((count = in.read(buffer)) > 0) {
                    sink.write(buffer, 0, count);
                    written += count;
                    int progress = length > 0 ? (int) ((written * 100) / length) : 100;
                    if (listener != null && progress != lastProgress) {
                        lastProgress = progress;
                        listener.onFileUploadProgress(item, progress);
                    }
                }
            }
        }
    }
}
