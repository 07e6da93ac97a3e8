package com.ixtafen.numbers.module.colorbynumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtafen.numbers.R;
import com.ixtafen.numbers.dialog.SettingDialog;
import com.ixtafen.numbers.notifier.GlobalVar;
import com.ixtafen.numbers.notifier.Setting;
import com.ixtafen.numbers.notifier.SpVar;
import com.ixtafen.pool.expand.SpfHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The game screen's own dialogs: the settings dialog and the side watch-ad reward. */
public class GameDialogsTest extends ColorByNumberPlay {

    @Test
    public void theSettingsDialogSwitchStoresTheSettingAndTheGameFollowsIt() {
        ColorByNumberActivity game = game(tapped(home().get()));
        View thumbnail = game.findViewById(R.id.thn_card);
        assertEquals(View.VISIBLE, thumbnail.getVisibility());

        game.findViewById(R.id.setting).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SettingDialog);
        CompoundButton thnSwitch = dialog.findViewById(R.id.thn_switch);
        // The thumbnail setting is on by default, so the card shows and the switch starts checked.
        assertTrue(thnSwitch.isChecked());
        thnSwitch.performClick();
        idle();

        // One click both stores false under "setting_thumbnail" and hides the card with GONE, so
        // it takes no space.
        assertFalse(Setting.INSTANCE.getTHUMBNAIL().getValue());
        assertFalse(SpfHelper.getSpf().getBoolean("setting_thumbnail", true));
        assertEquals(View.GONE, thumbnail.getVisibility());
    }

    /** Moves the clock on in 100 ms steps until {@code condition} holds; returns the time it took, in ms. */
    private static long clockUntil(BooleanSupplier condition) {
        // The test moves this clock itself, so the value returned is how long the screen waited,
        // not how long the test ran.
        long start = SystemClock.uptimeMillis();
        while (!condition.getAsBoolean()) {
            // Two minutes of clock is far beyond any wait below; this ends a loop whose condition
            // never holds.
            if (SystemClock.uptimeMillis() - start > 120_000) throw new AssertionError("not within 2 minutes");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return SystemClock.uptimeMillis() - start;
    }

    @Test
    public void theSideVideoGivesTheItemItShowsAndOffersTheNextOneLater() {
        ColorByNumberActivity game = game(tapped(home().get()));
        // Frames no longer move the clock by themselves: the banner's animations run as the clock moves, as on a device.
        ShadowChoreographer.setPaused(true);
        View banner = game.findViewById(R.id.watch_ad);
        ImageView icon = game.findViewById(R.id.reward_icon);
        long offered = clockUntil(() -> banner.getVisibility() == View.VISIBLE);
        // The second of slack on each side allows for the 100 ms steps and for the time the
        // picture takes to load.
        assertTrue(offered + " ms", offered >= 29_000 && offered <= 31_000); // 30 s after the picture loads
        int shown = shadowOf(icon.getDrawable()).getCreatedFromResId();
        // This screen has bucket and bomb but no tip, so the cycle bucket, bomb, tip offers these two in turn.
        assertTrue(shown == R.drawable.ic_bucket || shown == R.drawable.ic_bomb);
        SpVar<Integer> item = shown == R.drawable.ic_bucket ? GlobalVar.INSTANCE.getBUCKET() : GlobalVar.INSTANCE.getBOMB();
        // Read before the click so the reward can be checked as exactly one more.
        int before = item.getValue();
        assertEquals("+1", ((TextView) game.findViewById(R.id.reward_count)).getText().toString());

        banner.performClick();
        // Under a second of clock: the reward comes when the video ends, not from a later timer.
        assertTrue(clockUntil(() -> item.getValue() == before + 1) < 1_000); // the video ran and paid

        long left = clockUntil(() -> banner.getVisibility() == View.INVISIBLE);
        assertTrue(left + " ms", left >= 10_000); // after its 10 s countdown
        // Counted from when the banner hid, not from the click.
        long again = clockUntil(() -> banner.getVisibility() == View.VISIBLE);
        assertTrue(again + " ms", again >= 29_000 && again <= 31_000); // offered again 30 s after the countdown
        int next = shadowOf(icon.getDrawable()).getCreatedFromResId();
        // The next offer is the other item, because the cycle passes over the tip this screen
        // lacks.
        assertEquals(shown == R.drawable.ic_bucket ? R.drawable.ic_bomb : R.drawable.ic_bucket, next);
    }
}
