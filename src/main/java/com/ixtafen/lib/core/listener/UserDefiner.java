package com.ixtafen.lib.core.listener;

/**
 * Decides whether the user counts as new; set through IxtafenCore.setUserDefiner before init.
 */
public interface UserDefiner {
    /**
     * True when this user should be treated as new.
     */
    boolean isNewUser();
}
