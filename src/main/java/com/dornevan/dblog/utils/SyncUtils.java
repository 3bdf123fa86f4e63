package com.dornevan.dblog.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.text.TextUtils;

import com.dornevan.dblog.R;

/**
 * Helpers of the log viewer for the modules that write logs. The sync adapters log under their
 * sync authority.
 */
public final class SyncUtils {

    private SyncUtils() {
    }

    /**
     * A name to show for a module: the label of the content provider that owns the authority when
     * the provider declares one, otherwise the last part of the authority ("com.example.tasks"
     * gives "tasks"). Without a module the generic log title is returned.
     */
    public static String getDescriptionForAuthority(Context context, String authority) {
        if (TextUtils.isEmpty(authority)) {
            return context.getString(R.string.dblog_all_modules);
        }

        PackageManager pm = context.getPackageManager();
        ProviderInfo info = pm.resolveContentProvider(authority, 0);
        if (info != null && (info.labelRes != 0 || info.nonLocalizedLabel != null)) {
            CharSequence label = info.loadLabel(pm);
            if (!TextUtils.isEmpty(label)) {
                return label.toString();
            }
        }

        int dot = authority.lastIndexOf('.');
        return dot >= 0 && dot < authority.length() - 1 ? authority.substring(dot + 1) : authority;
    }
}
