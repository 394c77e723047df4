/*
 * Retained headless fragment that launches the camera or gallery, keeps each callback under its
 * request code, and in onActivityResult turns the result into a file path. For the camera it
 * prepares an output file in the external cache and passes its Uri as EXTRA_OUTPUT, keeping that
 * Uri because the photo is read back from it. For the gallery it queries the returned content Uri
 * for its DATA column. setRetainInstance keeps the callback map and the Uri across configuration
 * changes.
 */
package com.ixrovio.kidgame.model.getpicture;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.ixrovio.kidgame.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 帮助在后台获取图片
 */
public class SelectPictureFragment extends Fragment {

    private static final String TAG = "log_SelectPictureFragment";
    /**
     * Holds at most one pending callback per request code, so a second camera request made before
     * the first returns replaces the earlier callback.
     */
    private Map<Integer, SelectPicture.Callback> mCallbacks = new HashMap<>();

    /**
     * Set only for camera requests and read when the camera result arrives; a later camera request
     * overwrites it.
     */
    private Uri imageUri;

    // 保留Fragment
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    public void startForResult(Intent intent, SelectPicture.Callback callback) {
        String action = intent.getAction();
        // Dispatches on the intent's action; any other action stores no callback and starts
        // nothing.
        if (action.equals(MediaStore.ACTION_IMAGE_CAPTURE)) {
            // 创建File对象，用于存储照片
            File outputImage = new File(getActivity().getExternalCacheDir(), "output_image.jpg");
            try {
                // The same file name is reused on every capture, so the old photo is removed
                // first; an IOException is only logged and the launch still goes ahead.
                if (outputImage.exists()) {
                    outputImage.delete();
                }
                outputImage.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Below Android N a file Uri is passed directly; from N on a content Uri comes from
            // FileProvider, whose authority must match a provider the app declares.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                imageUri = Uri.fromFile(outputImage);
            } else {
                imageUri = FileProvider.getUriForFile(getContext(),
                        "com.ixrovio.kidgame.fileProvider", outputImage);
            }

            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            mCallbacks.put(SelectPicture.REQUEST_CODE_CAMERA, callback);
            startActivityForResult(intent, SelectPicture.REQUEST_CODE_CAMERA);
        }
        // 从相册中显示
        else if (action.equals(Intent.ACTION_PICK)) {
            mCallbacks.put(SelectPicture.REQUEST_CODE_ALBUM, callback);
            startActivityForResult(intent, SelectPicture.REQUEST_CODE_ALBUM);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // remove both fetches and clears the entry, so each callback fires at most once; request
        // codes with no entry return early.
        SelectPicture.Callback callback = mCallbacks.remove(requestCode);
        if (callback == null) {
            return;
        }
        // On cancel or failure the callback is dropped without being called.
        if (resultCode == Activity.RESULT_OK) {
            String filePath = null;
            // 相机结果
            if (requestCode == SelectPicture.REQUEST_CODE_CAMERA) {
                // Uses the stored imageUri and not data, because the camera wrote the photo to the
                // EXTRA_OUTPUT location.
                filePath = FileUtil.UriToPath(getActivity(), imageUri);
            }
            // 相册结果
            else if (requestCode == SelectPicture.REQUEST_CODE_ALBUM) {
                Cursor cursor = null;
                // Any exception here, such as missing data or a null or empty cursor, is logged
                // and leaves filePath null.
                try {
                    Uri selectedImage = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};

                    cursor = getActivity().getContentResolver().query(selectedImage,
                            filePathColumn, null, null, null);
                    cursor.moveToFirst();

                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    filePath = cursor.getString(columnIndex);
                } catch (Exception e) {
                    Log.e(TAG, "onActivityResult: ", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            // Receives null when no path could be resolved.
            callback.onActivityResult(filePath);
        }
    }

}
