package com.ixtafen.numbers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The program's start here (not a test): App, the launcher's screen, and a picture of it in
 * target/home.png. Run with: mvn -B -ntp test -Dtest=StartHome
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartHome extends ProgramTest {

    @Test
    public void start() throws IOException {
        Activity activity = ProgramTest.<Activity>launch().get();
        View decor = activity.getWindow().getDecorView();
        // 360x640 dp at xhdpi (2x) is 720x1280 px, which matches the qualifiers.
        int width = 720, height = 1280;
        // The decor is measured and laid out at exactly that size before drawing, so the picture
        // has it.
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must exist or this
        // throws.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
