/*
 * f hands its instance to PermissionActivity through the static field asking, which onCreate takes
 * and clears, so the window serves whichever instance was set last before it started. The window
 * ignores the results passed to onRequestPermissionsResult; report rechecks every permission
 * itself. A denied permission counts as denied forever only when report gets an activity and the
 * system would show no explanation for it there, so the immediate report from f has none.
 */
package com.common.code.util;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a permission utility that the code calls by obfuscated names, over the platform's
 * permission calls. new PermissionUtils(groups) names the groups: "STORAGE" (read and write
 * external storage) and "STORAGE_13" (the media permissions of Android 13 and later). f() asks for
 * those not granted yet in a window of its own (PermissionActivity); when the system says to
 * explain first, f is asked and goes on or stops; g and h hear the outcome. d(permission) tells
 * whether one is granted.
 */
public class PermissionUtils {
    public interface OnRationaleListener {
        void rationale(Activity activity, ShouldRequest shouldRequest);
    }

    public interface ShouldRequest {
        void again(boolean again);
    }

    public interface SimpleCallback {
        void onGranted();

        void onDenied();
    }

    public interface FullCallback {
        void onGranted(List<String> granted);

        void onDenied(List<String> deniedForever, List<String> denied);
    }

    public OnRationaleListener f;
    public SimpleCallback g;
    public FullCallback h;
    private final List<String> permissions = new ArrayList<>();
    private static PermissionUtils asking;

    public PermissionUtils(String[] groups) {
        for (String group : groups) {
            if (group.equals("STORAGE_13")) {
                permissions.add("android.permission.READ_MEDIA_IMAGES");
                permissions.add("android.permission.READ_MEDIA_VIDEO");
            } else if (group.equals("STORAGE")) {
                permissions.add("android.permission.READ_EXTERNAL_STORAGE");
                permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
            }
        }
    }

    private static Application app() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean d(String permission) {
        return ContextCompat.checkSelfPermission(app(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    private List<String> missing() {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!d(permission)) {
                missing.add(permission);
            }
        }
        return missing;
    }

    public void f() {
        if (missing().isEmpty()) {
            report(null);
            return;
        }
        asking = this;
        Application app = app();
        app.startActivity(new Intent(app, PermissionActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private void report(Activity activity) {
        List<String> granted = new ArrayList<>(permissions), denied = missing(), deniedForever = new ArrayList<>();
        granted.removeAll(denied);
        for (String permission : denied) {
            if (activity != null && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                deniedForever.add(permission);
            }
        }
        if (g != null) {
            if (denied.isEmpty()) {
                g.onGranted();
            } else {
                g.onDenied();
            }
        }
        if (h != null) {
            if (denied.isEmpty()) {
                h.onGranted(granted);
            } else {
                h.onDenied(deniedForever, denied);
            }
        }
    }

    /** The window that asks; it closes when the answer has been told. */
    public static class PermissionActivity extends Activity {
        private PermissionUtils utils;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            utils = asking;
            asking = null;
            if (utils == null) {
                finish();
                return;
            }
            boolean explain = false;
            for (String permission : utils.missing()) {
                explain |= ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
            }
            if (explain && utils.f != null) {
                utils.f.rationale(this, again -> {
                    if (again) {
                        ask();
                    } else {
                        done();
                    }
                });
            } else {
                ask();
            }
        }

        private void ask() {
            ActivityCompat.requestPermissions(this, utils.missing().toArray(new String[0]), 1);
        }

        private void done() {
            finish();
            utils.report(this);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
            done();
        }
    }
}
