package com.pridelin.record;

import android.content.DialogInterface;

/**
 * Sets sendCancelled when the wait dialog is cancelled. FeedbackSendTask checks this after sending
 * and then posts no result.
 */
final class FeedbackCancelListener implements DialogInterface.OnCancelListener {
	final FeedbackActivity feedbackActivity;
	FeedbackCancelListener (FeedbackActivity activity) {
		feedbackActivity = activity;
	}
	public final void onCancel(DialogInterface dialog) {
		feedbackActivity.sendCancelled = true;
	}
}
