/*
 * Runs PolyMaterialActivity over one hand-written SVG file and checks the JSON it writes. convert
 * puts small.svg into a folder in external storage, types the folder name into the screen and
 * clicks a converter button. It then polls while R.id.view is still shown, and afterwards expects
 * svg-json/small.svg to exist beside the source. One test feeds that JSON back through
 * SvgParserUtils; the other reads the overlap button's output fields directly. Native graphics
 * mode makes the Android graphics classes compute real results under Robolectric.
 */
package com.zaldelia.svg.factory.factory;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.zaldelia.svg.factory.R;
import com.zaldelia.svg.factory.model.svg.SvgBaseBean;
import com.zaldelia.svg.factory.utils.svg.SvgParserUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PolyMaterialActivityTest {

    /** Writes {@code svg} as small.svg into a new folder, then runs the converter button {@code button} over it. */
    private static File convert(String folder, String svg, int button) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        // mkdirs returns false for a folder that already exists, so isDirectory lets a reused
        // folder through.
        assertTrue(dir.mkdirs() || dir.isDirectory());
        try (FileWriter writer = new FileWriter(new File(dir, "small.svg"))) {
            writer.write(svg);
        }
        PolyMaterialActivity activity = Robolectric.buildActivity(PolyMaterialActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.ed)).setText(folder);
        // button picks the conversion mode, tv_svg_json or tv_svg_overlap in these tests.
        activity.findViewById(button).performClick();

        File json = new File(dir, "svg-json/small.svg");
        // Runs up to 300 rounds of a 10 ms sleep plus 10 ms of looper time, and ends early once
        // the view is hidden, which the test takes as the end of the conversion.
        for (int i = 0; i < 300 && activity.findViewById(R.id.view).isShown(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(json.exists());
        return json;
    }

    @Test
    public void convertsTheSvgFilesOfAFolderIntoPolyArtJsonThatTheParserReads() throws Exception {
        File json = convert("poly_src", "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"100\" height=\"100\" viewBox=\"0 0 100 100\">"
                + "<style>.a{fill:#ff0000;}.b{fill:#0000ff;}</style>"
                + "<polygon class=\"a\" points=\"0,0 100,0 0,100\"/>"
                + "<polygon class=\"b\" points=\"100,0 100,100 0,100\"/></svg>", R.id.tv_svg_json);

        // The parser runs on a separate thread and get() waits for it, rethrowing any failure
        // wrapped in an ExecutionException.
        List<SvgBaseBean> shapes = Executors.newSingleThreadExecutor()
                .submit(() -> SvgParserUtils.parserSvgAll(json.getPath(), 100, 100)).get();
        assertEquals(2, shapes.size());
        // Class a fills #ff0000 and class b fills #0000ff, so the shapes keep document order with
        // Color.RED, then Color.BLUE.
        assertEquals(Color.RED, shapes.get(0).getBaseGradient().getDefaultColor());
        assertEquals(Color.BLUE, shapes.get(1).getBaseGradient().getDefaultColor());
        // Points are flattened into x,y pairs: the first triangle's corners are (0,0), (100,0) and
        // (0,100).
        assertArrayEquals(new float[]{0, 0, 100, 0, 0, 100}, shapes.get(0).getSvgParserPoints(), 0.01f);
    }

    @Test
    public void overlapConversionKeepsPathsAndReadsTransformListsAndTheViewBoxSize() throws Exception {
        File json = convert("poly_overlap", "<svg xmlns=\"http://www.w3.org/2000/svg\" viewBox=\"10 10 100 100\">"
                + "<style>.a{fill:#ff0000;}</style>"
                + "<rect class=\"a\" width=\"10\" height=\"10\" transform=\"translate(10 0) skewX(45)\"/>"
                + "<path class=\"a\" d=\"M10 10 L50 10 L50 50 Z\"/></svg>", R.id.tv_svg_overlap);
        JSONObject read = new JSONObject(new String(Files.readAllBytes(json.toPath()), StandardCharsets.UTF_8));
        // The viewBox's width and height, whatever its origin.
        assertEquals("[100.0, 100.0]", read.getString("boxSize"));
        JSONArray shapes = read.getJSONArray("svg");
        assertEquals(2, shapes.length());
        // Skewed along x first, then moved 10 to the right, as SVG applies a list from its right end.
        JSONArray rect = new JSONArray(shapes.getJSONObject(0).getString("ps"));
        float[] corners = new float[rect.length()];
        for (int i = 0; i < corners.length; i++) corners[i] = (float) rect.getDouble(i);
        // The rect's corners (0,0), (10,0), (10,10), (0,10) under skewX(45) add their y to x,
        // giving (0,0), (10,0), (20,10), (10,10); translate(10 0) then gives the asserted 10,0
        // 20,0 30,10 20,10.
        assertArrayEquals(new float[]{10, 0, 20, 0, 30, 10, 20, 10}, corners, 0.01f);
        // The path, second in the list, has st set to xp.
        assertEquals("xp", shapes.getJSONObject(1).getString("st"));
    }
}
