package com.dornevan.audio;

/**
 * Details of an audio manager event: the file concerned and, for recordings, the maximum duration
 * that applied.
 */
public class AudioEventData {

    private final String filePath;
    private final int maxDurationMillis;

    public AudioEventData(String filePath, int maxDurationMillis) {
        this.filePath = filePath;
        this.maxDurationMillis = maxDurationMillis;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getMaxDurationMillis() {
        return maxDurationMillis;
    }
}
