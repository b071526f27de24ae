package com.lib.common.utils;

import android.content.Context;
import android.media.AudioManager;

/**
 * The device's volumes on a 0 to 100 scale, whatever each stream's own steps.
 */
public class AudioMngHelper {

    private static final int MAX_VOLUME_100 = 100;

    private static AudioMngHelper instance;
    private AudioManager audioManager;

    private AudioMngHelper() {
    }

    public static synchronized AudioMngHelper getInstance() {
        if (instance == null) {
            instance = new AudioMngHelper();
        }
        return instance;
    }

    /**
     * Application context, so the held manager keeps no activity alive.
     */
    public void init(Context context) {
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /** The top of the 0 to 100 scale. */
    public int getMaxVolume100() {
        return MAX_VOLUME_100;
    }

    /**
     * Sets the stream (AudioManager.STREAM_...) to value of 100, rounded to the stream's steps.
     */
    public void setVoice100(int streamType, int value) {
        // Before init, nothing is set.
        if (audioManager == null) {
            return;
        }
        // Clamped, so input out of range gives 0 or the stream's maximum.
        int v = Math.max(0, Math.min(MAX_VOLUME_100, value));
        int max = audioManager.getStreamMaxVolume(streamType);
        // E.g. value 50 on a stream with 15 steps: 50 * 15 / 100 = 7.5, which rounds to 8.
        int index = Math.round(v * max / (float) MAX_VOLUME_100);
        // Flags 0, so no volume panel is shown and no sound is played.
        audioManager.setStreamVolume(streamType, index, 0);
    }
}
