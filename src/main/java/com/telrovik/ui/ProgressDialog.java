/*
 * Wraps one Dialog built from the wait_dialog style and layout. show sets the message TextView's
 * text and whether the user may cancel, then displays the dialog, and a listener passed to
 * setOnCancelListener hears that cancel.
 */
package com.telrovik.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.pridelin.record.R;

/**
 * Wait dialog with one line of text, built on the wait_dialog layout and style.
 */
public final class ProgressDialog {
    private final Dialog dialog;
    private final TextView messageView;

    public ProgressDialog(Context context) {
        dialog = new Dialog(context, R.style.wait_dialog);
        dialog.setContentView(R.layout.wait_dialog);
        // The view is looked up once, after setContentView has inflated the layout, so show only
        // has to set its text.
        messageView = (TextView) dialog.findViewById(R.id.wait_msg);
    }

    public final void show(String message, boolean cancelable) {
        messageView.setText(message);
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    public final void dismiss() {
        dialog.dismiss();
    }

    public final void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        dialog.setOnCancelListener(listener);
    }
}
