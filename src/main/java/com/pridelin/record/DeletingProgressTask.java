/*
 * Posted to the main thread before any file is deleted. It creates the controller's ProgressDialog
 * on first use, keeps it for later deletes and shows txt_deleting.
 */
package com.pridelin.record;

import com.telrovik.ui.ProgressDialog;

final class DeletingProgressTask implements Runnable {

	final DeleteFilesTask deleteTask;

	DeletingProgressTask(DeleteFilesTask deleteTask) {
		this.deleteTask = deleteTask;
	}

	public final void run() {
		if (deleteTask.controller.progressDialog == null) {
			deleteTask.controller.progressDialog = new ProgressDialog(
					deleteTask.controller.activity);
		}
		deleteTask.controller.progressDialog.show(
				deleteTask.controller.activity.getResources().getString(
						R.string.txt_deleting)

				, false);
	}
}
