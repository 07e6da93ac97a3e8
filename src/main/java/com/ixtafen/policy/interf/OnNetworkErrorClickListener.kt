/*
 * Callbacks for the network error dialog's two choices: acknowledge, or open settings.
 */
package com.ixtafen.policy.interf

interface OnNetworkErrorClickListener {
    fun onClickIKnow()

    fun onGotoSetting()
}
