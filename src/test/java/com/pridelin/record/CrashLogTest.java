/*
 * Checks what the app does with an uncaught exception thrown on a plain worker thread after
 * openApp. The failure must kill the process and request exit status 1. It must also leave exactly
 * one file in the crash folder, holding the version name, the exception and its cause. NoExit
 * turns the exit request into a recorded status and an exception, so the test run goes on.
 */
package com.pridelin.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.os.Process;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

/** An uncaught exception on any thread is written to the crash log and ends the process. */
@RunWith(RobolectricTestRunner.class)
public class CrashLogTest {

    /** Keeps the process's end from ending the test run, and tells the status it was given. */
    static final class NoExit extends SecurityManager {
        /**
         * Volatile because the exit request may come on the failing worker thread, while the test
         * thread reads the field after join.
         */
        volatile Integer status;

        @Override
        public void checkExit(int status) {
            this.status = status;
            throw new SecurityException("exit " + status);
        }

        /**
         * Allowing every other permission keeps normal work from being refused, including the
         * later setSecurityManager(null).
         */
        @Override
        public void checkPermission(Permission permission) {
        }
    }

    @Test
    @SuppressWarnings("removal")
    public void anUncaughtExceptionIsLoggedAndEndsTheProcess() throws Exception {
        Phone.mountStorage(100000);
        Phone.openApp();
        NoExit noExit = new NoExit();
        System.setSecurityManager(noExit);
        try {
            Thread worker = new Thread(() -> {
                throw new IllegalStateException("worker failed", new ArithmeticException("cause"));
            });
            worker.start();
            // Waits at most 20 s for the worker, and with it the exception handling, to end.
            worker.join(20000);
        } finally {
            // Removed in finally so a failure here cannot leave exits blocked for later tests.
            System.setSecurityManager(null);
        }
        assertEquals(Integer.valueOf(1), noExit.status);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        File[] logs = new File(Environment.getExternalStorageDirectory(), "crash").listFiles();
        assertEquals(1, logs.length);
        // The name is crash- followed by a four-digit group, five dash-led two-digit groups and a
        // trailing number, ending in .log.
        assertTrue(logs[0].getName().matches("crash-\\d{4}(-\\d\\d){5}-\\d+\\.log"));
        String log = new String(Files.readAllBytes(logs[0].toPath()), "UTF-8");
        assertTrue(log.contains("versionName=1.0"));
        assertTrue(log.contains("java.lang.IllegalStateException: worker failed"));
        assertTrue(log.contains("java.lang.ArithmeticException: cause"));
    }
}
