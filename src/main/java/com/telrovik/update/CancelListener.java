/*
 * When the user cancels the update progress dialog, flags the owning task so onPostExecute drops
 * the result; the network fetch itself keeps running.
 */
package com.telrovik.update;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {

    final ShowProgressRunnable parentRunnable;

    CancelListener(ShowProgressRunnable parentRunnable) {
        this.parentRunnable = parentRunnable;
    }

    public final void onCancel(DialogInterface dialog) {
        parentRunnable.task.cancelled = true;
    }
}
