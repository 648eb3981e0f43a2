package com.mivatia.attachment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.mivatia.settings.AppPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the runtime permissions a screen needs and records in AppPreferences whether all of
 * them are granted. The screens forward their permission and activity results to it.
 */
public class PermissionHelper {

    private static final int REQUEST_CODE = 1001;

    private final Activity activity;
    private final AppPreferences preferences;
    private String[] permissions = new String[0];

    public PermissionHelper(Activity activity, AppPreferences preferences) {
        this.activity = activity;
        this.preferences = preferences;
    }

    public static boolean hasOverlayPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public void requestPermissions(String[] permissions) {
        this.permissions = permissions;
        List<String> missing = missingPermissions();
        preferences.setPermission(missing.isEmpty());
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        preferences.setPermission(granted);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        preferences.setPermission(missingPermissions().isEmpty());
    }

    public void onResume() {
        preferences.setPermission(missingPermissions().isEmpty());
    }

    private List<String> missingPermissions() {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }
}
