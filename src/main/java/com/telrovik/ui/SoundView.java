package com.telrovik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Level meter of the record panel: ten bars, the first level of them lit.
 */
public class SoundView extends View {
    private int level;
    private final Paint paint = new Paint();

    public SoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** level is 0 to 10. */
    public final void setLevel(int level) {
        this.level = level;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int barWidth = getWidth() / 10;
        for (int i = 0; i < 10; i++) {
            paint.setColor(i < level ? 0xffff4444 : 0xff455a64);
            canvas.drawRect(i * barWidth + 2, 0, (i + 1) * barWidth - 2, getHeight(), paint);
        }
    }
}
