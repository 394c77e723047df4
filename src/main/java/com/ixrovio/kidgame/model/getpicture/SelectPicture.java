/*
 * Lets an Activity or a Fragment open the camera or the gallery and get back the chosen image's
 * file path through a Callback, without overriding its own onActivityResult. The constructor finds
 * or adds a headless SelectPictureFragment on the activity. startForResult then builds the
 * matching intent and hands it, together with the callback, to that fragment, which launches it
 * and later delivers the path.
 */
package com.ixrovio.kidgame.model.getpicture;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.provider.MediaStore;

/**
 * 用来单独在 Activity 和 Fragment 中选择图片
 */
public class SelectPicture {

    private static final String TAG = "log_SelectPicture";
    private Activity activity;
    private SelectPictureFragment mSelectPictureFragment;

    public SelectPicture(Activity activity) {
        // Needs the activity's FragmentManager, so the activity must be usable at construction
        // time.
        this.mSelectPictureFragment = getAvoidOnResultFragment(activity);
        this.activity = activity;
    }

    public SelectPicture(Fragment fragment) {
        // Delegates to the hosting activity, so the helper fragment is attached to the activity
        // and not nested in the given fragment; the fragment must already be attached.
        this(fragment.getActivity());
    }

    // 相机返回码
    public static final int REQUEST_CODE_CAMERA = 256;
    // 相册返回码
    public static final int REQUEST_CODE_ALBUM = 257;

    public interface Callback {
        void onActivityResult(String filePath);
    }

    // 获取SelectPictureFragment
    private SelectPictureFragment getAvoidOnResultFragment(Activity activity) {
        SelectPictureFragment selectPictureFragment = findSelectPictureFragment(activity);
        if (selectPictureFragment == null) {
            selectPictureFragment = new SelectPictureFragment();
            FragmentManager fragmentManager = activity.getFragmentManager();
            fragmentManager
                    .beginTransaction()
                    .add(selectPictureFragment, TAG)
                    .commitAllowingStateLoss();
            // Runs the add at once, so the fragment is attached before startForResult launches
            // through it, and a second SelectPicture created right after finds it by tag instead
            // of adding another.
            fragmentManager.executePendingTransactions();
        }
        return selectPictureFragment;
    }

    // 防止重复创建 SelectPictureFragment
    private SelectPictureFragment findSelectPictureFragment(Activity activity) {
        return (SelectPictureFragment) activity.getFragmentManager().findFragmentByTag(TAG);
    }

    /**
     * 开始选择图片
     *
     * @param callback 选择到图片后的回调
     */
    public void startForResult(String optionTag, Callback callback) {
        // Only the suffix is checked, so "take_camera" opens the camera and "from_album" opens the
        // gallery; any other tag launches nothing and the callback never runs.
        if (optionTag.endsWith("camera")) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            mSelectPictureFragment.startForResult(intent, callback);
        } else if (optionTag.endsWith("album")) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            mSelectPictureFragment.startForResult(intent, callback);
        }
    }

}
