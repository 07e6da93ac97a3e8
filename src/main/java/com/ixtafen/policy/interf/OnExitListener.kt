package com.ixtafen.policy.interf

/** Told when the player chose to leave (health tips, or leaving the real-name auth). */
interface OnExitListener {
    /**
     * This only reports the choice; the implementer decides what leaving does.
     */
    fun onExit()
}
