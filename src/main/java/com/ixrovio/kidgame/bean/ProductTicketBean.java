/*
 * Parcelable record for one ticket of a product, with its title, description, price, status,
 * dates, ids and a selection flag. Its parcel constructor and writeToParcel handle the nine fields
 * in one fixed order, and ProductBean uses the CREATOR to rebuild its ticket list. Unlike the
 * other fields, the selection flag looks like view state, yet it is carried through the parcel as
 * well.
 */
package com.ixrovio.kidgame.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ProductTicketBean implements Parcelable {
    private String ticketTitle;
    private String updateDate;
    private String productSid;
    /**
     * A primitive double, so a ticket with no price set parcels as 0.0 and not as null.
     */
    private double ticketPrice;
    private int ticketStatus;
    private String insertDate;
    private String ticketDescription;
    private String sid;
    /**
     * Starts false for tickets built with the no-arg constructor; the parcel constructor
     * overwrites it with the value that was written.
     */
    private boolean isSeclected = false;

    public ProductTicketBean() {
    }

    /**
     * Reads in the order writeToParcel writes: three strings, the price double, the status int,
     * three strings, then the flag byte.
     */
    protected ProductTicketBean(Parcel in) {
        ticketTitle = in.readString();
        updateDate = in.readString();
        productSid = in.readString();
        ticketPrice = in.readDouble();
        ticketStatus = in.readInt();
        insertDate = in.readString();
        ticketDescription = in.readString();
        sid = in.readString();
        // Parcel has no plain boolean field here, so the flag travels as a byte: 1 for true and 0
        // for false on write, and any nonzero byte reads back as true.
        isSeclected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ticketTitle);
        dest.writeString(updateDate);
        dest.writeString(productSid);
        dest.writeDouble(ticketPrice);
        dest.writeInt(ticketStatus);
        dest.writeString(insertDate);
        dest.writeString(ticketDescription);
        dest.writeString(sid);
        // This must stay the last value written, because the constructor reads the flag byte after
        // the sid string.
        dest.writeByte((byte) (isSeclected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ProductTicketBean> CREATOR = new Creator<ProductTicketBean>() {
        @Override
        public ProductTicketBean createFromParcel(Parcel in) {
            return new ProductTicketBean(in);
        }

        @Override
        public ProductTicketBean[] newArray(int size) {
            return new ProductTicketBean[size];
        }
    };

    public String getTicketTitle() {
        return ticketTitle;
    }

    public void setTicketTitle(String ticketTitle) {
        this.ticketTitle = ticketTitle;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public String getProductSid() {
        return productSid;
    }

    public void setProductSid(String productSid) {
        this.productSid = productSid;
    }

    public double getTicketPrice() {
        return ticketPrice;
    }

    public void setTicketPrice(double ticketPrice) {
        this.ticketPrice = ticketPrice;
    }

    public int getTicketStatus() {
        return ticketStatus;
    }

    public void setTicketStatus(int ticketStatus) {
        this.ticketStatus = ticketStatus;
    }

    public String getInsertDate() {
        return insertDate;
    }

    public void setInsertDate(String insertDate) {
        this.insertDate = insertDate;
    }

    public String getTicketDescription() {
        return ticketDescription;
    }

    public void setTicketDescription(String ticketDescription) {
        this.ticketDescription = ticketDescription;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    /**
     * The accessors keep the field's spelling, so callers use isSeclected and setSeclected.
     */
    public boolean isSeclected() {
        return isSeclected;
    }

    public void setSeclected(boolean seclected) {
        isSeclected = seclected;
    }
}
