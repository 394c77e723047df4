/*
 * Reacts to the download manager's completion broadcast by opening the system package installer on
 * the finished APK. onReceive reads the download id. On Android O and later, when the app cannot
 * yet request package installs, it puts a callback in the permission activity's static listener
 * field and starts that activity; the callback later runs installApk or shows a toast. installApk
 * acts only when the finished id equals the id kept in default shared preferences, and picks how
 * to build the APK's URI by API level.
 */
package com.ixrovio.kidgame.model.updateversion;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ixrovio.kidgame.activity.AndroidOPermissionActivity;

import java.io.File;

public class ApkInstallReceiver extends BroadcastReceiver {

    private static final String TAG = "log_ApkInstallReceiver";

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            Log.i(TAG, "onReceive: ACTION_DOWNLOAD_COMPLETE");
            // -1 is used when the broadcast carries no download id.
            final long downloadApkId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // canRequestPackageInstalls exists only from API 26, which is why the check sits
                // inside the O branch.
                boolean haveInstallPermission = context.getPackageManager().canRequestPackageInstalls();
                if (!haveInstallPermission) {
                    // The anonymous listener captures context and the download id, so the install
                    // can resume after the permission activity reports back.
                    AndroidOPermissionActivity.sListener = new AndroidOInstallPermissionListener() {
                        @Override
                        public void permissionSuccess() {
                            installApk(context, downloadApkId);
                        }

                        @Override
                        public void permissionFail() {
                            Toast.makeText(context, "授权失败，无法安装应用", Toast.LENGTH_SHORT).show();
                        }
                    };
                    Intent install = new Intent(context, AndroidOPermissionActivity.class);
                    // Starting an activity from a receiver's context, which is not an activity,
                    // requires FLAG_ACTIVITY_NEW_TASK.
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(install);
                } else {
                    installApk(context, downloadApkId);
                }

            } else {
                installApk(context, downloadApkId);
            }
        }
    }

    private void installApk(Context context, long completeDownLoadId) {
        // Every download shares this broadcast, so the saved id is what separates the app's own
        // APK from other finished downloads.
        final SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
        long downloadApkId = shared.getLong(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

        Intent i = new Intent();
        // Needed again here because the installer is also started from the receiver's context.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setAction(Intent.ACTION_VIEW);

        if (completeDownLoadId == downloadApkId) {
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Uri uri = null;
            // Before API 23 the download manager's own URI for the file goes straight to the
            // installer.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                uri = downloadManager.getUriForDownloadedFile(downloadApkId);
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                File apk = queryDownloadedApk(context, downloadApkId);
                uri = apk == null ? null : Uri.fromFile(apk);
            } else {
                //需要FileProvider配合
                File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "duole.apk");
                // From API 24 a file URI cannot be handed to another app, so a content URI is
                // built; the authority string must match the FileProvider declared for the app.
                uri = FileProvider.getUriForFile(context, "com.ixrovio.kidgame.fileProvider", file);
                // The installer needs the read grant to open the content URI.
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            // A download that failed or was removed has no file, so there is nothing to install.
            if (uri == null) {
                return;
            }
            Log.i(TAG, "installApk: 下载完成了!");
            // The package-archive MIME type makes the view intent resolve to the package
            // installer.
            i.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(i);
        }
    }

    /**
     * Returns the local file of a successfully finished download, or null when the id is -1, the
     * cursor is null, no row matches or the local URI column is empty.
     */
    public static File queryDownloadedApk(Context context, long downId) {
        File targetApkFile = null;
        DownloadManager downloader = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (downId != -1) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downId);
            // Filtering by STATUS_SUCCESSFUL makes a failed or still running download give an
            // empty cursor, so moveToFirst returns false.
            query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
            Cursor cur = downloader.query(query);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    String uriString = cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    if (!TextUtils.isEmpty(uriString)) {
                        // Parsing the stored URI string and taking its path gives a filesystem
                        // path for the File.
                        targetApkFile = new File(Uri.parse(uriString).getPath());
                    }
                }
                // Closed whether or not a row was found.
                cur.close();
            }
        }
        return targetApkFile;
    }

    /**
     * Callback pair put in the permission activity's static field: in onReceive, permissionSuccess
     * goes on to install and permissionFail shows a toast.
     */
    public interface AndroidOInstallPermissionListener {
        void permissionSuccess();

        void permissionFail();
    }
}
