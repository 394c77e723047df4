/*
 * A child record read from the server and carried between the child screens as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the same eleven fields in the same order:
 * three strings, gender as an int, then seven more strings. CREATOR rebuilds instances from a
 * Parcel. The setters let callers change any field, and none of them checks its value.
 */
package com.ixrovio.kidgame.bean.mybaby;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user's child, passed between screens as a Parcelable (extra "myBabyBean").
 * gender: 0 female, 1 male; birthDay: "yyyy-MM-dd HH:mm:ss".
 */
public class MyBabyBean implements Parcelable {
    private String id;
    private String userId;
    private String name;
    private int gender;
    private String birthDay;
    private String identityID;
    private String headImage;
    private String schoolId;
    private String schoolName;
    private String classId;
    private String className;

    /**
     * Gson can use this no-arg constructor when it builds the bean from JSON.
     */
    public MyBabyBean() {
    }

    /**
     * Reads fields in the order writeToParcel writes them.
     */
    protected MyBabyBean(Parcel in) {
        id = in.readString();
        userId = in.readString();
        name = in.readString();
        // gender sits fourth, as an int between strings. Both methods must keep it there, or every
        // later field is read with the wrong type and position.
        gender = in.readInt();
        birthDay = in.readString();
        identityID = in.readString();
        headImage = in.readString();
        schoolId = in.readString();
        schoolName = in.readString();
        classId = in.readString();
        className = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(userId);
        dest.writeString(name);
        dest.writeInt(gender);
        dest.writeString(birthDay);
        dest.writeString(identityID);
        dest.writeString(headImage);
        dest.writeString(schoolId);
        dest.writeString(schoolName);
        dest.writeString(classId);
        dest.writeString(className);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR field by name. createFromParcel delegates to the Parcel
     * constructor, and newArray only allocates an array of nulls.
     */
    public static final Creator<MyBabyBean> CREATOR = new Creator<MyBabyBean>() {
        @Override
        public MyBabyBean createFromParcel(Parcel in) {
            return new MyBabyBean(in);
        }

        @Override
        public MyBabyBean[] newArray(int size) {
            return new MyBabyBean[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getGender() {
        return gender;
    }

    /**
     * Any int is stored, though the class comment gives a meaning only to 0 and 1.
     */
    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getBirthDay() {
        return birthDay;
    }

    /**
     * The string is stored as given; it is not parsed or checked against the pattern in the class
     * comment.
     */
    public void setBirthDay(String birthDay) {
        this.birthDay = birthDay;
    }

    public String getIdentityID() {
        return identityID;
    }

    public void setIdentityID(String identityID) {
        this.identityID = identityID;
    }

    public String getHeadImage() {
        return headImage;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    public String getSchoolId() {
        return schoolId;
    }

    /**
     * The school and class ids and names are separate fields. Setting one leaves the other three
     * unchanged, so a caller must update each pair itself.
     */
    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }
}
