/*
 * Tests the rate dialog under Robolectric. The first test compares each resource id in the rate
 * library's R with the id of the same name in the app's R. The second test shows the dialog twice
 * on one activity, rated 5 and then 2, and clicks the rate button each time. Five stars must start
 * a view intent for the app's store details page and close the dialog. Two stars must close it and
 * leave a FeedbackDialog showing. Both ratings must reach one listener list, in order.
 */
package com.ixtafen.dialog.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.RatingBar;

import androidx.fragment.app.FragmentActivity;

import com.ixtafen.feedback.FeedbackDialog;
import com.ixtafen.feedback.internal.FeedbackInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IxtafenRateDialogTest {

    /** The hand-written R of the rate lib and the app's generated R agree (public.xml). */
    @Test
    public void handWrittenIdsMatchTheLinkedResources() {
        assertEquals(R.layout.ixtafen_lib_rate_layout, com.ixtafen.numbers.R.layout.ixtafen_lib_rate_layout);
        assertEquals(R.id.ratingBar, com.ixtafen.numbers.R.id.ratingBar);
        assertEquals(R.drawable.ixtafen_lib_rate_img_hand, com.ixtafen.numbers.R.drawable.ixtafen_lib_rate_img_hand);
        assertEquals(R.dimen.ixtafen_lib_rate_sp_8, com.ixtafen.numbers.R.dimen.ixtafen_lib_rate_sp_8);
        assertEquals(R.string.ixtafen_lib_rate_title, com.ixtafen.numbers.R.string.ixtafen_lib_rate_title);
        assertEquals(R.style.IxtafenRateRatingBar, com.ixtafen.numbers.R.style.IxtafenRateRatingBar);
    }

    /** High stars go to the store listing, low stars to the feedback dialog; the listener hears both. */
    @Test
    public void rateButtonSendsHighStarsToStoreAndLowStarsToFeedback() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<Integer> stars = new ArrayList<>();

        IxtafenRateDialog dialog = new IxtafenRateDialog.Builder().build(activity, "app-1", false)
                .setListener(stars::add);
        dialog.show();
        RatingBar bar = dialog.findViewById(R.id.ratingBar);
        bar.setRating(5f);
        // The main looper runs for a second between setting the rating and clicking, so anything
        // the rating change posted to the main thread has run before the button is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        dialog.findViewById(R.id.btRate).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("details?id=" + activity.getPackageName()));
        assertFalse(dialog.isShowing());

        // Clears any feedback draft kept in FeedbackInstance, so the low rating opens a fresh
        // FeedbackDialog; FeedbackTest expects a FeedbackRecoveryDialog instead when a draft is
        // kept.
        FeedbackInstance.getInst().cleanContent();
        dialog = new IxtafenRateDialog.Builder().build(activity, "app-1", false).setListener(stars::add);
        dialog.show();
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(2f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        dialog.findViewById(R.id.btRate).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof FeedbackDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(dialog.isShowing());

        // The listener must hold exactly the two ratings as whole numbers, in the order given, one
        // from the store path and one from the feedback path.
        assertEquals(java.util.Arrays.asList(5, 2), stars);
    }
}
