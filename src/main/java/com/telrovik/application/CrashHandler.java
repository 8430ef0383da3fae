/*
 * Installs a process-wide handler for uncaught exceptions. On a crash it shows a toast from a
 * helper thread, gathers the app version and Build fields into a map, and writes them with the
 * stack trace to a timestamped file on external storage. It then kills the process after a
 * three-second pause. The single eager instance must get init(Context) before any crash, because
 * the toast thread and the package lookup both read the stored context. init also keeps the
 * previous default handler, which uncaughtException consults only when the throwable is null.
 */
package com.telrovik.application;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * UncaughtException handler to catch the the uncaught fatal error.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Created eagerly at class load, so getInstance needs no locking and every caller shares this
     * one handler and its map.
     */
    private static CrashHandler instance = new CrashHandler();

    /** System default {@link Thread.UncaughtExceptionHandler} */
    private Thread.UncaughtExceptionHandler defaultHandler;

    /** Load when run time. */
    Context context;

    /**
     * Raw map of String keys to String values, filled by getDeviceInfo and read back in
     * saveCrashLog, which casts each key and value to String.
     */
    private Map deviceInfo = new HashMap();

    /**
     * Gives the readable part of the log file name, which has the form
     * crash-<yyyy-MM-dd-HH-mm-ss>-<epoch millis>.log.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");


    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    public final void init(Context context) {
        this.context = context;
        // Read before the replacement on the next line, otherwise the saved fallback would point
        // back to this handler.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable e) {
        boolean handled = false;

        if (e != null) {
            handled = true;

            //The uncaught exception information toast.
            new CrashToastThread(this).start();

            // Runs after the toast thread is started, so the toast and log collection proceed side
            // by side, and the log is written before the pause below.
            getDeviceInfo(this.context);

            saveCrashLog(e);

        }
        /**
         * The default {@link Thread.UncaughtExceptionHandler}
         * 
         * @see Thread#getDefaultUncaughtExceptionHandler()
         */
        if (!handled && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, e);
        } else {
            // For any non-null throwable, handled is true and control comes here: the 3000 ms
            // pause leaves the toast thread running before the process is killed, with
            // System.exit(1) following.
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    /**
     * Get the device info such as versionName,system version.
     * 
     * @param ctx Context
     */
    private void getDeviceInfo(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            // GET_ACTIVITIES is requested, but only versionName and versionCode are read; a
            // missing version name is stored as the text null.
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";
                deviceInfo.put("versionName", versionName);
                deviceInfo.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Reads the static fields of Build by reflection; for a static field the argument to get
        // is ignored, so passing an empty string works, and each field name becomes a map key,
        // e.g. MODEL maps to the device model text.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                deviceInfo.put(field.getName(), field.get("").toString());
                Log.d("CrashHandler", field.getName() + ":" + field.get(""));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Save the uncaught exception log to SDcard
     * 
     * @param ex Throwable
     * @return String Name of the crash log.
     */
    private String saveCrashLog(Throwable ex) {
        StringBuffer sb = new StringBuffer();
        // Each entry becomes a key=value line ending in CRLF, in the map's iteration order, ahead
        // of the stack traces.
        for (Map.Entry entry : (Set<Map.Entry>) deviceInfo.entrySet()) {
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            sb.append(key + "=" + value + "\r\n");
        }
        Writer writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);
        ex.printStackTrace(pw);
        Throwable cause = ex.getCause();
        // Print every nested cause as well.
        while (cause != null) {
            cause.printStackTrace(pw);
            cause = cause.getCause();
        }
        pw.close();
        String result = writer.toString();
        sb.append(result);

        long timestamp = System.currentTimeMillis();

        String time = dateFormat.format(new Date());
        String fileName = "crash-" + time + "-"
                + timestamp + ".log";

        // Writes only when external storage is mounted; otherwise, or when the write fails, null
        // is returned and no file is saved.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                String absFolderPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                        + File.separator + "crash";
                File folderFile = new File(absFolderPath);
                Log.i("CrashHandler", folderFile.toString());
                // mkdir creates just this one folder and its result is not checked; if it fails,
                // the stream below throws FileNotFoundException.
                if (!folderFile.exists())
                    folderFile.mkdir();
                FileOutputStream fos = new FileOutputStream(new File(folderFile, fileName));
                // getBytes uses the platform default charset.
                fos.write(sb.toString().getBytes());
                fos.close();
                return fileName;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


}
