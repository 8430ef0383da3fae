/*
 * Exercises the recordings page of FinalRecorder through its views. openList writes three WAV
 * files of known length, size and date plus one text file, opens the app and switches to the list
 * page. Each test then drives rows through tap, longPress and click, and each of these runs the
 * main looper so the UI settles before the asserts. selected reads the edit bar's count text, or
 * "none" when the bar is hidden.
 */
package com.pridelin.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The recordings list, play, select, rename, delete and share. */
@RunWith(RobolectricTestRunner.class)
public class ListTest {
    /**
     * The names follow the order by modified time: NEW is today, MIDDLE is in 2020 and OLD is in
     * 2019.
     */
    static final File NEW = new File(Phone.MEDIA, "new.wav");
    static final File MIDDLE = new File(Phone.MEDIA, "middle.wav");
    static final File OLD = new File(Phone.MEDIA, "old.wav");
    FinalRecorder app;
    ListView list;

    /** A mono 16-bit WAV file of dataBytes bytes of silence, last modified at the given time. */
    static void wav(File file, int rate, int dataBytes, long modified) throws Exception {
        // The header is 44 bytes, little-endian: chunk size 36 + dataBytes, PCM format 1, one
        // channel, the rate, byte rate rate * 2 and block align 2 for 16-bit mono, then the data
        // size.
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.putInt(0x46464952).putInt(36 + dataBytes).putInt(0x45564157).putInt(0x20746d66).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2)
                .putShort((short) 16).putInt(0x61746164).putInt(dataBytes);
        FileOutputStream out = new FileOutputStream(file);
        out.write(header.array());
        out.write(new byte[dataBytes]);
        out.close();
        // Set after the stream is closed, so the writes do not move the time again.
        file.setLastModified(modified);
    }

    /**
     * month is 1-based here while Calendar's is 0-based, hence month - 1; seconds are zeroed but
     * milliseconds keep the current value.
     */
    static long at(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, day, hour, minute, 0);
        return calendar.getTimeInMillis();
    }

    @Before
    public void openList() throws Exception {
        Phone.mountStorage(100000);
        Calendar now = Calendar.getInstance();
        // Today at 00:05, so the row reads "Today 00:05"; Calendar.MONTH is 0-based, hence + 1
        // before passing it to at.
        wav(NEW, 16000, 64000, at(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DATE), 0, 5));
        wav(MIDDLE, 16000, 100, at(2020, 3, 7, 9, 30));
        wav(OLD, 8000, 1200000, at(2019, 11, 2, 18, 4));
        // A non-WAV file in the folder that the list must leave out, so the count stays 3.
        new File(Phone.MEDIA, "notes.txt").createNewFile();
        app = Phone.openApp();
        list = app.playController.audioListView;
        // Opens the list page; idling runs what the page switch posted before any rows are read.
        app.findViewById(R.id.text_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The holder comes from the tag of a visible child view, so position counts from the first row
     * shown.
     */
    AudioItemHolder row(int position) {
        return (AudioItemHolder) list.getChildAt(position).getTag();
    }

    void longPress(int position) {
        // Calls the list's long-click listener directly with the row view and its position, then
        // idles so the edit bar updates.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    void tap(int position) {
        list.performItemClick(list.getChildAt(position), position, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    void click(int id) {
        app.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    String selected() {
        // The count text is only meaningful while the edit layer is visible.
        return app.editLayer.getVisibility() == View.VISIBLE ? app.selectedCountText.getText().toString() : "none";
    }

    /**
     * NEW holds 64000 data bytes at 16000 Hz mono 16-bit, which is 32000 bytes a second, so it
     * lasts 2 s and its 64044 bytes show as 62kb. MIDDLE's 100 bytes give 0 s and, with the
     * header, 144b. OLD's 1200000 bytes at 8000 Hz, 16000 bytes a second, give 75 s (01'15"), and
     * its 1200044 bytes show as 1mb.
     */
    @Test
    public void listsWavFilesNewestFirstWithNameLengthSizeAndDate() {
        assertEquals(3, list.getCount());
        assertEquals("new.wav", row(0).nameView.getText());
        assertEquals("Length: 00'02\"", row(0).durationView.getText());
        assertEquals("Size: 62kb", row(0).sizeView.getText());
        assertEquals("Today 00:05", row(0).createTimeView.getText());
        assertEquals("middle.wav", row(1).nameView.getText());
        assertEquals("Length: 00'00\"", row(1).durationView.getText());
        assertEquals("Size: 144b", row(1).sizeView.getText());
        assertEquals("2020\n3-7\n09:30", row(1).createTimeView.getText());
        assertEquals("Length: 01'15\"", row(2).durationView.getText());
        assertEquals("Size: 1mb", row(2).sizeView.getText());
    }

    /**
     * With the card removed, the list is hidden and the no-card view and its tip show instead.
     */
    @Test
    public void withoutStorageTheNoSdcardTipShows() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        FinalRecorder app = Phone.openApp();
        assertEquals("No SD card", MainScreenTest.text(app, R.id.tip));
        assertEquals(View.VISIBLE, app.findViewById(R.id.not_sdcard).getVisibility());
        assertEquals(View.GONE, app.playController.audioListView.getVisibility());
    }

    @Test
    public void tapPlaysTheFileOrToastsWhenItIsMissingOrAnUpdateIsForced() {
        tap(0);
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.fromFile(NEW), play.getData());
        assertEquals("audio/*", play.getType());

        // Once the file behind row 1 is deleted, tapping that row shows a toast instead of
        // starting an activity.
        MIDDLE.delete();
        tap(1);
        assertEquals("The audio file was not found", ShadowToast.getTextOfLatestToast());

        // A forced update set in the shared preferences blocks play even for a file that exists,
        // and no activity starts.
        app.getSharedPreferences("com_telrovik", 0).edit().putBoolean("key_forceupdate", true)
                .putString("key_version_name", "9.9").commit();
        tap(0);
        assertEquals("Please update to the new version first", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * The first long press shows the edit bar, and taps then toggle rows in and out of the
     * selection. Rename shows only while exactly one row is selected.
     */
    @Test
    public void selectionKeepsTheEditBarAndItsCount() {
        longPress(0);
        assertEquals("Selected 1 ", selected());
        assertEquals(View.VISIBLE, app.renameView.getVisibility());
        tap(1);
        assertEquals("Selected 2 ", selected());
        assertEquals(View.GONE, app.renameView.getVisibility());
        tap(1);
        assertEquals("Selected 1 ", selected());

        // Touching the count area offers Select all while some rows are unselected and Clear all
        // once every row is; Clear all hides the bar.
        click(R.id.tv_num_selected_parent);
        assertEquals("Select all", app.selectAllText.getText().toString());
        app.selectAllText.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Selected 3 ", selected());
        click(R.id.tv_num_selected_parent);
        assertEquals("Clear all", app.selectAllText.getText().toString());
        app.selectAllText.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("none", selected());

        // Hiding the edit bar also empties the controller's selection, not only the bar.
        longPress(2);
        click(R.id.hide_edittop);
        assertEquals("none", selected());
        assertEquals(0, app.playController.getSelectedCount());

        // The first back leaves selection mode, and only a second back finishes the activity.
        longPress(2);
        app.onBackPressed();
        assertEquals("none", selected());
        assertFalse(app.isFinishing());
        app.onBackPressed();
        assertTrue(app.isFinishing());
    }

    @Test
    public void renameRenamesTheFileAndRowButNeverOverwrites() throws Exception {
        longPress(0);
        click(R.id.rename);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText edit = dialog.findViewById(R.id.rename_edit);
        assertEquals("new", edit.getText().toString());
        edit.setText("talk");
        dialog.findViewById(R.id.sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(Phone.MEDIA, "talk.wav").exists());
        assertFalse(NEW.exists());
        assertEquals("talk.wav", row(0).nameView.getText());
        Phone.waitFor(() -> Phone.scanned.size() == 1 && Phone.scanned.get(0).contains("talk.wav"));

        // Row 0 is still selected after the first rename, so rename opens again; the dialog and
        // field found above are used again.
        click(R.id.rename);
        edit.setText("old");
        dialog.findViewById(R.id.sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("A file of that name exists", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(Phone.MEDIA, "talk.wav").exists());
        // OLD still has its 1200044 bytes, so the name clash did not overwrite it.
        assertEquals(1200044, OLD.length());
        assertEquals("talk.wav", row(0).nameView.getText());
        // Back clears the selection, so the tap that follows plays the row instead of toggling it.
        app.onBackPressed();
        tap(0);
        assertEquals(Uri.fromFile(new File(Phone.MEDIA, "talk.wav")), shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void deleteRemovesTheFilesOnAWorkerWithTheProgressDialog() throws Exception {
        longPress(0);
        tap(2);
        click(R.id.delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.remove_ok).performClick();
        Phone.waitFor(() -> list.getCount() == 1 && !NEW.exists() && !OLD.exists());
        assertEquals("none", selected());
        assertEquals("middle.wav", row(0).nameView.getText());
        // Some dialog that was shown carried the wait message "Deleting…" while the delete ran.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog.findViewById(R.id.wait_msg) != null
                && "Deleting…".equals(((TextView) dialog.findViewById(R.id.wait_msg)).getText().toString())));

        // Deleting the last recording hides the list and brings back the empty tip.
        longPress(0);
        click(R.id.delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.remove_ok).performClick();
        Phone.waitFor(() -> !MIDDLE.exists() && list.getVisibility() == View.GONE);
        assertEquals("No recordings yet", MainScreenTest.text(app, R.id.tip));
    }

    @Test
    public void shareSendsTheFirstSelectedFile() {
        longPress(2);
        tap(0);
        click(R.id.share);
        // The chooser carries the SEND intent in EXTRA_INTENT.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        assertEquals(Uri.fromFile(OLD), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Once the shared file is gone, share shows a toast instead.
        OLD.delete();
        click(R.id.share);
        assertEquals("The audio file was not found", ShadowToast.getTextOfLatestToast());
    }
}
