/*
 * Parcelable record for one product location, holding two id strings, a name, a detail text and a
 * longitude and latitude pair. The parcel constructor reads the six fields in the same order
 * writeToParcel writes them, and ProductBean uses the CREATOR to rebuild its list of locations.
 */
package com.ixrovio.kidgame.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ProductLocationsBean implements Parcelable {
    private String SID;
    private String productSID;
    private String locationName;
    private String locationDetail;
    /**
     * Both coordinates are primitive doubles, so a location created without setters is parcelled
     * as 0.0, 0.0 and never as null.
     */
    private double longitude;
    private double latitude;

    public ProductLocationsBean() {

    }

    /**
     * Strings come first and then longitude before latitude, matching writeToParcel; swapping the
     * two double reads would swap the coordinates without any error.
     */
    protected ProductLocationsBean(Parcel in) {
        SID = in.readString();
        productSID = in.readString();
        locationName = in.readString();
        locationDetail = in.readString();
        longitude = in.readDouble();
        latitude = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(SID);
        dest.writeString(productSID);
        dest.writeString(locationName);
        dest.writeString(locationDetail);
        dest.writeDouble(longitude);
        dest.writeDouble(latitude);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ProductLocationsBean> CREATOR = new Creator<ProductLocationsBean>() {
        @Override
        public ProductLocationsBean createFromParcel(Parcel in) {
            return new ProductLocationsBean(in);
        }

        @Override
        public ProductLocationsBean[] newArray(int size) {
            return new ProductLocationsBean[size];
        }
    };

    public String getSID() {
        return SID;
    }

    public void setSID(String SID) {
        this.SID = SID;
    }

    public String getProductSID() {
        return productSID;
    }

    public void setProductSID(String productSID) {
        this.productSID = productSID;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getLocationDetail() {
        return locationDetail;
    }

    public void setLocationDetail(String locationDetail) {
        this.locationDetail = locationDetail;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }
}
