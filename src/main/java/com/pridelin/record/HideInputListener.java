/*
 * Dialog cancel listener that hides the soft keyboard from renameEdit's window. It fetches the
 * InputMethodManager again each time and stores it on the controller.
 */
package com.pridelin.record;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

final class HideInputListener implements DialogInterface.OnCancelListener {

	final AudioListController controller;

	HideInputListener(AudioListController controller) {
		this.controller = controller;
	}

	public final void onCancel(DialogInterface dialog) {
		controller.inputMethodManager = (InputMethodManager) controller.activity
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		controller.inputMethodManager.hideSoftInputFromWindow(
				controller.renameEdit.getWindowToken(), 0);
	}
}
