package com.ixrovio.kidgame.model.updateversion;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;

/**
 * Downloads the new APK with the system DownloadManager; ApkInstallReceiver installs it when the
 * download completes.
 */
public class DownLoadApk {

    public static void download(Context context, String url, String title, String appName) {
        String fileName = appName + ".apk";
        // ApkInstallReceiver installs this exact file, so an older download must not keep the name.
        File old = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
        if (old.exists()) {
            old.delete();
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(title);
        request.setMimeType("application/vnd.android.package-archive");
        // The notification stays visible after the download completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The file goes to the app's own external Downloads dir, the same place the old file was
        // deleted from above.
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        long downloadId = downloadManager.enqueue(request);
        // Only the latest id is kept, under the same key the completion broadcast uses for its id
        // extra.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong(DownloadManager.EXTRA_DOWNLOAD_ID, downloadId).apply();
    }
}
