/*
 * Worker-thread body of the remove action. It posts the progress step, then repeatedly deletes the
 * first selected file and removes that entry from both lists until none remain. The lists shrink
 * even when File.delete fails. Finally it posts DeleteFinishTask.
 */
package com.pridelin.record;

import com.telrovik.model.RecordFile;

import java.io.File;

final class DeleteFilesTask implements Runnable {
	final AudioListController controller;

	DeleteFilesTask(AudioListController controller) {
		this.controller = controller;
	}

	public final void run() {
		controller.mainHandler.post(new DeletingProgressTask(this));
		while (controller.selectedFiles.size() > 0) {
			new File(((RecordFile) controller.selectedFiles.get(0)).filePath)
					.delete();
			controller.audioFiles.remove(controller.selectedFiles.get(0));
			controller.selectedFiles.remove(0);
		}
		controller.mainHandler.post(new DeleteFinishTask(this));
	}

}
