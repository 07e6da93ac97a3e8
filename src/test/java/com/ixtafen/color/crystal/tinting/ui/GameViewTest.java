/*
 * Robolectric tests that play GameView over a sample picture copied from the assets, driving it
 * with real touch events and its public calls. Results are checked through a listener that records
 * callbacks and through private fields read by reflection. setUp installs an in-memory host as the
 * static listener and copies every texture asset into the files folder. open then inflates the
 * game layout, wires the side views and polls until loading has reported in. Taps convert a
 * circle's picture coordinates with the current scale and translation, so they are recomputed
 * after any pan, zoom or tip animation.
 */
package com.ixtafen.color.crystal.tinting.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.ixtafen.color.crystal.tinting.info.CircleInfo;
import com.ixtafen.color.crystal.tinting.info.ColorInfo;
import com.ixtafen.color.crystal.tinting.info.GameConfigInfo;
import com.ixtafen.color.crystal.tinting.listener.GameViewListener;
import com.ixtafen.color.crystal.tinting.listener.OnNoDiamondListener;
import com.ixtafen.color.crystal.tinting.obj.TbTextureObj;
import com.ixtafen.color.crystal.tinting.utils.AppConstantUtil;
import com.ixtafen.color.crystal.tinting.utils.FileUtil;
import com.ixtafen.color.crystal.tinting.utils.PreImageUtil;
import com.ixtafen.nodiamond.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * GameView over the shipped sample (no_diamond_1.tj: layer 0 holds groups 0 and 1, layer 1 holds
 * groups 2 and 0), wired the way NoDiamondActivity wires it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameViewTest {

    private Activity activity;
    private GameView gameView;
    /**
     * The resume test replaces this before its second open, because open stops waiting as soon as
     * started is true and a stale instance would end that wait at once.
     */
    private Events events = new Events();

    /** In-memory host, as NoDiamondActivity's listener: textures copied from assets, tip count 3. */
    private static class Host implements OnNoDiamondListener {
        /**
         * Index in this list equals texture id, which onGetTexture relies on.
         */
        final List<TbTextureObj> textures = new ArrayList<>();
        GameConfigInfo config;
        int textureId;
        boolean tint;

        public boolean isTintModel() { return tint; }
        public void setTintModel(boolean b) { tint = b; }
        public GameConfigInfo onGetGameConfig() { return config; }
        public void onSaveGameConfig(GameConfigInfo info) { config = info; }
        /**
         * The tip count is fixed at 3 and onSetTipNum discards changes, so it never runs out.
         */
        public int onGetTipNum() { return 3; }
        public void onSetTipNum(int num) { }
        public int onGetTextureId() { return textureId; }
        public void onSaveTextureId(int id) { textureId = id; }
        /**
         * Ids come from setUp; an id outside the list throws IndexOutOfBoundsException.
         */
        public TbTextureObj onGetTexture(int id) { return textures.get(id); }
        public int[] onGetDeviceSize() { return new int[]{320, 470}; }
        public void onSavePreBitmap(Bitmap bitmap) { }
        public void onNoTip() { }
        public boolean isVip() { return false; }
    }

    /**
     * Records the GameViewListener callbacks the tests assert on; colors and started are volatile
     * so the polling loop in open sees values written outside the test thread.
     */
    private static class Events implements GameViewListener {
        volatile List<ColorInfo> colors;
        volatile boolean started;
        int wins;
        /**
         * Left null until the first callback, so a test can tell "never reported" from false, as
         * the zoom test does.
         */
        Boolean canBack, canRedo;
        /**
         * Keyed by layer; a later report for the same layer replaces the earlier one.
         */
        final Map<Integer, Float> progress = new HashMap<>();
        /**
         * Entries read "group@layer", e.g. group 1 finished on layer 0 is "1@0".
         */
        final List<String> groupFinish = new ArrayList<>();
        final List<CircleInfo> touchedFilled = new ArrayList<>();

        public void onWin() { wins++; }
        public void onTipChange(boolean isShow) { }
        public void onRedoChange(boolean b) { canRedo = b; }
        public void onScale(float rate, float alpha) { }
        /**
         * Taken as the sign that loading has ended, whatever the argument; open polls this flag.
         */
        public void onBgColorChange(boolean b) { started = true; }
        public void onTinting(boolean end) { }
        public void onBackChange(boolean b) { canBack = b; }
        public void onGroupFinish(int group, int layer) { groupFinish.add(group + "@" + layer); }
        public void onLoadFinish(List<ColorInfo> list) { colors = list; }
        public synchronized void onProgress(int layer, float p, boolean show) { progress.put(layer, p); }
        public void onChangeLayer(int layer, boolean finish) { }
        public void onTouchDown() { }
        public void onTouchFillCircle(CircleInfo info) { touchedFilled.add(info); }
    }

    private Host host;

    @Before
    public void setUp() throws Exception {
        // A plain Activity is enough: only its files folder, assets and content view are used.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        host = new Host();
        // Set before any layout is inflated in open, so the game views find this host.
        AppConstantUtil.onNoDiamondListener = host;
        // As NoDiamondActivity.copyGameResTexture: every asset texture is copied, its id is its index.
        File folder = new File(activity.getFilesDir(), "noDiamond/texture");
        FileUtil.createFolder(folder.getPath());
        // Robolectric lists an asset folder recursively, as "<group>/<file>.png".
        for (String file : activity.getAssets().list("game_res_texture")) {
            // The name uses the current list size, so the n-th asset becomes n.png and gets id n.
            String path = new File(folder, host.textures.size() + ".png").getPath();
            FileUtil.copyFile(activity.getAssets().open("game_res_texture/" + file), path);
            TbTextureObj texture = new TbTextureObj();
            texture.setId(host.textures.size());
            texture.setUrl(file);
            texture.setPath(path);
            host.textures.add(texture);
        }
    }

    /**
     * Copies the sample to a fixed path; calling it again overwrites the same file, so a resumed
     * screen opens the same path.
     */
    private String sample() throws Exception {
        String path = new File(activity.getFilesDir(), "no_diamond/no_diamond_1.tj").getPath();
        FileUtil.copyFile(activity.getAssets().open("no_diamond/no_diamond_1.tj"), path);
        return path;
    }

    /** Inflates the game screen, points GameView at the file and waits for its loading thread. */
    private void open(String path) throws Exception {
        activity.setContentView(R.layout.activity_no_diamond);
        gameView = activity.findViewById(R.id.gameView);
        String name = FileUtil.getName(path);
        gameView.init(name, path, name);
        gameView.setGameViewListener(events);
        gameView.setTouchAnimView(activity.findViewById(R.id.touchAnimView));
        gameView.setImageGroupPaper(activity.findViewById(R.id.imageGroupPaper));
        gameView.setGameAnimView(activity.findViewById(R.id.gameAnimView));
        // Each round advances the main looper by 20 ms of fake time and sleeps 10 ms of real time
        // so the loader can post back; after 250 rounds, about 2.5 s of real sleep, the assertion
        // below fails.
        for (int i = 0; i < 250 && !events.started; i++) {
            pump(20);
            Thread.sleep(10);
        }
        assertTrue("loading finished", events.started);
    }

    /**
     * Advances the paused main looper clock, running posted tasks and animation frames that fall
     * due within it.
     */
    private static void pump(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Throws NoSuchFieldException if GameView has no field of that name.
     */
    private Object field(String name) throws Exception {
        Field field = GameView.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(gameView);
    }

    /**
     * Linear search by id within one layer; an absent id fails the test with an AssertionError.
     */
    private CircleInfo circle(int layer, int id) throws Exception {
        for (CircleInfo c : ((GameConfigInfo) field("gameConfigInfo")).getLayerCircleList(layer)) {
            if (c.id == id) return c;
        }
        throw new AssertionError("no circle " + layer + "/" + id);
    }

    /**
     * View position = (picture position + translation) * scale; e.g. x 100, translationX 20, scale
     * 1.5 gives 180.
     */
    private float[] onScreen(CircleInfo c) throws Exception {
        float scale = (float) field("scaleHome");
        return new float[]{(c.x + (float) field("translationX")) * scale, (c.y + (float) field("translationY")) * scale};
    }

    /**
     * Down and up at one point 50 ms apart, then 50 ms of looper time so the work the tap posts
     * can run.
     */
    private void tap(CircleInfo c) throws Exception {
        float[] p = onScreen(c);
        long t = SystemClock.uptimeMillis();
        gameView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        gameView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p[0], p[1], 0));
        pump(50);
    }

    /**
     * The colour list is indexed by group here, so entry n is group n's palette colour.
     */
    private void choose(int group) {
        gameView.chooseColor(group, events.colors.get(group).color);
    }

    @Test
    public void playsTheSampleFromFirstFillToTheWin() throws Exception {
        open(sample());
        // The sample yields three colour groups over two layers, with group 0 preselected.
        assertEquals(3, events.colors.size());
        assertEquals(2, gameView.getLayerNum());
        assertTrue(events.colors.get(0).isSelect);
        assertEquals(0, gameView.getChooseGroup());

        // A tap fills the circle of the chosen group with the current texture and group colour.
        CircleInfo first = circle(0, 1);
        tap(first);
        assertTrue(first.isTinting);
        assertFalse(first.isError);
        assertEquals(first.color, first.tintingColor);
        assertEquals(1, first.bgType);
        // A fill enables undo.
        assertEquals(Boolean.TRUE, events.canBack);

        // A circle of another group does not take the chosen group's fill: nothing changes.
        CircleInfo otherGroup = circle(0, 3);
        tap(otherGroup);
        assertFalse(otherGroup.isTinting);
        // One filled circle on layer 0 gives it progress 0.25, so a circle there is worth a
        // quarter.
        assertEquals(0.25f, events.progress.get(0), 0.001f);

        // Undo clears the fill and enables redo, redo restores it; both return false here.
        assertFalse(gameView.undo());
        assertFalse(first.isTinting);
        assertEquals(Boolean.TRUE, events.canRedo);
        assertFalse(gameView.redo());
        assertTrue(first.isTinting);

        // The tip centres the nearest empty circle of the group, searching the top layer first.
        gameView.toTip();
        pump(1000);
        // After 1000 ms of animation, circle 2 of layer 1 must sit at the view centre within a
        // pixel.
        float[] p = onScreen(circle(1, 2));
        assertEquals(gameView.getWidth() / 2f, p[0], 1f);
        assertEquals(gameView.getHeight() / 2f, p[1], 1f);
        // Back to the home view before filling the rest.
        gameView.resetLocation();
        pump(1000);

        // Fills every empty circle group by group over both layers, iterating a snapshot of each
        // layer's list.
        for (int group = 0; group < 3; group++) {
            choose(group);
            for (int layer = 0; layer < 2; layer++) {
                for (CircleInfo c : new ArrayList<>(((GameConfigInfo) field("gameConfigInfo")).getLayerCircleList(layer))) {
                    if (c.groupId == group && !c.isTinting) tap(c);
                }
            }
        }
        // The last fill brings exactly one win and both layers to full progress.
        assertEquals(1, events.wins);
        assertEquals(1f, events.progress.get(0), 0.001f);
        assertEquals(1f, events.progress.get(1), 0.001f);
    }

    @Test
    public void aDragPansButALongPressThenDragFillsAlongTheWay() throws Exception {
        open(sample());
        CircleInfo first = circle(0, 1);
        CircleInfo second = circle(0, 2);
        float[] a = onScreen(first);
        float[] b = onScreen(second);
        float translationX = (float) field("translationX");
        long t = SystemClock.uptimeMillis();
        // A move only 20 ms after the down pans the picture rather than filling.
        gameView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, a[0], a[1], 0));
        gameView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, b[0], b[1], 0));
        assertTrue((float) field("translationX") > translationX);
        gameView.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, b[0], b[1], 0));
        pump(1000);
        assertFalse(first.isTinting || second.isTinting);

        // Positions are taken again because the pan moved the picture.
        a = onScreen(first);
        b = onScreen(second);
        t = SystemClock.uptimeMillis();
        gameView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, a[0], a[1], 0));
        // Holding still for 1000 ms counts as a long press and fills the circle under the finger.
        pump(1000);
        assertTrue(first.isTinting);
        // Dragging on while held fills the second circle too: two quarters give layer 0 progress
        // 0.5.
        gameView.dispatchTouchEvent(MotionEvent.obtain(t, t + 1020, MotionEvent.ACTION_MOVE, b[0], b[1], 0));
        gameView.dispatchTouchEvent(MotionEvent.obtain(t, t + 1040, MotionEvent.ACTION_UP, b[0], b[1], 0));
        assertTrue(second.isTinting);
        assertEquals(0.5f, events.progress.get(0), 0.001f);
    }

    /**
     * Builds one event from flat x,y pairs, e.g. (100, 200, 200, 200) gives two pointers with ids
     * 0 and 1; down time and event time are both t.
     */
    private static MotionEvent pointers(long t, int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // After the coordinates: meta state 0, button state 0, x and y precision 1, device 0, edge
        // flags 0, source 0, flags 0.
        return MotionEvent.obtain(t, t, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void spreadingTwoFingersZoomsInWithoutFilling() throws Exception {
        open(sample());
        float scale = (float) field("scaleHome");
        long t = SystemClock.uptimeMillis();
        gameView.dispatchTouchEvent(pointers(t, MotionEvent.ACTION_DOWN, 100, 200));
        // Pointer index 1 goes into the action's index bits; the fingers start 100 px apart.
        gameView.dispatchTouchEvent(pointers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 200, 200));
        // The fingers move to 200 px apart.
        gameView.dispatchTouchEvent(pointers(t, MotionEvent.ACTION_MOVE, 50, 200, 250, 200));
        // The finger distance doubled, so the picture is shown twice as large.
        assertEquals(scale * 2, (float) field("scaleHome"), 0.01f);
        gameView.dispatchTouchEvent(pointers(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 200, 250, 200));
        gameView.dispatchTouchEvent(pointers(t, MotionEvent.ACTION_UP, 50, 200));
        // Still null: the zoom made no fill, so undo was never reported.
        assertNull(events.canBack);
    }

    @Test
    public void reportsProgressPerLayerAndGroupsAsTheyFinish() throws Exception {
        open(sample());
        choose(1);
        // Group 1 is chosen, so this circle takes layer 0 to 0.25 while layer 1 stays at 0.
        tap(circle(0, 3));
        assertEquals(0.25f, events.progress.get(0), 0.001f);
        assertEquals(0f, events.progress.get(1), 0.001f);
        // Layer 1 holds no circle of group 1, so the group counts as finished there at once.
        assertEquals(List.of("1@1"), events.groupFinish);
        // The second circle of group 1 on layer 0 finishes the group there and lifts progress to
        // 0.5.
        tap(circle(0, 4));
        assertTrue(events.groupFinish.contains("1@0"));
        assertEquals(0.5f, events.progress.get(0), 0.001f);

        // A later tap on a filled circle opens its texture paper instead of filling again.
        Thread.sleep(500);
        tap(circle(0, 4));
        assertEquals(1, events.touchedFilled.size());
        // No win, since groups 0 and 2 are still open.
        assertEquals(0, events.wins);
    }

    @Test
    public void wrongFillsOfAResumedGameAreRefilledByTheirGroupOrCleared() throws Exception {
        open(sample());
        CircleInfo ownGroup = circle(0, 1);
        CircleInfo otherGroup = circle(0, 3);
        // Both circles are marked as wrong fills in black, one of the chosen group and one of
        // another.
        for (CircleInfo c : new CircleInfo[]{ownGroup, otherGroup}) {
            c.isTinting = true;
            c.isError = true;
            c.tintingColor = 0xFF000000;
        }
        // The host keeps the config in memory; a new screen resumes from it instead of the file.
        host.config = (GameConfigInfo) field("gameConfigInfo");
        // A fresh recorder, so the second open waits for its own load.
        events = new Events();
        open(sample());
        assertEquals(0, gameView.getChooseGroup());

        // A wrong fill of the chosen group is filled again with the group colour; one of another
        // group is cleared.
        tap(ownGroup);
        assertTrue(ownGroup.isTinting);
        assertFalse(ownGroup.isError);
        assertEquals(ownGroup.color, ownGroup.tintingColor);
        tap(otherGroup);
        assertFalse(otherGroup.isTinting);
        assertFalse(otherGroup.isError);
    }

    @Test
    public void aFileThatFailsToDecryptLeavesTheGameInError() throws Exception {
        File bad = new File(activity.getFilesDir(), "no_diamond/no_diamond_9.tj");
        bad.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(bad)) {
            out.write("not an encrypted picture at all".getBytes("UTF-8"));
        }
        open(bad.getPath());
        // The failed load leaves no colours, no layers, nothing to undo and no thumbnail.
        assertTrue(gameView.isError());
        assertNull(events.colors);
        assertEquals(0, gameView.getLayerNum());
        assertFalse(gameView.undo());
        assertNull(PreImageUtil.INSTANCE.getImage(bad.getPath(), 100));
    }

    @Test
    public void drawsTheListThumbnailOfTheSample() throws Exception {
        Bitmap thumbnail = PreImageUtil.INSTANCE.getImage(sample(), 100);
        assertNotNull(thumbnail);
        // The thumbnail is drawn 100 px wide, as requested.
        assertEquals(100, thumbnail.getWidth());
    }
}
