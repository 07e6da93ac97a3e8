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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PolyMaterialActivityTest {

    @Test
    public void convertsTheSvgFilesOfAFolderIntoPolyArtJsonThatTheParserReads() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "poly_src");
        // mkdirs() returns false when the folder is left over from an earlier run, so
        // isDirectory() keeps a rerun from failing.
        assertTrue(dir.mkdirs() || dir.isDirectory());
        try (FileWriter writer = new FileWriter(new File(dir, "small.svg"))) {
            writer.write("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"100\" height=\"100\" viewBox=\"0 0 100 100\">"
                    + "<style>.a{fill:#ff0000;}.b{fill:#0000ff;}</style>"
                    + "<polygon class=\"a\" points=\"0,0 100,0 0,100\"/>"
                    + "<polygon class=\"b\" points=\"100,0 100,100 0,100\"/></svg>");
        }
        PolyMaterialActivity activity = Robolectric.buildActivity(PolyMaterialActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.ed)).setText("poly_src");
        activity.findViewById(R.id.tv_svg_json).performClick();

        // Converted files keep their source name and go into an svg-json folder beside the source
        // files.
        File json = new File(dir, "svg-json/small.svg");
        // Polls at most 300 times, about 3 s, while the progress view is shown. Each pass gives
        // the background conversion time and then runs whatever it posted back to the main looper.
        for (int i = 0; i < 300 && activity.findViewById(R.id.view).isShown(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(json.exists());

        // The parser refuses the main thread, so it runs on a separate thread.
        List<SvgBaseBean> shapes = Executors.newSingleThreadExecutor()
                .submit(() -> SvgParserUtils.parserSvgAll(json.getPath(), 100, 100)).get();
        assertEquals(2, shapes.size());
        assertEquals(Color.RED, shapes.get(0).getBaseGradient().getDefaultColor());
        assertEquals(Color.BLUE, shapes.get(1).getBaseGradient().getDefaultColor());
        assertArrayEquals(new float[]{0, 0, 100, 0, 0, 100}, shapes.get(0).getSvgParserPoints(), 0.01f);
    }
}
