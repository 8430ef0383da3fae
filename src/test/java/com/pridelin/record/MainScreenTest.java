/*
 * Checks the main screen on a mounted card: the record page's texts, tab clicks, and a finger
 * swipe built by swipe. Each of these changes the ViewPager's current page and which of line1 and
 * line2 is visible.
 */
package com.pridelin.record;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main screen, its two pages, the tabs and the swipe. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Shared with ListTest and RecordingTest to read any TextView's text by id.
     */
    static String text(FinalRecorder app, int id) {
        return ((TextView) app.findViewById(id)).getText().toString();
    }

    @Test
    public void opensWithRecordPanelAndListAndSwitchesPages() throws Exception {
        Phone.mountStorage(100000);
        FinalRecorder app = Phone.openApp();

        assertEquals(2, app.viewPager.getAdapter().getCount());
        assertEquals("Start", text(app, R.id.btn_record));
        // 100000 free blocks of 4 KiB are 409600000 bytes. At 16000 Hz mono 16-bit, 32000 bytes a
        // second, that is 12800 s, or 3h 33min 20s.
        assertEquals("Free time: 3h 33min 20s", text(app, R.id.free_dish));
        assertEquals("PCM Mono 16bit 16000 Hz", text(app, R.id.record_message));
        assertEquals("No recordings yet", text(app, R.id.tip));

        app.findViewById(R.id.text_play).performClick();
        assertEquals(1, app.viewPager.getCurrentItem());
        assertEquals(View.VISIBLE, app.line2.getVisibility());
        assertEquals(View.GONE, app.line1.getVisibility());

        // Dragging right from x 40 to 280 moves back to page 0.
        swipe(app.viewPager, 40, 280);
        assertEquals(0, app.viewPager.getCurrentItem());
        assertEquals(View.VISIBLE, app.line1.getVisibility());
        assertEquals(View.GONE, app.line2.getVisibility());

        app.findViewById(R.id.text_play).performClick();
        // The record tab returns to page 0 after the play tab has been used.
        app.findViewById(R.id.text_record).performClick();
        assertEquals(0, app.viewPager.getCurrentItem());
    }

    @Test
    public void freeTimeIsShownInSecondsMinutesOrHours() throws Exception {
        // 100 blocks give 409600 bytes, 12.8 s, shown as 12s; 2000 blocks give 8192000 bytes, 256
        // s, shown as 4min 16s.
        Phone.mountStorage(100);
        assertEquals("Free time: 12s", text(Phone.openApp(), R.id.free_dish));
        Phone.mountStorage(2000);
        assertEquals("Free time: 4min 16s", text(Phone.openApp(), R.id.free_dish));
    }

    /** A quick horizontal drag across the view, as a finger would make it. */
    static void swipe(View view, float fromX, float toX) {
        long down = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
        // Ten moves 10 ms apart, each a tenth of the way further, make a fast drag; the up event
        // comes at toX, 110 ms after the down.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 10, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, toX, y, 0));
        // Idling for a second lets the page settle after the fling before the test reads the
        // current item.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }
}
