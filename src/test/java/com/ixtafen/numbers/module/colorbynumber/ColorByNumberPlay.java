package com.ixtafen.numbers.module.colorbynumber;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtafen.numbers.ProgramTest;
import com.ixtafen.numbers.R;
import com.ixtafen.numbers.activity.MainActivity;
import com.ixtafen.numbers.database.model.Picture;
import com.ixtafen.numbers.recycler.adapter.SortAdapter;
import com.norsalix.coloring.bean.ColorByNumberData;
import com.norsalix.coloring.view.ColorByNumberView;

import org.junit.After;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Playing the sample Color by Number picture (10x10 cells: numbers 1 red, 2 green, 3 blue) as a
 * user does: from home, by taps on the Pictures page, the board and the palette.
 */
public abstract class ColorByNumberPlay extends ProgramTest {

    /**
     * This is static because home() is static. It stays null when a test never calls home(), so
     * endHome then does nothing.
     */
    private static ActivityController<MainActivity> home;

    /** Home, with the Color by Number tutorial and the collect tip recorded as seen, as the program records them. */
    protected static ActivityController<MainActivity> home() {
        home = launchWithTutorialSeen(Picture.TYPE_COLOR_BY_NUMBER);
        return home;
    }

    /**
     * The app-wide picture and work lists are static and outlive a test here (one class loader), while on a
     * device they end with the process: the test's home screen stops its lists listening to them and ends,
     * so the next test's changes do not reach stale adapters.
     */
    @After
    public void endHome() {
        if (home == null) return;
        // Adapters are dropped before destroy, so they stop listening to the static lists first.
        dropAdapters(home.get().getWindow().getDecorView());
        // The steps run in Android's order. JUnit runs this before ProgramTest's leaveScreens,
        // which then finds the home destroyed and leaves it alone.
        home.pause().stop().destroy();
        home = null;
    }

    private static void dropAdapters(View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) dropAdapters(((ViewGroup) view).getChildAt(i));
        }
        if (view instanceof RecyclerView) ((RecyclerView) view).setAdapter(null);
    }

    /** Taps the Color by Number picture on the Pictures page; returns the home screen. */
    protected static MainActivity tapped(MainActivity main) {
        View mask = pictureView(main.getWindow().getDecorView());
        if (mask == null) throw new AssertionError("no Color by Number picture on the Pictures page");
        mask.performClick();
        idle();
        return main;
    }

    private static View pictureView(View view) {
        // Rows of the Pictures list carry their holder under holder_tag, and the mask is the view
        // that takes the tap.
        if (view.getId() == R.id.mask) {
            RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) view.getTag(R.id.holder_tag);
            int position = holder.getBindingAdapterPosition();
            // A holder being removed or not yet bound has a negative position and is skipped.
            if (position >= 0 && ((SortAdapter) holder.getBindingAdapter()).getPositionData(position).getType()
                    == Picture.TYPE_COLOR_BY_NUMBER) return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = pictureView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The game screen that {@code from} started, once its board and palette are shown. */
    protected static ColorByNumberActivity game(Activity from) {
        ColorByNumberActivity game = ProgramTest.<ColorByNumberActivity>next(from).get();
        RecyclerView palette = game.findViewById(R.id.color_recycler);
        // The palette adapter is set only after the picture has loaded off the main thread.
        waitFor(() -> palette.getAdapter() != null);
        return game;
    }

    protected static ColorByNumberView board(Activity game) {
        return game.findViewById(R.id.color_by_number_view);
    }

    /** A tap on the centre of cell (row, column). */
    protected static void tap(Activity game, int row, int column) {
        ColorByNumberView view = board(game);
        ColorByNumberData data = view.getData();
        // Centre of the cell: with offset 20 and piece size 30, column 2 is at 20 + 2.5 × 30 = 95.
        float x = data.getOffsetX() + (column + 0.5f) * data.getPieceSize();
        float y = data.getOffsetY() + (row + 0.5f) * data.getPieceSize();
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Same point and down time, with up 10 ms later, so it reads as a tap and not a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Picks palette number {@code number} by a tap on its swatch; the palette lists the open numbers in order. */
    protected static void select(Activity game, int number) {
        RecyclerView palette = game.findViewById(R.id.color_recycler);
        boolean[] finished = board(game).getFinished();
        int position = 0;
        // Position counts the open numbers below this one. With 1 finished, number 3 is at
        // position 1 because 2 holds position 0.
        for (int i = 1; i < number; i++) if (!finished[i]) position++;
        // Moving the clock lets the palette lay out its current list; otherwise the holder may be
        // null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the palette's next frame
        palette.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** Paints every cell not yet right with its number, number by number. */
    protected static void fillAll(Activity game) {
        ColorByNumberData data = board(game).getData();
        char[][] pieces = data.getPieces();
        // Numbers run from 1 to length − 1; index 0 is not painted.
        for (int number = 1; number < data.getColors().length; number++) {
            if (board(game).getFinished()[number]) continue;
            select(game, number);
            for (int r = 0; r < pieces.length; r++)
                for (int c = 0; c < pieces[r].length; c++)
                    if (pieces[r][c] == number && (!data.getFills()[r][c] || data.getErrors()[r][c])) tap(game, r, c);
        }
    }

    /** Finishes the picture and waits for the finish to show (done button). */
    protected static void finishPicture(Activity game) {
        fillAll(game);
        // The done button appears after clock-driven work, so the fake clock must move while
        // waiting.
        waitWithClock(() -> game.findViewById(R.id.done).getVisibility() == View.VISIBLE);
    }
}
