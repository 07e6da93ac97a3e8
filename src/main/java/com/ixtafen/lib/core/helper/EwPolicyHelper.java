package com.ixtafen.lib.core.helper;

import android.content.Context;

import com.ixtafen.pool.expand.SpfHelper;

/**
 * The privacy-policy plugin's answer, read from the flag it stores when the user accepts.
 */
public class EwPolicyHelper {
    public static final String KEY_ACCEPTED_POLICY = "ew_policy_accepted";

    public static boolean isAcceptedPrivatePolicy(Context context) {
        // False until the flag is stored. It is read without a file name, unlike the core
        // preferences.
        return SpfHelper.getBoolean(KEY_ACCEPTED_POLICY, false);
    }
}
