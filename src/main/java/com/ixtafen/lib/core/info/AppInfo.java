/*
 * Holds app facts gathered in init: the installed version name, the version and date of the first
 * launch, the new-user flag passed by the caller, and the channel from IxtafenCore. The
 * first-launch values are written to SharedPreferencesHelper by the first init that finds them
 * absent and read back by later ones, so they keep the first run's values. Before init, both
 * version names are empty strings and firstDate is null.
 */
package com.ixtafen.lib.core.info;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ixtafen.lib.core.IxtafenCore;
import com.ixtafen.lib.core.tools.SharedPreferencesHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app as the libraries see it: the version now and at the first launch (kept in the core
 * preferences), the first launch date (yyyy-MM-dd), the channel and whether the user is new.
 */
public class AppInfo {
    private static final String KEY_FIRST_VERSION_NAME = "ixtafen_first_version_name";
    private static final String KEY_FIRST_DATE = "ixtafen_first_date";

    private boolean newUser;
    private String nowVerName = "";
    private String firstVerName = "";
    private String firstDate;

    public void init(Context context, boolean isNew) {
        // Taken as given by the caller; nothing here derives it.
        newUser = isNew;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // If the package lookup fails or has no version name, nowVerName keeps its previous
            // value, which is an empty string on a first init.
            if (info.versionName != null) nowVerName = info.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        firstVerName = SharedPreferencesHelper.getValue(KEY_FIRST_VERSION_NAME, null);
        // A null default marks a missing key; the first version then becomes the current one and
        // is saved.
        if (firstVerName == null) {
            firstVerName = nowVerName;
            SharedPreferencesHelper.setValue(KEY_FIRST_VERSION_NAME, firstVerName);
        }
        firstDate = SharedPreferencesHelper.getValue(KEY_FIRST_DATE, null);
        if (firstDate == null) {
            // Locale.ENGLISH keeps the date digits and format independent of the user's locale.
            firstDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
            SharedPreferencesHelper.setValue(KEY_FIRST_DATE, firstDate);
        }
    }

    public boolean isNewUser() {
        return newUser;
    }

    public String getNowVerName() {
        return nowVerName;
    }

    public String getFirstVerName() {
        return firstVerName;
    }

    public String getFirstDate() {
        return firstDate;
    }

    public String getNowChannel() {
        return IxtafenCore.getChannel();
    }
}
