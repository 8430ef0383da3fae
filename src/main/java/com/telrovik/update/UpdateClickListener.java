/*
 * Handles the update-now button. It closes the dialog and records the prompt time so non-forced
 * prompts pause for a day. It then shows an updating notice and passes the feed's download URL to
 * UpdateService.startUpgrade.
 */
package com.telrovik.update;

import android.view.View;

import com.telrovik.config.RecordSettings;
import com.telrovik.service.UpdateService;
import com.telrovik.ui.ToastUtil;
import com.pridelin.record.R;

final class UpdateClickListener implements View.OnClickListener {

    final UpdateCheckTask task;

    UpdateClickListener(UpdateCheckTask task) {
        this.task = task;
    }

    public final void onClick(View v) {
        task.dialog.dismiss();

        RecordSettings.saveLongTag(task.activity, "lastupdatetime", System.currentTimeMillis());

        // 提醒
        ToastUtil.show(task.activity, task.activity.getResources().getString(R.string.qr_toast_vition_updating));

        UpdateService.startUpgrade(task.activity, task.updateInfo.downloadUrl);
    }
}
