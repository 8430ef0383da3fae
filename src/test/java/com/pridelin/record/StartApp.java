/*
 * Starts the app after mounting storage, saves a PNG of the whole window to target/screen.png and
 * prints each visible text, giving a look at the screen rather than a pass-or-fail check.
 */
package com.pridelin.record;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the launcher would, with the phone's part given: writes the main screen to
 * target/screen.png and prints the texts on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Phone.mountStorage(100000);
        FinalRecorder activity = Phone.openApp();
        View root = activity.getWindow().getDecorView();
        // The native graphics mode makes drawing into this bitmap give real pixels; the decor
        // view's size comes from the layout done when the app opened.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream("target/screen.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        printTexts(root);
    }

    /**
     * Walks the view tree depth first in child order; a TextView, which includes buttons and edit
     * fields, is printed only while it is shown.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
