package com.jalralor.lrv2.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class CameraPermissionUtils {

    /**
     * The camera was denied with "never ask again", so the system will not ask any more. The
     * dialog explains this and can open the app's settings page, where it can be allowed.
     */
    public static void showPermissionDeniedNeverAskMessage(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Camera permission denied");
        builder.setMessage("The camera is needed to scan. Please allow the camera permission in the app settings.");
        builder.setPositiveButton("Settings", (dialog, which) -> {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivity(intent);
        });
        builder.setNegativeButton("Cancel", null);
        builder.create().show();
    }
}
