package com.ixrovio.kidgame.bean.distribution;

/**
 * An order of the distribution server. Status 2 means not used yet; payDate is epoch millis.
 */
public class DistributionOrderInfo {
    private String sid;
    private int status;
    /**
     * Milliseconds: pass to new Date(payDate) as is, without multiplying by 1000.
     */
    private long payDate;
    private String productTitle;
    private double price;
    /**
     * total comes from the server; it is not computed here from price and ticketCount.
     */
    private double total;
    private int ticketCount;

    public String getSid() {
        return sid;
    }

    public int getStatus() {
        return status;
    }

    public long getPayDate() {
        return payDate;
    }

    public String getProductTitle() {
        return productTitle;
    }

    public double getPrice() {
        return price;
    }

    public double getTotal() {
        return total;
    }

    public int getTicketCount() {
        return ticketCount;
    }
}
