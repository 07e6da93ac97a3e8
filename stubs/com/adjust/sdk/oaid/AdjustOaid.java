// Stand-in for Adjust's OAID plugin (com.adjust.sdk:adjust-android-oaid, not served): the switch that lets Adjust read the OAID.
package com.adjust.sdk.oaid;

import android.content.Context;

public class AdjustOaid {
    static boolean isOaidToBeRead;

    public static void readOaid(Context context) { isOaidToBeRead = true; }

    public static void doNotReadOaid() { isOaidToBeRead = false; }
}
