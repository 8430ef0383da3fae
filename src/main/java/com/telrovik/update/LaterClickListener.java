/*
 * Handles the later button of the update dialog. It records the time so non-forced prompts wait a
 * day. For a forced update it shows a notice and finishes the activity, so the user cannot go on
 * without updating.
 */
package com.telrovik.update;

import android.view.View;

import com.telrovik.config.RecordSettings;
import com.telrovik.ui.ToastUtil;
import com.pridelin.record.R;

final class LaterClickListener implements View.OnClickListener {

    final UpdateCheckTask task;

    LaterClickListener(UpdateCheckTask task) {
        this.task = task;
    }

    public final void onClick(View v) {
        task.dialog.dismiss();

        RecordSettings.saveLongTag(task.activity, "lastupdatetime", System.currentTimeMillis());
        boolean localBoolean = task.updateInfo.forceUpdate;

        if (localBoolean) {
            // 必须更新
            ToastUtil.show(task.activity, task.activity.getResources().getString(R.string.forceUpdate));
            task.activity.finish();
        }
    }
}
