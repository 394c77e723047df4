/*
 * Product record that Android can pass between components as a Parcel, holding text fields,
 * counts, an optional lowest price, and lists of locations, tickets and tags. The parcel
 * constructor and writeToParcel must handle the fields in the same order and with the same types,
 * because a Parcel is read back in sequence with no field names. Locations and tickets are written
 * as typed lists and rebuilt with the element classes' own CREATORs. The tags field is neither
 * written nor read, so a copy rebuilt from a parcel has tags null whatever the source held.
 */
package com.ixrovio.kidgame.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.List;

public class ProductBean implements Parcelable {
       private String sid;
        private int productClass;
        private String productTitle;
        private String productSubtitle;
        private String shareTitle;
        private String adTitle;
        private String backPic;
        private String productPic;
        private String suitableAge;
        private String contact;
        private String attention;
        private String address;
        private String detailUrl;
        private int changePoint;
        private String keywords;
        /**
         * A boxed Double, so it can be null; the parcel marks it with a presence byte instead of a
         * plain double.
         */
        private Double lowPrice;
        private int count;
        private String begainDate;
        private String endDate;
        private List<ProductLocationsBean> locations;
        private List<ProductTicketBean> tickets;
        /**
         * Each tag is a raw HashMap with no fixed key or value types; it is kept only in memory
         * and is not part of the parcel.
         */
        private List<HashMap> tags;

    /**
     * Leaves every field at its default: null strings, lists and lowPrice, and 0 for the ints, to
     * be filled through the setters.
     */
    public ProductBean(){

    }

    /**
     * Reads values in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field in only one of the two shifts every later read onto the wrong bytes.
     */
    protected ProductBean(Parcel in) {
        sid = in.readString();
        productClass = in.readInt();
        productTitle = in.readString();
        productSubtitle = in.readString();
        shareTitle = in.readString();
        adTitle = in.readString();
        backPic = in.readString();
        productPic = in.readString();
        suitableAge = in.readString();
        contact = in.readString();
        attention = in.readString();
        address = in.readString();
        detailUrl = in.readString();
        changePoint = in.readInt();
        keywords = in.readString();
        // A flag byte of 0 means no price followed. For example, 12.5 is written as byte 1 then
        // the double 12.5, while null is written as byte 0 alone and no double is read.
        if (in.readByte() == 0) {
            lowPrice = null;
        } else {
            lowPrice = in.readDouble();
        }
        count = in.readInt();
        begainDate = in.readString();
        endDate = in.readString();
        // Android's createTypedArrayList reads back a null list as null, since writeTypedList
        // marks a null list with a count of -1, so locations and tickets can come back null.
        locations = in.createTypedArrayList(ProductLocationsBean.CREATOR);
        tickets = in.createTypedArrayList(ProductTicketBean.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sid);
        dest.writeInt(productClass);
        dest.writeString(productTitle);
        dest.writeString(productSubtitle);
        dest.writeString(shareTitle);
        dest.writeString(adTitle);
        dest.writeString(backPic);
        dest.writeString(productPic);
        dest.writeString(suitableAge);
        dest.writeString(contact);
        dest.writeString(attention);
        dest.writeString(address);
        dest.writeString(detailUrl);
        dest.writeInt(changePoint);
        dest.writeString(keywords);
        // Writing the double directly would unbox a null lowPrice and throw a
        // NullPointerException, so the flag byte comes first.
        if (lowPrice == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(lowPrice);
        }
        dest.writeInt(count);
        dest.writeString(begainDate);
        dest.writeString(endDate);
        dest.writeTypedList(locations);
        dest.writeTypedList(tickets);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android's Parcelable contract looks up this static field by name to rebuild a ProductBean,
     * or an empty array of a given size, on the receiving side.
     */
    public static final Creator<ProductBean> CREATOR = new Creator<ProductBean>() {
        @Override
        public ProductBean createFromParcel(Parcel in) {
            return new ProductBean(in);
        }

        @Override
        public ProductBean[] newArray(int size) {
            return new ProductBean[size];
        }
    };

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public int getProductClass() {
        return productClass;
    }

    public void setProductClass(int productClass) {
        this.productClass = productClass;
    }

    public String getProductTitle() {
        return productTitle;
    }

    public void setProductTitle(String productTitle) {
        this.productTitle = productTitle;
    }

    public String getProductSubtitle() {
        return productSubtitle;
    }

    public void setProductSubtitle(String productSubtitle) {
        this.productSubtitle = productSubtitle;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public void setAdTitle(String adTitle) {
        this.adTitle = adTitle;
    }

    public String getBackPic() {
        return backPic;
    }

    public void setBackPic(String backPic) {
        this.backPic = backPic;
    }

    public String getProductPic() {
        return productPic;
    }

    public void setProductPic(String productPic) {
        this.productPic = productPic;
    }

    public String getSuitableAge() {
        return suitableAge;
    }

    public void setSuitableAge(String suitableAge) {
        this.suitableAge = suitableAge;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getAttention() {
        return attention;
    }

    public void setAttention(String attention) {
        this.attention = attention;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public int getChangePoint() {
        return changePoint;
    }

    public void setChangePoint(int changePoint) {
        this.changePoint = changePoint;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public Double getLowPrice() {
        return lowPrice;
    }

    public void setLowPrice(Double lowPrice) {
        this.lowPrice = lowPrice;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getBegainDate() {
        return begainDate;
    }

    public void setBegainDate(String begainDate) {
        this.begainDate = begainDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    /**
     * Returns the stored list itself, so changes made through the returned list change this bean.
     */
    public List<ProductLocationsBean> getLocations() {
        return locations;
    }

    public void setLocations(List<ProductLocationsBean> locations) {
        this.locations = locations;
    }

    public List<ProductTicketBean> getTickets() {
        return tickets;
    }

    public void setTickets(List<ProductTicketBean> tickets) {
        this.tickets = tickets;
    }

    /**
     * Values set here last only as long as this instance; they do not survive a Parcel round trip.
     */
    public List<HashMap> getTags() {
        return tags;
    }

    public void setTags(List<HashMap> tags) {
        this.tags = tags;
    }
}
