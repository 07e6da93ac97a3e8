/*
 * Launches the app through ProgramTest and checks two things: the home screen's three visible
 * tabs, its three-page pager on page 0 and the four pictures the database holds after start-up;
 * and that tapping the sound and thumbnail switches on the advanced tab turns each setting off,
 * both in the Setting holder and in the stored preferences.
 */
package com.ixtafen.numbers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CompoundButton;

import androidx.viewpager2.widget.ViewPager2;

import com.ixtafen.numbers.activity.MainActivity;
import com.ixtafen.numbers.database.model.Picture;
import com.ixtafen.numbers.notifier.Setting;
import com.ixtafen.pool.expand.SpfHelper;
import com.ixtafen.numbers.database.service.PictureService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The program as Robolectric starts it: App (database filled from local.json), then the home screen. */
public class AppLaunchTest extends ProgramTest {

    @Test
    public void launchShowsHomeTabsOverThePicturesOfLocalJson() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        MainActivity activity = ProgramTest.<MainActivity>launch().get();
        for (int id : new int[]{R.id.sort, R.id.mine, R.id.advanced}) {
            View tab = activity.findViewById(id);
            assertNotNull(tab);
            assertEquals(View.VISIBLE, tab.getVisibility());
        }
        ViewPager2 pager = activity.findViewById(R.id.view_pager);
        // Three pages with current item 0: the home screen opens on its first page.
        assertEquals(3, pager.getAdapter().getItemCount());
        assertEquals(0, pager.getCurrentItem());
        // The first open of the database filled it from local.json: one visible picture per
        // type listed there with an inner count.
        List<Picture> pictures = new PictureService().list();
        assertEquals(4, pictures.size());
    }

    @Test
    public void settingsSwitchesShowTheirSettingsAndOneTapStoresTheChange() {
        MainActivity activity = ProgramTest.<MainActivity>launch().get();
        activity.findViewById(R.id.advanced).performClick();
        idle();
        CompoundButton soundSwitch = activity.findViewById(R.id.sound_switch);
        CompoundButton thnSwitch = activity.findViewById(R.id.thn_switch);
        // Both settings start on before the taps, so each tap must turn one off.
        assertTrue(Setting.INSTANCE.getSOUND().getValue());
        assertTrue(soundSwitch.isChecked());
        assertTrue(thnSwitch.isChecked());

        soundSwitch.performClick();
        thnSwitch.performClick();
        // idle() runs what the click handlers posted before the reads below.
        idle();

        assertFalse(Setting.INSTANCE.getSOUND().getValue());
        // The default passed is true, so a missing key would also read true and fail; only a
        // stored false passes.
        assertFalse(SpfHelper.getSpf().getBoolean("setting_sound", true));
        assertFalse(Setting.INSTANCE.getTHUMBNAIL().getValue());
        assertFalse(SpfHelper.getSpf().getBoolean("setting_thumbnail", true));
    }
}
