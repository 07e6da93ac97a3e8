package com.ixtafen.numbers.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixtafen.numbers.R;
import com.ixtafen.numbers.dialog.AdLoadingDialog;
import com.ixtafen.numbers.dialog.RateDialog;
import com.ixtafen.numbers.module.colorbynumber.ColorByNumberActivity;
import com.ixtafen.numbers.module.colorbynumber.ColorByNumberPlay;
import com.ixtafen.numbers.module.colorbynumber.ColorByNumberShareActivity;
import com.ixtafen.numbers.notifier.GlobalVar;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


/** A game's results reach home through the share screen: a rating asked on due finishes, else the page-switch interstitial. */
public class ResultsHomeTest extends ColorByNumberPlay {

    /** Finishes the picture, lets the finish animation open the share screen, and goes home by its back. */
    private static void finishAndGoHome(ActivityController<MainActivity> home) {
        ColorByNumberActivity game = game(tapped(home.get()));
        finishPicture(game);
        // Two seconds on the fake clock; the finish animation is timed on it.
        idleFor(2_000); // the finish animation ends and opens the share screen
        Activity share = next(game).get();
        assertTrue(share instanceof ColorByNumberShareActivity);
        share.findViewById(R.id.close).performClick();
        // The share screen's close starts the home screen instead of only finishing.
        Intent main = shadowOf(share).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The intent goes to the existing home as a new intent, as Android gives it to a home
        // already open, rather than making a second home.
        home.newIntent(main);
        idle();
    }

    @Test
    public void theFirstFinishAsksForARatingAtHome() {
        // Zero makes this the first finish; the count rises by one per finish.
        GlobalVar.INSTANCE.getFinishCount().setValue(0);
        ActivityController<MainActivity> home = home();
        // Kept so a dialog shown at launch is not taken for the rating.
        Dialog before = ShadowDialog.getLatestDialog();
        finishAndGoHome(home);
        assertEquals(1, (int) GlobalVar.INSTANCE.getFinishCount().getValue());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != before && dialog instanceof RateDialog);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void aChangedWorkWithNoRatingDueCountsDownToTheInterstitial() {
        GlobalVar.INSTANCE.getFinishCount().setValue(2); // this finish is the third: no rating due
        ActivityController<MainActivity> home = home();
        finishAndGoHome(home);
        assertEquals(3, (int) GlobalVar.INSTANCE.getFinishCount().getValue());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AdLoadingDialog);
        assertTrue(dialog.isShowing());
        TextView countdown = dialog.findViewById(R.id.countdown);
        // The countdown starts at 3 and drops by one per second of the fake clock.
        assertEquals("3", countdown.getText().toString());
        idleFor(1_000);
        assertEquals("2", countdown.getText().toString());
        idleFor(1_000);
        assertEquals("1", countdown.getText().toString());
        idleFor(1_000); // the interstitial is asked for now; the dialog shows it loading
        assertEquals(View.INVISIBLE, countdown.getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.lottie_loading).getVisibility());
        // Three more seconds, by which the loading dialog has closed.
        idleFor(3_000);
        assertFalse(dialog.isShowing());
    }
}
