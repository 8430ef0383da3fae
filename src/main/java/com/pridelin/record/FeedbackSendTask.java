/*
 * Sends the feedback text through FeedbackClient on whatever thread runs it. It reports success as
 * what 0, or failure as 1, to feedbackHandler.
 */
package com.pridelin.record;

import android.os.Message;

import com.telrovik.update.FeedbackClient;

final class FeedbackSendTask implements Runnable {
	final FeedbackActivity feedbackActivity;
	String message;
	public FeedbackSendTask(FeedbackActivity activity, String message) {
		this.feedbackActivity = activity;
		this.message = message;
	}
	
	public final void run() {
		// Reset before sending so that a cancel left over from an earlier send does not suppress
		// this result.
		feedbackActivity.sendCancelled = false;
		boolean result = FeedbackClient.sendFeedback(
				feedbackActivity, message);
		if (!feedbackActivity.sendCancelled) {
			Message msg = feedbackActivity.feedbackHandler
					.obtainMessage();
			if (result) {
				msg.what = 0;
			} else {
				msg.what = 1;
			}
			feedbackActivity.feedbackHandler.sendMessage(msg);
		}
	}
}
