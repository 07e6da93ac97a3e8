package com.zaldelia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {

    /**
     * Asks for the permissions not yet granted, with the given request code (only when the context
     * is an Activity).
     *
     * @return true when all of them are already granted
     */
    public static boolean checkPermission(Context context, int requestCode, String... permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        // With no permissions passed, the list stays empty and this is true as well.
        if (denied.isEmpty()) return true;
        // Only an Activity can show the request; the answer comes to its
        // onRequestPermissionsResult under requestCode. Other contexts just get false.
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, denied.toArray(new String[0]), requestCode);
        }
        return false;
    }
}
