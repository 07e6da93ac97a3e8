/*
 * Checks the key-value state pool under Robolectric. The tests cover values backed by preference
 * files, precedence between writers of different source levels, observer callbacks, handler
 * creators with a dirty flag, typed conversions and system property reads. Each test first binds
 * the Robolectric application to the pool. Values are created per key, either by a pool subclass's
 * onCreateStateValue or by a registered creator. Values with the same file and key share one
 * stored entry, so a second pool or a direct SpfHelper read sees what the first one wrote.
 */
package com.ixtafen.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ixtafen.notifier.OnValueChangeListener;
import com.ixtafen.pool.expand.SpfHelper;
import com.ixtafen.pool.handler.SpfValueHandler;
import com.ixtafen.pool.handler.ValueHandler;
import com.ixtafen.shared_preferences.SpValue;
import com.ixtafen.sp_state_notifier.SpValueNotifier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatePoolTest {

    /**
     * Builds a new pool in which each key is backed by an entry of the named preference file, with
     * 7 as the value returned while no entry is stored. Two pools made with the same file name
     * read the same entries, and the first test relies on that.
     */
    private static TStatePool<String, Object> spfPool(String file) {
        return new TStatePool<String, Object>() {
            @Override
            public ValueHandler<String, Object> onCreateStateValue(String key) {
                return SpfValueHandler.newInstance(key, file, () -> 7);
            }
        };
    }

    @Before
    public void bind() {
        // Runs before every test, so any pool lookup or preference-backed value the test creates
        // has an application bound.
        StatePool.bindApplication((Application) RuntimeEnvironment.getApplication());
    }

    @Test
    public void valueSetIsPersistedAndReadBackByANewPool() {
        TStatePool<String, Object> pool = spfPool("pool_test");
        // No entry is stored yet, so the initial value 7 from the creator callback is what get
        // returns.
        assertEquals(7, pool.get("level"));
        pool.set("level", 42);

        // The second pool has no copy of its own in memory, so 42 can only come from the stored
        // entry.
        TStatePool<String, Object> again = spfPool("pool_test");
        assertEquals(42, again.get("level"));
        // A value read back from storage carries source level 200.
        assertEquals(200, again.getValue("level", true).getSourceLevel());
        // Reading the file directly through SpfHelper shows that the pool stored an int under the
        // plain key name.
        assertEquals(42, SpfHelper.getInt("level", 0, "pool_test"));
    }

    @Test
    public void observerIsToldOfAChange() {
        SpValueNotifier<Boolean> notifier = new SpValueNotifier<>("observed_flag", false, null);
        List<Boolean> seen = new ArrayList<>();
        notifier.addListener(new OnValueChangeListener<Boolean>() {
            @Override
            public void onValueChange(Boolean value, Object tag, Object... extras) {
                seen.add(value);
            }
        });
        assertFalse(notifier.getValue());
        notifier.setValue(true);
        // The listener ran once for setValue and received the new value.
        assertEquals(Arrays.asList(true), seen);
        // a SpfHelper write reaches the value bound to the same entry, and its observers
        SpfHelper.set("observed_flag", false);
        assertFalse(notifier.getValue());
        assertEquals(Arrays.asList(true, false), seen);
    }

    @Test
    public void lowerSourceDoesNotReplaceHigherOne() {
        StateValue<String, Object> value = StatePool.INSTANCE.getValue("level_rule", false);
        // On a fresh value a level-600 write succeeds, and the later level-300 write returns false
        // and leaves "console" in place.
        assertTrue(value.setValue("console", 600, true));
        assertFalse(value.setValue("remote", 300));
        // a handler load is held to the same rule
        value.bindValueHandle(new ValueHandler<String, Object>() {
            @Override
            public void loadValue() {
                setValue("saved", 200);
            }
        });
        // The handler's level-200 load did not replace the level-600 value either.
        assertEquals("console", value.getValue());
        assertEquals(600, value.getSourceLevel());
        // a plain write keeps the higher level
        value.setValue("typed");
        assertEquals("typed", value.getValue());
        assertEquals(600, value.getSourceLevel());
    }

    @Test
    public void creatorsDirtyFlagAndReentrantLoads() {
        // The counter is a one-element array because the anonymous handler can only capture
        // effectively final locals.
        int[] loads = {0};
        // Only keys with the test_ft_ prefix get a handler; for any other key the creator returns
        // null. The handler skips loading while state 2 is set and the value is not dirty.
        // Otherwise it adds 1 to the current Integer (0 if there is none), writes the result at
        // level 400 and sets state 2.
        StatePool.registerValueHandlerCreator(key -> key.startsWith("test_ft_") ? new ValueHandler<String, Object>() {
            @Override
            public void loadValue() {
                if (getStateValue().hasState(2) && !getStateValue().isDirty()) return;
                loads[0]++;
                // reading the value again inside a load does not recurse
                Object old = getStateValue().getValue();
                setValue((old instanceof Integer ? (Integer) old : 0) + 1, 400);
                getStateValue().addState(2);
            }
        } : null);
        // The first read loads 0 + 1 = 1 and sets state 2. The second read finds state 2 set and
        // the value clean, so it does not load and still gets 1.
        assertEquals(1, StatePool.getInt("test_ft_a"));
        assertEquals(1, StatePool.getInt("test_ft_a"));
        // Marking the value dirty lets the next read load again, giving 1 + 1 = 2. loads then
        // counts 2, and the test expects the dirty flag to be cleared afterwards.
        StatePool.INSTANCE.getValue("test_ft_a", true).setDirty(true);
        assertEquals(2, StatePool.getInt("test_ft_a"));
        assertEquals(2, loads[0]);
        assertFalse(StatePool.INSTANCE.getValue("test_ft_a", true).isDirty());
        // keys that no creator serves stay in memory only
        StatePool.INSTANCE.set("plain_key", "v");
        // A key that no creator serves is expected not to carry state 1.
        assertTrue(StatePool.INSTANCE.getValue("plain_key", true).noState(1));
        assertEquals("v", StatePool.getString("plain_key", ""));
    }

    @Test
    public void conversionsAndSystemProps() {
        StateValue<String, Object> value = StatePool.INSTANCE.getValue("conv", false);
        // Surrounding spaces do not stop numeric parsing, so " 12 " gives 12 as both int and long.
        // It is still not a boolean.
        value.setValue(" 12 ", 100);
        assertEquals(Integer.valueOf(12), value.asInt());
        assertEquals(Long.valueOf(12), value.asLong());
        assertNull(value.asBoolean());
        // "TRUE" in upper case converts to true but not to an int. Later, the double 2.5 converts
        // to the int 2.
        value.setValue("TRUE", 100);
        assertEquals(true, value.asBoolean());
        assertNull(value.asInt());
        value.setValue(2.5, 100);
        assertEquals(Integer.valueOf(2), value.asInt());

        // An unset property yields a null boolean. The lookup after the Robolectric override reads
        // "true".
        assertNull(StatePool.getSystemProp("debug.ixtafen.test").asBoolean());
        ShadowSystemProperties.override("debug.ixtafen.test", "true");
        assertEquals(true, StatePool.getSystemProp("debug.ixtafen.test").asBoolean());
    }

    @Test
    public void spValueDefaultsInitAndFiles() {
        // A null file name and the default "none" are used; the default is returned while nothing
        // is stored under sp_text.
        SpValue<String> text = new SpValue<>((String) null, "sp_text", "none", null, null);
        assertEquals("none", text.getValue());
        text.setValue("set");
        // A second SpValue over the same key reads the stored "set" and ignores its own default
        // "other".
        assertEquals("set", new SpValue<>((String) null, "sp_text", "other", null, null).getValue());
        // initCallback gives the first value in place of the default, without storing it
        SpValue<Integer> init = new SpValue<>((String) null, "sp_init", 1, null, () -> 5);
        // The callback's 5 replaces the default 1 as the first value.
        assertEquals(Integer.valueOf(5), init.getValue());
        assertFalse(SpfHelper.getSpf().contains("sp_init"));
        // the same key in another file is another value
        assertEquals(Integer.valueOf(0), new SpValue<>("other_file", "sp_text", 0, null, null).getValue());
    }
}
