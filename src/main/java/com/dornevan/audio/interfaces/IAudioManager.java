package com.dornevan.audio.interfaces;

import android.content.Context;
import android.media.MediaRecorder;

/**
 * Records voice notes and plays audio files, one recording and one playback at a time.
 */
public interface IAudioManager {

    /**
     * Starts recording from the microphone into folder/fileName under the external storage root,
     * creating the folder when needed. Any recording in progress is stopped first.
     *
     * @param maxDurationMillis recording stops by itself after this time; 0 or less means no limit
     */
    void startRecordingVoice(String folder, String fileName, int maxDurationMillis);

    /** Stops and releases the current recorder; does nothing when not recording. */
    void stopRecording();

    /** The recorder in use, for level metering; null when not recording. */
    MediaRecorder getRecorder();

    /** Plays the file at the absolute path, stopping any playback in progress first. */
    void play(Context context, String absolutePath);

    /** Stops the current playback; does nothing when nothing plays. */
    void stop();

    void addObserver(IAudioManagerListener observer);

    void removeObserver(IAudioManagerListener observer);

    void removeAllObservers();
}
