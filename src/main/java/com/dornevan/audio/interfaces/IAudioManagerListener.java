package com.dornevan.audio.interfaces;

import com.dornevan.audio.AudioEventData;

/**
 * Receives audio manager events. Events are delivered on the main thread, after the call that
 * caused them has returned.
 */
public interface IAudioManagerListener {

    void onPlaybackStarted();

    /** Playback ended, either at the end of the file or through stop(). */
    void onPlaybackStopped();

    /** The recording reached its maximum duration and the recorder stopped writing. */
    void onMaxDurationReached(IAudioManager manager, AudioEventData audioEventData);
}
