/*
 * Fills a RecordFile's format fields from the canonical 44-byte little-endian WAV header: channels
 * at byte 22, sample rate at bytes 24 to 27 and bits per sample at byte 34. Duration is computed
 * from the record's existing fileSize.
 */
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
		File wavFile = new File(file.filePath);
		// A missing file throws at once, while later I/O errors are only printed and leave the
		// record partly filled.
		if(!wavFile.exists()){
			throw new RuntimeException("file is not found:" + file.filePath);
		}
		byte[] datas = new byte[44];
		byte[] rateBytes = new byte[4];
		FileInputStream inputStream;
		try {
			inputStream = new FileInputStream(wavFile);
			BufferedInputStream bi = new BufferedInputStream(inputStream);
			DataInputStream di = new DataInputStream(bi);
			di.read(datas, 0, 44); // 读入头文件的44个字节
			rateBytes[0] = datas[24];
			rateBytes[1] = datas[25];
			rateBytes[2] = datas[26];
			rateBytes[3] = datas[27];
			byte chan = datas[22];
			byte bit = datas[34];
			di.close();
			// Assembled low byte first, and masking with 0xffL stops sign extension, so bytes 44
			// AC 00 00 give 0xAC44 = 44100.
			long sampleRate = (rateBytes[3] & 0xffL) << 24
					| ((rateBytes[2] & 0xffL) << 16)
					| ((rateBytes[1] & 0xffL) << 8)
					| ((rateBytes[0] & 0xffL) << 0);
			
			file.sampleRate = sampleRate;
			file.channels = chan;
			file.bitDepth = bit;
			// Any arithmetic failure, such as zero channels, a zero rate or a bit depth under 8,
			// sets duration to 0; otherwise fileSize 1764000 with 2 channels, 44100 Hz and 16 bits
			// gives 10.
			try{
				file.duration = file.fileSize / file.channels / file.sampleRate / (file.bitDepth / 8);
			}catch(Exception e){
				file.duration = 0L;
			}
			file.modifiedTime = wavFile.lastModified();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}
}
