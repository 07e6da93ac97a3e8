package com.ixtafen.numbers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.ixtafen.numbers.activity.MainActivity;
import com.ixtafen.numbers.database.model.Picture;
import com.ixtafen.numbers.notifier.Setting;
import com.ixtafen.pool.expand.SpfHelper;
import com.ixtafen.numbers.database.service.PictureService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** The program as Robolectric starts it: App (database filled from local.json), then the home screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class AppLaunchTest {

    private MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void launchShowsHomeTabsOverThePicturesOfLocalJson() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        MainActivity activity = launch();
        for (int id : new int[]{R.id.sort, R.id.mine, R.id.advanced}) {
            View tab = activity.findViewById(id);
            assertNotNull(tab);
            assertEquals(View.VISIBLE, tab.getVisibility());
        }
        ViewPager2 pager = activity.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getItemCount());
        assertEquals(0, pager.getCurrentItem());
        // The first open of the database filled it from local.json: one visible picture per
        // type listed there with an inner count.
        List<Picture> pictures = new PictureService().list();
        assertEquals(4, pictures.size());
    }

    @Test
    public void soundSwitchInSettingsIsStored() {
        MainActivity activity = launch();
        activity.findViewById(R.id.advanced).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View soundSwitch = activity.findViewById(R.id.sound_switch);
        assertNotNull(soundSwitch);
        assertTrue(Setting.INSTANCE.getSOUND().getValue());

        soundSwitch.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(Setting.INSTANCE.getSOUND().getValue());
        assertFalse(SpfHelper.getSpf().getBoolean("setting_sound", true));
    }
}
