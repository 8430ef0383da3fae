/*
 * Translates start, pause and stop broadcasts into RecordService state: each sets service.state to
 * the matching code and mirrors it into the RecordProvider state row, then acts on the recording.
 * Start calls startRecording; pause sets the paused flag that the capture loop checks and
 * refreshes the notification; stop deletes the state row, clears the recording flag and cancels
 * the notification. Other actions are ignored.
 */
package com.telrovik.service;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.telrovik.db.RecordProvider;
import com.pridelin.record.R;

final class RecordControlReceiver extends BroadcastReceiver {
    final RecordService service;

    RecordControlReceiver(RecordService service) {
        super();
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if ("com.telrovik.start".equals(intent.getAction())) {
            service.state = 1;
            ContentValues values = new ContentValues();
            values.put("state", RecordProvider.stateValues[1]);
            service.getContentResolver().update(RecordProvider.stateUri, values, null,
                    null);
            service.startRecording();
        } else if ("com.telrovik.pause".equals(intent.getAction())) {
            service.state = 2;
            ContentValues values = new ContentValues();
            values.put("state", RecordProvider.stateValues[2]);
            service.getContentResolver().update(RecordProvider.stateUri, values, null,
                    null);
            // The capture loop skips reading while this flag is set.
            service.paused = true;
            // The pause notification is shown only when notifications are enabled and both the
            // manager and an existing notification are present.
            if (service.notify && service.notificationManager != null && service.notification != null) {
                service.showNotification(service.getResources().getString(R.string.record_notify_pause_tickertext),
                        service.getResources().getString(R.string.record_notify_title),
                        service.getResources().getString(R.string.record_notify_pause_content));
            }
        } else if ("com.telrovik.stop".equals(intent.getAction())) {
            service.getContentResolver().delete(RecordProvider.stateUri, null, null);
            service.state = 0;
            RecordService.clearRecordingFlag(service);
            if (service.notify && service.notificationManager != null && service.notification != null) {
                service.notificationManager.cancel(service.notificationId);
            }
            // If no audio name is set at stop time, listeners get an error broadcast.
            if (service.audioName == null) {
                service.sendBroadcast(new Intent("com.telrovik.error"));
            }
        }
    }
}
