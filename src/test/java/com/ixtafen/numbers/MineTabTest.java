/*
 * One test follows a work through its life: it opens the first picture from the Sort page, fills
 * one right cell on the Color by Number board and leaves by back, which stores a work. On the Mine
 * tab it opens that work's dialog and deletes it, then checks that the database row, the WORKS
 * list and the preview and thumbnail files are gone. Last, it follows the empty list's start
 * button back to page 0. fillOneRightCell reads the board's data to aim a tap at a cell's centre,
 * and page finds a fragment's root view.
 */
package com.ixtafen.numbers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.ixtafen.numbers.activity.MainActivity;
import com.ixtafen.numbers.database.model.Work;
import com.ixtafen.numbers.database.model.Picture;
import com.ixtafen.numbers.database.service.WorkService;
import com.ixtafen.numbers.fragment.SortFragment;
import com.ixtafen.numbers.fragment.WorksFragment;
import com.ixtafen.numbers.module.colorbynumber.ColorByNumberActivity;
import com.ixtafen.numbers.notifier.DataKt;
import com.norsalix.coloring.bean.ColorByNumberData;
import com.norsalix.coloring.view.ColorByNumberView;

import org.junit.Test;

import java.io.File;
import java.time.Duration;

/** The Mine tab: a work saved by leaving a game is listed; its dialog's delete removes it; the empty list leads back to Pictures. */
public class MineTabTest extends ProgramTest {

    @Test
    public void savedWorkIsListedAndDeletedThenStartColoringReturnsToPictures() {
        // A returning user: the collect tip and the Color by Number tutorial are done.
        MainActivity home = launchWithTutorialSeen(Picture.TYPE_COLOR_BY_NUMBER).get();
        // listWork(pic) below counts this picture's works, so the test relies on the Sort page's
        // first mask opening this same picture.
        Picture pic = DataKt.getPICTURE_ARRAY()[0].get(0);
        page(home, SortFragment.class).findViewById(R.id.mask).performClick();

        // One right cell filled, then back saves the work and leaves.
        ColorByNumberActivity game = ProgramTest.<ColorByNumberActivity>next(home).get();
        ColorByNumberView board = game.findViewById(R.id.color_by_number_view);
        // The tap position is computed from the piece size, so it must be positive, meaning the
        // board's data has loaded, before aiming.
        waitFor(() -> board.getData().getPieceSize() > 0);
        fillOneRightCell(board);
        game.findViewById(R.id.back).performClick();
        // Waiting for the finish puts the listWork reads after the save done by the back press.
        waitFor(game::isFinishing);
        assertEquals(1, new WorkService().listWork(pic).size());
        Work work = new WorkService().listWork(pic).get(0);

        home.findViewById(R.id.mine).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewPager2 pager = home.findViewById(R.id.view_pager);
        // The Mine tab is page 1 of the pager.
        assertEquals(1, pager.getCurrentItem());
        View works = page(home, WorksFragment.class);
        assertEquals(View.GONE, works.findViewById(R.id.empty_content).getVisibility());
        works.findViewById(R.id.mask).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // delete is searched from home's view tree, where the work's dialog opened by the mask
        // lives, not from the works page.
        home.findViewById(R.id.delete).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(new WorkService().listWork(pic).isEmpty());
        assertTrue(DataKt.getWORKS().isEmpty());
        assertFalse(new File(work.getPreview()).exists());
        assertFalse(new File(work.getThumbnail()).exists());
        assertNull(home.findViewById(R.id.transfer_dialog));
        assertEquals(View.VISIBLE, works.findViewById(R.id.empty_content).getVisibility());
        works.findViewById(R.id.work_start).performClick();
        idle();
        assertEquals(0, pager.getCurrentItem());
    }

    /** Taps the first cell whose number is the selected one. */
    private static void fillOneRightCell(ColorByNumberView board) {
        ColorByNumberData data = board.getData();
        char[][] pieces = data.getPieces();
        for (int r = 0; r < data.getRows(); r++) {
            for (int c = 0; c < data.getColumns(); c++) {
                if (pieces[r][c] == board.getCurSelected()) {
                    // Aims at the cell's centre: offset + (index + 0.5) × piece size; with offsetX
                    // 10, pieceSize 20 and column 2 that is 10 + 2.5 × 20 = 60.
                    tap(board, data.getOffsetX() + (c + 0.5f) * data.getPieceSize(),
                            data.getOffsetY() + (r + 0.5f) * data.getPieceSize());
                    return;
                }
            }
        }
        throw new AssertionError("no cell of the selected number");
    }

    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up 50 ms after the down, at the same point, makes a short tap; idle() then runs what
        // the view posted.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static View page(MainActivity activity, Class<? extends Fragment> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // The first fragment of the class wins; requireView throws if it has no view yet.
            if (cls.isInstance(f)) return f.requireView();
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }
}
