/*
 * Copies saved preferences into the static fields of RecordParams and offers small helpers over
 * two preference files. One file holds settings and update state; the other holds time tags such
 * as the last update prompt. loadSettings must run before other code reads RecordParams, or the
 * stored values have no effect.
 */
package com.telrovik.config;

import android.content.Context;
import android.media.AudioFormat;

public final class RecordSettings {

    public static void loadSettings(Context context) {
        RecordParams.showNotify =  RecordSettings.isNotifyEnabled(context);
        RecordParams.useMtp = context.getSharedPreferences("com_telrovik",Context.MODE_PRIVATE)
                .getBoolean("key_is_mtp", false);
        RecordParams.checkRecord = context.getSharedPreferences("com_telrovik",Context.MODE_PRIVATE)
                .getBoolean("key_is_check_record", false);
        RecordParams.wakeLockMode = context.getSharedPreferences("com_telrovik",Context.MODE_PRIVATE)
                .getInt("key_wake_lock_record", 1);
        RecordParams.playWakeLockMode = context.getSharedPreferences("com_telrovik",Context.MODE_PRIVATE)
                .getInt("key_wake_lock_play", 0);
        RecordParams.fileName = context.getSharedPreferences("com_telrovik",Context.MODE_PRIVATE)
                .getString("key_audio_name", "Voice001");
        RecordParams.fileSuffix = context.getSharedPreferences("com_telrovik",Context.MODE_PRIVATE)
                .getString("key_audio_type", ".wav");
        // When nothing is stored the default here is mono, unlike the stereo initial value in
        // RecordParams.
        RecordParams.channelConfig = context.getSharedPreferences("com_telrovik",Context.MODE_PRIVATE)
                .getInt("key_channel_config", AudioFormat.CHANNEL_IN_MONO);

        // Derives the channel count from the stored mask: a stored CHANNEL_IN_STEREO gives 2, mono
        // or default gives 1, and any other value leaves the previous count untouched.
        switch (RecordParams.channelConfig) {
            case AudioFormat.CHANNEL_IN_DEFAULT:
            case AudioFormat.CHANNEL_IN_MONO:
            case AudioFormat.CHANNEL_CONFIGURATION_MONO:
                RecordParams.channelCount = 1;
                break;
            case AudioFormat.CHANNEL_IN_STEREO:
            case AudioFormat.CHANNEL_CONFIGURATION_STEREO:
                RecordParams.channelCount = 2;
                break;
            default:
                break;
        }

        RecordParams.sampleRate = context.getSharedPreferences("com_telrovik",Context.MODE_PRIVATE)
                .getInt("key_sample_rate", 16000);

        // A missing key means 16-bit; false selects 8-bit PCM, and bitsPerSample is set to match
        // audioFormat in each branch.
        if ((context.getSharedPreferences("com_telrovik",Context.MODE_PRIVATE)
                .getBoolean("key_16bit", true))) {
            RecordParams.audioFormat = AudioFormat.ENCODING_PCM_16BIT;
            RecordParams.bitsPerSample = 16;
        } else {
            RecordParams.audioFormat = AudioFormat.ENCODING_PCM_8BIT;
            RecordParams.bitsPerSample = 8;
        }
    }

    public static void saveLongTag(Context context,String key,long value) {
        // commit writes synchronously, so the tag is stored before the caller continues;
        // UpdateCheckTask reads lastupdatetime from this file to throttle prompts.
        context.getSharedPreferences("share_tag", Context.MODE_PRIVATE).edit().putLong(
                key, value).commit();
    }

    public static boolean isForceUpdate(Context paramContext)
    {
       // Mode 0 equals MODE_PRIVATE; the flag read here is the one UpdateCheckTask stores after
       // each successful check.
       boolean bo = paramContext.getSharedPreferences("com_telrovik",
    0).getBoolean("key_forceupdate", false);
       return bo;
     }

    private static boolean isNotifyEnabled(Context context) {
        return context.getSharedPreferences("com_telrovik", Context.MODE_PRIVATE)
                .getBoolean("key_is_notify", true);
    }
}
