package com.ixtafen.dot2dot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;

/** Plays the shipped sample through Dot2DotViewImp, as Dot2DotActivity drives it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Dot2DotViewImpTest {
    private final Listener listener = new Listener();
    private Uri uri;

    static class Listener implements DotToDotListener {
        int completeOne, progress, finish;

        @Override public void onCompleteOne() { completeOne++; }
        @Override public void onProgressChange(float p) { progress++; }
        @Override public void onPlayFinish() { }
        @Override public void onFinish() { finish++; }
    }

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The app copies the asset to filesDir and opens it as a file uri.
        File file = new File(context.getFilesDir(), "dot2dot/dot2dot_1.svg");
        file.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open("dot2dot/dot2dot_1.svg");
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which stops the loop.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
        uri = Uri.fromFile(file);
    }

    /** In onCreate, as Dot2DotActivity does; the window then shows and gains focus. */
    private Dot2DotViewImp show(int[] lastIndexes, boolean expectComplete) {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        Dot2DotViewImp view = new Dot2DotViewImp(controller.get());
        controller.get().setContentView(view);
        view.setListener(listener);
        Dot2DotData data = new Dot2DotData();
        data.uri = uri;
        data.lastIndexes = lastIndexes;
        // onInitData returns whether the picture is already finished.
        assertEquals(expectComplete, view.onInitData(data));
        // Gaining focus starts the view's centring on the next dot; 1500 ms lets it end.
        controller.start().resume().visible().windowFocusChanged(true);
        idle(1500);
        return view;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down and up at one point 40 ms apart: a tap, not a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
        // Leaves time for the joining animation.
        idle(1000);
    }

    /** The hint centres the next dot at 5x; the tap then lands on it. */
    private static void tapNextDot(Dot2DotViewImp view) {
        // After the hint the next dot sits at the centre of the view.
        view.find();
        idle(1000);
        tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    /** The first line's #e53935, give or take anti-aliasing. */
    private static void assertRed(int pixel) {
        // Loose bounds, since anti-aliased pixels are blended with the background.
        assertTrue(Integer.toHexString(pixel), Color.alpha(pixel) > 100
                && Color.red(pixel) > 180 && Color.green(pixel) < 100 && Color.blue(pixel) < 100);
    }

    @Test
    public void playsTheSampleToTheEnd() {
        Dot2DotViewImp view = show(null, false);
        // Showing alone reports one completion, before any tap.
        assertEquals(1, listener.completeOne);

        view.find();
        idle(1000);
        // 36 content units (180 px at 5x) from the next dot, past the tap radius of 25.6: nothing.
        tap(view, view.getWidth() / 2f + 150, view.getHeight() / 2f + 100);
        assertNull(view.save().lastIndexes);
        assertFalse(view.isModify());
        assertEquals(0, listener.progress);

        tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
        // lastIndexes holds, per line, the index of the last joined dot.
        assertArrayEquals(new int[]{1, 0, 0}, view.save().lastIndexes);
        assertTrue(view.isModify());
        assertEquals(1, listener.progress);

        int taps = 1;
        // The cap ends the loop even if onFinish never comes.
        while (listener.finish == 0 && taps < 20) {
            tapNextDot(view);
            taps++;
        }
        // 7 + 4 + 4 dots in three lines: 12 connections, then onFinish once, and the finished
        // replay takes the play view's place.
        assertEquals(12, taps);
        assertEquals(1, listener.finish);
        // The last index of each line: 7, 4 and 4 dots.
        assertArrayEquals(new int[]{6, 3, 3}, view.save().lastIndexes);
        assertEquals(View.GONE, view.findViewById(R.id.dotView).getVisibility());
    }

    @Test
    public void savedProgressRestoresAndPreviewShowsIt() {
        Dot2DotViewImp view = show(null, false);
        tapNextDot(view);
        tapNextDot(view);
        int[] saved = view.save().lastIndexes;
        assertArrayEquals(new int[]{2, 0, 0}, saved);

        // Preview at 256 px = 1/8 of the content: the two connected segments of the first line
        // (896,1600)-(512,1600)-(512,960) are drawn, the next one towards (1024,448) is not.
        Bitmap preview = view.getPreviewBitmap(256, 256, false);
        // (88,200) is (704,1600)/8, the middle of the first segment; (64,160) is (512,1280)/8, the
        // middle of the second.
        assertRed(preview.getPixel(88, 200));
        assertRed(preview.getPixel(64, 160));
        // (96,88) is (768,704)/8, the middle of the segment not yet joined.
        assertEquals(Color.TRANSPARENT, preview.getPixel(96, 88));

        Dot2DotViewImp restored = show(saved.clone(), false);
        // 2 of 12 connections.
        assertEquals(2f / 12, restored.onGetProgress(), 1e-6);
        tapNextDot(restored);
        assertArrayEquals(new int[]{3, 0, 0}, restored.save().lastIndexes);

        // Every line at its last dot: the picture opens finished and previews the rendered SVG.
        Dot2DotViewImp finished = show(new int[]{6, 3, 3}, true);
        assertEquals(View.GONE, finished.findViewById(R.id.dotView).getVisibility());
        // The SVG fitted to 256 px and tinted black: the bottom of the house at y = 1600 / 8.
        Bitmap done = finished.getPreviewBitmap(256, 256, true);
        int bottom = done.getPixel(88, 200);
        // Tinted black: some alpha, no red. (10,10) lies outside the drawing.
        assertTrue(Integer.toHexString(bottom), Color.alpha(bottom) > 0 && Color.red(bottom) == 0);
        assertEquals(Color.TRANSPARENT, done.getPixel(10, 10));
    }
}
