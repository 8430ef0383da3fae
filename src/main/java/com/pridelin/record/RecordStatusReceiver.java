/*
 * Maps the recording service's broadcasts onto RecordPanel. Success, error and min end the session
 * through onRecordFinished with result codes 0, 1 and 2, and save shows the saving dialog.
 */
package com.pridelin.record;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telrovik.config.RecordParams;

final class RecordStatusReceiver  extends BroadcastReceiver {

    final RecordPanel panel;

    RecordStatusReceiver(RecordPanel panel) {
        this.panel = panel;
    }
    @Override
    public final void onReceive(Context context, Intent intent) {

        if ("com.telrovik.success".equals(intent.getAction())) {
            String path = intent.getStringExtra("file");
            // Falls back to RecordParams.useMtp when the isMTP extra is absent.
            boolean isMtp = intent.getBooleanExtra("isMTP",
                    RecordParams.useMtp);
            panel.onRecordFinished(path,isMtp,0);
        } else if ("com.telrovik.error".equals(intent.getAction())) {
            panel.onRecordFinished(null,false,1);

        }else if("com.telrovik.min".equals(intent.getAction())) {
            // Code 2 resets the panel without a callback or a toast.
            panel.onRecordFinished(null,false,2);
        }else if("com.telrovik.save".equals(intent.getAction())) {
            panel.idle = false;
            panel.showSavingDialog();
        }
    }
}
