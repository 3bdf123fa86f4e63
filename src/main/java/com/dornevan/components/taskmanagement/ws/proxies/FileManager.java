package com.dornevan.components.taskmanagement.ws.proxies;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.dornevan.components.taskmanagement.R;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.utils.NetworkUtils;
import com.dornevan.web.QuatenusWSUtils;
import com.dornevan.web.readers.QuatenusTokenReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FileManager {
    private static FileManager instance;
    /**
     * Entries are lowercase and compared exactly, so openFileFullPath lowercases the extension
     * first; "Setup.APK" becomes "apk" and is refused.
     */
    private static String[] unAllowedExtensions = {"apk", "sh"};
    /**
     * The value is computed once at class load. It ends in "/", so PATH + name forms the file path
     * directly.
     */
    private static String PATH = Environment.getExternalStorageDirectory().getPath() + "/qmx/digitaldocs/";
    /**
     * OK and GO are the two sentinels returned by checkAndPrepareFile. Any other return value is a
     * localized error message that launchFile passes to listener.onError.
     */
    private static final String OK = "OK";
    private static final String GO = "GO";
    public static String latestOpenFile = "";
    public static String latestOpenFileId = "";
    /**
     * Set to true in downloadFile and cleared only at the end of onPostExecute.
     */
    private static boolean downloading = false;

    private FileManager() {

    }

    public static FileManager getInstance() {
        //Double Check Locking Pattern para evitar la condición de carrera cuando varios hilos intentan acceder
        if (instance == null) {
            synchronized (FileManager.class) {
                if (instance == null)
                    instance = new FileManager();
            }
        }

        return instance;
    }

    public static boolean isDownloading() {
        return downloading;
    }

    /**
     * The method is synchronized on the instance, so two callers cannot both see false and start
     * two tasks. A call made while a download is running returns with no callback.
     * AsyncTask.execute must be called on the UI thread.
     */
    public synchronized void downloadFile(Context context, String file, int fileSize, int digitalObjectId, ProgressDialog progressDialog, QuatenusWSUtils.onWebServiceResult listener) {

        if (downloading) {
            return;
        }

        downloading = true;
        DownloadFileASyncTask downloadFileASyncTask = new DownloadFileASyncTask(context, file, fileSize, digitalObjectId, progressDialog, listener);
        downloadFileASyncTask.execute();
    }


    /**
     * Example: for an OK status the file opens at once. For GO while another download is running,
     * only that task's progress dialog is shown, and that task opens its own file when done.
     * Otherwise a new download is started.
     */
    public void launchFile(Context context, String file, int fileSize, int digitalObjectId, ProgressDialog progressDialog, QuatenusWSUtils.onWebServiceResult listener) {
        latestOpenFile = file;
        latestOpenFileId = String.valueOf(digitalObjectId);
        String status = checkAndPrepareFile(context, file, fileSize, digitalObjectId);

        if (status.equals(OK)) {
            openFile(context, file, listener);
        } else if (status.equals(GO)) {
            //always try to download if not downloading
            if (isDownloading()) {
                // This guard avoids calling show on a dialog that is already visible.
                if (!progressDialog.isShowing())
                    progressDialog.show();
            } else {
                if (listener != null) {
                    // The listener is told the connection is starting before the task is created.
                    listener.secureConnectStarted();
                }
                downloadFile(context, file, fileSize, digitalObjectId, progressDialog, listener);
            }
        } else {
            if (listener != null) {
                listener.onError(status);
            }
        }
    }

    /**
     * Example with fileSize 2048 for "report.pdf": a 2048-byte PATH/report.pdf returns OK. A
     * 1000-byte copy is deleted, then GO is returned. If the file is absent but a 2048-byte
     * PATH/<digitalObjectId> exists, it is renamed to report.pdf and OK is returned.
     */
    public String checkAndPrepareFile(Context context, String file, int fileSize, int digitalObjectId) {
        File path = new File(PATH);
        boolean isDirCreated = path.mkdirs();
        // mkdirs returns false when the directory already exists, so isDirectory tells an existing
        // directory apart from a failure to create it.
        if (!isDirCreated && !path.isDirectory()) {
            return context.getResources().getString(R.string.msg_download_error_no_sdcard);
        }
        // Names that resolve outside PATH are rejected before any file is touched.
        if (!isInsideBase(file)) {
            return context.getResources().getString(R.string.msg_error_downloading);
        }
        // A file of the wrong size must be deleted first, or the download would write over stale
        // content.
        File digitalDoc = new File(PATH + file);
        if (digitalDoc.exists()) {
            if (digitalDoc.length() == fileSize) {
                return OK;
            }
            if (!digitalDoc.delete()) {
                return context.getResources().getString(R.string.msg_download_error_could_not_delete);
            }
        } else {
            //check if file with previous naming convention (digitalobjectid) exists
            File file2 = new File(PATH+ digitalObjectId);
            if (file2.exists()) {
                if (file2.length() == fileSize) {
                    //we rename file to the apropiate name
                    if(!file2.renameTo(new File(PATH + file)))
                        return context.getResources().getString(R.string.msg_download_error_file_locked);
                    return OK;
                }
                if (!file2.delete()) {
                    return context.getResources().getString(R.string.msg_download_error_could_not_delete);
                }
            }
        }
        // GO is also returned when no file with either name exists.
        return GO;
    }

    /**
     * The name is checked again here because onPostExecute calls this method directly, not through
     * checkAndPrepareFile.
     */
    public void openFile(Context context, String file, QuatenusWSUtils.onWebServiceResult listener) {
        if (!isInsideBase(file)) {
            if (listener != null) {
                listener.onError(context.getResources().getString(R.string.msg_download_error_opening_file));
            }
            return;
        }
        openFileFullPath(context, PATH + file, listener);
    }

    /**
     * Canonical paths resolve ".." and symbolic links. Example: "../a.pdf" resolves to the parent
     * of digitaldocs and fails the prefix test. The separator is appended because getCanonicalPath
     * drops the trailing slash; this also makes "", "." and a sibling such as "digitaldocs2"
     * return false. A null name or an IOException also returns false.
     */
    private static boolean isInsideBase(String name) {
        if (name == null) {
            return false;
        }
        try {
            String base = new File(PATH).getCanonicalPath();
            String target = new File(PATH + name).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Example: "/…/report.PDF" yields "pdf". With no dot after the first character, the whole path
     * stays as the extension and matches no blocked entry.
     */
    public void openFileFullPath(Context context, String fileName, QuatenusWSUtils.onWebServiceResult listener) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);

        String extension = fileName;
        int lastIndex = fileName.lastIndexOf('.');
        if (lastIndex > 0) {
            extension = fileName.substring(lastIndex + 1).toLowerCase(Locale.US);
        }
        if (!validateExtension(extension)) {
            if (listener != null) {
                listener.onError(context.getResources().getString(R.string.msg_download_error_opening_file));
            }
            return;
        }
        // getMimeTypeFromExtension returns null for an unknown extension, and the intent then
        // carries no type.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Uri data = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            data = FileProvider.getUriForFile(context, context.getPackageName() + ".FileProvider", new File(fileName));
        } else {
            data = Uri.fromFile(new File(fileName));
        }
        intent.setDataAndType(data, mimeType);

        try {
            // If no installed app handles the data and type, the error is reported to the listener
            // and not thrown.
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            if (listener != null) {
                listener.onError(context.getResources().getString(R.string.msg_download_error_opening_file));
            }
        }
    }

    private boolean validateExtension(String extension) {
        for (int i = 0; i < unAllowedExtensions.length; i++)
            if (extension.equals(unAllowedExtensions[i]))
                return false;
        return true;
    }

    /**
     * The class is an inner class so that it can call openFile and isInsideBase and clear the
     * shared downloading flag. doInBackground returns fileName on success and null on any failure.
     */
    private class DownloadFileASyncTask extends AsyncTask<String, Integer, String> {

        private Context context;
        private String fileName;
        private int digitalObjectId;
        private int fileSize;
        private ProgressDialog mProgressDialog;
        private QuatenusWSUtils.onWebServiceResult listener;

        public DownloadFileASyncTask(Context context, String fileName, int fileSize, int digitalObjectId, ProgressDialog mProgressDialog, QuatenusWSUtils.onWebServiceResult listener) {
            this.context = context;
            this.fileName = fileName;
            this.fileSize = fileSize;
            this.digitalObjectId = digitalObjectId;
            this.mProgressDialog = mProgressDialog;
            this.listener = listener;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The dialog is dismissed on every result, including failures.
            mProgressDialog.dismiss();

            // A non-empty result means the file was written and verified. The listener is told of
            // success and then the file is opened.
            if (!TextUtils.isEmpty(result)) {
                listener.onFinish(true, "");
                openFile(context, fileName, listener);
            }

            // The flag is cleared last, so a new download can begin only after this task has
            // finished.
            downloading = false;

        }

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread before doInBackground starts.
            mProgressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // Receives the 0–100 percentages published by the download loop.
            mProgressDialog.setProgress(progress[0]);
        }

        @Override
        protected String doInBackground(String... sUrl) {

            // Listener callbacks in doInBackground run on the background thread, not the UI
            // thread. Returning null here means onPostExecute only dismisses the dialog and clears
            // the flag.
            if (!NetworkUtils.isOnline(context)) {
                if (listener != null) {
                    listener.onError(context.getResources().getString(R.string.exception_unknown_host));
                }
                return null;
            }

            long total = 0;
            String url = null;
            Long contentLength = null;

            try {
                // The name is checked again before anything is written. A bad name is turned into
                // FileNotFoundException so that it reaches the catch below.
                if (!isInsideBase(fileName)) {
                    throw new FileNotFoundException(fileName);
                }
                url = ApplicationPreferences.getInstance(context).getUrl();

                String file = String.format(Locale.US,"%s%s?objectId=%s&imageId=0&origin=1", url, "/quatenus10/QDats/Documents/DigitalDocuments/DigitalDocumentUnknownDocumentGet.aspx", digitalObjectId);

                // The download URL carries the best token currently stored in preferences.
                String fileWithToken = QuatenusWSUtils.addTokenToUrl(file, ApplicationPreferences.getInstance(context).getBestToken().getToken());
                OkHttpClient httpClient = NetworkUtils.getOKHttpClient(context, fileWithToken);

                Response response = httpClient.newCall(new Request.Builder().url(fileWithToken).build()).execute();

                // A 403 is retried once with a token refreshed by QuatenusTokenReader. If the
                // retry is still not 200, nothing is written.
                if (response.code() == 403) {// 403 EXPIRED TOKEN, GET A NEW TOKEN
                    response.close();
                    new QuatenusTokenReader().read(context,ApplicationPreferences.getInstance(context), true );
                    fileWithToken = QuatenusWSUtils.addTokenToUrl(file, ApplicationPreferences.getInstance(context).getBestToken().getToken());
                    response = httpClient.newCall(new Request.Builder().url(fileWithToken).build()).execute();
                }

                // Only a 200 response writes the file. Any other code leaves total at 0, which the
                // check below reports as an error.
                if (response.code() == 200) {

                    InputStream inputStream = QuatenusWSUtils.getResponseAsInputStream(response);
                    try {
                        FileOutputStream fileOutputStream = new FileOutputStream(new File(PATH + fileName));
                        try {
                            int count = 0;
                            byte[] buffer = new byte[1024];

                            // Example: with fileSize 2048 and 1024 bytes read, the progress is
                            // 1024*100/2048 = 50. total is a long, so total*100 cannot overflow an
                            // int, and a fileSize of 0 skips progress to avoid dividing by zero.
                            while ((count = inputStream.read(buffer)) > 0) {
                                total += count;
                                fileOutputStream.write(buffer, 0, count);
                                if (fileSize > 0)
                                    publishProgress((int) ((total * 100) / fileSize));
                            }

                            // The nested finally blocks close both streams even when a read or
                            // write throws.
                            fileOutputStream.flush();
                        } finally {
                            fileOutputStream.close();
                        }
                    } finally {
                        inputStream.close();
                    }
                }
                // In OkHttp, close releases only the body; the headers stay readable afterwards.
                response.close();
                String lenght_of_file = response.header("Content-Length");
                // Without a Content-Length header, contentLength stays null and only fileSize can
                // confirm the download.
                if (!TextUtils.isEmpty(lenght_of_file)) {
                    contentLength = Long.parseLong(lenght_of_file);
                }

                // The success value is returned only inside this block, so a task without a
                // listener always returns null.
                if (listener != null) {
                    mProgressDialog.setProgress(0);
                    File downloadedFile = new File(PATH + fileName);
                    long fileLength = downloadedFile.length();
                    // Success needs at least one byte read, and a file length equal to fileSize or
                    // to Content-Length. Example: fileSize 2048, 2000 bytes written and
                    // Content-Length 2000 succeeds. The same 2000 bytes with no header fail.
                    if (total == 0 || !(fileLength == fileSize || (contentLength != null && contentLength.longValue() == fileLength))) {
                        listener.onError(context.getResources().getString(R.string.msg_error_downloading));
                    } else {
                        return fileName;
                    }
                }
            } catch (MalformedURLException e) {
                if (listener != null)
                    listener.onError(context.getResources().getString(R.string.msg_error_downloading));
            } catch (FileNotFoundException e) {
                if (listener != null)
                    listener.onError(context.getResources().getString(R.string.msg_error_downloading));
            } catch (UnknownHostException e) {
                e.printStackTrace();
                if (listener != null)
                    listener.onError(context.getResources().getString(R.string.exception_unknown_host));
            } catch (SocketTimeoutException e) {
                if (listener != null)
                    listener.onError(context.getResources().getString(R.string.networkerror_timeout));
            } catch (IOException e) {
                if (listener != null)
                    listener.onError(context.getResources().getString(R.string.networkerror_generic));
            }

            // Reached after any caught exception or a failed size check. null tells onPostExecute
            // not to open the file.
            return null;
        }

    }

    /**
     * Renames the last launched file to its digital object id, the older name that
     * checkAndPrepareFile recognizes and renames back on the next launch if the size matches.
     * Returns false when the name is outside PATH or the rename fails; with the initial "" the
     * method returns false.
     */
    public static boolean obfuscateFileName() {

        if (!isInsideBase(latestOpenFile)) {
            return false;
        }
        File namedFile = new File(PATH + latestOpenFile);
        File file = new File(PATH + latestOpenFileId);

        return namedFile.renameTo(file);
    }

}
