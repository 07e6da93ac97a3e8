package com.ixtafen.lib.console;

import com.ixtafen.debugger.item.BoolValueInfo;
import com.ixtafen.debugger.item.Group;
import com.ixtafen.debugger.util.DefaultGroup;
import com.ixtafen.lib.console.imp.SwitchCallback;

/**
 * The libraries' console: its switches are rows of the debugger panel's library group (none while
 * the debugger is off).
 */
public class IxtafenConsole {
    public static void registerSwitch(String title, SwitchCallback callback) {
        Group group = DefaultGroup.INSTANCE.getLibGroup();
        // With no library group, the switch is dropped, not kept for later.
        if (group == null) return;
        // onGet is read once, here, for the row's first state.
        group.add(new BoolValueInfo(title, callback.onGet(), null, null, (context, value, old) -> {
            callback.onChange(value);
            // The new value is returned whatever onChange did.
            return value;
        }));
    }
}
