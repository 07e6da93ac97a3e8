package com.zaldelia.svg.factory.utils.svg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.graphics.Color;

import com.zaldelia.svg.factory.model.svg.SvgBaseBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class SvgParserUtilsTest {

    private static final String POLY_ART = "{\"version\":2,\"boxSize\":\"[100.0, 100.0]\",\"svg\":\"["
            + "{\\\"st\\\":\\\"xpg\\\",\\\"ps\\\":\\\"[0,0,100,0,100,100]\\\",\\\"tc\\\":\\\"[50,50,20]\\\","
            + "\\\"cr\\\":\\\"{\\\\\\\"gm\\\\\\\":0,\\\\\\\"gc\\\\\\\":[\\\\\\\"#FF0000\\\\\\\"]}\\\"},"
            + "{\\\"st\\\":\\\"zz\\\",\\\"ps\\\":\\\"[0,0]\\\",\\\"cr\\\":\\\"{\\\\\\\"gm\\\\\\\":0,\\\\\\\"gc\\\\\\\":[\\\\\\\"#00FF00\\\\\\\"]}\\\"},"
            + "{\\\"st\\\":\\\"xpl\\\",\\\"ps\\\":\\\"[0,100,100,100]\\\",\\\"cr\\\":\\\"{\\\\\\\"gm\\\\\\\":0,\\\\\\\"gc\\\\\\\":[\\\\\\\"#0000FF\\\\\\\"]}\\\"}"
            + "]\"}";

    private static <T> T offMainThread(Callable<T> job) throws Exception {
        return Executors.newSingleThreadExecutor().submit(job).get();
    }

    @Test
    public void parsesPolyArtJsonIntoShapesFittedToTheView() throws Exception {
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
        assertEquals(Color.RED, polygon.getBaseGradient().getDefaultColor());
        // A 100 x 100 box fitted into 200 x 200 doubles every coordinate.
        assertArrayEquals(new float[]{0, 0, 200, 0, 200, 200}, polygon.getSvgParserPoints(), 0.01f);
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
        assertEquals(null, offMainThread(() -> SvgParserUtils.parserSvg(3, "[]", new android.graphics.Matrix())));
    }
}
