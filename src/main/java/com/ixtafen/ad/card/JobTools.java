/*
 * Offers static begin and end hooks keyed by a job name; neither performs any work.
 */
package com.ixtafen.ad.card;

public class JobTools {

    public static void jobBegin(String name) {
    }

    public static void jobEnd(String name) {
    }

}
