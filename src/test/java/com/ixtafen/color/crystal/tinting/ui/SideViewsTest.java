/*
 * Robolectric tests of the game screen's side widgets, the palette, layer list, texture chooser
 * and background chooser, inflated from the game layout. A dynamic proxy stands in as the static
 * host listener, so only the device size carries meaning and every other call gets a fixed answer.
 * Each widget's callbacks append a short string to calls, and the tests compare that list along
 * with the flags the widgets set on their items.
 */
package com.ixtafen.color.crystal.tinting.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtafen.color.crystal.tinting.info.ColorInfo;
import com.ixtafen.color.crystal.tinting.info.texture.TXGroupInfo;
import com.ixtafen.color.crystal.tinting.info.texture.TXItemInfo;
import com.ixtafen.color.crystal.tinting.listener.OnNoDiamondListener;
import com.ixtafen.color.crystal.tinting.utils.AppConstantUtil;
import com.ixtafen.nodiamond.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The side widgets of the game screen, as NoDiamondActivity uses them. */
@RunWith(RobolectricTestRunner.class)
public class SideViewsTest {
    private Activity activity;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The proxy answers onGetDeviceSize with 320x470, any int method with 1, any boolean
        // method with false and everything else, void ones included, with null.
        AppConstantUtil.onNoDiamondListener = (OnNoDiamondListener) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[]{OnNoDiamondListener.class},
                (proxy, method, args) -> method.getName().equals("onGetDeviceSize") ? new int[]{320, 470}
                        : method.getReturnType() == int.class ? 1 : method.getReturnType() == boolean.class ? false : null);
        activity.setContentView(R.layout.activity_no_diamond);
        // Lets the work posted by inflation run before a test reads sizes or children.
        pump();
    }

    private static void pump() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * The colour belongs to the given layers; isFinish holds one flag per layer for the two used
     * here.
     */
    private static ColorInfo color(int group, int color, Integer... layers) {
        ColorInfo info = new ColorInfo(color, group);
        info.layerPosition.addAll(Arrays.asList(layers));
        info.isFinish = new boolean[2];
        return info;
    }

    @Test
    public void paletteSelectsAGroupAndReportsASecondTapAsDouble() {
        GameColorChooseView palette = activity.findViewById(R.id.colorChooseView);
        palette.setOnItemClickListener(new GameColorChooseView.OnItemClickListener() {
            public void onClick(ColorInfo info) { calls.add("click " + info.group); }
            public void onClickDouble(ColorInfo info) { calls.add("double " + info.group); }
        });
        ColorInfo first = color(0, 0xFFFF0000, 0, 1);
        first.isSelect = true;
        ColorInfo second = color(1, 0xFF0000FF, 0);
        palette.loadData(Arrays.asList(first, second, color(2, 0xFF00FF00, 1)));
        // Layer 0 is shown and layer 1 hidden, which decides which groups the palette lists.
        palette.setLayerPosition(0, true);
        palette.setLayerPosition(1, false);
        pump();
        // Group 2 lives only on the hidden layer 1, so it is not listed.
        assertEquals(2, palette.getAdapter().getItemCount());

        // Child 1 is group 1: the first click selects it and reports a click, the second on the
        // same item reports a double.
        palette.getChildAt(1).performClick();
        palette.getChildAt(1).performClick();
        assertEquals(Arrays.asList("click 1", "double 1"), calls);
        // Selecting group 1 takes the selection off group 0.
        assertFalse(first.isSelect);

        // Marks group 1 finished on layer 0 only, leaving layer 1 false.
        palette.toFinish(1, 0);
        assertArrayEquals(new boolean[]{true, false}, second.isFinish);
    }

    @Test
    public void layerBadgesToggleTheTappedLayer() {
        LayerListView layers = activity.findViewById(R.id.layerListView);
        layers.setOnLayerItemClickListener((position, isShow) -> calls.add(position + " " + isShow));
        layers.setProgress(0, 0.5f, true);
        layers.setProgress(1, 1f, true);
        // Draws once with the given progress before the touch.
        layers.draw(new Canvas(Bitmap.createBitmap(layers.getWidth(), layers.getHeight(), Bitmap.Config.ARGB_8888)));
        // Two badges of half the height, 0.6 of a badge apart, centred: slot 1 starts at the middle + 0.3 badge.
        float badge = layers.getHeight() * 0.5f;
        // E.g. height 100: badge 50, so x = middle + 15 + 25, the centre of the second badge.
        float x = layers.getWidth() / 2f + badge * 0.3f + badge / 2;
        long t = SystemClock.uptimeMillis();
        layers.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, layers.getHeight() / 2f, 0));
        // The tap hides layer 1, reports it as "1 false" and leaves layer 0 shown.
        assertEquals(Arrays.asList("1 false"), calls);
        assertFalse(layers.isShow(1));
        assertTrue(layers.isShow(0));
    }

    @Test
    public void textureAndBackgroundChoosersMarkTheChoice() {
        TextureChooseView textures = activity.findViewById(R.id.imageGroupPaper);
        TXGroupInfo group = new TXGroupInfo();
        for (int id = 0; id < 2; id++) {
            TXItemInfo item = new TXItemInfo();
            item.id = id;
            // Item 1 starts selected, so the choice below has to move the mark.
            item.isSelect = id == 1;
            group.addItem(item);
        }
        textures.initData(Arrays.asList(group));
        textures.show();
        textures.choose(0, false);
        assertTrue(group.items.get(0).isSelect);
        assertFalse(group.items.get(1).isSelect);
        textures.hide();
        // Hiding clears the shown flag.
        assertFalse(textures.isShow);

        GameBgChooseView backgrounds = activity.findViewById(R.id.gameBgChooseView);
        // Records the hex colour, e.g. 0xFF112233 becomes "ff112233".
        backgrounds.setOnItemClick(background -> calls.add("bg " + Integer.toHexString(background.color)));
        // A zero colour is kept only in first place; entry 0 is always the "no colour" one.
        backgrounds.initData(new int[]{0xFFFFEEDD, 0, 0xFF112233});
        backgrounds.show();
        pump();
        RecyclerView list = (RecyclerView) backgrounds.getChildAt(0);
        // Three entries: no colour, 0xFFFFEEDD and 0xFF112233, with the middle zero dropped.
        assertEquals(3, list.getAdapter().getItemCount());
        // Child 2 is 0xFF112233, the only entry reported.
        list.getChildAt(2).performClick();
        assertEquals(Arrays.asList("bg ff112233"), calls);
    }
}
