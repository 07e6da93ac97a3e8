package com.ixtafen.poly.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.FrameLayout;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.Lifecycle;

import com.ixtafen.poly.imp.PolyGameImp;
import com.ixtafen.poly.model.PolyPlayData;
import com.ixtafen.polyart.R;
import com.zaldelia.utils.ScreenUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Plays the shipped sample (four triangles meeting in the middle of a 500 x 500 box) through
 * PolyControl as PolyArtActivity drives it: pieces are long-pressed in the list and dragged onto
 * the canvas with real touch events.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp-mdpi")
public class PolyControlTest {

    /**
     * Counts each callback so tests can assert how often the control fired it.
     */
    private static class Game extends PolyGameImp {
        final ComponentActivity activity;
        final String path;
        PolyPlayData playData;
        int completed, merged, returned, found;

        Game(ComponentActivity activity, String path, PolyPlayData playData) {
            this.activity = activity;
            this.path = path;
            this.playData = playData;
        }

        @Override
        public Lifecycle getLifecycle() {
            // The control follows the test activity's lifecycle.
            return activity.getLifecycle();
        }

        @Override
        public String getSvgPath() {
            return path;
        }

        @Override
        public PolyPlayData getPlayData() {
            return playData;
        }

        @Override
        public void onGameComplete() {
            completed++;
        }

        @Override
        public void onDoneSingle() {
            merged++;
        }

        @Override
        public void onFindFinish() {
            found++;
        }

        @Override
        public void onPolySingleReset() {
            returned++;
        }
    }

    private Game game;
    private PolyControl control;
    private PolyPlayView play;
    private PolyMoveView move;
    private PolyRecyclerView list;
    private PolyTouchView touch;

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void start(PolyPlayData playData) throws Exception {
        ComponentActivity activity = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        ScreenUtils.init(activity);
        // The sample is copied from the assets to a file because the game hands the control a file
        // path.
        File file = new File(activity.getFilesDir(), "poly_art_1.svg");
        try (InputStream in = activity.getAssets().open("poly_art/poly_art_1.svg");
             FileOutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[4096];
            // Copies until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
        FrameLayout root = new FrameLayout(activity);
        play = new PolyPlayView(activity);
        move = new PolyMoveView(activity);
        list = new PolyRecyclerView(activity, null);
        touch = new PolyTouchView(activity);
        int match = ViewGroup.LayoutParams.MATCH_PARENT;
        root.addView(play, new FrameLayout.LayoutParams(match, match));
        // The list is a 100 px strip along the bottom, over the canvas.
        root.addView(list, new FrameLayout.LayoutParams(match, 100, android.view.Gravity.BOTTOM));
        root.addView(move, new FrameLayout.LayoutParams(match, match));
        // Added last so the touch view lies on top and receives every event.
        root.addView(touch, new FrameLayout.LayoutParams(match, match));
        activity.setContentView(root);
        game = new Game(activity, file.getPath(), playData);
        control = new PolyControl(root, game);
        // The file is read on an io thread and handed to the main thread.
        for (int i = 0; i < 200 && (play.getPolyCount() == 0 || list.getChildCount() == 0); i++) {
            Thread.sleep(10);
            idle(50);
        }
        idle(3000);
        // The sample has four pieces.
        assertEquals(4, play.getPolyCount());
    }

    private void send(int action, float x, float y) {
        int[] at = new int[2];
        touch.getLocationInWindow(at);
        // Window coordinates are turned into the touch view's own coordinates.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x - at[0], y - at[1], 0);
        touch.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Long-presses the first piece of the list and drags it until its centre lies at target
     * (window coordinates); returns the key of the piece.
     */
    private int dragFirstPiece(float[] target) {
        View item = list.getChildAt(0);
        int key = firstKey();
        int[] at = new int[2];
        item.getLocationInWindow(at);
        float x = at[0] + item.getWidth() / 2f, y = at[1] + item.getHeight() / 2f;
        send(MotionEvent.ACTION_DOWN, x, y);
        // Held 500 ms so the press counts as a long press.
        idle(500);
        // 300 px up lifts the piece well clear of the 100 px list.
        y -= 300;
        send(MotionEvent.ACTION_MOVE, x, y);
        idle(300);
        // Where the dragged piece's centre landed; the finger is then shifted by the difference so
        // the centre lands on target.
        float[] center = move.getCenterPoint();
        x += target[0] - center[0];
        y += target[1] - center[1];
        send(MotionEvent.ACTION_MOVE, x, y);
        send(MotionEvent.ACTION_UP, x, y);
        // Gives the drop time to finish merging or returning the piece.
        idle(2000);
        return key;
    }

    /**
     * The key of the first piece in the list, read from its label (key + 1).
     */
    private int firstKey() {
        // The label shows key + 1, so label 1 is key 0.
        return Integer.parseInt(((TextView) list.getChildAt(0).findViewById(R.id.tv_pos)).getText().toString()) - 1;
    }

    /**
     * The preview as BaseGameActivity.save asks for it, on a worker thread.
     */
    private Bitmap preview() throws Exception {
        // Runs off the main thread, as the save does.
        return Executors.newSingleThreadExecutor().submit(() -> control.createPreviewImage(100, 100)).get();
    }

    /**
     * The window position of the centre of a piece's place on the canvas.
     */
    private float[] placeOf(int key) {
        // Canvas coordinates of the place, moved into window coordinates by the canvas's own
        // position.
        PointF center = play.getPointMap().get(key).getGCenterPoint();
        int[] at = new int[2];
        play.getLocationInWindow(at);
        return new float[]{center.x + at[0], center.y + at[1]};
    }

    @Test
    public void dropsMergeOnTheirPlaceReturnElsewhereAndAllMergedCompleteTheGame() throws Exception {
        start(null);
        assertEquals(4, list.getAdapter().getItemCount());
        // Dropped in the bottom-left corner, outside the piece's place, it goes back to the list.
        int[] box = new int[2];
        play.getLocationInWindow(box);
        // Two pixels from the left, 120 px above the bottom: clear of the 100 px list and outside
        // every place.
        dragFirstPiece(new float[]{box[0] + 2, box[1] + play.getHeight() - 120});
        assertEquals(1, game.returned);
        assertEquals(0, play.getMergeMap().size());
        assertEquals(4, list.getAdapter().getItemCount());

        // Dropped on its place, it merges and leaves the list.
        int key = firstKey();
        assertEquals(key, dragFirstPiece(placeOf(key)));
        assertTrue(play.getMergeMap().containsKey(key));
        assertEquals(1, game.merged);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(0, game.completed);

        List<Integer> order = new ArrayList<>();
        order.add(key);
        while (list.getAdapter().getItemCount() > 0) {
            int next = firstKey();
            dragFirstPiece(placeOf(next));
            order.add(next);
        }
        // The play data records merges in the order they were made.
        assertEquals(order, control.getPlayData().mergeKeys);
        assertEquals(1, game.completed);
        // Progress reaches 1 when every piece is merged.
        assertEquals(1f, control.onPlayProgress(), 0f);
    }

    @Test
    public void playDataRestoresTheMergedPiecesAndThePreviewShowsThem() throws Exception {
        start(null);
        Bitmap blank = preview();
        assertEquals(100, blank.getWidth());
        // Nothing merged: the preview has outlines only, the top piece's inside is empty.
        assertEquals(0, blank.getPixel(50, 15));

        int key = firstKey();
        dragFirstPiece(placeOf(key));
        PolyPlayData saved = control.getPlayData();
        assertEquals(1, saved.mergeKeys.size());

        // A game restored from the saved data starts with that piece merged and out of the list.
        start(saved);
        assertTrue(play.getMergeMap().containsKey(key));
        assertEquals(3, list.getAdapter().getItemCount());
        // The preview fills the merged piece with its colour: the sample's pieces are, from the
        // top clockwise, red, green, a blue gradient and yellow.
        int[][] probes = {{50, 15}, {85, 50}, {50, 85}, {15, 50}};
        // The gradient piece has no single colour, so for it only the alpha is checked.
        int[] colors = {0xFFE53935, 0xFF43A047, 0, 0xFFFDD835};
        Bitmap preview = preview();
        for (int i = 0; i < 4; i++) {
            int pixel = preview.getPixel(probes[i][0], probes[i][1]);
            // Probe i is taken as the place of key i.
            if (i == key) {
                assertNotEquals(0, Color.alpha(pixel));
                if (colors[i] != 0) assertEquals(colors[i], pixel);
            } else {
                assertEquals(0, pixel);
            }
        }
    }

    @Test
    public void aSidewaysSwipeOnTheListPicksUpNoPiece() throws Exception {
        start(null);
        View item = list.getChildAt(0);
        int[] at = new int[2];
        item.getLocationInWindow(at);
        float x = at[0] + item.getWidth() / 2f, y = at[1] + item.getHeight() / 2f;
        send(MotionEvent.ACTION_DOWN, x, y);
        // Moved 60 px sideways at once, without the long-press hold.
        send(MotionEvent.ACTION_MOVE, x + 60, y);
        idle(500);
        // The move view never showing means no piece was lifted.
        assertNotEquals(View.VISIBLE, move.getVisibility());
        send(MotionEvent.ACTION_UP, x + 60, y);
    }

    @Test
    public void theTipBringsTheFirstPieceToTheScreenCentreAndPlacesIt() throws Exception {
        start(null);
        // The tip mode is turned on before the drag.
        control.findNext();
        idle(500);
        int key = firstKey();
        // In the tip mode the piece flies to its place wherever it is let go.
        int[] box = new int[2];
        play.getLocationInWindow(box);
        // Let go in the canvas's top-left corner, far from the piece's place.
        dragFirstPiece(new float[]{box[0] + 2, box[1] + 2});
        assertEquals(1, game.found);
        assertTrue(play.getMergeMap().containsKey(key));
        PolyPlayData data = control.getPlayData();
        PointF place = play.getPointMap().get(key).getGCenterPoint();
        float[] centre = play.getScreenCenter();
        // The place, scaled and offset by the play data, lies at the screen centre within 1 px.
        assertEquals(centre[0], place.x * data.mScale + data.mOffsetX, 1f);
        assertEquals(centre[1], place.y * data.mScale + data.mOffsetY, 1f);
    }
}
