/*
 * Exercises the home screen through ProgramTest's launch, next and idle helpers, checking the
 * state each action leaves in views, started intents, the picture database and GlobalVar counters.
 * firstRun clears the tutorial bit flags in GlobalVar before each test, because those values
 * outlive any single test. sortPage finds the Pictures page through its SortFragment, and
 * pressBack sends a complete back key press.
 */
package com.ixtafen.numbers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.ixtafen.numbers.activity.MainActivity;
import com.ixtafen.numbers.activity.TutorialActivity;
import com.ixtafen.numbers.database.model.Picture;
import com.ixtafen.numbers.database.service.PictureService;
import com.ixtafen.numbers.fragment.SortFragment;
import com.ixtafen.numbers.module.colorbynumber.ColorByNumberActivity;
import com.ixtafen.numbers.module.nodiamond.NoDiamondActivity;
import com.ixtafen.numbers.notifier.DataKt;
import com.ixtafen.numbers.notifier.GlobalVar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Home: the Pictures page's collect tip and long-press collecting, a first open through the tutorial (straight on for
 * a type without pages), double back to exit.
 */
public class HomeScreenTest extends ProgramTest {

    @Before
    public void firstRun() {
        // GlobalVar keeps its values in memory across the methods of this class.
        GlobalVar.INSTANCE.getOptTutorial().setValue(0);
        // Zero clears every tutorial bit; later asserts test single bits with masks such as & 4
        // and & 2.
        GlobalVar.INSTANCE.getTutorial().setValue(0);
    }

    @Test
    public void collectTipLocksTapsUntilALongPressCollectsThenASecondUncollects() {
        MainActivity home = ProgramTest.<MainActivity>launch().get();
        View page = sortPage(home);
        Picture pic = DataKt.getPICTURE_ARRAY()[0].get(0);
        assertEquals(View.VISIBLE, page.findViewById(R.id.tip_text).getVisibility());
        // While the tip shows, a tap opens nothing and the home tabs stay put.
        page.findViewById(R.id.mask).performClick();
        home.findViewById(R.id.mine).performClick();
        idle();
        // No activity was started by the tap.
        assertNull(shadowOf(home).getNextStartedActivity());
        // Pager item 0 is still current, so the mine tab click was ignored.
        assertEquals(0, ((ViewPager2) home.findViewById(R.id.view_pager)).getCurrentItem());

        // performLongClick returns true only if a long-click listener consumed the press.
        assertTrue(page.findViewById(R.id.mask).performLongClick());
        // Reloading through a new PictureService reads the stored state, not the pic object
        // fetched above.
        waitWithClock(() -> new PictureService().load(pic.getId()).isCollected());
        assertEquals(View.GONE, page.findViewById(R.id.tip_text).getVisibility());
        // Bit 4 of optTutorial marks the collect tip as done, and the tip hides along with it.
        assertEquals(4, GlobalVar.INSTANCE.getOptTutorial().getValue() & 4);
        assertEquals(pic.getId(), DataKt.getCOLLECTIONS().get(0).getId());
        assertEquals(View.VISIBLE, page.findViewById(R.id.collection).getVisibility());

        // A second long press on the same picture toggles it back: COLLECTIONS empties and the
        // collection mark hides as INVISIBLE rather than GONE.
        assertTrue(page.findViewById(R.id.mask).performLongClick());
        waitWithClock(() -> !new PictureService().load(pic.getId()).isCollected());
        assertTrue(DataKt.getCOLLECTIONS().isEmpty());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.collection).getVisibility());
    }

    @Test
    public void firstOpenOfAPictureShowsItsTutorialWhoseLastNextGrantsToolsAndOpensTheGame() {
        // The tutorial pages play their videos; the host's player accepts media it is told about.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
        MainActivity home = ProgramTest.<MainActivity>launch().get();
        View page = sortPage(home);
        Picture pic = DataKt.getPICTURE_ARRAY()[0].get(0);
        assertEquals(Picture.TYPE_COLOR_BY_NUMBER, pic.getType());
        page.findViewById(R.id.mask).performLongClick();   // what the tip asks
        // With the tip dismissed by the long press, a tap now opens the picture; as the first open
        // of this type, it goes to the tutorial.
        page.findViewById(R.id.mask).performClick();
        TutorialActivity tutorial = ProgramTest.<TutorialActivity>next(home).get();
        ViewPager2 pages = tutorial.findViewById(R.id.view_pager);
        assertEquals(0, pages.getCurrentItem());
        TextView title = tutorial.findViewById(R.id.pager_title);
        assertEquals(tutorial.getString(R.string.tutorial_cbn_zoom), title.getText().toString());
        // The close button is hidden, so the tutorial cannot be left from its first page.
        assertEquals(View.INVISIBLE, tutorial.findViewById(R.id.close).getVisibility());
        // Tool counts are read before the tutorial so the test can check that each grows by
        // exactly one.
        int bombs = GlobalVar.INSTANCE.getBOMB().getValue();
        int buckets = GlobalVar.INSTANCE.getBUCKET().getValue();

        // Two next taps move to pages 1 and 2; idling a second lets each page change settle before
        // the check.
        for (int i = 1; i < 3; i++) {
            tutorial.findViewById(R.id.next).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(i, pages.getCurrentItem());
        }
        // Nothing is started before the last page.
        assertNull(shadowOf(tutorial).getNextStartedActivity());
        // Next on page 2, the last page, ends the tutorial.
        tutorial.findViewById(R.id.next).performClick();

        Intent game = shadowOf(tutorial).getNextStartedActivity();
        assertEquals(ColorByNumberActivity.class.getName(), game.getComponent().getClassName());
        // The picture id travels in the open_pic extra; 0 is the fallback if the extra is missing.
        assertEquals((long) pic.getId(), game.getLongExtra("open_pic", 0));
        assertEquals(bombs + 1, (int) GlobalVar.INSTANCE.getBOMB().getValue());
        assertEquals(buckets + 1, (int) GlobalVar.INSTANCE.getBUCKET().getValue());
        assertTrue(tutorial.isFinishing());
        // Its type's tutorial is now seen.
        assertEquals(2, GlobalVar.INSTANCE.getTutorial().getValue() & 2);
    }

    @Test
    public void aTypeWithoutTutorialPagesGoesStraightIntoItsPicture() {
        // Started directly with a type whose tutorial has no pages, bypassing the home screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TutorialActivity.class)
                .putExtra("open_pic", 1L).putExtra("type", Picture.TYPE_NO_DIAMOND);
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, intent).setup().get();
        // The game was started during setup itself, and the tutorial finished without showing a
        // page.
        Intent game = shadowOf(tutorial).getNextStartedActivity();
        assertEquals(NoDiamondActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(1L, game.getLongExtra("open_pic", 0));
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void backLeavesHomeOnlyWhenPressedTwiceWithinTwoSeconds() {
        MainActivity home = ProgramTest.<MainActivity>launch().get();
        pressBack(home);
        assertFalse(home.isFinishing());
        // The first press only shows the exit confirmation toast.
        assertEquals(home.getString(R.string.exit_confirm), ShadowToast.getTextOfLatestToast());
        long first = System.currentTimeMillis();
        // waitFor watches the real clock, so waiting 2100 ms puts the next press past the
        // two-second window.
        waitFor(() -> System.currentTimeMillis() > first + 2100);
        pressBack(home);   // too late: this one starts a new window
        assertFalse(home.isFinishing());
        // This press comes right after the previous one, inside its window, so home finishes.
        pressBack(home);
        assertTrue(home.isFinishing());
    }

    private static void pressBack(Activity activity) {
        // Both down and up are sent, as in a real press, and idle lets any posted handling run.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private static View sortPage(MainActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof SortFragment) return f.requireView();
        }
        // Fails the test if the home screen holds no SortFragment.
        throw new AssertionError("no Pictures page");
    }
}
