/*
 * Checks that a BoolValueInfo debug switch keeps its value in the "debugger_info" preferences.
 * Setting it writes true under its key, and a new switch on the same key starts from that stored
 * value, not from its false default. A change callback that returns false keeps both the switch
 * and the stored value at false. The Robolectric application is bound to StatePool before any
 * switch is built.
 */
package com.ixtafen.debugger;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.ixtafen.debugger.item.BoolValueInfo;
import com.ixtafen.pool.StatePool;
import com.ixtafen.pool.expand.SpfHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DebuggerValueTest {

    @Test
    public void aSwitchIsSavedRestoredAndMayBeRefused() {
        Application app = (Application) RuntimeEnvironment.getApplication();
        StatePool.bindApplication(app);
        Context context = app;

        BoolValueInfo first = new BoolValueInfo("log", false, "dbg_switch", null, null);
        first.setValue(context, true);
        assertTrue(SpfHelper.getSpf("debugger_info").getBoolean("dbg_switch", false));
        // a switch made later under the same key starts from the saved value
        assertTrue(new BoolValueInfo("log", false, "dbg_switch", null, null).getValue());

        // the change callback decides the value kept
        BoolValueInfo refusing = new BoolValueInfo("vip", false, "dbg_refused", null, (c, value, old) -> false);
        refusing.setValue(context, true);
        assertFalse(refusing.getValue());
        // The default of true passed to getBoolean means a false result can only come from a
        // stored false, not from a missing key.
        assertFalse(SpfHelper.getSpf("debugger_info").getBoolean("dbg_refused", true));
    }
}
