/*
 * Checks the audio and camera permissions against the context from CommonUtils, so callers need no
 * context of their own; each check returns true only when the permission is granted.
 */
package com.gj.basemodule.utils;

import android.Manifest;
import android.content.pm.PackageManager;

import tv.zenlemex.core.util.CommonUtils;

/** Whether the app holds a runtime permission. */
public class PermissionUtils {
    public static boolean hasAudioPermission() {
        return has(Manifest.permission.RECORD_AUDIO);
    }

    public static boolean hasCameraPermission() {
        return has(Manifest.permission.CAMERA);
    }

    private static boolean has(String permission) {
        return CommonUtils.getContext().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
