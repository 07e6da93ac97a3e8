package com.ixtafen.lib.console.imp;

/**
 * Told when a console switch is turned.
 */
public interface SwitchCallback {
    /**
     * Receives the switch's new state after the user turns it.
     */
    void onChange(boolean is);

    /** The switch's current state, shown when it is registered. */
    boolean onGet();
}
