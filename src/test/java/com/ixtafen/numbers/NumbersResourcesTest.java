/*
 * Three Robolectric checks of the app's resources, read from the source tree. inflate and
 * assertClass share standIns: inflate's factory swaps each dotted class name that does not load
 * for a plain View and records the name, and assertClass, called after inflate on the same test
 * instance, compares that recorded name instead of the type. The first test drives both with
 * regexes over each binding source, the second checks ids that code finds outside the bindings,
 * and the third compares local.json's counts with the asset folders and loads the animation files.
 */
package com.ixtafen.numbers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.airbnb.lottie.LottieCompositionFactory;
import com.zaldelia.utils.ScreenUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's layouts against its view-binding classes. The bindings are not compiled yet (they use
 * app views), so their sources are read: each names its layout, its root type and, per view, the
 * type and R.id that bind() looks up. Views whose class is not in the build yet are inflated as
 * plain views, and the class the layout asked for is compared instead.
 */
@RunWith(RobolectricTestRunner.class)
public class NumbersResourcesTest {
    /**
     * Matches bind()'s two forms of lookup: an id assigned first, then any comment lines, then
     * "Type name = rootView.findViewById(id)", which gives the id in group 1 and the type in group
     * 2; or "Type name = rootView.findViewById(R.id.x)" written directly, which gives the type in
     * group 3 and the id in group 4. For "TextView title = rootView.findViewById(R.id.title)"
     * group 3 is TextView and group 4 is title.
     */
    private static final Pattern LOOKUP = Pattern.compile(
            "id = R\\.id\\.(\\w+);(?:\\s*//[^\\n]*)*\\s*(\\w+) \\w+ = rootView\\.findViewById\\(id\\)"
                    + "|(\\w+) \\w+ = rootView\\.findViewById\\(R\\.id\\.(\\w+)\\)");
    private final Map<View, String> standIns = new HashMap<>();
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    private View inflate(String layout) throws Exception {
        ScreenUtils.init(context); // as App.onCreate does through PolyApplication, for the poly views
        // The factory is set on a clone, so it does not land on the context's own inflater.
        LayoutInflater inflater = LayoutInflater.from(context).cloneInContext(context);
        inflater.setFactory2(new LayoutInflater.Factory2() {
            @Override public View onCreateView(View parent, String name, Context ctx, AttributeSet attrs) {
                // Returning null leaves the view to the normal inflater: short names such as
                // TextView are framework views, and dotted names that load are built as they are.
                if (name.indexOf('.') < 0 || load(name) != null) return null;
                View view = new View(ctx, attrs);
                standIns.put(view, name);
                return view;
            }
            @Override public View onCreateView(String name, Context ctx, AttributeSet attrs) {
                return onCreateView(null, name, ctx, attrs);
            }
        });
        // The layout's resource id is read from R.layout by field name; a null parent leaves the
        // root unattached.
        return inflater.inflate(R.layout.class.getField(layout).getInt(null), null, false);
    }

    private static Class<?> load(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private void assertClass(String where, String className, View view) {
        assertNotNull(where, view);
        Class<?> type = load(className);
        if (type == null) assertEquals(where, className, standIns.get(view));
        else assertTrue(where + " is " + view.getClass().getName(), type.isInstance(view));
    }

    private static int id(String name) throws Exception {
        return R.id.class.getField(name).getInt(null);
    }

    @Test
    public void everyBindingFindsItsViewsWithTheirClassesInItsLayout() throws Exception {
        File[] sources = new File("src/main/java/com/ixtafen/numbers/databinding").listFiles();
        // The path is relative to the working directory; listFiles gives null if it is absent, and
        // reading length then fails the test.
        assertEquals(35, sources.length);
        for (File source : sources) {
            String java = new String(Files.readAllBytes(source.toPath()), StandardCharsets.UTF_8);
            Map<String, String> imports = new HashMap<>();
            // Maps each imported simple name to its full name; types with no import fall back to
            // android.view, so View becomes android.view.View.
            Matcher m = Pattern.compile("import ([\\w.]+\\.(\\w+));").matcher(java);
            while (m.find()) imports.put(m.group(2), m.group(1));
            m = Pattern.compile("inflate\\(R\\.layout\\.(\\w+)").matcher(java);
            // The first layout the binding inflates is the one it binds.
            assertTrue(source.getName(), m.find());
            String layout = m.group(1);
            View root = inflate(layout);
            m = Pattern.compile("private final (\\w+) rootView;").matcher(java);
            assertTrue(m.find());
            assertClass(layout + " root", imports.getOrDefault(m.group(1), "android.view." + m.group(1)), root);
            // Only text from bind()'s signature on is matched and counted, so the inflate code
            // before it plays no part.
            String bind = java.substring(java.indexOf("bind(@NonNull View rootView)"));
            Matcher v = LOOKUP.matcher(bind);
            int checked = 0;
            for (; v.find(); checked++) {
                // Group 1 is set only when the first form matched; otherwise the directly written
                // form supplied groups 3 and 4.
                String name = v.group(1) != null ? v.group(1) : v.group(4);
                String type = v.group(1) != null ? v.group(2) : v.group(3);
                String className = imports.getOrDefault(type, "android.view." + type);
                // A view missing from the layout gives null, which assertClass's assertNotNull
                // reports under layout/name.
                assertClass(layout + "/" + name, className, root.findViewById(id(name)));
            }
            // Every lookup of bind() was read, so none goes unchecked.
            assertEquals(layout, bind.split("rootView\\.findViewById\\(", -1).length - 1, checked);
        }
    }

    @Test
    public void viewsFoundByIdOutsideTheBindingsAreWhereTheCodeLooks() throws Exception {
        // The game screens include the watch-ad popup without an id, so BaseGameActivity finds
        // its views by id and no binding holds the popup.
        for (String game : new String[]{"activity_color_by_number", "activity_dot2dot", "activity_poly_art", "activity_cross_stitch"}) {
            View root = inflate(game);
            assertClass(game, "androidx.cardview.widget.CardView", root.findViewById(id("watch_ad")));
            assertClass(game, "android.widget.TextView", root.findViewById(id("reward_count")));
            assertClass(game, "android.widget.ImageView", root.findViewById(id("reward_icon")));
            assertClass(game, "com.ixtafen.numbers.widget.CircleProgressBar", root.findViewById(id("reward_progress")));
        }
        // PolyControl takes the poly game views from the poly art screen's root by their ids.
        View poly = inflate("activity_poly_art");
        for (String name : new String[]{"poly_play_view", "poly_move_view", "poly_map_view", "poly_touch_view"}) {
            assertNotNull(name, poly.findViewById(id(name)));
        }
        // SortAdapter/CollectionAdapter: the long-pressed mask's grandparent holds the lottie,
        // whose parent holds the collection mark.
        View item = inflate("item_picture");
        View mask = item.findViewById(id("mask"));
        View lottie = ((View) mask.getParent().getParent()).findViewById(id("lottie"));
        assertClass("lottie", "com.airbnb.lottie.LottieAnimationView", lottie);
        assertNotNull(((View) lottie.getParent()).findViewById(id("collection")));
        assertClass("img", "android.widget.ImageView", item.findViewById(id("img")));
        assertNotNull(item.findViewById(id("new_tag")));
        assertClass("timer", "android.widget.TextView", item.findViewById(id("timer")));
        View title = inflate("item_mine_title");
        assertClass("sub_title", "android.widget.TextView", title.findViewById(id("sub_title")));
        assertNotNull(title.findViewById(id("all")));
        // transfer_dialog is the id the overlay gives itself; no layout holds it.
        assertNull(inflate("activity_main").findViewById(id("transfer_dialog")));
    }

    @Test
    public void localJsonCountsMatchTheShippedPicturesAndTheLottieFilesLoad() throws Exception {
        JSONObject local = new JSONObject(new String(Files.readAllBytes(new File("src/main/assets/local.json").toPath()), StandardCharsets.UTF_8));
        String[][] modules = {{"colorByNum", "color_by_number"}, {"dot2dot", "dot2dot"}, {"polyArt", "poly_art"}, {"noDiamond", "no_diamond"},
                {"crossStitch", null}, {"noPaint", null}};
        for (String[] module : modules) {
            JSONObject counts = local.getJSONObject(module[0]);
            // A null folder gives an empty list, so crossStitch and noPaint must list "0" in both
            // counts; otherwise each count must equal the number of files in that asset folder.
            String[] files = module[1] == null ? new String[0] : context.getAssets().list(module[1]);
            assertEquals(module[0], files.length, Integer.parseInt(counts.getString("innerCount")));
            assertEquals(module[0], files.length, Integer.parseInt(counts.getString("totalCount")));
        }
        for (String asset : new String[]{"lottie/goto_next.json", "anim/loding.json", "lottie/collect.json", "lottie/finish.json", "lottie/tab.json"}) {
            // getValue() is null when the asset is absent or does not parse, so each file must
            // load.
            assertNotNull(asset, LottieCompositionFactory.fromAssetSync(context, asset).getValue());
        }
    }
}
