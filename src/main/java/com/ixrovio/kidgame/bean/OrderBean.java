/*
 * Order data read from the server and passed between screens as a Parcelable. The Parcel
 * constructor and writeToParcel must list the same eleven fields in the same order with matching
 * types: eight strings, then two ints, then a double. CREATOR is the entry point Android uses to
 * rebuild an OrderBean, or an array of them, from a Parcel. A new field must go in at the same
 * position in both methods.
 */
package com.ixrovio.kidgame.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One order of the order list, passed to the comment screen as a Parcelable.
 */
public class OrderBean implements Parcelable {
    private String orderId;
    private String productPic;
    private String productId;
    private String productTitle;
    private String begainDate;
    private String endDate;
    private String address;
    private String insertDate;
    private int orderStatus;
    private int ticketsCount;
    private double orderPrice;

    /**
     * Gson can use this no-arg constructor when it builds the bean from JSON.
     */
    public OrderBean() {
    }

    /**
     * Reads fields in the order writeToParcel writes them.
     */
    protected OrderBean(Parcel in) {
        orderId = in.readString();
        productPic = in.readString();
        productId = in.readString();
        productTitle = in.readString();
        begainDate = in.readString();
        endDate = in.readString();
        address = in.readString();
        insertDate = in.readString();
        // The ints and the double come after all the strings. Reading with readInt where
        // writeString was used would misalign every field after it.
        orderStatus = in.readInt();
        ticketsCount = in.readInt();
        orderPrice = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderId);
        dest.writeString(productPic);
        dest.writeString(productId);
        dest.writeString(productTitle);
        dest.writeString(begainDate);
        dest.writeString(endDate);
        dest.writeString(address);
        dest.writeString(insertDate);
        // orderStatus and ticketsCount are written as ints right after insertDate, at the position
        // where the Parcel constructor calls readInt.
        dest.writeInt(orderStatus);
        dest.writeInt(ticketsCount);
        dest.writeDouble(orderPrice);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Android finds this static CREATOR field by name when unparceling. createFromParcel delegates
     * to the Parcel constructor, and newArray only allocates an array of nulls.
     */
    public static final Creator<OrderBean> CREATOR = new Creator<OrderBean>() {
        @Override
        public OrderBean createFromParcel(Parcel in) {
            return new OrderBean(in);
        }

        @Override
        public OrderBean[] newArray(int size) {
            return new OrderBean[size];
        }
    };

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getProductPic() {
        return productPic;
    }

    public void setProductPic(String productPic) {
        this.productPic = productPic;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductTitle() {
        return productTitle;
    }

    public void setProductTitle(String productTitle) {
        this.productTitle = productTitle;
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getInsertDate() {
        return insertDate;
    }

    public void setInsertDate(String insertDate) {
        this.insertDate = insertDate;
    }

    /**
     * 0 cancelled, 1 to pay, 2 to use, 3 to review, 4 reviewed.
     */
    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public int getTicketsCount() {
        return ticketsCount;
    }

    public void setTicketsCount(int ticketsCount) {
        this.ticketsCount = ticketsCount;
    }

    public double getOrderPrice() {
        return orderPrice;
    }

    public void setOrderPrice(double orderPrice) {
        this.orderPrice = orderPrice;
    }
}
