/*
 * Builds the ordered set of permissions the app asks for. Each entry is a QuatenusPermission made
 * with the application context and the flag true. WRITE_EXTERNAL_STORAGE is added only on devices
 * below API level 29. Each call creates a new set, so callers can change the returned set without
 * affecting later calls.
 */
package com.lorlarel.base.utils;

import android.Manifest;
import android.content.Context;
import android.os.Build;

import com.dornevan.QuatenusBaseApplication;
import com.dornevan.dal.QuatenusPermission;

import java.util.LinkedHashSet;

public class MyTeamPermissions {
    public static LinkedHashSet<QuatenusPermission> get() {
        // Using the application context means get() does not need an activity, but the
        // QuatenusBaseApplication instance must already exist.
        final Context context = QuatenusBaseApplication.get().getApplicationContext();
        // LinkedHashSet keeps the order in which entries are added, so callers iterate the
        // permissions in exactly this sequence.
        LinkedHashSet<QuatenusPermission> permissions = new LinkedHashSet<>();
        permissions.add(new QuatenusPermission(context, Manifest.permission.READ_PHONE_STATE, true));

        permissions.add(new QuatenusPermission(context, Manifest.permission.INTERNET, true));
        permissions.add(new QuatenusPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION, true));
        permissions.add(new QuatenusPermission(context, Manifest.permission.ACCESS_FINE_LOCATION, true));
        permissions.add(new QuatenusPermission(context, Manifest.permission.ACCESS_NETWORK_STATE, true));

        // On API level 29 and above this permission is left out entirely, so the set is one entry
        // shorter there.
        if (Build.VERSION.SDK_INT < 29) {
            permissions.add(new QuatenusPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, true));

        }
        permissions.add(new QuatenusPermission(context, Manifest.permission.RECORD_AUDIO, true));
        permissions.add(new QuatenusPermission(context, Manifest.permission.CAMERA, true));

        permissions.add(new QuatenusPermission(context, Manifest.permission.READ_SYNC_STATS, true));
        permissions.add(new QuatenusPermission(context, Manifest.permission.READ_SYNC_SETTINGS, true));
        permissions.add(new QuatenusPermission(context, Manifest.permission.WRITE_SYNC_SETTINGS, true));

        return permissions;
    }
}
