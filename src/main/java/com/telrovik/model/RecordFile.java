/*
 * Plain mutable record describing one audio file, with its format, size, duration and modification
 * time.
 */
package com.telrovik.model;

public final class RecordFile {
    public long sampleRate;
    public long modifiedTime;
    public String fileName;
    public String filePath;
    public long duration;
    public long fileSize;
    public int bitDepth;
    public int channels;
    public int fileType;

}
