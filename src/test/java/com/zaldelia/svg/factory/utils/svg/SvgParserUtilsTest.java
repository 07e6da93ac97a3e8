/*
 * Checks SvgParserUtils under Robolectric, which supplies the android.graphics classes the parser
 * uses. Each call that is expected to parse runs through offMainThread. This is because parserSvg
 * throws IllegalArgumentException on the test thread, which Robolectric treats as the main thread.
 * The cases cover a whole version-2 file fitted to a 200 x 200 view, version-1 colour and point
 * pairs, linear and radial gradients, and fallbacks for broken input and box sizes.
 */
package com.zaldelia.svg.factory.utils.svg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.graphics.Color;

import com.zaldelia.svg.factory.model.gradient.BaseGradient;
import com.zaldelia.svg.factory.model.gradient.LinearColor;
import com.zaldelia.svg.factory.model.gradient.RadialColor;
import com.zaldelia.svg.factory.model.svg.SvgBaseBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class SvgParserUtilsTest {

    /**
     * A version-2 file with a 100 x 100 box whose shape list is itself a JSON string. Its colour
     * entries ("cr") are strings again inside that, hence three levels of escaping. The middle
     * shape has the unknown type "zz".
     */
    private static final String POLY_ART = "{\"version\":2,\"boxSize\":\"[100.0, 100.0]\",\"svg\":\"["
            + "{\\\"st\\\":\\\"xpg\\\",\\\"ps\\\":\\\"[0,0,100,0,100,100]\\\",\\\"tc\\\":\\\"[50,50,20]\\\","
            + "\\\"cr\\\":\\\"{\\\\\\\"gm\\\\\\\":0,\\\\\\\"gc\\\\\\\":[\\\\\\\"#FF0000\\\\\\\"]}\\\"},"
            + "{\\\"st\\\":\\\"zz\\\",\\\"ps\\\":\\\"[0,0]\\\",\\\"cr\\\":\\\"{\\\\\\\"gm\\\\\\\":0,\\\\\\\"gc\\\\\\\":[\\\\\\\"#00FF00\\\\\\\"]}\\\"},"
            + "{\\\"st\\\":\\\"xpl\\\",\\\"ps\\\":\\\"[0,100,100,100]\\\",\\\"cr\\\":\\\"{\\\\\\\"gm\\\\\\\":0,\\\\\\\"gc\\\\\\\":[\\\\\\\"#0000FF\\\\\\\"]}\\\"}"
            + "]\"}";

    /**
     * Runs job on a fresh single-thread executor and blocks for the result; anything job throws
     * comes back wrapped in ExecutionException.
     */
    private static <T> T offMainThread(Callable<T> job) throws Exception {
        return Executors.newSingleThreadExecutor().submit(job).get();
    }

    @Test
    public void parsesPolyArtJsonIntoShapesFittedToTheView() throws Exception {
        // parserSvgAll reads from a path, so the JSON goes to a temporary file first.
        File file = File.createTempFile("poly_art", ".svg");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(POLY_ART);
        }
        List<SvgBaseBean> shapes = offMainThread(() -> SvgParserUtils.parserSvgAll(file.getPath(), 200, 200));

        // The unknown "zz" shape is skipped and takes no position.
        assertEquals(2, shapes.size());
        SvgBaseBean polygon = shapes.get(0);
        assertEquals("xpg", polygon.getSvgType());
        assertEquals(0, polygon.getPosition());
        // With "gm" 0 the single "gc" colour, #FF0000, becomes the default colour.
        assertEquals(Color.RED, polygon.getBaseGradient().getDefaultColor());
        // A 100 x 100 box fitted into 200 x 200 doubles every coordinate.
        assertArrayEquals(new float[]{0, 0, 200, 0, 200, 200}, polygon.getSvgParserPoints(), 0.01f);
        // The "tc" entry [50, 50, 20] gives the label centre, with 50 doubled to 100, and a
        // maximum text width of 20 that is not scaled.
        assertEquals(100f, polygon.getGCenterPoint().x, 0.01f);
        assertEquals(20f, polygon.getTextMaxWidth(), 0.01f);
        SvgBaseBean line = shapes.get(1);
        assertEquals("xpl", line.getSvgType());
        assertEquals(1, line.getPosition());
        assertEquals(Color.BLUE, line.getBaseGradient().getDefaultColor());
    }

    @Test
    public void refusesTheMainThreadAndUnknownVersions() throws Exception {
        assertThrows(IllegalArgumentException.class,
                () -> SvgParserUtils.parserSvg(2, "[]", new android.graphics.Matrix()));
        // An unknown version gives null, not an empty map.
        assertEquals(null, offMainThread(() -> SvgParserUtils.parserSvg(3, "[]", new android.graphics.Matrix())));
    }

    private static Map<Integer, SvgBaseBean> parse(int version, String svg) throws Exception {
        // A scale of 2 maps each point, so every mapped coordinate in these tests is twice its
        // input.
        android.graphics.Matrix doubling = new android.graphics.Matrix();
        doubling.setScale(2, 2);
        return offMainThread(() -> SvgParserUtils.parserSvg(version, svg, doubling));
    }

    @Test
    public void readsVersionOnePolygonsAsColourAndPointList() throws Exception {
        // Version 1 is an array of strings, each holding an ARGB colour int and a point string;
        // -65536 is 0xFFFF0000 (Color.RED) and -16776961 is 0xFF0000FF (Color.BLUE).
        Map<Integer, SvgBaseBean> shapes = parse(1,
                "[\"[-65536, \\\"[0.0, 0.0, 30.0, 0.0, 0.0, 30.0]\\\"]\", \"[-16776961, \\\"[30.0, 0.0, 30.0, 30.0, 0.0, 30.0]\\\"]\"]");
        assertEquals(2, shapes.size());
        assertEquals(Color.RED, shapes.get(0).getBaseGradient().getDefaultColor());
        assertEquals(Color.BLUE, shapes.get(1).getColor());
        assertArrayEquals(new float[]{0, 0, 60, 0, 0, 60}, shapes.get(0).getSvgParserPoints(), 0.01f);
        // Without text hints the label sits on the polygon's centre of gravity.
        assertEquals(20f, shapes.get(0).getGCenterPoint().x, 0.01f);
        assertEquals(20f, shapes.get(0).getGCenterPoint().y, 0.01f);
    }

    @Test
    public void mapsLinearAndRadialGradientPointsButNotTheRadius() throws Exception {
        String shape = "{\"st\":\"xr\",\"ps\":\"[0.0,0.0,10.0,10.0]\",\"tc\":\"[5.0,5.0,4.0]\",\"cr\":";
        // Three gradients on one rectangle. "gm" 1 is linear, with start and end points in "gp"
        // and stops in "go". "gm" 2 with three values is a centre and a radius. "gm" 2 with five
        // values adds a focal point after the centre.
        Map<Integer, SvgBaseBean> shapes = parse(2, "["
                + shape + "{\"gm\":1,\"gc\":[\"#FF0000\",\"#0000FF\"],\"gp\":\"[0.0,0.0,10.0,0.0]\",\"go\":\"[0.0,1.0]\"}},"
                + shape + "{\"gm\":2,\"gc\":[\"#FF0000\",\"#0000FF\"],\"gp\":\"[5.0,5.0,8.0]\"}},"
                + shape + "{\"gm\":2,\"gc\":[\"#80FF0000\",\"#0000FF\"],\"gp\":\"[5.0,5.0,1.0,2.0,8.0]\"}}]");
        LinearColor linear = (LinearColor) shapes.get(0).getBaseGradient();
        assertEquals(BaseGradient.MODE_LINEAR, linear.getMode());
        // End point x 10 doubles to 20, while positions and colours pass through unchanged.
        assertEquals(20f, linear.mEndPoint.x, 0.01f);
        assertArrayEquals(new float[]{0, 1}, linear.mPositions, 0f);
        assertArrayEquals(new int[]{Color.RED, Color.BLUE}, linear.mColors);
        RadialColor radial = (RadialColor) shapes.get(1).getBaseGradient();
        assertEquals(10f, radial.mOutPoint.x, 0.01f);
        assertEquals(null, radial.mInPoint);
        // The radius stays 8 because the matrix maps points only.
        assertEquals(8f, radial.mRadius, 0f);
        RadialColor focal = (RadialColor) shapes.get(2).getBaseGradient();
        // Focal point y 2 doubles to 4.
        assertEquals(4f, focal.mInPoint.y, 0.01f);
        // The alpha byte 0x80 survives in the ARGB int.
        assertEquals(0x80FF0000, focal.mColors[0]);
        // The label centre comes from "tc", mapped like the points.
        assertEquals("xr", shapes.get(0).getSvgType());
        assertEquals(10f, shapes.get(0).getGCenterPoint().x, 0.01f);
    }

    @Test
    public void badInputKeepsWhatWasReadOrFallsBackToDefaults() throws Exception {
        // The second entry lacks "ps": the shapes read before it are kept.
        Map<Integer, SvgBaseBean> shapes = parse(2, "[{\"st\":\"xc\",\"ps\":\"[5.0,5.0,5.0]\",\"tc\":\"[5.0,5.0,4.0]\","
                + "\"cr\":{\"gm\":0,\"gc\":[\"#00FF00\"]}},{\"st\":\"xc\",\"cr\":{\"gm\":0,\"gc\":[\"#00FF00\"]}}]");
        // The faulty second entry is not added, so the map holds one shape.
        assertEquals(1, shapes.size());
        assertEquals(Color.GREEN, shapes.get(0).getBaseGradient().getDefaultColor());
        // Text that is not JSON gives an empty map rather than null.
        assertEquals(0, parse(2, "not json").size());
        // A colour Color.parseColor cannot read is not a JSON fault and reaches the caller.
        assertThrows(java.util.concurrent.ExecutionException.class, () -> parse(2,
                "[{\"st\":\"xc\",\"ps\":\"[5.0,5.0,5.0]\",\"cr\":{\"gm\":0,\"gc\":[\"green-ish\"]}}]"));
        // An unreadable box string falls back to the given width and height, 500 and 400.
        assertArrayEquals(new float[]{500, 400}, SvgParserUtils.jsonToBoxSize("[500", 500, 400), 0f);
        // A readable box string wins over the defaults.
        assertArrayEquals(new float[]{300, 200}, SvgParserUtils.jsonToBoxSize("[300.0, 200.0]", 500, 400), 0f);
    }
}
