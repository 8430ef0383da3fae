/*
 * Holds mutable static recording and playback settings shared across the app; the initial values
 * here apply until RecordSettings.loadSettings overwrites them from preferences.
 */
package com.telrovik.config;

import android.media.AudioFormat;
import android.media.MediaRecorder;

public final class RecordParams {

    public static int audioSource = 3;

    public static int recordMode = MediaRecorder.AudioSource.MIC;

    public static int playWakeLockMode;

    public static int wakeLockMode;

    public static String fileName = "Voice001";

    public static String fileSuffix = ".wav";

    /**
     * channelCount and bitsPerSample must stay consistent with channelConfig and audioFormat;
     * loadSettings updates each pair together.
     */
    public static int channelConfig = AudioFormat.CHANNEL_IN_STEREO;

    public static int sampleRate = 16000;

    public static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

    public static int channelCount = 2;

    public static int bitsPerSample = 16;

    public static boolean checkRecord = false;

    /** Whether show the notification. */
    public static boolean showNotify = true;
    
    /** Whether use the mtp audio. */
    public static boolean useMtp = false;

}
