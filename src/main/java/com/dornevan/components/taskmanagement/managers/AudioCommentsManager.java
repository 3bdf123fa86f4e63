/*
 * Records, plays and deletes audio comment files by delegating to the IAudioManager service, which
 * is obtained from ServiceFactory on every call. Recording builds a file name from a random GUID
 * and returns it. Callers pass that name back to playAudioComment and removeAudioCommentFile,
 * which resolve it inside SD_CARD_FOLDER under the external storage directory. Observer
 * registration is forwarded unchanged to the audio manager.
 */
package com.dornevan.components.taskmanagement.managers;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import com.dornevan.audio.interfaces.IAudioManager;
import com.dornevan.audio.interfaces.IAudioManagerListener;
import com.dornevan.components.taskmanagement.managers.interfaces.IAudioCommentsManager;
import com.dornevan.components.taskmanagement.managers.interfaces.IIDManager;
import com.dornevan.servicefactory.ServiceFactory;

import java.io.File;
import java.io.IOException;

public class AudioCommentsManager implements IAudioCommentsManager {
    private static final boolean DBG = false;

    private static final String LOG_TAG = AudioCommentsManager.class.getName();
    private static final String SD_CARD_FOLDER = "qmx/team/audio";
    private static final String AUDIO_FILE_EXTENSION = ".mp4";
    private static final int MAX_DURATION = 60000;

    private Context context;

    public AudioCommentsManager(Context context) {
        this.context = context;
    }

    public String startAudioCommentRecording() {
        // A GUID of -7340032 gives "-7340032.mp4". Splitting on "-" yields an empty first element,
        // so index 1 keeps "7340032.mp4". A non-negative GUID has no dash and is kept as is.
        String destinationFile = String.valueOf(ServiceFactory.getInstance().getService(IIDManager.class).getGUID()) + AUDIO_FILE_EXTENSION;
        if(destinationFile.contains("-")){
            destinationFile = destinationFile.split("-")[1];
        }

        // The folder is passed as a relative path and MAX_DURATION is handed through as the
        // recording limit; the returned name includes the extension.
        ServiceFactory.getInstance().getService(IAudioManager.class).startRecordingVoice(SD_CARD_FOLDER, destinationFile, MAX_DURATION);
        return destinationFile;
    }

    public void stopAudioCommentRecording() {
        ServiceFactory.getInstance().getService(IAudioManager.class).stopRecording();
    }

    public void playAudioComment(String fileName) {
        File sdCardRoot = Environment.getExternalStorageDirectory();
        File file = new File(sdCardRoot, SD_CARD_FOLDER + "/" + fileName);
        ServiceFactory.getInstance().getService(IAudioManager.class).play(context, file.getAbsolutePath());
    }

    public void stopAudioCommentPlayback() {
        ServiceFactory.getInstance().getService(IAudioManager.class).stop();
    }

    public void removeAudioCommentFile(String fileName) {
        String filePath = SD_CARD_FOLDER + "/" + fileName;
        File file = new File(Environment.getExternalStorageDirectory(), filePath);
        if (file.exists()) {
            try {
                // Only existing files are touched. A failed delete or an IOException is passed to
                // log, which writes only when DBG is true, so these failures otherwise go
                // unreported.
                file = file.getCanonicalFile();
                if (!file.delete()) {
                    log(String.format("Could not remove file: %s", filePath));
                }
            } catch (IOException e) {
                log(e.toString());
            }
        }
    }

    public String getAudioFilesStoragePath(){
        // Builds the same absolute folder that playback and removal resolve file names against.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + SD_CARD_FOLDER;
    }

    public MediaRecorder getRecorder() {
        return ServiceFactory.getInstance().getService(IAudioManager.class).getRecorder();
    }

    @Override
    public void addObserver(IAudioManagerListener observer) {
        ServiceFactory.getInstance().getService(IAudioManager.class).addObserver(observer);
    }

    @Override
    public void removeObserver(IAudioManagerListener observer) {
        ServiceFactory.getInstance().getService(IAudioManager.class).removeObserver(observer);
    }

    @Override
    public void removeAllObservers() {
        ServiceFactory.getInstance().getService(IAudioManager.class).removeAllObservers();
    }

    protected void log(String message) {
        if (DBG) {
            Log.i(LOG_TAG, message);
        }
    }
}
