/*
 * Final UI step of a delete, run through mainHandler. It closes the progress dialog, redraws the
 * list, tells the SelectionListener and shows the no_audio tip when nothing is left.
 */
package com.pridelin.record;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.telrovik.config.RecordParams;
import com.telrovik.db.RecordProvider;

final class DeleteFinishTask implements Runnable {

	final DeleteFilesTask deleteTask;

	DeleteFinishTask(DeleteFilesTask deleteTask) {
		this.deleteTask = deleteTask;
	}

	public final void run() {
		deleteTask.controller.progressDialog.dismiss();
		deleteTask.controller.audioAdapter.notifyDataSetChanged();
		deleteTask.controller.callback.onSelectionCleared();
		if (deleteTask.controller.audioFiles.size() == 0) {
			deleteTask.controller.audioListView.setVisibility(View.GONE);
			deleteTask.controller.tipText.setVisibility(View.VISIBLE);
			deleteTask.controller.tipText.setText(R.string.no_audio);
		}

		// With useMtp set, it queries RecordProvider.stateUri. Only when the cursor is non-null
		// and empty does it broadcast ACTION_MEDIA_MOUNTED for the external storage root.
		if (RecordParams.useMtp) {
			Cursor cursor = deleteTask.controller.activity
					.getContentResolver().query(RecordProvider.stateUri, null,
							null, null, null);
			if (cursor != null && !cursor.moveToNext()) {
				Intent intent = new Intent(
						Intent.ACTION_MEDIA_MOUNTED,
						Uri.parse("file://"
								+ Environment.getExternalStorageDirectory()));
				deleteTask.controller.activity.sendBroadcast(intent);
			}
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
