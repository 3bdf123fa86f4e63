package com.dornevan.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jaredrummler.cyanea.app.CyaneaAppCompatActivity;
import com.dornevan.R;
import com.dornevan.dal.QuatenusPermission;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Root of the application's activities: it asks for the runtime permissions the activity declares
 * in getPermissions before the activity is initialised, and tracks whether it has been destroyed.
 */
public abstract class QuatenusRootActivity extends CyaneaAppCompatActivity {

    private static final int PERMISSIONS_REQUEST_CODE = 4101;

    private boolean activityDestroyed = false;

    /**
     * Saved state kept while the permission request is answered, handed to permissionsGranted.
     */
    private Bundle pendingSavedInstanceState;

    /**
     * The runtime permissions this activity needs.
     */
    public abstract LinkedHashSet<QuatenusPermission> getPermissions();

    /**
     * Called once every required permission has been granted after a request made by
     * checkPermissions.
     */
    protected abstract void permissionsGranted(Bundle savedInstanceState);

    /**
     * Asks for the permissions of getPermissions that are not granted yet.
     *
     * @return true when a request was made (initialisation then continues in permissionsGranted),
     * false when everything is already granted.
     */
    protected boolean checkPermissions(Bundle savedInstanceState) {
        List<String> missing = new ArrayList<>();
        LinkedHashSet<QuatenusPermission> permissions = getPermissions();
        if (permissions != null) {
            for (QuatenusPermission permission : permissions) {
                String name = permission.getPermission();
                if (ContextCompat.checkSelfPermission(this, name) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(name);
                }
            }
        }

        if (missing.isEmpty()) {
            return false;
        }

        pendingSavedInstanceState = savedInstanceState;
        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), PERMISSIONS_REQUEST_CODE);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSIONS_REQUEST_CODE) {
            return;
        }

        // A denied permission that the activity marks as required closes it.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults.length <= i || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                if (isRequired(permissions[i])) {
                    Toast.makeText(this, R.string.permissions_required_denied, Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
            }
        }

        permissionsGranted(pendingSavedInstanceState);
        pendingSavedInstanceState = null;
    }

    private boolean isRequired(String name) {
        LinkedHashSet<QuatenusPermission> permissions = getPermissions();
        if (permissions != null) {
            for (QuatenusPermission permission : permissions) {
                if (name.equals(permission.getPermission())) {
                    return permission.isRequired();
                }
            }
        }
        return false;
    }

    /**
     * True once onDestroy has run, so callbacks arriving later can leave the UI alone.
     */
    public boolean isActivityDestroyed() {
        return activityDestroyed || isFinishing() || isDestroyed();
    }

    @Override
    protected void onDestroy() {
        activityDestroyed = true;
        super.onDestroy();
    }
}
