/*
 * When run, adds the saved file to the top of playController's list, moves the pager to page 1 and
 * shows the record_success toast.
 */
package com.pridelin.record;

import com.telrovik.ui.ToastUtil;

final class RecordSuccessTask implements Runnable {
	final FinalRecorder finalRecorder;
	private final String filePath;
	private final boolean isMtp;
	RecordSuccessTask(FinalRecorder recorder, String filePath, boolean isMtp) {
		finalRecorder = recorder;
		this.filePath = filePath;
		this.isMtp = isMtp;
	}
	public final void run() {
		finalRecorder.playController.addRecording(filePath);
		finalRecorder.viewPager.setCurrentItem(1);
		ToastUtil.show(
				finalRecorder,
				finalRecorder.getResources().getString(
						R.string.record_success));
	}
}
