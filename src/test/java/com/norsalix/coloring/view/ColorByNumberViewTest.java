/*
 * Plays a 10x10 sample picture through the color-by-number view under Robolectric's native
 * graphics, using real touch events. It checks remaining counts, errors, the order log, listener
 * callbacks and drawn pixels. setUp copies the bundled asset into the app's files. newView sets up
 * each view: it wires the Recorder as both listeners, turns on single-point mode, loads the data,
 * lays the view out at 1000x1000 and calls initBaseSize, so each sample cell covers 100 px. MAP
 * gives each cell's number through number(row, column): 52 cells of 1, 28 of 2, 16 of 3 and 4
 * blank corners, 96 to fill. Other tests save small made-up bitmaps and pass them to buildData to
 * check the palette, outlines and limits.
 */
package com.norsalix.coloring.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.norsalix.coloring.bean.ColorByNumberData;
import com.norsalix.coloring.bean.OnePiece;
import com.norsalix.coloring.bean.PosColor;
import com.norsalix.coloring.interf.ColorByNumberListener;
import com.norsalix.coloring.interf.ThumbnailViewListener;
import com.norsalix.coloring.util.ColorByNumberBitmapUtil;
import com.norsalix.coloring.util.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Plays the bundled sample through ColorByNumberView the way ColorByNumberActivity drives it:
 * listeners, data, layout, number selection, then touches.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorByNumberViewTest {

    /** color_by_number_1.png: '.' transparent, R = number 1, G = 2, B = 3 (first appearance). */
    private static final String[] MAP = {
            ".RRRRRRRR.",
            "RRRRRRRRRR",
            "RRGGGGGGRR",
            "RRGBBBBGRR",
            "GGGBBBBGGG",
            "GGGBBBBGGG",
            "RRGBBBBGRR",
            "RRGGGGGGRR",
            "RRRRRRRRRR",
            ".RRRRRRRR.",
    };
    /**
     * These are the colors of numbers 1, 2 and 3, in the order getColors lists them after entry 0.
     */
    private static final int RED = 0xFFE53935, GREEN = 0xFF43A047, BLUE = 0xFF1E88E5;

    private Application app;
    private String path;
    /**
     * JUnit creates a new test instance for each test, so every test starts with an empty
     * Recorder.
     */
    private final Recorder rec = new Recorder();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getFilesDir(), "color_by_number");
        dir.mkdirs();
        path = new File(dir, "color_by_number_1.png").getAbsolutePath();
        // The copy has to succeed because newView loads the picture from this path.
        assertTrue(FileUtil.copyAssetsFile2Path(app, "color_by_number/color_by_number_1.png", path));
    }

    private static int number(int row, int column) {
        // Maps '.' to 0, R to 1, G to 2 and B to 3 through the character's index in ".RGB".
        return ".RGB".indexOf(MAP[row].charAt(column));
    }

    private ColorByNumberView newView(ColorByNumberData data) {
        ColorByNumberView view = new ColorByNumberView(app);
        view.setListener(rec);
        view.setThumbnailListener(rec);
        // In single-point mode a tap paints one cell and a one-finger drag only pans, as
        // pinchZoomsAndOneFingerPans shows.
        view.setSinglePointMode(true);
        assertTrue(view.setData(path, data));
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 1000);
        view.initBaseSize();
        return view;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Sends a single-pointer event at view coordinates with no meta state, then recycles it.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Taps a cell while the 10x10 sample fills the 1000 px view (100 px a cell). */
    private static void tap(View view, int row, int column) {
        // Aims at the cell centre; for example, row 3, column 3 is touched at (350, 350).
        touch(view, MotionEvent.ACTION_DOWN, column * 100 + 50, row * 100 + 50);
        touch(view, MotionEvent.ACTION_UP, column * 100 + 50, row * 100 + 50);
    }

    private static void fillAll(ColorByNumberView view) {
        for (int r = 0; r < 10; r++) {
            for (int c = 0; c < 10; c++) {
                if (number(r, c) != 0) {
                    // Each tap first selects that cell's own number, so all 96 taps are right and
                    // blank cells are skipped.
                    view.onSelectedColor((char) number(r, c));
                    tap(view, r, c);
                }
            }
        }
    }

    @Test
    public void playSelectFillRightAndWrongCells() {
        ColorByNumberView view = newView(null);
        // Entry 0 of the colors is the blank with value 0, and numbers follow in order of first
        // appearance. Number 1 starts selected, the base zoom reports 0 to onUpdate, and onSetData
        // has already delivered the thumbnails.
        assertArrayEquals(new int[]{0, RED, GREEN, BLUE}, view.getColors());
        assertEquals(1, view.getCurSelected());
        assertEquals(0, rec.alpha);
        assertNotNull(rec.thumbs[0]);

        view.onSelectedColor((char) 3);
        tap(view, 3, 3);                       // right
        tap(view, 0, 1);                       // wrong: cell is 1
        tap(view, 0, 0);                       // blank: nothing
        // 96 − 1 right fill = 95. The wrong tap sends vibrate and mistake 1 but does not lower the
        // remaining count, and the blank tap sends no event at all.
        assertEquals(95, view.getRemainNum());
        assertEquals(1, view.getErrorNum());
        assertEquals(Arrays.asList("fill", "remain 95", "vibrate", "mistake 1", "remain 95"), rec.events);
        assertTrue(view.getData().getErrors()[0][1]);
        // The colored thumbnail has one pixel per cell and getPixel takes x then y. Pixel (1, 0)
        // is therefore row 0, column 1, which shows the wrong number's blue.
        assertEquals(BLUE, rec.thumbs[1].getPixel(1, 0));
        Bitmap shot = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        // Screen pixel (350, 350) is the centre of cell (3, 3), which the view draws blue.
        assertEquals(BLUE, shot.getPixel(350, 350));

        rec.events.clear();
        view.onSelectedColor((char) 1);
        tap(view, 0, 1);                       // the right number mends the error
        assertEquals(0, view.getErrorNum());
        // Mending an error first clears the mistake display, then counts as a right fill.
        assertEquals(Arrays.asList("noMistake", "fill", "remain 94"), rec.events);
        ColorByNumberData data = view.getData();
        assertFalse(data.getErrors()[0][1]);
        // Number 1 has 52 cells and one is now filled, leaving 51.
        assertEquals(51, data.getColorRemains()[1]);

        List<PosColor> orders = data.getOrders();
        // Every paint is logged with the number used, the wrong one included: (3,3) with 3, then
        // (0,1) with 3, then (0,1) with 1.
        assertEquals(3, orders.size());
        assertEquals(new PosColor((short) 3, (short) 3, (char) 3).getValue(), orders.get(0).getValue());
        assertEquals(new PosColor((short) 0, (short) 1, (char) 3).getValue(), orders.get(1).getValue());
        assertEquals(new PosColor((short) 0, (short) 1, (char) 1).getValue(), orders.get(2).getValue());
    }

    @Test
    public void fillingEveryCellFinishesThePicture() {
        ColorByNumberView view = newView(null);
        fillAll(view);
        assertEquals(0, view.getRemainNum());
        assertEquals("remain 0", rec.events.get(rec.events.size() - 1));
        assertEquals(1, count("remain 0"));
        // 96 paints reach a multiple of 10 nine times, at 10 through 90.
        assertEquals(9, count("save"));              // every 10 paints, none once finished
        for (int n = 1; n <= 3; n++) {
            assertEquals(1, count("done " + n));
        }
        // Entry 0, the blank, also counts as finished once all numbers are done.
        assertArrayEquals(new boolean[]{true, true, true, true}, view.getFinished());
        // There is one order entry per cell, since every tap was right.
        assertEquals(96, view.getData().getOrders().size());

        Bitmap preview = view.getFillBitmap(100, 100);
        // In the 100x100 preview each cell is 10 px. Pixel (15, 5) is row 0, column 1, which is
        // red; (55, 55) is row 5, column 5, which is blue; and (5, 5) is the blank corner, left
        // transparent.
        assertEquals(RED, preview.getPixel(15, 5));
        assertEquals(BLUE, preview.getPixel(55, 55));
        assertEquals(0, Color.alpha(preview.getPixel(5, 5)));
    }

    @Test
    public void bucketFillsTheTouchedRegionOfItsNumber() {
        ColorByNumberView view = newView(null);
        tap(view, 0, 1);                       // number 1 selected: right
        view.setBucketMode(true);
        tap(view, 0, 0);                       // blank: no bucket used
        assertFalse(rec.events.contains("bucket"));
        // The top red region is rows 0–3: 8 + 10 + 4 + 4 = 26 cells. It is joined through columns
        // 0–1 and 8–9 and cut off from the lower region by the green in rows 4–5.
        tap(view, 2, 9);                       // top red region: rows 0-3, 26 cells
        // 96 − 26 = 70. The already filled cell (0,1) lies inside the region but is not subtracted
        // a second time.
        assertEquals(96 - 26, view.getRemainNum());
        ColorByNumberData data = view.getData();
        assertTrue(data.getFills()[3][0]);
        assertFalse(data.getFills()[6][0]);   // the lower red region is apart
        assertTrue(rec.events.containsAll(Arrays.asList("bucket", "save")));

        // the run: start tag on the touched cell, bucket tags, end tag; the cell already right
        // is marked filled so the replay flood fill passes over it without repainting
        List<PosColor> run = data.getOrders().subList(1, data.getOrders().size());
        // Order entry 0 is the earlier single tap, so the bucket run is the 26 entries after it.
        assertEquals(26, run.size());
        assertTrue(run.get(0).isStartTag());
        assertEquals(2, run.get(0).getRow());
        assertEquals(9, run.get(0).getColumn());
        assertTrue(run.get(25).isEndTag());
        for (PosColor p : run) {
            assertTrue(p.isBucketTag());
            assertEquals(1, p.getColorPos());
            // Only (0,1) was painted before the bucket, so it alone carries the filled mark.
            assertEquals(p.getRow() == 0 && p.getColumn() == 1, p.isFilled());
        }

        rec.events.clear();
        // Cell (1,1) is already painted by the bucket, so no bucket charge is made.
        tap(view, 1, 1);                       // nothing left there: the tool is not used
        assertFalse(rec.events.contains("bucket"));
    }

    @Test
    public void bombFillsTheSquareAroundTheTouch() {
        ColorByNumberView view = newView(null);
        view.onSelectedColor((char) 2);
        // Number 2 is selected but cell (0,1) is 1, which makes an error.
        tap(view, 0, 1);                       // wrong, the bomb mends it
        view.setBombMode(true);
        // The bomb covers the 5x5 square centred on the touch, clipped to the grid. Around (0,0)
        // that leaves rows 0–2 and columns 0–2, 9 cells, minus the blank corner, which gives 8.
        tap(view, 0, 0);                       // rows 0-2, columns 0-2, less the blank corner
        // The wrong tap never lowered the count, so 96 − 8 = 88.
        assertEquals(96 - 8, view.getRemainNum());
        assertEquals(0, view.getErrorNum());
        assertTrue(rec.events.containsAll(Arrays.asList("bomb", "fill", "noMistake")));
        List<PosColor> orders = view.getData().getOrders();
        // One entry for the wrong tap plus one per bomb cell.
        assertEquals(1 + 8, orders.size());
        assertEquals(1, orders.get(1).getColorPos());  // each cell with its own number
        assertEquals(2, orders.get(8).getColorPos());  // (2,2) is green

        // Rows 3–7 and columns 3–7 hold all 16 cells of 3 plus 9 of 2, none painted yet, so 88 −
        // 25 = 63 remain.
        tap(view, 5, 5);                       // rows 3-7, columns 3-7: 25 cells, all of B done
        assertEquals(96 - 8 - 25, view.getRemainNum());
        assertTrue(rec.events.contains("done 3"));
    }

    @Test
    public void restoresSavedDataAndPlaysOn() {
        ColorByNumberView view = newView(null);
        view.onSelectedColor((char) 3);
        // Filling all 16 cells of 3 leaves 96 − 16 = 80.
        for (int r = 3; r <= 6; r++) {
            for (int c = 3; c <= 6; c++) {
                tap(view, r, c);               // all of number 3
            }
        }
        tap(view, 0, 1);                       // wrong
        ColorByNumberData saved = view.getData();
        // as decoded when the gray file is gone
        saved = new ColorByNumberData(saved.getRows(), saved.getColumns(), saved.getPieces(), saved.getRowLines(),
                saved.getColumnLines(), saved.getColors(), saved.getColorRemains(), saved.getFills(), saved.getErrors(),
                saved.getErrorPieces(), saved.getPieceSize(), saved.getOffsetX(), saved.getOffsetY(), saved.getColorPos(),
                saved.getOrder(), saved.getRemainNum(), saved.getTotalNum(), saved.getErrorNum(), null);

        // Restoring from the saved data must bring back the counts, the finished numbers and the
        // error state.
        ColorByNumberView restored = newView(saved);
        assertEquals(1, restored.getCurSelected());  // 3 is finished: the first open number
        // Entries 0 (the blank) and 3 are finished; 1 and 2 are not.
        assertArrayEquals(new boolean[]{true, false, false, true}, restored.getFinished());
        assertEquals(80, restored.getRemainNum());
        assertEquals(1, restored.getErrorNum());
        // The colored thumbnail shows the painted blue at (3,3), while the original thumbnail
        // shows red turned gray at row 0, column 1.
        assertEquals(BLUE, rec.thumbs[1].getPixel(3, 3));
        assertEquals(ColorByNumberBitmapUtil.toGray(RED), rec.thumbs[0].getPixel(1, 0));
        // Mending the restored error gives 79 remaining and no errors. The order log holds 16 + 1
        // + 1 = 18 entries.
        tap(restored, 0, 1);
        assertEquals(79, restored.getRemainNum());
        assertEquals(0, restored.getErrorNum());
        assertEquals(18, restored.getData().getOrders().size());

        ColorByNumberData broken = restored.getData();
        // A row count of 9 does not match the 10-row picture, so setData refuses the data.
        broken.setRows(9);
        assertFalse(new ColorByNumberView(app).setData(path, broken));
    }

    @Test
    public void picturesThatCannotBePlayedAreRefused() throws Exception {
        // A missing file is refused. An all-transparent 4x4 bitmap gives no data, and so does a
        // 1024-pixel-wide row of one color.
        assertFalse(new ColorByNumberView(app).setData(path + ".missing", null));
        assertNull(ColorByNumberView.buildData(save(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))));
        Bitmap wide = Bitmap.createBitmap(1024, 1, Bitmap.Config.ARGB_8888);
        wide.eraseColor(RED);
        assertNull(ColorByNumberView.buildData(save(wide)));
        Bitmap many = Bitmap.createBitmap(256, 1, Bitmap.Config.ARGB_8888);
        // 256 distinct reds make 256 numbers, which is refused.
        for (int i = 0; i < 256; i++) {
            many.setPixel(i, 0, Color.rgb(i, 0, 0));
        }
        assertNull(ColorByNumberView.buildData(save(many)));
        // Black equals the red of i = 0, so 255 distinct colors remain. getColors then has 256
        // entries, counting the blank at 0.
        many.setPixel(255, 0, Color.rgb(0, 0, 0));           // 255 colors: the limit
        assertEquals(256, ColorByNumberView.buildData(save(many)).getColors().length);
    }

    @Test
    public void paletteAndOutlines() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        // The half-transparent white gets the same number as the opaque white, making row 0 {1, 1,
        // 2}. The two unset pixels of row 1 stay blank, so the total is 4 with 2 cells of each
        // number.
        bitmap.setPixel(0, 0, 0x80FFFFFF);                 // half-transparent: plays as opaque
        bitmap.setPixel(1, 0, 0xFFFFFFFF);
        bitmap.setPixel(2, 0, 0xFF445566);
        bitmap.setPixel(0, 1, 0xFF445566);
        ColorByNumberData data = ColorByNumberView.buildData(save(bitmap));
        char[][] pieces = data.getPieces();
        assertArrayEquals(new char[]{1, 1, 2}, pieces[0]);
        assertArrayEquals(new char[]{2, 0, 0}, pieces[1]);
        assertEquals(4, data.getTotalNum());
        assertArrayEquals(new int[]{0, 2, 2}, data.getColorRemains());
        // outlines: borders between numbers, blanks and the edge; none inside a region
        assertFalse(data.getColumnLines()[1][0][0]);
        assertTrue(data.getColumnLines()[1][0][1]);
        assertTrue(data.getRowLines()[1][0][1]);
        assertTrue(data.getRowLines()[0][1][0]);
        assertFalse(data.getRowLines()[0][1][1]);
    }

    @Test
    public void numbersAbove99KeepTheirLabelsAndTheirPlaceInTheOrder() {
        Bitmap bitmap = Bitmap.createBitmap(200, 1, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 200; i++) {
            // Gives 200 distinct colors in one row, so pixel i becomes number i + 1.
            bitmap.setPixel(i, 0, Color.rgb(i, 255 - i, 7));
        }
        path = save(bitmap);
        ColorByNumberView view = newView(null);         // 5 px cells, row 0 at y 497.5..502.5
        view.onSelectedColor((char) 200);
        // x = 997 falls in the last 5 px cell, column 199, which is number 200; painting it leaves
        // 199 of 200.
        touch(view, MotionEvent.ACTION_DOWN, 199 * 5 + 2, 500);
        touch(view, MotionEvent.ACTION_UP, 199 * 5 + 2, 500);
        ColorByNumberData data = view.getData();
        assertEquals(199, data.getRemainNum());
        assertEquals(200, data.getOrders().get(0).getColorPos());

        // labels: every number, also those of three digits, points at its own digits
        StringBuilder labels = new StringBuilder();
        // Builds the string "0123…200"; each label must point at its own digits there. For
        // example, 100 starts at index 10 + 90 × 2 = 190 and has 3 characters.
        for (int i = 0; i <= 200; i++) {
            labels.append(i);
        }
        OnePiece[] onePieces = data.getOnePieces();
        for (int i = 1; i <= 200; i++) {
            OnePiece p = onePieces[i];
            assertEquals(String.valueOf(i), labels.substring(p.getCharIndex(), p.getCharIndex() + p.getCharCount()));
        }
    }

    @Test
    public void bannerResizeKeepsTapsOnTheirCellsAndDragPaints() {
        ColorByNumberView view = newView(null);
        view.resetVisibleRect(200, true);      // 80 px cells, 100 px margin left and right
        assertEquals(0, rec.alpha);
        // The touch at x 300, y 120 lands in row 1, column 2 of the 80 px cells.
        touch(view, MotionEvent.ACTION_DOWN, 100 + 80 * 2 + 40, 80 * 1 + 40);
        touch(view, MotionEvent.ACTION_UP, 100 + 80 * 2 + 40, 80 * 1 + 40);
        assertTrue(view.getData().getFills()[1][2]);

        view.setSinglePointMode(false);        // one finger paints along its path
        view.resetVisibleRect(0, true);
        // The drag runs along row 8 (y 850) from column 0 across to column 9, with number 1
        // selected.
        touch(view, MotionEvent.ACTION_DOWN, 50, 850);
        for (int c = 1; c < 10; c++) {
            touch(view, MotionEvent.ACTION_MOVE, c * 100 + 50, 850);
        }
        touch(view, MotionEvent.ACTION_UP, 950, 850);
        boolean[] row8 = view.getData().getFills()[8];
        for (int c = 1; c < 10; c++) {
            assertTrue("column " + c, row8[c]);
        }
    }

    @Test
    public void pinchZoomsAndOneFingerPans() {
        ColorByNumberView view = newView(null);
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        pinch(view, props, MotionEvent.ACTION_DOWN, 1, 0);
        // The pointer index 1 is packed into the action bits for the second finger's down and up.
        pinch(view, props, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 100);
        // The finger spacing grows from 200 to 400 px, a scale of 2 around (500, 500).
        for (int d = 110; d <= 200; d += 10) {
            pinch(view, props, MotionEvent.ACTION_MOVE, 2, d);
        }
        pinch(view, props, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 200);
        pinch(view, props, MotionEvent.ACTION_UP, 1, 200);
        assertEquals(255, rec.alpha);          // zoomed in: the thumbnail shows
        // twice the size around (500,500): 200 px cells from x = -500
        touch(view, MotionEvent.ACTION_DOWN, 500, 500);
        touch(view, MotionEvent.ACTION_UP, 500, 500);
        assertTrue(view.getData().getFills()[5][5]);
        assertEquals(1, view.getErrorNum());   // (5,5) is 3, number 1 is selected

        // The drag moves the picture 200 px left, so x 500 then lands at (500 + 700) / 200 = 6,
        // column 6.
        touch(view, MotionEvent.ACTION_DOWN, 500, 500);
        touch(view, MotionEvent.ACTION_MOVE, 400, 500);
        touch(view, MotionEvent.ACTION_MOVE, 300, 500);
        touch(view, MotionEvent.ACTION_UP, 300, 500);
        assertEquals(1, view.getErrorNum());   // a drag in single-point mode only pans
        touch(view, MotionEvent.ACTION_DOWN, 500, 500);
        touch(view, MotionEvent.ACTION_UP, 500, 500);
        assertTrue(view.getData().getFills()[5][6]);
        // zoom returns the view to base size, and onUpdate reports 0 again.
        view.zoom();
        assertEquals(0, rec.alpha);
    }

    /** Two fingers on row y = 500, d px either side of x = 500. */
    private static void pinch(View view, MotionEvent.PointerProperties[] props, int action, int count, float d) {
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = 500 - d;
        coords[0].y = 500;
        coords[1].x = 500 + d;
        coords[1].y = 500;
        long now = SystemClock.uptimeMillis();
        // Both fingers' pointers in one event, with precision 1 on each axis and no button, edge
        // or source flags.
        MotionEvent event = MotionEvent.obtain(now, now, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void thumbnailAndFiles() throws Exception {
        // The 10x10 picture drawn into 100x50 is 5 px per cell and starts at x 25. Pixel (52, 27)
        // is therefore row 5, column 5, blue turned gray.
        Bitmap thumb = ColorByNumberBitmapUtil.getBitmap(path, 100, 50);   // 5 px cells, centered
        assertEquals(ColorByNumberBitmapUtil.toGray(BLUE), thumb.getPixel(25 + 27, 27));
        // Pixel (10, 25) lies in the left margin outside the picture.
        assertEquals(0, Color.alpha(thumb.getPixel(10, 25)));
        assertEquals(0, Color.alpha(thumb.getPixel(27, 2)));             // the blank corner
        assertNull(ColorByNumberBitmapUtil.getBitmap(path + ".missing", 100, 50));

        File out = new File(app.getFilesDir(), "a/b/thumb.png");
        // The parent directories a/b are expected to be created on save. The PNG round-trip keeps
        // the pixel exact.
        assertTrue(FileUtil.saveBitmapToFile(thumb, out));
        assertEquals(thumb.getPixel(52, 27), BitmapFactory.decodeFile(out.getPath()).getPixel(52, 27));
        // An asset that does not exist makes the copy return false.
        assertFalse(FileUtil.copyAssetsFile2Path(app, "color_by_number/none.png", out.getPath() + "2"));
    }

    private int count(String event) {
        int n = 0;
        for (String e : rec.events) {
            if (e.equals(event)) n++;
        }
        return n;
    }

    private String save(Bitmap bitmap) {
        // The nanoTime suffix gives each saved bitmap its own file.
        File file = new File(app.getFilesDir(), "pic" + System.nanoTime() + ".png");
        assertTrue(FileUtil.saveBitmapToFile(bitmap, file));
        return file.getPath();
    }

    /**
     * Records each listener callback as a short string in events. It keeps the last thumbnails
     * from onSetData and the last visRectWidth from onUpdate; −1 means onUpdate has not run yet.
     */
    private static class Recorder implements ColorByNumberListener, ThumbnailViewListener {
        final List<String> events = new ArrayList<>();
        Bitmap[] thumbs;
        int alpha = -1;

        @Override public void subBombNum() { events.add("bomb"); }
        @Override public void subBucketNum() { events.add("bucket"); }
        @Override public void showRemain(int remain) { events.add("remain " + remain); }
        @Override public void showMistake(int num) { events.add("mistake " + num); }
        @Override public void hideMistake() { events.add("noMistake"); }
        @Override public void onFillPiece() { events.add("fill"); }
        @Override public void onCharFillFinish(char charPos) { events.add("done " + (int) charPos); }
        @Override public void onVibration() { events.add("vibrate"); }
        @Override public void autoSave() { events.add("save"); }
        @Override public void onSetData(Bitmap origin, Bitmap colored, Bitmap outline) {
            thumbs = new Bitmap[]{origin, colored, outline};
        }
        @Override public void onUpdate(float left, float top, float right, float bottom, int visRectWidth) {
            alpha = visRectWidth;
        }
    }
}
