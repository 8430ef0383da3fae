/*
 * Static helpers for sizing recordings: free bytes on external storage, playback seconds from a
 * PCM byte count, and bytes per minute for the configured format.
 */
package com.telrovik.util;

import android.os.StatFs;

import com.telrovik.config.RecordParams;

import java.io.File;

/**
 * 
 * 获取可用空间大小
 * 
 */
public final class StorageInfo {
    public static long getAvailableSpace() {
        long free = 0;
        String state = android.os.Environment.getExternalStorageState();
        // Returns 0 when storage is not mounted; otherwise 1000 free blocks of 4096 bytes give
        // 4096000.
        if (state.equals(android.os.Environment.MEDIA_MOUNTED)) {
            File sdcardDir = android.os.Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            long blockSize = sf.getBlockSize();
            long availCount = sf.getAvailableBlocks();
            free = availCount * blockSize;
        }
        return free;
    }    
    
    /** 
     * 获取当前录音文件的时间长度，单位为秒
     * @param dataSize 录音文件大小，单位是byte。 
     * @param sampleRate 采样率。 
     * @param channelCount 声道数。 
     * @param bitsPerSample 采样精度。 
     */  
    public static long calcDuration(long dataSize, int sampleRate,  
                    int channelCount, int bitsPerSample) {
        // Integer division truncates, so 1764000 bytes at 44100 Hz, 2 channels and 16 bits gives
        // 10 seconds; below 8 bits the last divisor is 0 and the call throws ArithmeticException.
        return  dataSize / sampleRate / channelCount / (bitsPerSample / 8);  
    }

    /**
     * 每分钟的字节数
     */
    public static int getBytesPerMinute(){
        // For 16 bits, 44100 Hz and 2 channels this is 176400 bytes per second, or 10584000 per
        // minute.
        return RecordParams.bitsPerSample*RecordParams.sampleRate*RecordParams.channelCount/8*60;
    }
    
}
