/*
 * Renders the face to image files and asserts nothing. It builds the service and takes one engine
 * through the callbacks a watch would send, then draws an interactive frame and an ambient one.
 * Native graphics mode makes the bitmaps hold real pixels.
 */
package brisazo.greeteveryone.prayerwatchface;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.view.WindowInsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start: does the watch's part for the face (README: mvn test -Dtest=PrayerFaceStart) and
 * writes an interactive and an ambient frame to target/prayerface.png and
 * target/prayerface-ambient.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrayerFaceStart {

    @Test
    public void start() throws IOException {
        PrayerFace_W face = Robolectric.buildService(PrayerFace_W.class).create().get();
        CanvasWatchFaceService.Engine engine = face.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        // The holder's frame is set by hand to a 320-pixel square after onCreate.
        engine.getSurfaceHolder().getSurfaceFrame().set(0, 0, 320, 320);
        engine.onApplyWindowInsets(new WindowInsets.Builder().setRound(true).build());
        // An empty bundle leaves the low-bit ambient property unset.
        engine.onPropertiesChanged(new Bundle());
        engine.onVisibilityChanged(true);
        draw(engine, "target/prayerface.png");
        engine.onAmbientModeChanged(true);
        draw(engine, "target/prayerface-ambient.png");
    }

    private static void draw(CanvasWatchFaceService.Engine engine, String file) throws IOException {
        // Draws straight onto a bitmap's canvas rather than through invalidate, so the frame is
        // complete when onDraw returns.
        Bitmap frame = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        engine.onDraw(new Canvas(frame), engine.getSurfaceHolder().getSurfaceFrame());
        // FileOutputStream fails if the target folder is missing.
        try (FileOutputStream out = new FileOutputStream(file)) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + file);
    }
}
