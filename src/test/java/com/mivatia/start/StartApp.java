/*
 * Launches the app under Robolectric as a standalone program. main runs the nested Launch test
 * through JUnitCore, prints each failure trace and exits with 0 or 1. Launch finds the launcher
 * intent, builds that activity and prints its title, the visible texts and the web page URLs from
 * its view tree. It also names any activity the screen started and draws the window into a PNG.
 */
package com.mivatia.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as a user would, on Robolectric's Android: the launcher intent from the package
 * manager, the screen it opens, what that screen shows, and a PNG of its window (target/screen.png).
 */
public class StartApp {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // Running through JUnitCore lets RobolectricTestRunner set up the Android environment that
        // the test needs.
        Result result = JUnitCore.runClasses(Launch.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Launch {
        @Test
        public void launch() throws Exception {
            String pkg = RuntimeEnvironment.getApplication().getPackageName();
            Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
            // asSubclass throws a ClassCastException if the launcher component is not an Activity.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();

            System.out.println("Screen up: " + cls.getName());
            if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null) {
                System.out.println("Title: " + ((AppCompatActivity) activity).getSupportActionBar().getTitle());
            }
            View root = activity.getWindow().getDecorView();
            describe(root);
            // peekNextStartedActivity reads the queued intent without removing it.
            Intent next = shadowOf(activity).peekNextStartedActivity();
            if (next != null) System.out.println("It started: " + next.getComponent().getClassName());

            // The decor view is measured and laid out at exactly 480 by 800, the bitmap's size, so
            // the drawing fills the image.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                // PNG is lossless, so the quality value of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Window drawn to target/screen.png");
        }

        /**
         * Walks the tree depth first. A WebView prints its last loaded URL and is not descended
         * into. A TextView prints only when shown and non-empty. Any other ViewGroup is searched
         * child by child.
         */
        private static void describe(View view) {
            if (view instanceof WebView) {
                System.out.println("Web page: " + shadowOf((WebView) view).getLastLoadedUrl());
            } else if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
                System.out.println("Text: " + ((TextView) view).getText());
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) describe(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
