/*
 * Handles FeedbackSendTask's result on the thread that owns the handler. A what of 0 toasts
 * feedback_success and clears contentEdit, and 1 toasts feedback_error.
 */
package com.pridelin.record;

import android.os.Handler;
import android.os.Message;

import com.telrovik.ui.ToastUtil;

final class FeedbackHandler extends Handler {
	final FeedbackActivity feedbackActivity;

	FeedbackHandler(FeedbackActivity activity) {
		feedbackActivity = activity;
	}

	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 0: {
			ToastUtil.show(feedbackActivity, feedbackActivity.getResources()
					.getString(R.string.feedback_success));
			feedbackActivity.contentEdit.setText("");
		}
			break;
		case 1: {
			ToastUtil.show(feedbackActivity, feedbackActivity.getResources()
					.getString(R.string.feedback_error));
		}
			break;
		default:
			break;
		}

		// Whatever the message, the wait dialog is closed if it exists and is still showing.
		if (feedbackActivity.waitDialog != null
				&& feedbackActivity.waitDialog.isShowing()) {
			feedbackActivity.waitDialog.dismiss();
		}
	}
}
