/*
 * Shared test harness for the app. mountStorage resets the simulated card, the media folder, the
 * service table, the scan log and the microphone. openApp builds FinalRecorder, then runServices
 * carries out the service start and stop requests the app queued. speak adds samples, which the
 * ShadowAudioRecord source hands out in order through hear. Tests call mountStorage first, because
 * hear reads the spoken array that mountStorage sets.
 */
package com.pridelin.record;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The phone's part under Robolectric: storage, the microphone, and the services that the app
 * starts and stops, run as Android would run them.
 */
final class Phone {
    static final File MEDIA = new File("/sdcard/finalrecord/media");
    /**
     * Running services are keyed by class name, so a later start intent reaches the same instance
     * and a stop destroys it.
     */
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** What the media store was asked to scan. */
    static final List<String> scanned = new CopyOnWriteArrayList<>();
    /**
     * speak makes spoken longer; heard is how many of its samples the microphone has already
     * returned.
     */
    private static short[] spoken;
    private static int heard;

    /** Mounts the card with freeBlocks free blocks of 4 KiB and empties the media folder. */
    static void mountStorage(int freeBlocks) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The total, free and available block counts are all set to freeBlocks.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), freeBlocks, freeBlocks, freeBlocks);
        File[] files = MEDIA.listFiles();
        // Only the folder's direct entries are deleted; a missing folder gives null, and nothing
        // is done.
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
        services.clear();
        scanned.clear();
        // Registers MediaStoreProvider under the authority "media", so calls made there land in
        // scanned.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        spoken = new short[0];
        heard = 0;
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                int n = hear(data, offset, size);
                if (n == 0) {
                    pause(5);
                }
                return n;
            }
        });
    }

    /** Starts the app as the launcher does and runs what it asked of the phone. */
    static FinalRecorder openApp() throws Exception {
        FinalRecorder activity = Robolectric.buildActivity(FinalRecorder.class).setup().get();
        // Carries out the service requests made during the activity's setup before returning.
        runServices();
        return activity;
    }

    /** Opens the activity that the given one asked for, as Android would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Activity from) throws Exception {
        // Takes the next started-activity intent and builds the class it names, passing that
        // intent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The microphone hears these samples after those it heard before. */
    static synchronized void speak(short[] samples) {
        // Appends the new samples, keeping those spoken earlier but not yet heard.
        short[] all = Arrays.copyOf(spoken, spoken.length + samples.length);
        System.arraycopy(samples, 0, all, spoken.length, samples.length);
        spoken = all;
    }

    /**
     * Synchronized with speak because reads may come on a thread other than the test's.
     */
    private static synchronized int hear(short[] data, int offset, int size) {
        // n is the smaller of size and the samples left, and never below 0: with 24000 spoken,
        // 20000 heard and size 8000, n is 4000.
        int n = Math.max(0, Math.min(size, spoken.length - heard));
        System.arraycopy(spoken, heard, data, offset, n);
        heard += n;
        return n;
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each round idles the main looper and then checks the condition. A false result sleeps 10
        // ms, and after ten seconds an AssertionError ends the test.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; pause(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
        }
        throw new AssertionError("timed out");
    }

    /** Creates, starts, stops and destroys the app's services as it asked, then runs the main looper. */
    @SuppressWarnings("unchecked")
    static void runServices() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // First destroys services that called stopSelf, removing them through the iterator while
        // iterating.
        for (Iterator<ServiceController<? extends Service>> it = services.values().iterator(); it.hasNext(); ) {
            ServiceController<? extends Service> service = it.next();
            if (shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
                it.remove();
            }
        }
        // Next, each stopService request destroys the matching service; a stop for a service that
        // is not running is ignored.
        for (Intent stopped; (stopped = app.getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> service = services.remove(stopped.getComponent().getClassName());
            if (service != null) {
                service.destroy();
            }
        }
        // Last, each start builds and creates the service on its first start, then delivers
        // onStartCommand with the intent, flags 0 and start id 1.
        for (Intent started; (started = app.getNextStartedService()) != null; ) {
            String name = started.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), started).create();
                services.put(name, service);
            }
            service.withIntent(started).startCommand(0, 1);
        }
        // Runs the main-looper work the services posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The phone's media store: it keeps what it is asked to scan. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Records the method, arg and extras as one string; returning null gives the caller no
            // result.
            scanned.add(method + " " + arg + " " + extras);
            return null;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Turns an interrupt into an unchecked exception, so callers need no throws clause.
     */
    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
