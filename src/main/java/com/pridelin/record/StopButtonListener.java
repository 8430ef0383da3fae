/*
 * Stops a session: while recording it broadcasts com.telrovik.stop. Otherwise it deletes the state
 * rows and resets the panel through onRecordFinished with code 1, which also shows record_fail.
 */
package com.pridelin.record;

import android.content.Intent;
import android.view.View;

import com.telrovik.db.RecordProvider;

final class StopButtonListener implements View.OnClickListener {

    final RecordPanel panel;

    StopButtonListener(RecordPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void onClick(View view) {
        if (panel.recording) {
            Intent stopIntent = new Intent("com.telrovik.stop");
            panel.activity.sendBroadcast(stopIntent);
        } else {
            panel.activity.getContentResolver().delete(RecordProvider.stateUri, null, null);
            panel.onRecordFinished(null, false, 1);
        }
    }
}
