package com.ixtafen.policy.interf

import com.ixtafen.policy.EwPolicySDK

/** Told how the real-name auth ended: authenticated with a mode, or left. */
interface OnPolicySupervisionDialogClickListener : OnExitListener {
    /**
     * This is called after the mode is stored, so EwPolicySDK.authMode already returns it.
     */
    fun onAuthSuccess(mode: EwPolicySDK.AuthMode)
}
