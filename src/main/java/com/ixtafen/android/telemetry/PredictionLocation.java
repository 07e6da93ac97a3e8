package com.ixtafen.android.telemetry;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Guesses the user's country without location permission: the SIM's country, else the mobile
 * network's, else the device locale's.
 */
public final class PredictionLocation {

    private PredictionLocation() {
    }

    /** Upper-case ISO country code, or "" when none is known. */
    public static String getPredictionLocationCountryCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            String sim = tm.getSimCountryIso();
            if (!TextUtils.isEmpty(sim)) return sim.toUpperCase(Locale.ROOT);
            // The network country is skipped on CDMA phones, where it can be unreliable.
            if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                String network = tm.getNetworkCountryIso();
                if (!TextUtils.isEmpty(network)) return network.toUpperCase(Locale.ROOT);
            }
        }
        String country = Locale.getDefault().getCountry();
        // Locale.ROOT keeps the upper-casing independent of the device language. A locale without
        // a country gives "".
        return country == null ? "" : country.toUpperCase(Locale.ROOT);
    }
}
