/*
 * Launches SplashActivity under Robolectric and waits for the intent it starts next. It then
 * builds that activity from the class named in the intent, prints every visible non-empty text in
 * its window and renders the window into a PNG. The second activity exists only after the splash
 * has handed over, so the two build steps must run in this order.
 */
package com.veltanix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltanix.mobile.hospital.ui.activity.SplashActivity;
import com.veltanix.test.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command: with the backend stand-in running, launches the app from its
 * launcher, lets the splash run its course, then prints the texts of the screen it reaches and
 * saves a screenshot of it to target/screen.png. Not part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun extends AppTest {

    @Test
    public void run() throws Exception {
        // waitForNext returns the intent the splash started, so the run follows whichever screen
        // the splash chooses rather than a fixed class.
        Intent next = waitForNext(Robolectric.setupActivity(SplashActivity.class));
        // The class is loaded by the name in the intent's component, and the same intent is passed
        // so its extras reach the screen; setup() takes it through create, start and resume.
        Activity screen = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
        waitFor(() -> true);
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        printTexts(root);
        // The decor view is measured with EXACTLY specs and laid out at 480x800, the same size as
        // the bitmap below, so the drawing fills the image whatever display size is emulated.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // folder is not there.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
    }

    /**
     * Depth-first walk: a view that is not VISIBLE cuts off its whole subtree, any TextView with
     * non-empty text prints indented, and ViewGroups recurse into their children in index order,
     * so buttons and edit fields print too.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
