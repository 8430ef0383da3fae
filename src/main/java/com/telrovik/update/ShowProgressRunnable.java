/*
 * Runs on the handler's thread, posted from doInBackground, and shows the progress dialog unless
 * the task is silent; its cancel listener sets the task's cancelled flag.
 */
package com.telrovik.update;

import com.telrovik.ui.ProgressDialog;
import com.pridelin.record.R;

final class ShowProgressRunnable implements Runnable {

    final UpdateCheckTask task;

    ShowProgressRunnable(UpdateCheckTask task) {
        this.task = task;
    }

    public final void run() {

        if (!task.silent) {
            task.progressDialog = new ProgressDialog(task.activity);
            task.progressDialog.setOnCancelListener(new CancelListener(this));
            task.progressDialog.show(task.activity.getResources().getString(R.string.check_update),
                    true);
        }
    }
}
