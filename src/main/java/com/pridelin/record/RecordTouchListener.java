/*
 * Tracks the finger over the record panel's body. While the finger is inside the body's screen
 * bounds, the button, the timer and two label views take the pressed color and panel.pressed is
 * set. Outside the bounds they turn white and pressed is cleared. RecordButtonListener needs
 * pressed to be true before it acts, and lifting the finger triggers that click.
 */
package com.pridelin.record;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

final class RecordTouchListener implements View.OnTouchListener {

    final RecordPanel panel;

    RecordTouchListener(RecordPanel panel) {
        this.panel = panel;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // The bounds are measured on the first touch, after layout, and cached on the panel.
        if (panel.left == 0) {
            panel.body.getLocationOnScreen(panel.location);
            panel.left = panel.location[0];
            panel.top = panel.location[1];
            panel.bottom = panel.top + panel.body.getHeight();
            panel.right = panel.left + panel.body.getWidth();
        }
        boolean handled = false;
        final int action = event.getAction();
        // Raw coordinates are screen-relative, which matches the getLocationOnScreen bounds.
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                panel.pressed = true;
                panel.recordButton.setTextColor(0xffff4444);
                panel.minuteView.setTextColor(0xffff4444);
                panel.secondView.setTextColor(0xffff4444);
                panel.fenView.setTextColor(0xffff4444);
                panel.miaoView.setTextColor(0xffff4444);
                handled = true;
                break;
            case MotionEvent.ACTION_UP:
                // performClick runs RecordButtonListener.onClick. If the last move left the
                // bounds, pressed is false and the click does nothing.
                v.performClick();
                // falls through to reset the colors
            case MotionEvent.ACTION_CANCEL:
                panel.recordButton.setTextColor(Color.WHITE);
                panel.minuteView.setTextColor(Color.WHITE);
                panel.secondView.setTextColor(Color.WHITE);
                panel.fenView.setTextColor(Color.WHITE);
                panel.miaoView.setTextColor(Color.WHITE);
                handled = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving back inside the bounds re-arms the click.
                if (x >= panel.left && x <= panel.right && y >= panel.top && y <= panel.bottom) {
                    panel.pressed = true;
                    panel.recordButton.setTextColor(0xffff4444);
                    panel.minuteView.setTextColor(0xffff4444);
                    panel.secondView.setTextColor(0xffff4444);
                    panel.fenView.setTextColor(0xffff4444);
                    panel.miaoView.setTextColor(0xffff4444);
                    handled = true;
                } else {
                    panel.pressed = false;
                    panel.recordButton.setTextColor(Color.WHITE);
                    panel.minuteView.setTextColor(Color.WHITE);
                    panel.secondView.setTextColor(Color.WHITE);
                    panel.fenView.setTextColor(Color.WHITE);
                    panel.miaoView.setTextColor(Color.WHITE);
                    handled = true;
                }
                break;
        }
        return handled;
    }


}
