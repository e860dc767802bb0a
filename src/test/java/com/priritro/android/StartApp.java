/*
 * Runs as one Robolectric test with native graphics mode, so drawing produces real pixels. It
 * resolves the launcher intent from the package manager and sets up the splash. It idles the main
 * looper so Init can arrive, then builds whichever activity the splash started. Finally it draws
 * that activity's window into a PNG under target.
 */
package com.priritro.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.priritro.android.activities.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The README's start command (not part of the test run): boots PriritroApplication under
 * Robolectric with the API stand-in running, opens the launcher's screen (the splash, which loads
 * Init and routes), then the screen it reaches; prints it and saves its screenshot.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        PriritroApplication app = PriritroApplication.getInstance();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("Application started: " + app.getClass().getName() + "; launcher: " + launcher.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        idleMain();
        System.out.println("Init loaded from " + app.getBaseUrl() + "init: " + (app.getInit() != null));
        // The splash's next started intent names the screen it routed to. The class is loaded by
        // name, so the test follows any route without knowing it in advance.
        Intent next = shadowOf(splash).getNextStartedActivity();
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        // The routed activity is built from the splash's own intent, extras included.
        Activity home = Robolectric.buildActivity(screen, next).setup().get();
        idleMain();
        System.out.println("Reached: " + screen.getName() + " (" + home.getTitle() + ")");
        System.out.println("Screenshot: " + screenshot(home.getWindow().getDecorView(), new File("target/start-screen.png")));
    }

    private static String screenshot(View view, File file) throws IOException {
        // Width and height are at least 1, since createBitmap throws for a zero-sized view that
        // has not been laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value is ignored. try-with-resources closes the
            // stream even if compress fails.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }
}
