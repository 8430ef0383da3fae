/*
 * Drives recording end to end. Phone.speak queues samples for the simulated microphone, and each
 * click on record_body starts, pauses or continues recording. Phone.runServices runs the service
 * that a click requested, and the tests watch the clock, the level meter and the button text. A
 * click on record_stop saves a WAV file, which readWav checks header first. Other tests cover
 * recordings that are too short, have no space, lack a media folder or fill the card, restoring a
 * paused session from its provider row and raw file, and headset broadcasts.
 */
package com.pridelin.record;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;

import com.telrovik.config.RecordParams;
import com.telrovik.db.RecordProvider;
import com.telrovik.ui.SoundView;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Record, pause and continue, stop and save, restore, headset. */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
    /**
     * The name the first recording gets in an emptied folder.
     */
    static final File FIRST = new File(Phone.MEDIA, "Voice001_1.wav");

    /** count samples of a square wave whose level is 1800, meter level 5. */
    static short[] tone(int count) {
        short[] samples = new short[count];
        for (int i = 0; i < count; i++) {
            // Alternates +1800 and -1800, so every sample has the same size.
            samples[i] = (short) (i % 2 == 0 ? 1800 : -1800);
        }
        return samples;
    }

    static int level(FinalRecorder app) throws Exception {
        // level is private in SoundView, so reflection reads the last meter value set.
        Field field = SoundView.class.getDeclaredField("level");
        field.setAccessible(true);
        return field.getInt(app.findViewById(R.id.sound_num));
    }

    static String clock(FinalRecorder app) {
        // Joins the minute and second fields as "mm:ss".
        return MainScreenTest.text(app, R.id.minute) + ":" + MainScreenTest.text(app, R.id.second);
    }

    static FinalRecorder startRecording(short[] samples) throws Exception {
        FinalRecorder app = Phone.openApp();
        // Samples are queued before the click so there is audio to read as soon as recording
        // starts; runServices then starts the service the click requested.
        Phone.speak(samples);
        app.findViewById(R.id.record_body).performClick();
        Phone.runServices();
        return app;
    }

    static void stopAndWaitForSave(FinalRecorder app) throws Exception {
        app.findViewById(R.id.record_stop).performClick();
        // Waits on the save toast rather than a fixed time; runServices then handles service
        // requests made while saving.
        Phone.waitFor(() -> "Recording saved".equals(ShadowToast.getTextOfLatestToast()));
        Phone.runServices();
    }

    /** The samples of a WAV file after checking its 44-byte header against the format given. */
    static short[] readWav(File file, int channels, int rate, int bits) throws Exception {
        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        int data = wav.capacity() - 44;
        assertEquals(0x46464952, wav.getInt(0)); // RIFF
        assertEquals(36 + data, wav.getInt(4));
        assertEquals(0x45564157, wav.getInt(8)); // WAVE
        assertEquals(16, wav.getInt(16));
        assertEquals(1, wav.getShort(20));
        assertEquals(channels, wav.getShort(22));
        assertEquals(rate, wav.getInt(24));
        // Byte rate and block align follow from the format: for mono 16-bit at 16000 Hz they are
        // 32000 and 2.
        assertEquals(rate * channels * bits / 8, wav.getInt(28));
        assertEquals(channels * bits / 8, wav.getShort(32));
        assertEquals(bits, wav.getShort(34));
        assertEquals(0x61746164, wav.getInt(36)); // data
        assertEquals(data, wav.getInt(40));
        // Two bytes per sample, read little-endian from offset 44.
        short[] samples = new short[data / 2];
        wav.position(44);
        wav.asShortBuffer().get(samples);
        return samples;
    }

    @Test
    public void recordsTheMicrophoneAndSavesAWavFileOnStop() throws Exception {
        Phone.mountStorage(100000);
        // 24000 samples last 1.5 s at 16000 Hz, enough for the clock to reach 00:01 while
        // recording goes on.
        short[] samples = tone(24000);
        FinalRecorder app = startRecording(samples);
        Phone.waitFor(() -> "00:01".equals(clock(app)));
        assertEquals("Pause", MainScreenTest.text(app, R.id.btn_record));
        assertEquals("Voice001_1.wav", MainScreenTest.text(app, R.id.audio_name));
        assertEquals(5, level(app));
        Cursor config = app.getContentResolver().query(RecordProvider.configUri, null, null, null, null);
        assertTrue(config.getColumnIndex("channelConfig") >= 0);
        config.close();

        stopAndWaitForSave(app);
        // Every sample spoken comes back unchanged, the .raw working file is not left behind, and
        // the app moves to the list page.
        assertArrayEquals(samples, readWav(FIRST, 1, 16000, 16));
        assertFalse(new File(Phone.MEDIA, "Voice001_1.raw").exists());
        assertEquals(1, app.viewPager.getCurrentItem());
        assertEquals("Voice001_1.wav", ((AudioItemHolder) app.playController.audioListView.getChildAt(0).getTag()).nameView.getText());
        assertEquals("Start", MainScreenTest.text(app, R.id.btn_record));
    }

    @Test
    public void pauseHoldsTheClockAndMeterAndContinueGoesOn() throws Exception {
        Phone.mountStorage(100000);
        FinalRecorder app = startRecording(tone(16000));
        Phone.waitFor(() -> "00:01".equals(clock(app)));

        // The second click pauses; idling carries out the pause before more samples are queued.
        app.findViewById(R.id.record_body).performClick();
        assertEquals("Continue", MainScreenTest.text(app, R.id.btn_record));
        shadowOf(Looper.getMainLooper()).idle();
        Phone.speak(tone(16000));
        // About 200 ms with the looper idled would let a running recorder read the new samples,
        // yet the clock and the meter must not move.
        for (int i = 0; i < 20; i++) {
            Phone.pause(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("00:01", clock(app));
        assertEquals(0, level(app));

        app.findViewById(R.id.record_body).performClick();
        assertEquals("Pause", MainScreenTest.text(app, R.id.btn_record));
        Phone.waitFor(() -> "00:02".equals(clock(app)) && level(app) == 5);
        stopAndWaitForSave(app);
        // One second before the pause and one after it make 32000 samples.
        assertEquals(32000, readWav(FIRST, 1, 16000, 16).length);
    }

    @Test
    public void underOneSecondIsNotSaved() throws Exception {
        Phone.mountStorage(100000);
        // 8000 samples last half a second. Stopping there sends the com.telrovik.min broadcast and
        // leaves the folder empty.
        FinalRecorder app = startRecording(tone(8000));
        Phone.waitFor(() -> level(app) == 5);
        app.findViewById(R.id.record_stop).performClick();
        Phone.waitFor(() -> "Start".equals(MainScreenTest.text(app, R.id.btn_record)));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(intent -> "com.telrovik.min".equals(intent.getAction())));
        assertEquals(0, Phone.MEDIA.list().length);
    }

    @Test
    public void noCardOrNoSpaceShowsTheLackOfSpaceToast() throws Exception {
        // No free blocks, and then no card at all, both give the same toast; the second start
        // requests no service.
        Phone.mountStorage(0);
        startRecording(tone(16000));
        Phone.waitFor(() -> "Not enough space on the SD card".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        startRecording(tone(16000));
        Phone.waitFor(() -> "Not enough space on the SD card".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void aMissingMediaFolderFailsTheRecordingWithoutACrash() throws Exception {
        Phone.mountStorage(100000);
        FinalRecorder app = Phone.openApp();
        // The folder is removed after the app opens, so the recording fails and the button returns
        // to Start.
        assertTrue(Phone.MEDIA.delete());
        app.findViewById(R.id.record_body).performClick();
        Phone.runServices();
        Phone.waitFor(() -> "Recording failed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Start", MainScreenTest.text(app, R.id.btn_record));
    }

    @Test
    public void aFullCardEndsTheRecordingAndSavesIt() throws Exception {
        // 12 blocks are 49152 bytes while 60000 samples need 120000, so the card fills before the
        // microphone runs out.
        Phone.mountStorage(12);
        FinalRecorder app = startRecording(tone(60000));
        Phone.waitFor(() -> "Recording saved".equals(ShadowToast.getTextOfLatestToast()));
        // The data reaches the free space less the service's reserve (its buffer, 8000 here, and 50) and fits in it.
        int bytes = 2 * readWav(FIRST, 1, 16000, 16).length;
        assertTrue(bytes >= 12 * 4096 - 8000 - 50 && bytes <= 12 * 4096);
        assertEquals("Start", MainScreenTest.text(app, R.id.btn_record));
    }

    @Test
    public void reopeningRestoresTheSessionAndResumesFromTheRawFile() throws Exception {
        Phone.mountStorage(100000);
        // A paused session row as the provider stores it; the raw file of its samples is written
        // below.
        ContentValues row = new ContentValues();
        row.put("audioname", "Voice001_1");
        row.put("total", "16000");
        row.put("maxSize", "3200000");
        row.put("state", RecordProvider.stateValues[RecordProvider.PAUSE]);
        row.put("channelCount", 1);
        row.put("frequence", 16000);
        row.put("record_bit", 16);
        row.put("isMTP", 0);
        row.put("isNotify", 1);
        row.put("wakescreen", 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(RecordProvider.updateUri, row);
        short[] before = tone(16000);
        Phone.MEDIA.mkdirs();
        // 16000 samples, 32000 bytes, which the restored clock shows as 00:01.
        DataOutputStream raw = new DataOutputStream(new FileOutputStream(new File(Phone.MEDIA, "Voice001_1.raw")));
        for (short sample : before) {
            raw.writeShort(sample);
        }
        raw.close();

        ActivityController<FinalRecorder> opened = Robolectric.buildActivity(FinalRecorder.class).setup();
        Phone.runServices();
        FinalRecorder app = opened.get();
        assertEquals("Continue", MainScreenTest.text(app, R.id.btn_record));
        assertEquals("Voice001_1.wav", MainScreenTest.text(app, R.id.audio_name));
        assertEquals("00:01", clock(app));
        // maxSize 3200000 at 32000 bytes a second gives 100 s, or 1min 40s, not the 3h shown for
        // the card's free space.
        assertEquals("Free time: 1min 40s", MainScreenTest.text(app, R.id.free_dish));

        Phone.speak(tone(16000));
        // Continue records one more second from the restored state, and the next click pauses
        // again before the activity is destroyed.
        app.findViewById(R.id.record_body).performClick();
        Phone.waitFor(() -> "00:02".equals(clock(app)));
        app.findViewById(R.id.record_body).performClick();
        Phone.runServices();
        opened.pause().stop().destroy();

        // Reopened while paused, stop saves every sample heard and Start works again.
        FinalRecorder again = Phone.openApp();
        assertEquals("Continue", MainScreenTest.text(again, R.id.btn_record));
        assertEquals("00:02", clock(again));
        stopAndWaitForSave(again);
        // The 16000 restored samples and the 16000 new ones are saved together, 32000 in all.
        assertEquals(32000, readWav(FIRST, 1, 16000, 16).length);
        short[] next = tone(16000);
        Phone.speak(next);
        again.findViewById(R.id.record_body).performClick();
        Phone.runServices();
        Phone.waitFor(() -> "00:01".equals(clock(again)));
        // Clears the earlier "Recording saved" toast so that the next wait sees the toast of this
        // save.
        ShadowToast.reset();
        stopAndWaitForSave(again);
        // The next recording in the same folder is named Voice001_2.wav and holds only the new
        // samples.
        assertArrayEquals(next, readWav(new File(Phone.MEDIA, "Voice001_2.wav"), 1, 16000, 16));
    }

    @Test
    public void headsetSetsTheRecordMode() throws Exception {
        Phone.mountStorage(100000);
        FinalRecorder app = Phone.openApp();
        // A plug broadcast with microphone 0 sets CAMCORDER as the record source, and one with
        // microphone 1 sets MIC.
        app.sendBroadcast(new Intent("android.intent.action.HEADSET_PLUG").putExtra("microphone", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MediaRecorder.AudioSource.CAMCORDER, RecordParams.recordMode);
        app.sendBroadcast(new Intent("android.intent.action.HEADSET_PLUG").putExtra("microphone", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MediaRecorder.AudioSource.MIC, RecordParams.recordMode);
    }
}
