/*
 * Drives the app under Robolectric from the main screen's menu into the settings, audio quality,
 * general and about screens. It checks that each row opens its screen or intent, and that choices
 * land in the "com_telrovik" preferences. Every test starts from open(), which mounts storage and
 * opens the main activity; the static helpers click, settings and about are also used by
 * VendorServerTest. Saved values are checked twice: in the preferences directly, and in
 * RecordParams after those statics are overwritten and Phone.openApp runs again, which must read
 * them back.
 */
package com.pridelin.record;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.telrovik.config.RecordParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The menu, the settings screens and the about links. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    FinalRecorder app;

    /**
     * Runs before each test, so every test gets a fresh main activity over storage mounted with
     * the same size.
     */
    @Before
    public void open() throws Exception {
        Phone.mountStorage(100000);
        app = Phone.openApp();
    }

    /**
     * Idling the main looper after the click runs the work the click posted, such as dialog
     * dismissals, so the caller's next assertion sees its effect.
     */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The menu is opened with an idled click, then its settings row is tapped directly; the
     * activity that starts is picked up by Phone.follow.
     */
    static SettingActivity settings(FinalRecorder app) throws Exception {
        click(app, R.id.menu_list);
        app.gotoSettingText.performClick();
        return Phone.follow(app);
    }

    static AboutActivity about(FinalRecorder app) throws Exception {
        click(app, R.id.menu_list);
        app.gotoAboutText.performClick();
        return Phone.follow(app);
    }

    /**
     * Mode 0 is MODE_PRIVATE; the file name must match the one the app writes to, or every getInt
     * and getBoolean below falls back to its default.
     */
    SharedPreferences prefs() {
        return app.getSharedPreferences("com_telrovik", 0);
    }

    @Test
    public void menuAndSettingsRowsOpenTheirScreens() throws Exception {
        assertTrue(about(app) instanceof AboutActivity);

        // Each row click starts one activity and Phone.follow takes it, so the rows can be checked
        // one after another on the same settings screen.
        SettingActivity settings = settings(app);
        click(settings, R.id.frequency);
        assertTrue(Phone.follow(settings) instanceof AudioQualityActivity);
        click(settings, R.id.universal);
        assertTrue(Phone.follow(settings) instanceof SetOtherActivity);
        click(settings, R.id.Opinion);
        assertTrue(Phone.follow(settings) instanceof FeedbackActivity);
        click(settings, R.id.about_us);
        assertTrue(Phone.follow(settings) instanceof AboutActivity);

        click(settings, R.id.assess);
        // Only the action and the data host of the rating intent are checked.
        Intent rate = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market.android.com", rate.getData().getHost());
        click(settings, R.id.share);
        // The share row starts a chooser, so the real share intent is the one wrapped in its
        // EXTRA_INTENT extra.
        Intent share = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertEquals(settings.getString(R.string.share_content), share.getStringExtra(Intent.EXTRA_TEXT));
        click(settings, R.id.back);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void audioQualityIsSavedAndTheEncoderRateFollows() throws Exception {
        SettingActivity settings = settings(app);
        click(settings, R.id.frequency);
        AudioQualityActivity quality = Phone.follow(settings);
        // With nothing saved the screen shows 16000 Hz and 1.8 MB/min, which agrees with 16000
        // samples × 2 bytes × 60 s = 1,920,000 bytes ≈ 1.83 MB in units of 1,048,576 bytes.
        assertEquals("16000 Hz", text(quality, R.id.show_hz));
        assertEquals("1.8 MB/min", text(quality, R.id.rate));

        click(quality, R.id.set_Hz);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Picking a radio row saves the rate and closes the dialog; 44100 × 2 × 60 = 5,292,000
        // bytes ≈ 5.05, shown as 5.0 MB/min.
        quality.frequencyListView.findViewById(R.id.radio_44).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("44100 Hz", text(quality, R.id.show_hz));
        assertEquals("5.0 MB/min", text(quality, R.id.rate));
        assertEquals(44100, prefs().getInt("key_sample_rate", 0));

        // Stereo doubles the bytes to 10,584,000 ≈ 10.09, shown as 10.1 MB/min, and
        // RecordParams.channelCount changes at once, not only at the next start.
        click(quality, R.id.stereo);
        assertEquals("10.1 MB/min", text(quality, R.id.rate));
        assertEquals(AudioFormat.CHANNEL_IN_STEREO, prefs().getInt("key_channel_config", 0));
        assertEquals(2, RecordParams.channelCount);

        click(quality, R.id.set_Hz);
        quality.frequencyListView.findViewById(R.id.radio_8).performClick();
        // A stereo recording at 8000 Hz (Robolectric's buffer at 44100 Hz stereo is not whole frames).
        short[] samples = RecordingTest.tone(16000);
        FinalRecorder recorder = RecordingTest.startRecording(samples);
        Phone.waitFor(() -> "00:01".equals(RecordingTest.clock(recorder)));
        RecordingTest.stopAndWaitForSave(recorder);
        // The first saved file must hold exactly these samples as a 2-channel, 8000 Hz, 16-bit
        // WAV.
        assertArrayEquals(samples, RecordingTest.readWav(RecordingTest.FIRST, 2, 8000, 16));
        // Back to mono and 8-bit: 8000 × 1 byte × 60 = 480,000 bytes = 468.75 KB in units of 1024,
        // shown as 468.8 KB/min.
        click(quality, R.id.stereo);
        click(quality, R.id.v16_bit);
        assertEquals("468.8 KB/min", text(quality, R.id.rate));
        assertFalse(prefs().getBoolean("key_16bit", true));
        assertEquals(8, RecordParams.bitsPerSample);
        assertEquals(1, RecordParams.channelCount);

        // The statics are overwritten before reopening, so the values below can only come from the
        // preferences read at start.
        RecordParams.sampleRate = 16000;
        RecordParams.bitsPerSample = 16;
        Phone.openApp();
        assertEquals(8000, RecordParams.sampleRate);
        assertEquals(8, RecordParams.bitsPerSample);
    }

    @Test
    public void generalSettingsAreSavedAndReadBackAtTheNextStart() throws Exception {
        SettingActivity settings = settings(app);
        click(settings, R.id.universal);
        SetOtherActivity general = Phone.follow(settings);
        // With nothing saved, the recording wake lock row reads "Dim screen".
        assertEquals("Dim screen", text(general, R.id.text_1));

        // The third choice in the recording wake lock dialog shows as "Bright screen"; reopening
        // the dialog and picking the first choice sets the row to "Off".
        click(general, R.id.keepwake_record);
        general.wakeLockView.findViewById(R.id.wake_loca_3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Bright screen", text(general, R.id.text_1));
        assertFalse(general.wakeLockDialog.isShowing());
        click(general, R.id.keepwake_record);
        assertTrue(general.wakeLockDialog.isShowing());
        general.wakeLockView.findViewById(R.id.wake_loca_1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Off", text(general, R.id.text_1));
        // The same dialog serves the play wake lock under a changed title; its third choice saves
        // 2 under key_wake_lock_play and leaves text_1, the recording row, at "Off".
        click(general, R.id.keepwake_play);
        assertEquals("Keep awake while playing", general.wakeLockTitle.getText().toString());
        general.wakeLockView.findViewById(R.id.wake_loca_3).performClick();
        assertEquals(2, prefs().getInt("key_wake_lock_play", -1));
        assertEquals("Off", text(general, R.id.text_1));

        // Each tap flips a check box from its default, so every saved value asserted below is the
        // opposite of the default passed to getBoolean.
        click(general, R.id.check_mtp_item);
        click(general, R.id.check_notify_item);
        click(general, R.id.check_record);
        // 0 is the "Off" choice made above for recording.
        assertEquals(0, prefs().getInt("key_wake_lock_record", -1));
        assertTrue(prefs().getBoolean("key_is_mtp", false));
        assertFalse(prefs().getBoolean("key_is_notify", true));
        assertTrue(prefs().getBoolean("key_is_check_record", false));

        // The statics get values opposite to the saved ones, so only a reload at start can make
        // the assertions below pass.
        RecordParams.useMtp = false;
        RecordParams.showNotify = true;
        RecordParams.checkRecord = false;
        RecordParams.wakeLockMode = 1;
        RecordParams.playWakeLockMode = 0;
        Phone.openApp();
        assertTrue(RecordParams.useMtp);
        assertFalse(RecordParams.showNotify);
        assertTrue(RecordParams.checkRecord);
        assertEquals(0, RecordParams.wakeLockMode);
        assertEquals(2, RecordParams.playWakeLockMode);
    }

    @Test
    public void aboutLinksOpenTheVendorPage() throws Exception {
        AboutActivity about = about(app);
        // getNextStartedActivity removes the intent it returns, so each pass sees only the intent
        // its own click started; all five ids must lead to the same page.
        for (int id : new int[] {R.id.qrcode, R.id.nixiba, R.id.flash, R.id.compass, R.id.more}) {
            click(about, id);
            Intent link = shadowOf(about).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            assertEquals(Uri.parse("http://app.vendor.example/"), link.getData());
        }
    }
}
