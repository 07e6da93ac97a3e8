// Stand-in for Adjust's IMEI plugin (com.adjust.sdk:adjust-android-imei, not served): the switch that lets Adjust read the IMEI.
package com.adjust.sdk.imei;

public class AdjustImei {
    static boolean isImeiToBeRead;

    public static void readImei() { isImeiToBeRead = true; }

    public static void doNotReadImei() { isImeiToBeRead = false; }
}
