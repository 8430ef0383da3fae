package com.telrovik.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

/**
 * Option lists of the settings screens, shown in an AlertDialog around the given view.
 */
public final class FrequencyDialogs {

    public static AlertDialog show(Activity activity, View view) {
        return createDialog(activity, view);
    }

    public static AlertDialog createDialog(Activity activity, View view) {
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setView(view);
        dialog.show();
        return dialog;
    }
}
