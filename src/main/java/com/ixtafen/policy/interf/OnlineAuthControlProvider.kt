package com.ixtafen.policy.interf

/** Tells whether the real-name auth may be closed without authenticating (online switch). */
interface OnlineAuthControlProvider {
    /**
     * True puts CloseAuthMode into the bundle handed to ExitConfirmDialog.
     */
    fun canCloseAuth(): Boolean
}
