package com.ixtafen.numbers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixtafen.dot2dot.Dot2DotViewImp;
import com.ixtafen.numbers.activity.MainActivity;
import com.ixtafen.numbers.database.model.Picture;
import com.ixtafen.numbers.database.service.PictureService;
import com.ixtafen.numbers.database.service.WorkService;
import com.ixtafen.numbers.dialog.PropDialog;
import com.ixtafen.numbers.module.dot2dot.Dot2DotActivity;
import com.ixtafen.numbers.notifier.GlobalVar;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Dot to Dot (sample dot2dot_1.svg: a house of 7 + 4 + 4 dots) through its screen, opened from the Pictures page. */
public class Dot2DotScreenTest extends GameScreenTest {

    /**
     * The sample has 6 + 3 + 3 = 12 connections; each adds 1/12 to progress.
     */
    private static final float ONE_DOT = 1f / 12;

    /** A tap at (dx, dy) pixels from the centre of the view, then the joining animation's time. */
    private static void tap(View view, float dx, float dy) {
        float x = view.getWidth() / 2f + dx, y = view.getHeight() / 2f + dy;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
        // 1000 ms covers the joining animation.
        idleFor(1000);
    }

    /** The game's screen, shown and focused; the view then centres the current dot at 5x (500 ms + 400 ms). */
    private static ActivityController<Dot2DotActivity> open(MainActivity main) {
        ActivityController<Dot2DotActivity> game = next(main);
        // Focus starts the centring; 1000 ms covers its 500 ms + 400 ms.
        game.windowFocusChanged(true);
        idleFor(1000);
        return game;
    }

    private static Dot2DotViewImp dots(ActivityController<Dot2DotActivity> game) {
        return game.get().findViewById(R.id.dot_to_dot_view);
    }

    @Test
    public void dotsJoinedInOrderAdvanceTheLineAndOthersChangeNothing() {
        MainActivity main = launchWithTutorialSeen(Picture.TYPE_DOT_TO_DOT).get();
        firstPicture(main, R.string.module_dot2dot).performClick();
        ActivityController<Dot2DotActivity> game = open(main);
        Dot2DotViewImp view = dots(game);

        // Centred on the red line's first dot (896,1600); the blue line's first dot (920,1580) is
        // on screen 5 x (24,-20) px away, but the blue line goes on at (920,1216): out of order.
        tap(view, 120, -100);
        // A dot out of order leaves progress at 0 and the work unmodified.
        assertEquals(0f, view.onGetProgress(), 0f);
        assertFalse(view.isModify());

        // A new game shows the next dot by itself (the free hint), in the centre: it joins.
        tap(view, 0, 0);
        assertEquals(ONE_DOT, view.onGetProgress(), 1e-6f);
        assertEquals(1, view.save().lastIndexes[0]);
    }

    @Test
    public void eachTipShowsTheNextDotForOneTipAndWithNoneLeftMoreAreOffered() {
        // Six tips to start with.
        GlobalVar.INSTANCE.getTIP().setValue(6);
        MainActivity main = launchWithTutorialSeen(Picture.TYPE_DOT_TO_DOT).get();
        firstPicture(main, R.string.module_dot2dot).performClick();
        ActivityController<Dot2DotActivity> game = open(main);
        Dot2DotViewImp view = dots(game);
        View tip = game.get().findViewById(R.id.tip);
        TextView count = game.get().findViewById(R.id.tip_tip);
        // The new game's free hint, then the red line's other five dots, one tip each.
        idleFor(1000);
        tap(view, 0, 0);
        // The free hint costs no tip.
        assertEquals("6", count.getText().toString());
        for (int i = 0; i < 5; i++) {
            tip.performClick();
            idleFor(1000);
            tap(view, 0, 0);
        }
        // The red line's 7 dots: the free hint plus five tips join 6 connections.
        assertEquals(6 * ONE_DOT, view.onGetProgress(), 1e-6f);
        // The view then moves to the blue line by itself, for free.
        assertEquals(1, (int) GlobalVar.INSTANCE.getTIP().getValue());
        assertEquals("1", count.getText().toString());

        tip.performClick();
        idleFor(1000);
        tap(view, 0, 0);
        assertEquals(7 * ONE_DOT, view.onGetProgress(), 1e-6f);
        assertEquals(0, (int) GlobalVar.INSTANCE.getTIP().getValue());
        // With no tip left the count is hidden.
        assertEquals(View.INVISIBLE, count.getVisibility());

        // No tip left: the tool offers a video or premium instead, and the view stays.
        assertNull(ShadowDialog.getLatestDialog());
        tip.performClick();
        idleFor(1000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PropDialog);
        assertTrue(dialog.isShowing());
        // The dialog shows no dot, so a tap at the centre joins nothing.
        tap(view, 0, 0);
        assertEquals(7 * ONE_DOT, view.onGetProgress(), 1e-6f);
    }

    @Test
    public void backSavesTheWorkAndContinueFromPicturesRestoresIt() {
        MainActivity main = launchWithTutorialSeen(Picture.TYPE_DOT_TO_DOT).get();
        firstPicture(main, R.string.module_dot2dot).performClick();
        // Taken before the screen opens, for the one-second guard below.
        long opened = System.currentTimeMillis();
        ActivityController<Dot2DotActivity> game = open(main);
        idleFor(1000); // the new game's free hint shows the next dot
        tap(dots(game), 0, 0);
        long picId = game.get().getPicture().getId();

        game.get().findViewById(R.id.back).performClick();
        // The work is written on a worker thread; the screen closes after it.
        waitFor(() -> game.get().isFinishing());
        Long workId = new PictureService().load(picId).getRecentId();
        assertNotNull(workId);
        assertNotNull(new WorkService().load(workId).getData());

        // A second screen start from home within a second of the first is dropped by design.
        waitFor(() -> System.currentTimeMillis() > opened + 1100);
        firstPicture(main, R.string.module_dot2dot).performClick();
        idle();
        View dialog = main.findViewById(R.id.transfer_dialog);
        assertNotNull(dialog);
        dialog.findViewById(R.id.continue_work).performClick();
        ActivityController<Dot2DotActivity> resumed = open(main);
        // The continued screen is given the work id as "open_work".
        assertEquals(workId.longValue(), resumed.get().getIntent().getLongExtra("open_work", 0));
        // The restored work holds the one connection made before back.
        assertEquals(ONE_DOT, dots(resumed).onGetProgress(), 1e-6f);
        assertEquals(1, dots(resumed).save().lastIndexes[0]);
    }
}
