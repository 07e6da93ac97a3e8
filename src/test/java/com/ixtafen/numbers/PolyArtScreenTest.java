package com.ixtafen.numbers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixtafen.numbers.activity.MainActivity;
import com.ixtafen.numbers.database.model.Picture;
import com.ixtafen.numbers.database.service.PictureService;
import com.ixtafen.numbers.module.polyart.PolyArtActivity;
import com.ixtafen.numbers.notifier.GlobalVar;
import com.ixtafen.poly.ui.view.PolyMoveView;
import com.ixtafen.poly.ui.view.PolyPlayView;
import com.ixtafen.poly.ui.view.PolyRecyclerView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Poly Art (sample poly_art_1.svg: four triangles meeting in the middle) through its screen, opened from the Pictures page. */
// Drawn for real (the pieces' animations draw bitmaps), on a phone-sized screen.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp-mdpi")
public class PolyArtScreenTest extends GameScreenTest {

    /** The game's screen once the picture's file is read (on an io thread) and its pieces are listed. */
    private static ActivityController<PolyArtActivity> open(MainActivity main) {
        ActivityController<PolyArtActivity> game = next(main);
        // The pieces are listed only after the file is read on an io thread.
        waitFor(() -> list(game).getChildCount() > 0);
        idleFor(3000); // the list's entering animation
        return game;
    }

    private static PolyRecyclerView list(ActivityController<PolyArtActivity> game) {
        return game.get().findViewById(R.id.poly_recycler_view);
    }

    private static PolyPlayView play(ActivityController<PolyArtActivity> game) {
        return game.get().findViewById(R.id.poly_play_view);
    }

    private static void send(View touch, int action, float x, float y) {
        int[] at = new int[2];
        touch.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        // Window pixels are turned into the touch view's own by subtracting its window position.
        MotionEvent event = MotionEvent.obtain(t, t, action, x - at[0], y - at[1], 0);
        touch.dispatchTouchEvent(event);
        // The event came from the pool through obtain(), so it is returned there.
        event.recycle();
    }

    /** Long-presses the first piece of the list and drags it until its centre is at target (window pixels). */
    private static void dragFirstPiece(ActivityController<PolyArtActivity> game, float[] target) {
        View touch = game.get().findViewById(R.id.poly_touch_view);
        PolyMoveView move = game.get().findViewById(R.id.poly_move_view);
        View item = list(game).getChildAt(0);
        int[] at = new int[2];
        item.getLocationInWindow(at);
        float x = at[0] + item.getWidth() / 2f, y = at[1] + item.getHeight() / 2f;
        send(touch, MotionEvent.ACTION_DOWN, x, y);
        // The press is held before moving, so it is a long press that picks up the piece.
        idleFor(500);
        y -= 300;
        // The first move, 300 px up, takes the piece out of the list before its centre is read.
        send(touch, MotionEvent.ACTION_MOVE, x, y);
        idleFor(300);
        float[] center = move.getCenterPoint();
        // The finger moves by the gap between the piece's centre and the target. For a centre at
        // (100, 500) and a target at (180, 300), that is +80, -200.
        x += target[0] - center[0];
        y += target[1] - center[1];
        send(touch, MotionEvent.ACTION_MOVE, x, y);
        send(touch, MotionEvent.ACTION_UP, x, y);
        // Time for the piece to merge or to go back to the list.
        idleFor(2000);
    }

    /** The key of the first piece in the list, read from its label (key + 1). */
    private static int firstKey(ActivityController<PolyArtActivity> game) {
        View item = list(game).getChildAt(0);
        // The label shows key + 1, so 1 is taken off.
        return Integer.parseInt(((TextView) item.findViewById(com.ixtafen.polyart.R.id.tv_pos)).getText().toString()) - 1;
    }

    /** Where the centre of a piece's slot is on the screen. */
    private static float[] slotOf(ActivityController<PolyArtActivity> game, int key) {
        // The slot centre is in the play view's pixels, so the view's window position is added.
        PointF center = play(game).getPointMap().get(key).getGCenterPoint();
        int[] at = new int[2];
        play(game).getLocationInWindow(at);
        return new float[]{center.x + at[0], center.y + at[1]};
    }

    @Test
    public void aPieceDroppedOnItsSlotMergesAndOneDroppedElsewhereGoesBack() {
        MainActivity main = launchWithTutorialSeen(Picture.TYPE_POLY_ART).get();
        firstPicture(main, R.string.module_poly_art).performClick();
        ActivityController<PolyArtActivity> game = open(main);
        assertEquals(4, list(game).getAdapter().getItemCount());

        int[] box = new int[2];
        play(game).getLocationInWindow(box);
        int key = firstKey(game);
        // Dropped near the bottom-left corner, away from its slot, it goes back to the list.
        dragFirstPiece(game, new float[]{box[0] + 2, box[1] + play(game).getHeight() - 120});
        assertEquals(0, play(game).getMergeMap().size());
        assertEquals(4, list(game).getAdapter().getItemCount());
        // The piece that went back is first in the list again.
        assertEquals(key, firstKey(game));

        // Dropped on its slot, it merges and leaves the list.
        dragFirstPiece(game, slotOf(game, key));
        assertTrue(play(game).getMergeMap().containsKey(key));
        // A merged piece leaves the list: 3 of 4 remain.
        assertEquals(3, list(game).getAdapter().getItemCount());
    }

    @Test
    public void tipFliesThePieceToItsSlotWhereverItIsDroppedForOneTip() {
        // Set before launch, so the count shows 1.
        GlobalVar.INSTANCE.getTIP().setValue(1);
        MainActivity main = launchWithTutorialSeen(Picture.TYPE_POLY_ART).get();
        firstPicture(main, R.string.module_poly_art).performClick();
        ActivityController<PolyArtActivity> game = open(main);
        TextView count = game.get().findViewById(R.id.tip_tip);
        assertEquals("1", count.getText().toString());

        game.get().findViewById(R.id.tip).performClick();
        idleFor(500);
        int key = firstKey(game);
        int[] box = new int[2];
        play(game).getLocationInWindow(box);
        // Shown by the tip, the piece flies to its slot wherever it is let go.
        dragFirstPiece(game, new float[]{box[0] + 2, box[1] + 2});
        assertTrue(play(game).getMergeMap().containsKey(key));
        // The one tip is used up, and the count is hidden at zero.
        assertEquals(0, (int) GlobalVar.INSTANCE.getTIP().getValue());
        assertEquals(View.INVISIBLE, count.getVisibility());
    }

    @Test
    public void backSavesTheWorkAndContinueFromPicturesRestoresIt() {
        MainActivity main = launchWithTutorialSeen(Picture.TYPE_POLY_ART).get();
        firstPicture(main, R.string.module_poly_art).performClick();
        // Taken at the first open, since the one-second guard on starting the screen counts from
        // about then.
        long opened = System.currentTimeMillis();
        ActivityController<PolyArtActivity> game = open(main);
        int key = firstKey(game);
        dragFirstPiece(game, slotOf(game, key));
        long picId = game.get().getPicture().getId();

        game.get().findViewById(R.id.back).performClick();
        // The work is written on a worker thread; the screen closes after it.
        waitFor(() -> game.get().isFinishing());
        Long workId = new PictureService().load(picId).getRecentId();
        assertNotNull(workId);

        // A second screen start from home within a second of the first is dropped by design.
        waitFor(() -> System.currentTimeMillis() > opened + 1100);
        firstPicture(main, R.string.module_poly_art).performClick();
        idle();
        // With a saved work the tap shows the transfer overlay; continue opens the game on that
        // work.
        main.findViewById(R.id.transfer_dialog).findViewById(R.id.continue_work).performClick();
        ActivityController<PolyArtActivity> resumed = open(main);
        assertEquals(workId.longValue(), resumed.get().getIntent().getLongExtra("open_work", 0));
        // The restored work keeps the merged piece, and the list shows only the 3 others.
        assertTrue(play(resumed).getMergeMap().containsKey(key));
        assertEquals(3, list(resumed).getAdapter().getItemCount());
    }
}
