/*
 * Records microphone audio to a file and plays one file at a time, with every method that touches
 * the recorder or player holding the instance lock so calls from different threads cannot
 * interleave. Starting either side first tears down the previous one, so at most one recorder and
 * one player exist. Playback start and stop, and a recording reaching its duration limit, are
 * reported to observers through runnables posted to the main looper; failed recordings are only
 * logged. The recorder and player fields double as state: null means idle.
 */
package com.dornevan.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dornevan.audio.interfaces.IAudioManager;
import com.dornevan.audio.interfaces.IAudioManagerListener;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * IAudioManager on MediaRecorder and MediaPlayer. Recordings are AAC in an MPEG-4 container.
 * <p>
 * Observer events are posted to the main thread, so they arrive after the call that caused them
 * has returned; observers may add or remove observers while handling an event. A playback that
 * cannot start is reported through onPlaybackStopped alone, so observers waiting for the end of
 * playback are always released.
 */
public class AudioManager implements IAudioManager {
    private static final String LOG_TAG = "AudioManager";

    /**
     * Copy-on-write, so each posted delivery loop walks a snapshot taken when the loop begins;
     * observers added or removed meanwhile affect only later events, and the loop never hits a
     * concurrent modification error.
     */
    private final CopyOnWriteArrayList<IAudioManagerListener> observers = new CopyOnWriteArrayList<>();
    /**
     * Bound to the main looper at construction, which is why every event arrives on the main
     * thread after the triggering call has returned.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set only once start() has succeeded and cleared by stopRecording(); read and written under
     * the instance lock.
     */
    private MediaRecorder recorder;
    /**
     * Set only once playback has started, cleared by stop() and onPlaybackCompleted(); read and
     * written under the instance lock.
     */
    private MediaPlayer player;

    public AudioManager() {
    }

    @Override
    public synchronized void startRecordingVoice(String folder, String fileName, int maxDurationMillis) {
        stopRecording();

        File directory = new File(Environment.getExternalStorageDirectory(), folder);
        // An existing directory passes the first test; mkdirs also creates missing parents. If
        // creation fails the method returns with no event, and any previous recording has already
        // been stopped.
        if (!directory.isDirectory() && !directory.mkdirs()) {
            Log.e(LOG_TAG, "Could not create the recording folder " + directory);
            return;
        }
        File file = new File(directory, fileName);
        // Built before the recorder so the info listener below can capture it; it carries the
        // absolute path and the limit as given, even when that is 0 or less.
        final AudioEventData eventData = new AudioEventData(file.getAbsolutePath(), maxDurationMillis);

        MediaRecorder newRecorder = new MediaRecorder();
        try {
            newRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            newRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            newRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            newRecorder.setOutputFile(file.getAbsolutePath());
            if (maxDurationMillis > 0) {
                newRecorder.setMaxDuration(maxDurationMillis);
            }
            newRecorder.setOnInfoListener((mediaRecorder, what, extra) -> {
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                    postMaxDurationReached(eventData);
                }
            });
            // Source, format, encoder and output file must be set before prepare(), and prepare()
            // must precede start(), or MediaRecorder throws.
            newRecorder.prepare();
            newRecorder.start();
            // Stored only after start() succeeds, so a half-configured recorder never becomes the
            // current one.
            recorder = newRecorder;
        } catch (IOException | RuntimeException e) {
            Log.e(LOG_TAG, "Could not start recording " + file, e);
            // Released here because it was never stored; no observer event is sent for a failed
            // recording.
            newRecorder.release();
        }
    }

    @Override
    public synchronized void stopRecording() {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // Thrown when nothing was recorded yet, or when the recorder already stopped itself at
            // its maximum duration. The recorder is released either way.
            Log.w(LOG_TAG, "Recorder stop: " + e);
        }
        // Released even when stop() threw, then cleared so the next call sees an idle manager.
        recorder.release();
        recorder = null;
    }

    @Override
    public synchronized MediaRecorder getRecorder() {
        return recorder;
    }

    @Override
    public synchronized void play(Context context, String absolutePath) {
        // Posts onPlaybackStopped for any playback still running, so observers receive that stop
        // before the new start event.
        stop();

        final MediaPlayer newPlayer = new MediaPlayer();
        try {
            newPlayer.setDataSource(context, Uri.fromFile(new File(absolutePath)));
            // The completed player is passed back to this manager, so a completion from an older
            // player can be recognised and ignored.
            newPlayer.setOnCompletionListener(this::onPlaybackCompleted);
            newPlayer.prepare();
            newPlayer.start();
            // Assigned before the start event is posted; any failure above leaves player null.
            player = newPlayer;
            postPlaybackStarted();
        } catch (IOException | RuntimeException e) {
            Log.e(LOG_TAG, "Could not play " + absolutePath, e);
            newPlayer.release();
            postPlaybackStopped();
        }
    }

    @Override
    public synchronized void stop() {
        if (player == null) {
            return;
        }
        try {
            player.stop();
        } catch (IllegalStateException e) {
            Log.w(LOG_TAG, "Player stop: " + e);
        }
        // Released even when stop() threw, then cleared before the stop event is posted.
        player.release();
        player = null;
        postPlaybackStopped();
    }

    /**
     * Takes the same lock as play() and stop(), so the identity check and the release cannot
     * interleave with them.
     */
    private synchronized void onPlaybackCompleted(MediaPlayer completedPlayer) {
        // A player already replaced or stopped has been released and reported.
        if (completedPlayer != player) {
            return;
        }
        player.release();
        player = null;
        postPlaybackStopped();
    }

    @Override
    public void addObserver(IAudioManagerListener observer) {
        // addIfAbsent keeps one registration per observer, so a repeated add still yields one
        // callback per event.
        if (observer != null) {
            observers.addIfAbsent(observer);
        }
    }

    @Override
    public void removeObserver(IAudioManagerListener observer) {
        observers.remove(observer);
    }

    @Override
    public void removeAllObservers() {
        observers.clear();
    }

    private void postPlaybackStarted() {
        // Posted even when no observers are registered; the loop calls the observers present when
        // the runnable runs, including ones added after this call.
        mainHandler.post(() -> {
            for (IAudioManagerListener observer : observers) {
                observer.onPlaybackStarted();
            }
        });
    }

    private void postPlaybackStopped() {
        mainHandler.post(() -> {
            for (IAudioManagerListener observer : observers) {
                observer.onPlaybackStopped();
            }
        });
    }

    private void postMaxDurationReached(final AudioEventData eventData) {
        mainHandler.post(() -> {
            for (IAudioManagerListener observer : observers) {
                observer.onMaxDurationReached(this, eventData);
            }
        });
    }
}
