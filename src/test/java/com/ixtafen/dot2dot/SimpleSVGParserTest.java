/*
 * Tests SimpleSVGParser against small SVG documents written to temp files and against the sample
 * shipped in assets. parse must map polyline points from the viewBox into a square content space
 * and take each line's stroke colour from its style, its attribute or its enclosing group. It must
 * also skip one-dot lines and throw IOException on bad input. svgMinStrokeWidth must produce SVG
 * text that renders the lines where parse puts the dots. Its other forms must leave out circles or
 * polylines, or recolour every line.
 */
package com.ixtafen.dot2dot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;

import com.caverock.androidsvg.SVG;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SimpleSVGParserTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** A 1024 x 512 viewBox at (100,100): twice as large in the content square, centred. */
    private static final String RULES = "<svg xmlns=\"http://www.w3.org/2000/svg\" viewBox=\"100 100 1024 512\">"
            + "<g stroke=\"rgb(0,0,255)\" style=\"stroke:#0f0\"><polyline points=\"100,100 612,356\"/></g>"
            + "<polyline points=\"100,100,200 100\" stroke=\"navy\"/>"
            + "<polyline points=\"5,5\" stroke=\"#f00\"/>"
            + "<polyline points=\"1e2-1 2.5.5\" style=\"stroke: url(#g)\"/></svg>";

    /**
     * Each call writes a fresh temp file, so no test shares or overwrites another's input.
     */
    private static Uri file(String svg) throws IOException {
        File file = File.createTempFile("dot2dot", ".svg");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(svg);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void parseMapsPointsToTheContentSquareWithTheirStrokeColours() throws Exception {
        List<SimpleSVGParser.PolylineData> lines = SimpleSVGParser.parse(context, file(RULES));

        // The one-dot polyline is skipped.
        assertEquals(3, lines.size());
        // The 1024-wide viewBox is scaled by 2 into a 2048-unit square, and its 512-unit height
        // (1024 once scaled) is centred with a 512 offset. So (100,100) maps to ((100-100)*2,
        // (100-100)*2+512) = (0,512), and (612,356) maps to ((512)*2, 256*2+512) = (1024,1024).
        assertArrayEquals(new float[]{0, 512, 1024, 1024}, lines.get(0).points, 1e-3f);
        // Inherited from the group, whose style wins over its attribute.
        assertEquals(Color.GREEN, lines.get(0).color);
        // The same rule gives (200,100) → (200,512); the points attribute may mix commas and
        // spaces.
        assertArrayEquals(new float[]{0, 512, 200, 512}, lines.get(1).points, 1e-3f);
        // The named colour navy resolves to opaque #000080.
        assertEquals(0xFF000080, lines.get(1).color);
        // Numbers run together as SVG allows: 1e2, -1, 2.5, .5. A gradient stroke reads as black.
        assertArrayEquals(new float[]{0, 310, -195, 313}, lines.get(2).points, 1e-3f);
        // The same mapping yields the third line's numbers: y -1 → (-101)*2+512 = 310, x 2.5 →
        // (-97.5)*2 = -195, and y .5 → 313.
        assertEquals(Color.BLACK, lines.get(2).color);
        // The dot after a finished line's last one is its last one.
        assertArrayEquals(new float[]{1024, 1024}, lines.get(0).getPoint(2), 0);

        // The sample as shipped, read from the assets.
        List<SimpleSVGParser.PolylineData> sample =
                SimpleSVGParser.parse(context, Uri.parse("asset:///dot2dot/dot2dot_1.svg"));
        // The shipped sample has three polylines, the first with seven dots, which matches the 7 +
        // 4 + 4 dots that Dot2DotViewImpTest plays.
        assertEquals(3, sample.size());
        assertEquals(7, sample.get(0).count());
        assertEquals(Color.parseColor("#1e88e5"), sample.get(1).color);
    }

    @Test
    public void parseRefusesBadInput() throws Exception {
        // Each case must throw IOException: a non-numeric coordinate, an odd count of numbers, a
        // document whose only shape is a path, a root other than svg, truncated XML, and an http
        // uri.
        assertThrows(IOException.class, () -> SimpleSVGParser.parse(context,
                file("<svg><polyline points=\"1,2 x,3\"/></svg>")));
        assertThrows(IOException.class, () -> SimpleSVGParser.parse(context,
                file("<svg><polyline points=\"1,2 3,4 5\"/></svg>")));
        assertThrows(IOException.class, () -> SimpleSVGParser.parse(context,
                file("<svg><path d=\"M0 0L9 9\"/></svg>")));
        assertThrows(IOException.class, () -> SimpleSVGParser.parse(context,
                file("<html><polyline points=\"0,0 9,9\"/></html>")));
        assertThrows(IOException.class, () -> SimpleSVGParser.parse(context,
                file("<svg><polyline points=\"0,0 9,9\"")));
        assertThrows(IOException.class, () -> SimpleSVGParser.parse(context,
                Uri.parse("http://example.com/dot2dot_1.svg")));
    }

    @Test
    public void svgMinStrokeWidthRendersWhereParsePutsTheDots() throws Exception {
        Uri rules = file(RULES);
        // Stroke 16 in a 1024-unit viewBox is 4 px at 256 px; the first line runs from (0,512) to
        // (1024,1024) in content units, i.e. through (64,96) at 256 px.
        SVG svg = SVG.getFromString(SimpleSVGParser.svgMinStrokeWidth(context, rules, 16, false, true));
        Bitmap bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        svg.renderToCanvas(new Canvas(bitmap));
        // Content point (512,768) is the midpoint of the first line and lands at (64,96) at 1/8
        // scale; the 4 px stroke covers it in the group's green.
        assertEquals(Color.GREEN, bitmap.getPixel(64, 96));
        // (64,40) is (512,320) in content units, away from every line, so it stays transparent.
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(64, 40));

        Uri sample = Uri.parse("asset:///dot2dot/dot2dot_1.svg");
        String full = SimpleSVGParser.svgMinStrokeWidth(context, sample, 4, false, true);
        // With a minimum width of 4, no stroke-width of 3 may remain in the output.
        assertFalse(full.contains("stroke-width=\"3\""));
        assertTrue(full.contains("<circle") && full.contains("<polyline"));
        String details = SimpleSVGParser.svgMinStrokeWidth(context, sample, 6, true, true, true);
        assertTrue(details.contains("<circle") && !details.contains("<polyline"));
        // Lines only, all in the given colour: the same dots read back.
        String lines = SimpleSVGParser.svgMinStrokeWidth(context, sample, 6, false, false, true, "#123456");
        assertFalse(lines.contains("<circle"));
        // The lines-only output is parsed back from a temp file, and each line must come back with
        // the same points as the sample (delta 0) in opaque #123456.
        List<SimpleSVGParser.PolylineData> read = SimpleSVGParser.parse(context, file(lines));
        assertEquals(3, read.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(0xFF123456, read.get(i).color);
            assertArrayEquals(SimpleSVGParser.parse(context, sample).get(i).points, read.get(i).points, 0);
        }
    }
}
