package com.telrovik.model;

public final class RecordFile {
    public long createTime;
    public long modifiedTime;
    public String fileName;
    public String filePath;
    public long fileSize;
    public long duration;
    public int channels;
    public int bitDepth;
    public int fileType;

}
