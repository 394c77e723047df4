/*
 * Turns a Uri into a filesystem path by one of three routes, chosen by scheme and authority; a
 * null uri gives null.
 */
package com.ixrovio.kidgame.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.List;

public class FileUtil {

    /**
     * Uri 转文件路径: file:// 直接取路径, 本应用 FileProvider 的 uri 按 res/xml/file_paths 还原, 其它查询媒体库
     */
    public static String UriToPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        List<String> segments = uri.getPathSegments();
        if ("com.ixrovio.kidgame.fileProvider".equals(uri.getAuthority()) && segments.size() > 1) {
            File root = "cache".equals(segments.get(0)) ? context.getExternalCacheDir()
                    : context.getExternalFilesDir("Download");
            // The first path segment names the root. "cache" maps to the external cache dir, any
            // other name to the external Download files dir. The substring drops that segment and
            // its two slashes: /cache/img/a.jpg becomes img/a.jpg under the cache dir.
            return new File(root, uri.getPath().substring(segments.get(0).length() + 2)).getPath();
        }
        String path = null;
        // Any other uri is queried for the media DATA column. The result is null when there is no
        // cursor or no row.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }
}
