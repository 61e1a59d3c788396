/*
 * main runs the single start method through JUnitCore, prints each failure's trace, and exits with
 * 0 on success or 1 on failure. start reaches the first board through Host, then draws the whole
 * decor view into an ARGB bitmap. GraphicsMode NATIVE is needed so that drawing on the Canvas
 * yields real pixels in the PNG.
 */
package eu.ralrozo.hashichallengeapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: runs the app in its host, Robolectric, from the launcher activity to
 * the first generated board, prints the window's title and writes target/screen.png. No test:
 * surefire does not run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        MainActivity activity = Host.startFirstGame().get();
        System.out.println("TITLE " + activity.getTitle());
        View root = activity.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so this depends on setup having laid out
        // the decor view.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory. The target folder must already exist, or
        // FileOutputStream throws FileNotFoundException.
        File out = new File("target/screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("SCREEN " + out.getAbsolutePath());
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Robolectric's main thread is no daemon: without the exit the JVM never ends.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
