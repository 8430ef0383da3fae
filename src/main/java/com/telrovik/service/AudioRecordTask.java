/*
 * Records PCM audio from the service's AudioRecord into its raw file on a worker thread, then
 * turns the capture into a WAV file or reports why it could not. The loop reads RecordService
 * fields (recording, paused, total, maxSize, buffer) that other code changes while it runs. It
 * also pushes the live amplitude and sample count into RecordProvider rows that are in the
 * recording state. Broadcasts report a save, a take that is too short, or a failure, and the
 * finally block resets the service and deletes the raw data whatever the outcome.
 */
package com.telrovik.service;

import android.content.ContentValues;
import android.content.Intent;

import com.telrovik.db.RecordProvider;
import com.telrovik.util.StorageInfo;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

final class AudioRecordTask implements Runnable {
    final RecordService service;

    AudioRecordTask(RecordService service) {
        super();
        this.service = service;
    }

    @Override
    public final void run() {
        DataOutputStream output = null;
        {
            try {
                try {
                    // Opens the raw file in append mode, so any bytes already in it stay ahead of
                    // the new samples; if it cannot be opened, an error broadcast goes out and the
                    // finally block still cleans up.
                    output = new DataOutputStream(
                            new BufferedOutputStream(new FileOutputStream(service.rawFile, true)
                            )
                    );
                } catch (IOException e) {

                    Intent intent = new Intent("com.telrovik.error");
                    service.sendBroadcast(intent);
                    return;
                }
                ContentValues values = new ContentValues();
                // total counts 16-bit samples and writeShort emits two bytes for each, so total *
                // 2 is the byte size of the new data; recording ends when the recording flag
                // clears or that size reaches maxSize.
                while (service.recording && (service.total * 2L < service.maxSize)) {
                    if (service.paused) continue;
                    double sum = 0;
                    int read = service.audioRecord.read(service.buffer, 0, service.buffer.length);
                    service.total = service.total + read;
                    for (int i = 0; i < read; i++) {
                        output.writeShort(service.buffer[i]);
                        sum += service.buffer[i] * service.buffer[i];
                    }
                    if (read > 0) {
                        // Root mean square of this read, truncated to int; for samples 3 and -4,
                        // sum is 25, 25 / 2 is 12.5, and the amplitude stored is 3.
                        int rms = (int) Math.sqrt(sum / read);
                        values.put("amplitude", rms);
                        values.put("total", String.valueOf(service.total));
                        service.getContentResolver()
                                .update(RecordProvider.updateUri,
                                        values,
                                        "state=?",
                                        new String[]{String.valueOf(RecordProvider.stateValues[1])}
                                );
                    }
                }
                service.audioRecord.stop();
                // Flushing moves the buffered samples into the raw file before copyWaveFile reads
                // it.
                output.flush();
                // Only a take for which calcDuration returns at least 1 is converted; shorter ones
                // get the min broadcast instead.
                if (StorageInfo.calcDuration(
                        service.total * 2L,
                        service.channelCount,
                        service.frequence,
                        service.recordBit
                ) >= 1) {
                    // 获取可用的文件
                    File file = RecordService.mediaFileOf(service, "wav");
                    Intent intent = new Intent("com.telrovik.save");
                    service.sendBroadcast(intent);
                    RecordService.copyWaveFile(service, service.rawFile, file);
                    Intent actIntent = new Intent("com.telrovik.success");
                    actIntent.putExtra("file", file.getPath());
                    actIntent.putExtra("isMTP", service.mtpEnabled);
                    service.sendBroadcast(actIntent);
                    if (service.mtpEnabled) {
                        service.scanner.scan(file.getPath(), "audio/*");
                    }
                } else {
                    Intent intent = new Intent("com.telrovik.min");
                    service.sendBroadcast(intent);
                }
            } catch (IOException e) {
                final Intent intent = new Intent("com.telrovik.error");
                service.sendBroadcast(intent);
            } finally {
                service.paused = false;
                service.total = 0;
                service.getContentResolver().delete(RecordProvider.stateUri, null, null);
                service.releaseWakeLock();
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                    }
                }
                service.rawFile.delete();
                RecordService.clearRecordingFlag(service);
                RecordService.clearRawFile(service);
                if (!service.mtpEnabled) {
                    service.stopSelf();
                }
            }
        }
    }
}
