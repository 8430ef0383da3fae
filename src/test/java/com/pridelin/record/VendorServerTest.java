/*
 * Runs the app's feedback, update check and update download against a VendorServer on this
 * machine, whose answers each test sets through serve. serve fixes the version name, the force
 * flag and the file behind /update.apk; a test may stop the server and call serve again to change
 * them. Results are awaited with Phone.waitFor on a toast, a dialog or a started activity.
 * stopServer frees the port after each test.
 */
package com.pridelin.record;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.telrovik.service.UpdateService;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import vendor.VendorServer;

/** Against the stand-in server: feedback, the update check and the update download. */
@RunWith(RobolectricTestRunner.class)
public class VendorServerTest {
    VendorServer server;
    /**
     * The update file's content, filled by serve and compared byte for byte with what the app
     * downloads.
     */
    byte[] apk = new byte[20000];
    Path file;

    VendorServer serve(String versionName, boolean forceUpdate) throws Exception {
        if (server != null) {
            server.stop();
        }
        new Random(7).nextBytes(apk);
        file = Files.createTempFile("update", ".apk");
        Files.write(file, apk);
        server = new VendorServer(versionName, forceUpdate, file);
        return server;
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Calling equals on the expected text keeps this false, not throwing, when no toast has been
     * shown.
     */
    static boolean toasted(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    /**
     * The latest dialog counts only while it is showing and only if it holds the update button, so
     * another dialog, such as a wait dialog, is not taken for it.
     */
    static Dialog updateDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.update) != null ? dialog : null;
    }

    @Test
    public void feedbackReachesTheServerOrGivesItsToasts() throws Exception {
        serve("1.0", false);
        Phone.mountStorage(100000);
        FinalRecorder app = Phone.openApp();
        SettingActivity settings = SettingsTest.settings(app);
        SettingsTest.click(settings, R.id.Opinion);
        FeedbackActivity feedback = Phone.follow(settings);
        EditText edit = feedback.findViewById(R.id.edittext);

        // A non-empty text is posted; on success the field is cleared and the wait dialog closed.
        edit.setText("Clear sound");
        SettingsTest.click(feedback, R.id.send);
        assertEquals("Sending…", ((TextView) feedback.waitDialog.findViewById(R.id.wait_msg)).getText().toString());
        Phone.waitFor(() -> toasted("Thank you for your feedback"));
        assertEquals("", edit.getText().toString());
        assertFalse(feedback.waitDialog.isShowing());
        assertEquals(1, server.feedbacks.size());
        // The body must carry the text as the intro inside a datas object, which is also what
        // makes the server answer 1.
        assertTrue(server.feedbacks.get(0).matches(".*\"datas\":\\{.*\"intro\":\"Clear sound\".*"));

        // The last send cleared the field, so this send is refused with a toast.
        SettingsTest.click(feedback, R.id.send);
        assertTrue(toasted("Please write something first"));

        // With the server gone the send fails, and the typed text stays for another try.
        server.stop();
        server = null;
        edit.setText("Again");
        SettingsTest.click(feedback, R.id.send);
        Phone.waitFor(() -> toasted("Sending failed, please try again"));
        assertEquals("Again", edit.getText().toString());
    }

    @Test
    public void theStartFindsANewerVersionAndUpdateNowDownloadsAndInstallsIt() throws Exception {
        serve("2.0", false);
        Phone.mountStorage(100000);
        // The folder of the download path is made first so the app has a place to write the file.
        new File(UpdateService.DOWNLOAD_PATH).getParentFile().mkdirs();
        Phone.openApp();
        Phone.waitFor(() -> updateDialog() != null);

        updateDialog().findViewById(R.id.update).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(toasted("Downloading the new version"));
        Phone.runServices();
        Context context = RuntimeEnvironment.getApplication();
        Phone.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Success means the whole file is under the path plus ".apk", no ".tmp" file is left, and
        // the last notification shows the downloaded icon.
        File downloaded = new File(UpdateService.DOWNLOAD_PATH + ".apk");
        assertEquals(Uri.fromFile(downloaded), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(apk, Files.readAllBytes(downloaded.toPath()));
        assertFalse(new File(UpdateService.DOWNLOAD_PATH + ".tmp").exists());
        List<Notification> notifications = shadowOf((NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(R.drawable.ic_notify_dled, notifications.get(notifications.size() - 1).icon);
    }

    @Test
    public void aDownloadWithNoLengthOrA404FailsAndInstallsNothing() throws Exception {
        // chunked makes the server send /update.apk with no Content-Length, and the app must treat
        // that as a failed download.
        serve("2.0", false).chunked = true;
        Phone.mountStorage(100000);
        new File(UpdateService.DOWNLOAD_PATH).getParentFile().mkdirs();
        // An old .apk is removed so that the later check that none exists means something.
        new File(UpdateService.DOWNLOAD_PATH + ".apk").delete();
        FinalRecorder app = Phone.openApp();
        Phone.waitFor(() -> updateDialog() != null);
        updateDialog().findViewById(R.id.update).performClick();
        Phone.runServices();
        Phone.waitFor(() -> toasted("Voice Recorder: download failed"));
        // The pause and idle give a late install intent time to appear before the test checks that
        // none was started.
        Phone.pause(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertFalse(new File(UpdateService.DOWNLOAD_PATH + ".apk").exists());

        // Tapping the failure notification tries again; now the file is gone from the server.
        server.chunked = false;
        // With the file deleted the server answers 404, so the retry must fail as well.
        Files.delete(file);
        ShadowToast.reset();
        Phone.runServices();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        // The newest notification is the failure one; sending its content intent starts the retry
        // that runServices then runs.
        notifications.get(notifications.size() - 1).contentIntent.send();
        Phone.runServices();
        Phone.waitFor(() -> toasted("Voice Recorder: download failed"));
    }

    @Test
    public void checkNewFromAboutAnswersNotNewNetworkErrorOrTheUpdateDialog() throws Exception {
        serve("1.0", false);
        Phone.mountStorage(100000);
        FinalRecorder app = Phone.openApp();
        AboutActivity about = SettingsTest.about(app);

        SettingsTest.click(about, R.id.check_new);
        Phone.waitFor(() -> toasted("This is the newest version"));
        // Stopping the server turns the same check into a network error.
        server.stop();
        server = null;
        SettingsTest.click(about, R.id.check_new);
        Phone.waitFor(() -> toasted("Network error"));
        // Version names compare part by part as numbers: 1.10 is newer than 1.9.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9";
        // serve can bind a fresh server because the old one is stopped and nulled.
        serve("1.10", false);
        SettingsTest.click(about, R.id.check_new);
        Phone.waitFor(() -> updateDialog() != null);
    }

    @Test
    public void aForcedUpdateLocksTheMainScreenAndLaterFinishesIt() throws Exception {
        // The force flag is sent as 1 in the version XML.
        serve("2.0", true);
        Phone.mountStorage(100000);
        FinalRecorder app = Phone.openApp();
        Phone.waitFor(() -> updateDialog() != null);
        Dialog dialog = updateDialog();

        ShadowToast.reset();
        // While the forced update is pending, the record area starts no service and the menu opens
        // no popup; each answers with the same toast, reset first so a stale toast can't pass.
        app.findViewById(R.id.record_body).performClick();
        Phone.runServices();
        assertTrue(toasted("Please update to the new version first"));
        assertNull(shadowOf(app).getNextStartedService());
        ShadowToast.reset();
        SettingsTest.click(app, R.id.menu_list);
        assertTrue(toasted("Please update to the new version first"));
        assertNull(app.menuPopup);

        // Declining a forced update shows a toast and finishes the main activity.
        dialog.findViewById(R.id.unupdate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(toasted("This version must be updated"));
        assertTrue(app.isFinishing());
    }
}
