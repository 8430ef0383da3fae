/*
 * When the dialog it is attached to is cancelled, sets hasChecked on the AboutActivity passed to
 * its constructor.
 */
package com.pridelin.record;

import android.content.DialogInterface;

final class AboutCancelListener implements DialogInterface.OnCancelListener {
	final AboutActivity aboutActivity;

	AboutCancelListener(AboutActivity activity) {
		aboutActivity = activity;
	}

	public final void onCancel(DialogInterface dialog) {
		aboutActivity.hasChecked = true;
	}
}
