package com.ixtafen.policy.dialog.fragment

import com.ixtafen.policy.dialog.ExitConfirmDialog
import com.ixtafen.policy.dialog.HealthTipsDialog
import com.ixtafen.policy.dialog.NetworkErrorDialog
import com.ixtafen.policy.dialog.PrivatePolicyContentDialog
import com.ixtafen.policy.dialog.RealNameAuthDialog
import com.ixtafen.policy.dialog.SchoolAgeDialog

/**
 * One [StateDialogFragment.Instance] per policy dialog: its fragment tag, its saved-object slots
 * (0 and 1 for the dismiss/show listeners, 2 and 3 for the dialog's own) and how a recreated
 * fragment builds its builder again.
 */
@Suppress("DEPRECATION")
object DialogEnum {
    /**
     * The number is how many saved-object slots the dialog keeps: 2 for the listener pair alone,
     * and 3 or 4 with one or two of its own. The lambda rebuilds the builder from the context when
     * a fragment is recreated.
     */
    @JvmField
    val policyContent = StateDialogFragment.Instance("ew_policy_content", 2) { PrivatePolicyContentDialog.Builder(it) }

    @JvmField
    val healthTips = StateDialogFragment.Instance("ew_policy_health_tips", 3) { HealthTipsDialog.Builder(it) }

    @JvmField
    val networkError = StateDialogFragment.Instance("ew_policy_network_error", 3) { NetworkErrorDialog.Builder(it) }

    @JvmField
    val schoolAge = StateDialogFragment.Instance("ew_policy_school_age", 2) { SchoolAgeDialog.Builder(it) }

    @JvmField
    val exitConfirm = StateDialogFragment.Instance("ew_policy_exit_confirm", 4) { ExitConfirmDialog.Builder(it) }

    @JvmField
    val realNameAuth = StateDialogFragment.Instance("ew_policy_real_name_auth", 4) { RealNameAuthDialog.Builder(it) }
}
