/*
 * Reads a whole file from the app's assets and returns it as a UTF-8 string, or an empty string
 * when opening or reading fails.
 */
package com.ixrovio.kidgame.util;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class AssetsFileContentUtil {

    private static final String TAG = "log_AssetsFileContent";

    public static String getContent(Context context,String fileName) {
        InputStream is;
        String content = "";
        try {
            is = context.getAssets().open(fileName);
            int size = is.available();                           //getting the size

            byte[] buffer = new byte[size];
            is.read(buffer);                                 //read the buffer
            is.close();                                                 //close()

            content = new String(buffer, "utf-8");        //converting buffer to string
        } catch (IOException e) {
            // The failure is only logged, so callers cannot tell a missing asset from an empty
            // one, because both give an empty string.
            Log.e(TAG, "getPlatformStatementContent: ", e);
        }
        return content;
    }
}
