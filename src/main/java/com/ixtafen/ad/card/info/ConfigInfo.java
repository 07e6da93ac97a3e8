package com.ixtafen.ad.card.info;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/** The card's config: its texts and show limits, and the apps it promotes, highest weight first. */
public class ConfigInfo {
    public boolean isOpen;
    public String title;
    /** Seconds between two resume-triggered shows. */
    public int cdTime;
    /** The first resume index at which the card may show. */
    public int offset;
    public int maxShow;
    public int loopCount;
    /** Milliseconds before the close button appears. */
    public int closeStartDelay;
    public final List<AdInfo> adList = new ArrayList<>();

    /** Adds an app to promote, unless it is this app or already installed. */
    public void addAdInfo(Context context, AdInfo info) {
        // pkg must not be null. An app installed after it was added stays in the list; canShow
        // checks again.
        if (info.pkg.equals(context.getPackageName()) || isInstalled(context, info.pkg)) return;
        adList.add(info);
    }

    /** The card may show when it is open and has an app that is still not installed. */
    public boolean canShow(Context context) {
        if (!isOpen) return false;
        // One app that is not installed is enough. An empty list never shows.
        for (AdInfo info : adList) {
            if (!isInstalled(context, info.pkg)) return true;
        }
        return false;
    }

    private static boolean isInstalled(Context context, String pkg) {
        try {
            // Throws NameNotFoundException when the package cannot be found, which counts as not
            // installed.
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
