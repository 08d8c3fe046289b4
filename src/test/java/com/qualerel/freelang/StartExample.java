/*
 * Runs the whole launch against a local HTTP server, with native graphics so screens can be drawn
 * to bitmaps. The server's address goes into the system property before InitialActivity is built,
 * and the server is stopped in the finally block even when a step fails.
 */
package com.qualerel.freelang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.qualerel.freelang.activities.InitialActivity;
import com.qualerel.freelang.utilities.ConfigFreelang;
import com.sun.net.httpserver.HttpServer;

import dictserver.DictionaryServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: plays Android's part for the app. It starts the stub dictionary server, points the
 * app at it, launches InitialActivity as the launcher does, lets the splash run out and starts
 * the activity the app asks for, saving a PNG of each screen under target/screens/.
 * Run with: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DownloadManagerShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from the server address on
        // the next line; the data path is relative to the working directory.
        HttpServer server = DictionaryServer.start(0, new File("stubs/server/data"));
        System.setProperty(ConfigFreelang.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            Activity splash = Robolectric.buildActivity(InitialActivity.class, launcher).setup().get();
            save(splash);
            // Ten seconds of looper time gives the splash ample room to start its next screen
            // before the intent is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

            Intent next = shadowOf(splash).getNextStartedActivity();
            // The next screen is not fixed; it depends on what the launch found, so its class is
            // loaded by name from the intent.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity screen = Robolectric.buildActivity(type, next).setup().get();
            // Runs work the new screen posted during setup, so the saved image shows it filled in.
            shadowOf(Looper.getMainLooper()).idle();
            save(screen);
        } finally {
            server.stop(0);
        }
    }

    private static void save(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view has its laid-out size after setup; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
        // Creates target/screens on first use; the result is ignored because an existing folder
        // also gives false.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Reached screen: " + activity.getClass().getSimpleName() + " -> " + file);
    }
}
