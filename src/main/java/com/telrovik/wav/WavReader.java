package com.telrovik.wav;

import com.telrovik.model.RecordFile;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public final class WavReader {
	public static RecordFile readHeader(RecordFile file){
		File dir = new File(file.filePath);
		if(!dir.exists()){
			throw new RuntimeException("file is not found:" + file.filePath);
		}
		byte[] datas = new byte[44];
		byte[] leftDatas = new byte[4];
		FileInputStream inputStream;
		try {
			inputStream = new FileInputStream(dir);
			BufferedInputStream bi = new BufferedInputStream(inputStream);
			DataInputStream di = new DataInputStream(bi);
			di.read(datas, 0, 44); // 读入头文件的44个字节
			leftDatas[0] = datas[24];
			leftDatas[1] = datas[25];
			leftDatas[2] = datas[26];
			leftDatas[3] = datas[27];
			byte chan = datas[22];
			byte bit = datas[34];
			di.close();
			long time = (leftDatas[3] & 0xffL) << 24
					| ((leftDatas[2] & 0xffL) << 16)
					| ((leftDatas[1] & 0xffL) << 8)
					| ((leftDatas[0] & 0xffL) << 0);
			
			file.createTime = time;
			file.bitDepth = chan;
			file.channels = bit;
			try{
				file.fileSize = file.duration / file.bitDepth / file.createTime / (file.channels / 8);
			}catch(Exception e){
				file.fileSize = 0L;
			}
			file.modifiedTime = dir.lastModified();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}
}
