/*
 * Runs PolyEncodeVideo over the shipped four-piece sample with a play record listing the pieces in
 * a merge order, and checks what it reports through PolyVideoEncodeImp: a first progress of 0 and
 * one failed result that carries a throwable. The encoder works off the main thread, so the test
 * alternates short real sleeps with idling the main looper until a result arrives.
 */
package com.ixtafen.poly.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.ixtafen.poly.imp.PolyVideoEncodeImp;
import com.ixtafen.poly.model.PolyPlayData;
import com.zaldelia.utils.ScreenUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PolyEncodeVideoTest {

    @Test
    public void readsThePlayedPiecesStartsTheEncoderAndReportsItsFailure() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ScreenUtils.init(context);
        // The encoder is given a file path, so the SVG asset is copied into the app's files
        // directory first.
        File svg = new File(context.getFilesDir(), "poly_art_1.svg");
        try (InputStream in = context.getAssets().open("poly_art/poly_art_1.svg");
             FileOutputStream out = new FileOutputStream(svg)) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
        PolyPlayData data = new PolyPlayData();
        // The order in which the four pieces were merged, read by the encoder as the play record.
        data.mergeKeys = new ArrayList<>(Arrays.asList(2, 0, 1, 3));
        List<Object> results = new ArrayList<>();
        List<Float> progress = new ArrayList<>();
        new PolyEncodeVideo(new PolyVideoEncodeImp() {
            @Override
            public String getSvgPath() {
                return svg.getPath();
            }

            @Override
            public PolyPlayData getPlayData() {
                return data;
            }

            @Override
            public String getVideoExportPath() {
                return new File(context.getCacheDir(), "video/poly.mp4").getPath();
            }

            @Override
            public void onProgressChange(float value) {
                progress.add(value);
            }

            @Override
            public void onCreateVideoResult(boolean state, Throwable throwable) {
                // Each call adds two entries, the success flag and the throwable, which the
                // assertions read at positions 0 and 1.
                results.add(state);
                results.add(throwable);
            }
        });
        // Up to 300 rounds of a 10 ms real sleep for the worker and 10 ms of main looper time for
        // posted callbacks; the loop stops as soon as a result has come.
        for (int i = 0; i < 300 && results.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // The played file is read and the encode starts (progress 0); Robolectric's MediaCodec
        // gives no input surface to draw on, so the encode ends in a reported failure.
        assertEquals(0f, progress.get(0), 0f);
        // Exactly two entries means the result callback ran once.
        assertEquals(2, results.size());
        assertFalse((Boolean) results.get(0));
        assertNotNull(results.get(1));
    }
}
