package com.jalralor.lrv2.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.jalralor.lrv2.AppObject;

public class DownloadUtils {

    /**
     * Hands the APK at the app's download link to the system DownloadManager. It lands in the
     * app's external Downloads folder as "<app name>.apk"; the notification opens it when done.
     */
    public static void downloadSelectedApp(Activity activity, AppObject appObject) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(appObject.getDownloadLink()));
        request.setTitle(appObject.getAppName());
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, appObject.getAppName() + ".apk");

        DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadManager.enqueue(request);
        Toast.makeText(activity, "Downloading " + appObject.getAppName(), Toast.LENGTH_SHORT).show();
    }
}
