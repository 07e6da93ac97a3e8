/*
 * Checks the Settings tab, which settingsTab reaches from a launched home screen by clicking
 * advanced and idling. ShadowMediaPlayer is given a media info provider so every source can be
 * prepared. Depending on the test, the provider notes either each source opened or each source
 * that reached its first millisecond of play, and these are matched against DataSource values
 * built from the app's assets. Dialogs are read from ShadowDialog, and GlobalVar, Setting and
 * SpfHelper show the state each click leaves behind.
 */
package com.ixtafen.numbers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtafen.numbers.activity.MainActivity;
import com.ixtafen.numbers.activity.PolicyActivity;
import com.ixtafen.numbers.activity.PremiumActivity;
import com.ixtafen.numbers.activity.TermActivity;
import com.ixtafen.numbers.activity.TutorialActivity;
import com.ixtafen.numbers.dialog.MusicUnlockDialog;
import com.ixtafen.numbers.enums.Music;
import com.ixtafen.numbers.notifier.GlobalVar;
import com.ixtafen.numbers.notifier.Setting;
import com.ixtafen.pool.expand.SpfHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Settings tab: a locked track unlocked by a reward video, the poly art tutorial's videos, the watermark for
 * subscribers only, terms and policy.
 */
public class SettingsTabTest extends ProgramTest {

    private static MainActivity settingsTab() {
        MainActivity main = ProgramTest.<MainActivity>launch().get();
        main.findViewById(R.id.advanced).performClick();
        idle();
        return main;
    }

    @Test
    public void lockedTrackOpensUnlockDialogWhoseVideoUnlocksAndPlaysIt() throws Exception {
        // Every track can be played; the tracks that have played their first millisecond are noted.
        List<DataSource> playing = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(600_000, 0);
            // An event at offset 1 ms fires only once the player has actually started, so playing
            // lists the tracks that played, newest last.
            info.scheduleEventAtOffset(1, (mp, shadow) -> playing.add(shadow.getDataSource()));
            return info;
        });
        MainActivity main = settingsTab();
        // Finds the first track that is not yet enabled; the test needs at least one locked track.
        int index = 0;
        while (Music.values()[index].getEnable()) index++;
        Music track = Music.values()[index];

        RecyclerView list = main.findViewById(R.id.music_recycler);
        // Scrolling first matters because findViewHolderForAdapterPosition returns null for rows
        // that are not laid out.
        list.scrollToPosition(index);
        idle();
        View item = list.findViewHolderForAdapterPosition(index).itemView;
        // The ad tag marks a locked track.
        assertEquals(View.VISIBLE, item.findViewById(R.id.ad_tag).getVisibility());
        item.performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MusicUnlockDialog);
        assertTrue(dialog.isShowing());
        assertFalse(track.getEnable());

        View video = dialog.findViewById(R.id.ad);
        // The video button starts disabled; the test waits until the dialog enables it before
        // tapping.
        waitFor(video::isEnabled);
        video.performClick();
        waitFor(track::getEnable);

        assertFalse(dialog.isShowing());
        idle();
        View unlocked = list.findViewHolderForAdapterPosition(index).itemView;
        assertEquals(View.INVISIBLE, unlocked.findViewById(R.id.ad_tag).getVisibility());
        // The unlocked track becomes the current music index, and music playback is switched on.
        assertEquals(index, (int) GlobalVar.INSTANCE.getMUSIC_INDEX().getValue());
        assertTrue(Setting.INSTANCE.getMUSIC().getValue());
        DataSource trackSource = DataSource.toDataSource(main.getAssets().openFd("music/" + track.getAssets()));
        // Idling 100 ms lets the new track's 1 ms event fire, so it becomes the last entry in
        // playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(trackSource, playing.get(playing.size() - 1));
    }

    @Test
    public void polyArtTutorialPlaysTheMoveVideoOnZoomThenTheFillVideo() throws Exception {
        List<DataSource> videos = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            videos.add(source);
            return new ShadowMediaPlayer.MediaInfo(600_000, 0);
        });
        MainActivity main = settingsTab();
        main.findViewById(R.id.poly_art_tutorial).performClick();
        TutorialActivity tutorial = ProgramTest.<TutorialActivity>next(main).get();
        // One next tap moves to the tutorial's second page, and a second of idling lets its video
        // start.
        tutorial.findViewById(R.id.next).performClick();
        idleFor(1000);
        DataSource move = DataSource.toDataSource(main.getAssets().openFd("video/tutorial_poly_move.mp4"));
        DataSource fill = DataSource.toDataSource(main.getAssets().openFd("video/tutorial_poly_fill.mp4"));
        // retainAll keeps the original order, so only the two tutorial videos remain in the order
        // they were opened, and move must come first.
        videos.retainAll(Arrays.asList(move, fill));
        assertEquals(move, videos.get(0));
        assertTrue(videos.contains(fill));
    }

    @Test
    public void watermarkStaysOnForNonSubscriberAndOpensPremium() {
        MainActivity main = settingsTab();
        CompoundButton watermark = main.findViewById(R.id.watermark_switch);
        assertTrue(watermark.isChecked());

        // A non-subscriber's click does not turn the watermark off.
        watermark.performClick();
        idle();

        assertTrue(watermark.isChecked());
        assertTrue(Setting.INSTANCE.getWATERMARK().getValue());
        // With true as the default, this check passes whether the key holds true or was never
        // written.
        assertTrue(SpfHelper.getSpf().getBoolean("setting_watermark", true));
        // The click opens the premium screen instead.
        assertTrue(next(main).get() instanceof PremiumActivity);
    }

    @Test
    public void termsAndPolicyOpenTheirPages() {
        MainActivity main = settingsTab();
        main.findViewById(R.id.terms).performClick();
        TermActivity terms = ProgramTest.<TermActivity>next(main).get();
        assertTrue(pageOf(terms).contains("Terms of Service"));
        // The policy library's close button finishes the terms page.
        terms.findViewById(com.ixtafen.policy.R.id.ew_policy_close).performClick();
        assertTrue(terms.isFinishing());

        // A second screen from the same home screen is let through after a second of real time.
        long t0 = System.currentTimeMillis();
        waitFor(() -> System.currentTimeMillis() > t0 + 1100);
        main.findViewById(R.id.policy).performClick();
        PolicyActivity policy = ProgramTest.<PolicyActivity>next(main).get();
        // TermActivity is also a PolicyActivity, since pageOf accepts it, so an exact class check
        // is what tells the policy page from the terms page.
        assertEquals(PolicyActivity.class, policy.getClass());
        assertTrue(pageOf(policy).contains("Privacy Policy"));
    }

    private static String pageOf(PolicyActivity page) {
        WebView web = page.findViewById(com.ixtafen.policy.R.id.ew_policy_content);
        assertNotNull(web);
        // The page text is the data passed to loadDataWithBaseURL, read back from the WebView
        // shadow.
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }
}
