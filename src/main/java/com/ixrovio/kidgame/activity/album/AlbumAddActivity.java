/*
 * A form that creates an album: the user picks a cover picture, which is uploaded at once, then
 * enters a name and an optional description and submits. uploadAlbumPicture chains a mode dialog,
 * SelectPicture and a multipart upload, and keeps the server's returned value in imageUri.
 * addAlbum refuses to send until the name and imageUri are both non-blank, and finishes the screen
 * on a success code. The upload and add requests share one CompositeDisposable that onDestroy
 * disposes.
 */
package com.ixrovio.kidgame.activity.album;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.google.gson.JsonObject;
import com.ixrovio.kidgame.R;
import com.ixrovio.kidgame.bean.UploadResult;
import com.ixrovio.kidgame.model.dialog.DialogFirstStyle;
import com.ixrovio.kidgame.model.dialog.DialogFourthStyle;
import com.ixrovio.kidgame.model.dialog.DialogSelectPictureMode;
import com.ixrovio.kidgame.model.getpicture.SelectPicture;
import com.ixrovio.kidgame.model.loading.IosCircleLoading;
import com.ixrovio.kidgame.service.AlbumService;
import com.ixrovio.kidgame.util.ResultConstant;
import com.ixrovio.kidgame.util.ServiceFactory;
import com.ixrovio.kidgame.util.StringUtil;
import com.ixrovio.kidgame.util.UserUtil;
import com.ixrovio.kidgame.util.statusbar.Eyes;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.net.SocketTimeoutException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 新建相册
 */
public class AlbumAddActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "log_AlbumAddActivity";
    /**
     * Self reference for the nested callbacks, where this would mean the dialog listener, callback
     * or observer.
     */
    private AlbumAddActivity albumAddActivity;

    private ImageView backIV;
    private TextView submitTV;
    private EditText albumNameET;
    private EditText albumDescriptET;
    private ImageView addAlbumIV;

    /**
     * Set from the upload reply's data and sent as the cover in addAlbum; null until an upload
     * succeeds, and a later successful upload overwrites it.
     */
    private String imageUri;

    // The upload and add requests still running, cancelled when the screen is destroyed.
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_add);
        albumAddActivity = this;

        loadInnerControl();
        addOnClickListener();
        Eyes.setStatusBarLightMode(this, Color.WHITE);
     }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposables.dispose();
    }


    private void loadInnerControl(){
        backIV = (ImageView) findViewById(R.id.add_album_back);
        submitTV = (TextView)findViewById(R.id.add_album_submit);
        albumNameET = (EditText)findViewById(R.id.add_album_name);
        albumDescriptET = (EditText)findViewById(R.id.add_album_descript);
        addAlbumIV = (ImageView) findViewById(R.id.add_album_add_picture);
    }

    //增加图层监听事件
    private void addOnClickListener(){
        backIV.setOnClickListener(this);
        addAlbumIV.setOnClickListener(this);
        submitTV.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The picture icon starts the pick-and-upload chain, the back icon closes the form
        // unsaved, and submit runs the field checks and the add request.
        switch(v.getId()){
            case R.id.add_album_add_picture:
                uploadAlbumPicture();
                break;
            case R.id.add_album_back:
                finish();
            break;
            case R.id.add_album_submit:
                addAlbum();
                break;
        }
    }


    /**
     * 上传相册封面照片
     */
    private void uploadAlbumPicture(){
        DialogSelectPictureMode dialog = new DialogSelectPictureMode(this, new DialogSelectPictureMode.SelectPictureModeListener() {
            @Override
            public void selectPictureMode(String pictureMode) {
                // The chosen mode goes to SelectPicture, which calls back with a local file path;
                // a blank path starts no upload and shows no loading dialog.
                new SelectPicture(albumAddActivity).startForResult(pictureMode, new SelectPicture.Callback() {
                    @Override
                    public void onActivityResult(String path) {
                        Log.i(TAG, "onActivityResult: path="+path);
                        if(StringUtil.isNotBlank(path)){
                            //弹出提示框
                            final IosCircleLoading isoCircleLoading=new IosCircleLoading(albumAddActivity,"图片上传中....");
                            //展示
                            isoCircleLoading.show();
                            //上传图片
                            Observer<UploadResult> resultObserver = new Observer<UploadResult>(){
                                // The local path, handed in through path() once the observer is
                                // built, so onNext can preview the picked file without downloading
                                // the uploaded one.
                                private String mPath;
                                @Override
                                public void onSubscribe(Disposable d) {
                                    disposables.add(d);
                                }
                                @Override
                                public void onNext(UploadResult result) {
                                    // Success needs a non-null result whose code equals
                                    // ResultConstant.CODE_SUSESS; then the server value is stored,
                                    // the add icon hidden and the local file shown as the cover
                                    // preview.
                                    if(result != null && result.getCode() == ResultConstant.CODE_SUSESS){
                                        imageUri = result.getData();
                                        RequestOptions options = new RequestOptions().placeholder(R.drawable.product_pic_default)
                                                .error(R.drawable.product_pic_default);
                                        addAlbumIV.setVisibility(View.GONE);
                                        Log.i(TAG, "onNext: imageUri="+imageUri);
                                        File file = new File(mPath);
                                        ImageView imageView = (ImageView)findViewById(R.id.add_album_picture);
                                        imageView.setImageURI(Uri.fromFile(file));
                                    }else{
                                        // A failure code leaves imageUri at its earlier value, so
                                        // a cover uploaded before still counts for submit.
                                        new DialogFourthStyle(albumAddActivity,"上传失败！").show();
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    Log.e(TAG, "onError: ",e);
                                    // The loading dialog is closed here on error and in onComplete
                                    // otherwise, since a stream ends with one of the two.
                                    isoCircleLoading.dismiss();
                                    // A timeout gets its own message; every other error shows the
                                    // plain upload-failed text.
                                    if(e instanceof SocketTimeoutException){
                                        new DialogFourthStyle(albumAddActivity,"请求超时,上传失败！").show();
                                    }else{
                                        new DialogFourthStyle(albumAddActivity,"上传失败！").show();
                                    }
                                }
                                @Override
                                public void onComplete() {
                                   isoCircleLoading.dismiss();
                                }

                                // Returns the same observer so it can be set up and assigned in
                                // one expression, as setDialog does in AlbumActivity.
                                private Observer path(String path){
                                    this.mPath = path;
                                    return this;
                                }

                            }.path(path);

                            //1.创建RequestBody，封装File对象
                            File file = new File(path);
                            // The file is sent as raw bytes, wrapped as the multipart field "file"
                            // under its own file name.
                            RequestBody requestFile =
                                    RequestBody.create(
                                            MediaType.parse("application/octet-stream"),
                                            file);
                            //2.创建上传服务
                            final AlbumService uploadService = ServiceFactory.createServiceFrom(AlbumService.class);
                            //3.创建MultipartBody,Part对象来包装
                            MultipartBody.Part part =MultipartBody.Part.createFormData("file", file.getName(), requestFile);
                            // The upload runs on the io scheduler and its result is delivered on
                            // the main thread, where the observer changes views.
                            uploadService.uplaodAbumImage(part)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(resultObserver);
                        }
                    }
                });

            }
        });
        dialog.show();
    }


    /**
     * 完成新建相册
     */
    private void addAlbum(){
        // The name is checked before the cover; each failed check shows its own dialog and returns
        // before any request is built.
        String albumName = albumNameET.getText().toString();
        if(StringUtil.isBlank(albumName)){
            new DialogFirstStyle(this,null,"相册名称不能为空！").show();
            return;
        }
        if(StringUtil.isBlank(imageUri)){
            new DialogFirstStyle(this,null,"相册封面不能为空！").show();
            return;
        }
        AlbumService albumService = ServiceFactory.createServiceFrom(AlbumService.class);
        String memberId = UserUtil.getInstance(albumAddActivity).getUserId();
        String descript = albumDescriptET.getText().toString();
        // Arguments go in the order member id, cover value, description, name; the description may
        // be empty, since only the name and cover are checked.
        albumService.addAlbum(memberId,imageUri,descript,albumName).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JsonObject>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(JsonObject jsonObject) {
                        // The null and empty checks run first, so get("code") is reached only on a
                        // non-empty object; any code other than CODE_SUSESS shows the failure
                        // dialog.
                        if(jsonObject == null || jsonObject.size() <= 0 || jsonObject.get("code").getAsInt() != ResultConstant.CODE_SUSESS){
                            new DialogFourthStyle(albumAddActivity,"添加相册失败！").show();
                        }else{
                            finish();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A network error shows the same failure text as a failure code and leaves
                        // the form filled in.
                        new DialogFourthStyle(albumAddActivity,"添加相册失败！").show();
                    }

                    @Override
                    public void onComplete() {
                        // The screen closes in onNext on success only; after a failure code or a
                        // network error it stays open with the failure dialog, so the user can
                        // submit again.
                    }
                });
    }

}
