package com.ixtafen.numbers.share;

import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtafen.numbers.ProgramTest;
import com.ixtafen.numbers.R;
import com.ixtafen.numbers.activity.MainActivity;
import com.ixtafen.numbers.activity.TutorialActivity;
import com.ixtafen.numbers.module.colorbynumber.ColorByNumberActivity;
import com.ixtafen.numbers.module.colorbynumber.ColorByNumberShareActivity;
import com.norsalix.coloring.bean.ColorByNumberData;
import com.norsalix.coloring.view.ColorByNumberView;

import org.junit.Before;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * The way to the share screen of a finished work, for the share tests. Each test is a class of its own:
 * the way starts from a first start of the program (collect tip, tutorial), which a fresh process gives.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class ShareScreenTest extends ProgramTest {

    /** The cell the player filled last, so the replay paints it last. */
    static int[] lastCell;

    @Before
    public void mediaPlays() {
        // The tutorial's videos and the music play when the player is told their media (long, as they loop).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
    }

    /**
     * The shortest way a user gets to a share screen: finish a picture (a finished work is also what the
     * Mine tab's share needs). The color-by-number sample (10 x 10 cells) is opened from the Sort tab,
     * through its tutorial, played to the end, and the game's done button tapped.
     */
    static ColorByNumberShareActivity finishSampleAndShare() {
        MainActivity main = ProgramTest.<MainActivity>launch().get();
        // On a first start the Sort tab takes taps only after a picture is collected by a long press;
        // the grid is bound again after that, so the picture is tapped where it then shows.
        shown(main.getWindow().getDecorView(), R.id.mask).get(0).performLongClick();
        idle();
        // The search is run again after idle, because the long press binds the grid again and the
        // first shown mask may be a new view.
        shown(main.getWindow().getDecorView(), R.id.mask).get(0).performClick();
        TutorialActivity tutorial = ProgramTest.<TutorialActivity>next(main).get();
        // Moves through the tutorial until it starts the next screen, so the number of pages does
        // not matter.
        while (shadowOf(tutorial).peekNextStartedActivity() == null) {
            tutorial.findViewById(R.id.next).performClick();
            idle();
        }
        ColorByNumberActivity game = ProgramTest.<ColorByNumberActivity>next(tutorial).get();
        ColorByNumberView board = game.findViewById(R.id.color_by_number_view);
        RecyclerView palette = game.findViewById(R.id.color_recycler);
        waitFor(() -> palette.getAdapter() != null);
        // Each cell is tapped with the number the palette has selected; a finished number hands the
        // selection on to the next one.
        while (board.getRemainNum() > 0) {
            ColorByNumberData data = board.getData();
            for (int r = 0; r < data.getRows(); r++) {
                for (int c = 0; c < data.getColumns(); c++) {
                    if (data.getPieces()[r][c] == data.getColorPos()) {
                        // Taps the middle of the cell in view coordinates: the board offset plus
                        // half a cell past its column and row.
                        tap(board, data.getOffsetX() + (c + .5f) * data.getPieceSize(),
                                data.getOffsetY() + (r + .5f) * data.getPieceSize());
                        // Overwritten on every tap, so it ends up holding the last cell filled.
                        lastCell = new int[]{r, c};
                    }
                }
            }
        }
        View done = game.findViewById(R.id.done);
        // The finished work is saved on a worker; a second later the done button shows.
        waitWithClock(() -> done.getVisibility() == View.VISIBLE);
        done.performClick();
        return ProgramTest.<ColorByNumberShareActivity>next(game).get();
    }

    /** Taps one of the share screen's buttons and then "image" in the media dialog it opens. */
    static void shareImage(ColorByNumberShareActivity share, int button) {
        share.findViewById(button).performClick();
        idle();
        // The latest dialog is the one the button just opened; its image option is chosen.
        ShadowDialog.getLatestDialog().findViewById(R.id.image).performClick();
    }

    /**
     * A down and an up 50 ms later at one point, which the view reads as a tap rather than a long
     * press.
     */
    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Depth-first search for views with this id that are on screen. isShown also needs every
     * ancestor to be visible, so views the user could not tap are skipped.
     */
    private static List<View> shown(View view, int id) {
        List<View> found = new ArrayList<>();
        if (view.getId() == id && view.isShown()) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(shown(((ViewGroup) view).getChildAt(i), id));
            }
        }
        return found;
    }
}
