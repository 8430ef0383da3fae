/*
 * Show listener that showRenameDialog attaches. Each time the dialog appears, it stores a fresh
 * InputMethodManager on the controller and asks it to show the keyboard for renameEdit with
 * SHOW_IMPLICIT.
 */
package com.pridelin.record;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

final class ShowInputListener implements DialogInterface.OnShowListener {

	final AudioListController controller;

	ShowInputListener(AudioListController controller) {
		this.controller = controller;
	}

	public final void onShow(DialogInterface dialog) {
		controller.inputMethodManager = (InputMethodManager) controller.activity
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		controller.inputMethodManager.showSoftInput(controller.renameEdit,
				InputMethodManager.SHOW_IMPLICIT);
	}
}
