/*
 * Shows the crash toast from a fresh thread. Looper.prepare gives the thread the looper a Toast
 * needs, and Looper.loop then blocks so the toast is processed until the process is killed.
 */
package com.telrovik.application;

import android.os.Looper;
import android.widget.Toast;

final class CrashToastThread extends Thread {

    final CrashHandler crashHandler;

    CrashToastThread(CrashHandler crashHandler) {
        this.crashHandler = crashHandler;
    }

    public final void run() {
        Looper.prepare();
        Toast.makeText(crashHandler.context, "\ufffd\u0731\ufffd\u01f8,\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ucce3,\ufffd\ufffd\ufffd\ufffd\ufffd\u02f3\ufffd",
                Toast.LENGTH_SHORT).show();
        Looper.loop();
    }
}
