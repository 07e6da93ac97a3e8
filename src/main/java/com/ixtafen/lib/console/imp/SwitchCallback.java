package com.ixtafen.lib.console.imp;

/**
 * Told when a console switch is turned.
 */
public interface SwitchCallback {
    void onChange(boolean is);
}
