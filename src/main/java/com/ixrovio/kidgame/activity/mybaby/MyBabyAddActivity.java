/*
 * Form for adding or editing a child record: name, ID number, gender, birthday, head image, school
 * and class. With extra type "edit" and a myBabyBean, the fields are filled from that bean, the
 * title changes and a delete button appears. Typing a valid 18-digit ID fills in gender and
 * birthday. School and class come back from picker screens through onActivityResult, and a head
 * image is uploaded first and kept as its URL. saveBaby and deleteBaby call MyBabyService, and
 * finishOnSuccess closes the screen on success or shows the given failure text.
 */
package com.ixrovio.kidgame.activity.mybaby;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixrovio.kidgame.R;
import com.ixrovio.kidgame.base.BaseActivity;
import com.ixrovio.kidgame.bean.ResultBean;
import com.ixrovio.kidgame.bean.constant.RequestCodeConstant;
import com.ixrovio.kidgame.bean.mybaby.MyBabyBean;
import com.ixrovio.kidgame.model.dialog.DialogFirstStyle;
import com.ixrovio.kidgame.model.dialog.DialogFourthStyle;
import com.ixrovio.kidgame.model.dialog.DialogSelectGender;
import com.ixrovio.kidgame.model.dialog.DialogSelectPictureMode;
import com.ixrovio.kidgame.model.getpicture.SelectPicture;
import com.ixrovio.kidgame.service.MyBabyService;
import com.ixrovio.kidgame.service.consumer.ErrorConsumer;
import com.ixrovio.kidgame.service.util.UploadUtil;
import com.ixrovio.kidgame.util.IdentityCardUtil;
import com.ixrovio.kidgame.util.ServiceFactory;
import com.ixrovio.kidgame.util.StringUtil;
import com.ixrovio.kidgame.util.UserUtil;
import com.ixrovio.kidgame.util.statusbar.Eyes;
import com.ixrovio.kidgame.view.SimpleToolbar;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 添加/编辑宝宝;extra type 为 "edit" 时编辑 extra myBabyBean
 */
public class MyBabyAddActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "log_MyBabyAddActivity";
    /**
     * Refers to this activity inside anonymous callbacks, where "this" is the callback object.
     */
    private MyBabyAddActivity myBabyAddActivity;

    private ImageView headIV;
    private EditText nameET;
    private EditText identityET;
    private TextView genderTV;
    private TextView birthdayTV;
    private TextView schoolTV;
    private TextView gradeTV;

    private boolean isEdit;
    /**
     * Empty for a new record; filled from the bean in edit mode, and sent as id only then.
     */
    private String babyId = "";
    /**
     * saveBaby leaves gender out of the request while it is still -1.
     */
    private int gender = -1;//未选择
    /**
     * Holds the uploaded image's URL, never a local file path; sent as is on save.
     */
    private String headImage = "";
    /**
     * These four fields start as "" and are only ever set to "" or through nullToEmpty, so save
     * never sends null for them.
     */
    private String schoolId = "";
    private String schoolName = "";
    private String classId = "";
    private String className = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_baby_add);
        myBabyAddActivity = this;

        headIV = (ImageView) findViewById(R.id.my_baby_add_head_image);
        nameET = (EditText) findViewById(R.id.my_baby_add_name);
        identityET = (EditText) findViewById(R.id.my_baby_add_identity);
        genderTV = (TextView) findViewById(R.id.my_baby_add_gender);
        birthdayTV = (TextView) findViewById(R.id.my_baby_add_birthday);
        schoolTV = (TextView) findViewById(R.id.my_baby_add_school);
        gradeTV = (TextView) findViewById(R.id.my_baby_add_grade);

        headIV.setOnClickListener(this);
        genderTV.setOnClickListener(this);
        birthdayTV.setOnClickListener(this);
        schoolTV.setOnClickListener(this);
        gradeTV.setOnClickListener(this);
        findViewById(R.id.my_baby_add_save).setOnClickListener(this);
        findViewById(R.id.my_baby_add_delete).setOnClickListener(this);

        // A valid 18-digit ID number also gives the gender and the birthday.
        identityET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String idCard = s.toString();
                // Only an ID that passes is18Idcard changes anything, so partial input while
                // typing leaves gender and birthday alone.
                if (IdentityCardUtil.is18Idcard(idCard)) {
                    setGender(IdentityCardUtil.getGender(idCard));
                    String birthday = IdentityCardUtil.getBirthday(idCard);
                    // A blank birthday from the ID keeps whatever date is already shown.
                    if (StringUtil.isNotBlank(birthday)) {
                        birthdayTV.setText(birthday);
                    }
                }
            }
        });

        MyBabyBean myBabyBean = getIntent().getParcelableExtra("myBabyBean");
        // Edit mode needs both the "edit" type and a bean; without the bean the screen behaves as
        // add.
        isEdit = "edit".equals(getIntent().getStringExtra("type")) && myBabyBean != null;
        if (isEdit) {
            ((SimpleToolbar) findViewById(R.id.my_baby_add_toolbar)).setMtitle("编辑宝宝");
            findViewById(R.id.my_baby_add_delete).setVisibility(View.VISIBLE);
            // Fills the form from the bean only in edit mode; in add mode the defaults above stay.
            showBaby(myBabyBean);
        }
        Eyes.setStatusBarLightMode(this, Color.WHITE);
    }

    private void showBaby(MyBabyBean bean) {
        babyId = StringUtil.nullToEmpty(bean.getId());
        // Set first: its watcher fills gender and birthday from the ID, which the saved ones override.
        identityET.setText(bean.getIdentityID());
        nameET.setText(bean.getName());
        setGender(bean.getGender());
        // Keeps at most the first 10 characters, so a date followed by a time shows just its
        // yyyy-MM-dd part.
        String birthday = StringUtil.nullToEmpty(bean.getBirthDay());
        birthdayTV.setText(birthday.length() > 10 ? birthday.substring(0, 10) : birthday);
        headImage = StringUtil.nullToEmpty(bean.getHeadImage());
        // Glide is skipped for a blank URL, leaving the layout's own image.
        if (StringUtil.isNotBlank(headImage)) {
            loadHeadImage();
        }
        schoolId = StringUtil.nullToEmpty(bean.getSchoolId());
        schoolName = StringUtil.nullToEmpty(bean.getSchoolName());
        classId = StringUtil.nullToEmpty(bean.getClassId());
        className = StringUtil.nullToEmpty(bean.getClassName());
        schoolTV.setText(schoolName);
        gradeTV.setText(className);
    }

    private void setGender(int sex) {
        gender = sex;
        // 0 shows 女; 1 or any other value shows 男.
        genderTV.setText(sex == 0 ? "女" : "男");
    }

    private void loadHeadImage() {
        // head_default is shown while loading and when the load fails.
        RequestOptions options = new RequestOptions().placeholder(R.drawable.head_default).error(R.drawable.head_default);
        Glide.with(this).load(headImage).apply(options).into(headIV);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_baby_add_head_image:
                selectHeadImage();
                break;
            case R.id.my_baby_add_gender:
                new DialogSelectGender(this).setmSelectGenderCallBack(new DialogSelectGender.SelectGenderCallBack() {
                    @Override
                    public void select(int sex) {
                        setGender(sex);
                    }
                }).show();
                break;
            case R.id.my_baby_add_birthday:
                selectBirthday();
                break;
            case R.id.my_baby_add_school:
                startActivityForResult(new Intent(this, MyBabySchoolActivity.class),
                        RequestCodeConstant.MY_BABY_SCHOOL_REQUEST_CODE);
                break;
            case R.id.my_baby_add_grade:
                // Classes are listed per school, so the class picker needs a school id first.
                if (StringUtil.isBlank(schoolId)) {
                    new DialogFirstStyle(this, null, "请先选择学校！").show();
                    break;
                }
                Intent intent = new Intent(this, MyBabyGradeActivity.class);
                // The class picker receives the chosen school's id under "school_id".
                intent.putExtra("school_id", schoolId);
                startActivityForResult(intent, RequestCodeConstant.MY_BABY_GRADE_REQUEST_CODE);
                break;
            case R.id.my_baby_add_save:
                saveBaby();
                break;
            case R.id.my_baby_add_delete:
                deleteBaby();
                break;
        }
    }

    private void selectHeadImage() {
        new DialogSelectPictureMode(this, new DialogSelectPictureMode.SelectPictureModeListener() {
            @Override
            public void selectPictureMode(String pictureMode) {
                new SelectPicture(myBabyAddActivity).startForResult(pictureMode, new SelectPicture.Callback() {
                    @Override
                    public void onActivityResult(String path) {
                        if (StringUtil.isNotBlank(path)) {
                            // The picked image is uploaded first, and only the returned URL is
                            // stored and shown. On an upload error, headImage and the view keep
                            // their old values.
                            UploadUtil.getInstance(myBabyAddActivity).uploadImage(path, new UploadUtil.UploadCallback() {
                                @Override
                                public void uploadDone(String picURL) {
                                    headImage = picURL;
                                    loadHeadImage();
                                }

                                @Override
                                public void uploadError() {
                                }
                            });
                        }
                    }
                });
            }
        }).show();
    }

    private void selectBirthday() {
        Calendar calendar = Calendar.getInstance();
        String birthday = birthdayTV.getText().toString();
        // The picker starts at the shown date when it matches yyyy-MM-dd, otherwise at today.
        // Calendar months are zero-based, hence the - 1 on the month part.
        if (birthday.matches("\\d{4}-\\d{2}-\\d{2}")) {
            calendar.set(Integer.parseInt(birthday.substring(0, 4)), Integer.parseInt(birthday.substring(5, 7)) - 1,
                    Integer.parseInt(birthday.substring(8, 10)));
        }
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months are zero-based, so month index 0 is written as 01. Locale.US
                // keeps the digits ASCII so the yyyy-MM-dd check in this method still matches
                // later.
                birthdayTV.setText(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, dayOfMonth));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The pickers answer with resultCode 1, not RESULT_OK.
        if (resultCode != RequestCodeConstant.RESULT_OK || data == null || data.getExtras() == null) {
            return;
        }
        if (requestCode == RequestCodeConstant.MY_BABY_SCHOOL_REQUEST_CODE) {
            String newSchoolId = StringUtil.nullToEmpty(data.getExtras().get("school_id"));
            // Another school's classes do not apply, so the class is cleared.
            if (!newSchoolId.equals(schoolId)) {
                classId = "";
                className = "";
                gradeTV.setText("");
            }
            schoolId = newSchoolId;
            schoolName = StringUtil.nullToEmpty(data.getExtras().get("school_name"));
            schoolTV.setText(schoolName);
        } else if (requestCode == RequestCodeConstant.MY_BABY_GRADE_REQUEST_CODE) {
            // The class picker answers with grade_id and grade_name.
            classId = StringUtil.nullToEmpty(data.getExtras().get("grade_id"));
            className = StringUtil.nullToEmpty(data.getExtras().get("grade_name"));
            gradeTV.setText(className);
        }
    }

    private void saveBaby() {
        String name = nameET.getText().toString();
        // The name is the only field that must be filled.
        if (StringUtil.isBlank(name)) {
            new DialogFirstStyle(this, null, "宝宝姓名不能为空！").show();
            return;
        }
        String identityID = identityET.getText().toString();
        // The ID number is optional, but if given it must pass the 18-digit check.
        if (StringUtil.isNotBlank(identityID) && !IdentityCardUtil.is18Idcard(identityID)) {
            new DialogFirstStyle(this, null, "身份证号码格式不正确！").show();
            return;
        }
        Map<String, Object> params = new HashMap<>();
        // id is sent only in edit mode.
        if (isEdit) {
            params.put("id", babyId);
        }
        params.put("userId", UserUtil.getInstance(this).getUserId());
        params.put("name", name);
        if (gender != -1) {
            params.put("gender", gender);
        }
        // The birthday is sent as shown, which may be an empty string.
        params.put("birthDay", birthdayTV.getText().toString());
        params.put("identityID", identityID);
        params.put("headImage", headImage);
        params.put("schoolId", schoolId);
        params.put("schoolName", schoolName);
        params.put("classId", classId);
        params.put("className", className);
        // Save and delete share finishOnSuccess and differ only in the call and the failure text.
        finishOnSuccess(ServiceFactory.createServiceFrom(MyBabyService.class).saveBabyInfo(params), "保存失败！");
    }

    private void deleteBaby() {
        // Uses babyId, which is filled only in edit mode and is empty otherwise.
        finishOnSuccess(ServiceFactory.createServiceFrom(MyBabyService.class)
                .deleteBabyInfo(UserUtil.getInstance(this).getUserId(), babyId), "删除失败！");
    }

    /** Closes the screen once the call succeeds; otherwise shows failure. */
    private void finishOnSuccess(Observable<ResultBean<Boolean>> call, final String failure) {
        // The request runs on an io thread, and the result is handled on the main thread so finish
        // and the dialogs touch the UI there.
        call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResultBean<Boolean>>() {
                    @Override
                    public void accept(ResultBean<Boolean> resultBean) throws Exception {
                        // A false result shows the failure text in DialogFourthStyle; a request
                        // error shows it through ErrorConsumer.
                        if (resultBean.isSuccessful()) {
                            finish();
                        } else {
                            new DialogFourthStyle(myBabyAddActivity, failure).show();
                        }
                    }
                }, new ErrorConsumer(this, TAG, failure));
    }
}
