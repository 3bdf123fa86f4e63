/*
 * Declares recording, playback and file removal for audio comments, along with the storage folder
 * and the raw MediaRecorder. Observers of type IAudioManagerListener can be added, removed one at
 * a time or removed all at once; startAudioCommentRecording returns a String to its caller.
 */
package com.dornevan.components.taskmanagement.managers.interfaces;

import android.media.MediaRecorder;

import com.dornevan.audio.interfaces.IAudioManagerListener;

public interface IAudioCommentsManager {

    public abstract MediaRecorder getRecorder();
    public abstract String startAudioCommentRecording();
    public abstract void stopAudioCommentRecording();

    public abstract void playAudioComment(String fullPath);
    public abstract void stopAudioCommentPlayback();
    public abstract String getAudioFilesStoragePath();
    public abstract void removeAudioCommentFile(String fileName);

    public abstract void addObserver(IAudioManagerListener observer);
    public abstract void removeObserver(IAudioManagerListener observer);
    public abstract void removeAllObservers();

}
