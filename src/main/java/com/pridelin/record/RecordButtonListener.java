/*
 * Handles clicks on the record panel body and picks an action from the record button's current
 * label. With the start label it checks storage and the update state, then starts RecordService
 * with an intent that names the new file and describes the format. With the pause or continue
 * label it swaps the label and broadcasts a pause or start action.
 */
package com.pridelin.record;

import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.telrovik.config.RecordParams;
import com.telrovik.config.RecordSettings;
import com.telrovik.config.VersionChecker;
import com.telrovik.util.StorageInfo;
import com.telrovik.service.RecordService;
import com.telrovik.ui.ToastUtil;

final class RecordButtonListener implements View.OnClickListener {

    final RecordPanel panel;


    RecordButtonListener(RecordPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void onClick(View view) {

        // Clicks are ignored when pressed is false, which RecordTouchListener sets when the finger
        // leaves the body. They are also ignored when idle is false, which holds from
        // showSavingDialog until onRecordFinished.
        if (panel.pressed && panel.idle) {
            if (panel.startText.equals(panel.recordButton.getText().toString())) {
                if (!Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    ToastUtil.show(
                            panel.activity,
                            panel.activity.getResources().getString(
                                    R.string.lack_of_space));
                } else if (RecordSettings.isForceUpdate(panel.activity)
                        && VersionChecker.isVersionChanged(panel.activity)) {
                    ToastUtil
                            .show(panel.activity, panel.activity
                                    .getResources().getString(
                                    R.string.toast_msg_update_version));
                } else {

                    // newFileName returns the first free numbered name without an extension.
                    // remainingTime is re-read here so that maxSize carries the free space at the
                    // moment recording starts.
                    String fileName = RecordPanel.newFileName();
                    panel.remainingTime = StorageInfo
                            .getAvailableSpace();
                    Intent recordIntent = new Intent(panel.activity, RecordService.class);
                    recordIntent.putExtra("audioname", fileName);
                    recordIntent.putExtra("audioType", RecordParams.fileSuffix);
                    recordIntent.putExtra("audiopath", "/sdcard/finalrecord/media/" + fileName + RecordParams.fileSuffix);
                    // A new recording starts with total and state at 0.
                    recordIntent.putExtra("total", 0);
                    recordIntent.putExtra("maxSize", panel.remainingTime);
                    recordIntent.putExtra("state", 0);
                    recordIntent.putExtra("channelCount", RecordParams.channelCount);
                    recordIntent.putExtra("frequence", RecordParams.sampleRate);
                    recordIntent.putExtra("record_bit", RecordParams.bitsPerSample);
                    recordIntent.putExtra("isNotify", RecordParams.showNotify);
                    recordIntent.putExtra("isMTP", RecordParams.useMtp);
                    recordIntent.putExtra("wakescreen", RecordParams.wakeLockMode);

                    // The label stays on the start text here; in the shown code only
                    // RecordPanel.showRecordingFile sets it to the pause text.
                    panel.activity.startService(recordIntent);

                }
            } else if (panel.pauseText.equals(panel.recordButton.getText().toString())) {
                // Label flips first, so the next click takes the continue branch and sends
                // com.telrovik.start.
                panel.recordButton.setText(panel.continueText);
                Intent pause = new Intent("com.telrovik.pause");
                panel.activity.sendBroadcast(pause);
                // The meter is zeroed and stays at zero, because onRecordingUpdate returns early
                // while the label is the continue text.
                panel.soundView.setLevel(0);
            } else if (panel.continueText.equals(panel.recordButton.getText().toString())) {
                // Going back to the pause label lets onRecordingUpdate update the meter and timer
                // again.
                panel.recordButton.setText(panel.pauseText);
                Intent resume = new Intent("com.telrovik.start");
                panel.activity.sendBroadcast(resume);
            }
        }
    }
}
