package com.ixtafen.numbers.module.colorbynumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ixtafen.numbers.R;
import com.ixtafen.numbers.activity.MainActivity;
import com.ixtafen.numbers.database.model.Picture;
import com.ixtafen.numbers.database.model.Work;
import com.ixtafen.numbers.database.service.PictureService;
import com.ixtafen.numbers.database.service.WorkService;
import com.ixtafen.numbers.dialog.ContinueImgDialog;
import com.ixtafen.numbers.dialog.PropDialog;
import com.ixtafen.numbers.notifier.GlobalVar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The Color by Number game from the Pictures page: the error rule, bucket and bomb, the props dialog, finishing, and saved progress. */
public class ColorByNumberScreenTest extends ColorByNumberPlay {

    private static ColorByNumberActivity openGame(MainActivity main) {
        return game(tapped(main));
    }

    @Test
    public void aWrongNumberMarksTheCellUntilItsOwnNumberCoversIt() {
        ColorByNumberActivity game = openGame(home().get());
        // The sample picture starts with 96 cells to fill and number 1 selected.
        assertEquals(96, board(game).getRemainNum());
        assertEquals(1, board(game).getCurSelected());

        tap(game, 2, 2); // a cell of number 2, painted with 1
        // A wrong number counts an error but fills no cell.
        assertEquals(1, board(game).getErrorNum());
        assertEquals(96, board(game).getRemainNum());
        tap(game, 0, 1); // a cell of number 1
        assertEquals(95, board(game).getRemainNum());

        select(game, 2);
        tap(game, 2, 2);
        // Painting the cell with its own number clears its error and fills it: 96 - 2 right cells
        // = 94.
        assertEquals(0, board(game).getErrorNum());
        assertEquals(94, board(game).getRemainNum());
    }

    @Test
    public void bucketFillsTheTouchedRegionAndBombTheCellsAroundEachForOneOfItsCount() {
        // Counts are set before the game opens, so its labels show them.
        GlobalVar.INSTANCE.getBUCKET().setValue(1);
        GlobalVar.INSTANCE.getBOMB().setValue(2);
        ColorByNumberActivity game = openGame(home().get());
        TextView bucketCount = game.findViewById(R.id.bucket_tip);
        TextView bombCount = game.findViewById(R.id.bomb_tip);
        assertEquals("1", bucketCount.getText().toString());
        assertEquals("2", bombCount.getText().toString());

        game.findViewById(R.id.bucket).performClick();
        tap(game, 0, 1); // the upper red region: 26 cells
        // The bucket fills the whole region at once: 96 - 26 = 70.
        assertEquals(70, board(game).getRemainNum());
        assertEquals(0, (int) GlobalVar.INSTANCE.getBUCKET().getValue());
        // A tool at zero hides its count label.
        assertEquals(View.INVISIBLE, bucketCount.getVisibility());

        game.findViewById(R.id.bomb).performClick();
        tap(game, 4, 4); // 5x5 cells around it, rows and columns 2 to 6, none red
        // The bomb fills 5 * 5 = 25 cells, each with its own number: 70 - 25 = 45, with no errors.
        assertEquals(45, board(game).getRemainNum());
        assertEquals(0, board(game).getErrorNum());
        // One bomb is spent: 2 - 1 = 1.
        assertEquals(1, (int) GlobalVar.INSTANCE.getBOMB().getValue());
        assertEquals("1", bombCount.getText().toString());

        assertTrue(board(game).getFinished()[3]); // all 16 cells of number 3 lie in the square

        select(game, 1);
        tap(game, 9, 5); // the tool is spent: a plain tap again
        // A plain tap fills one cell, 45 - 1 = 44, and no bomb is used.
        assertEquals(44, board(game).getRemainNum());
        assertEquals(1, (int) GlobalVar.INSTANCE.getBOMB().getValue());
    }

    @Test
    public void aToolAtZeroOffersItsRewardVideoWhichGivesOne() {
        // Only at zero does the tool's button open the props dialog.
        GlobalVar.INSTANCE.getBUCKET().setValue(0);
        ColorByNumberActivity game = openGame(home().get());
        game.findViewById(R.id.bucket).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PropDialog);
        assertTrue(dialog.isShowing());
        View watch = dialog.findViewById(R.id.ad);
        assertTrue(watch.isEnabled()); // the video loaded at once

        watch.performClick();
        idle();
        assertFalse(dialog.isShowing());
        // The reward closes the dialog and gives exactly one bucket, which shows its label again.
        assertEquals(1, (int) GlobalVar.INSTANCE.getBUCKET().getValue());
        TextView bucketCount = game.findViewById(R.id.bucket_tip);
        assertEquals(View.VISIBLE, bucketCount.getVisibility());
        assertEquals("1", bucketCount.getText().toString());
    }

    @Test
    public void finishingThePictureSavesItFinishedAndOpensItsShareScreen() {
        ColorByNumberActivity game = openGame(home().get());
        finishPicture(game);
        assertEquals(0, board(game).getRemainNum());
        // After finishing, the settings button hides and the finish animation shows.
        assertEquals(View.INVISIBLE, game.findViewById(R.id.setting).getVisibility());
        assertEquals(View.VISIBLE, game.findViewById(R.id.finish_lottie).getVisibility());
        Picture picture = new PictureService().list().stream().filter(p -> p.getType() == Picture.TYPE_COLOR_BY_NUMBER).findFirst().get();
        // The picture's recent id points at the work saved on finishing.
        Work work = new WorkService().load(picture.getRecentId());
        assertTrue(work.isFinished());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the finish animation ends
        Intent share = shadowOf(game).getNextStartedActivity();
        assertEquals(ColorByNumberShareActivity.class.getName(), share.getComponent().getClassName());
        // Both ids travel as long extras; a missing extra reads as the default 0 and fails.
        assertEquals((long) picture.getId(), share.getLongExtra("open_pic", 0));
        assertEquals((long) work.getId(), share.getLongExtra("open_work", 0));

        // Back on the finished game, back leaves it.
        game.findViewById(R.id.back).performClick();
        waitFor(game::isFinishing);
    }

    /** Paints one right and one wrong cell, leaves by back and taps the picture again on the Pictures page. */
    private static View leaveMidWayAndTapAgain(MainActivity main) {
        // Recorded so the second tap can wait out the home screen's one-second guard.
        long started = System.currentTimeMillis();
        ColorByNumberActivity game = openGame(main);
        tap(game, 0, 1);
        tap(game, 2, 2);
        game.findViewById(R.id.back).performClick();
        waitFor(game::isFinishing);
        // One work is saved, holding 95 cells left and one error.
        assertEquals(1, new WorkService().listSimpleWork(new PictureService().list()).size());
        // The home screen opens another screen only a second after its last one.
        waitFor(() -> System.currentTimeMillis() > started + 1100);
        tapped(main);
        // With a saved work, the tap shows the continue dialog instead of starting the game.
        assertNull(shadowOf(main).peekNextStartedActivity());
        View dialog = main.findViewById(R.id.transfer_dialog);
        assertTrue(dialog instanceof ContinueImgDialog);
        return dialog;
    }

    @Test
    public void backMidWaySavesTheWorkAndContinueRestoresIt() {
        MainActivity main = home().get();
        leaveMidWayAndTapAgain(main).findViewById(R.id.continue_work).performClick();
        idle();
        ColorByNumberActivity game = game(main);
        // Continue restores the state left: 95 cells left and one error.
        assertEquals(95, board(game).getRemainNum());
        assertEquals(1, board(game).getErrorNum());
        assertNull(main.findViewById(R.id.transfer_dialog));
    }

    @Test
    public void newStartsThePictureAfreshBesideTheSavedWork() {
        MainActivity main = home().get();
        leaveMidWayAndTapAgain(main).findViewById(R.id.new_one).performClick();
        idle();
        ColorByNumberActivity game = game(main);
        // New starts from the full 96 cells with no errors.
        assertEquals(96, board(game).getRemainNum());
        assertEquals(0, board(game).getErrorNum());
        tap(game, 0, 1);
        game.findViewById(R.id.back).performClick();
        waitFor(game::isFinishing);
        // The new work is saved beside the old one, not over it.
        assertEquals(2, new WorkService().listSimpleWork(new PictureService().list()).size());
    }
}
