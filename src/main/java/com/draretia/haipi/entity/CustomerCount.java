/*
 * Holds an order count as an int, and paid and unpaid amounts as doubles, each 0 until set. No
 * method links the three, so payAmount and unpaidAmount are not derived from orderCount or from
 * each other.
 */
package com.draretia.haipi.entity;

public class CustomerCount {
    private int orderCount;
    private double payAmount;
    private double unpaidAmount;

    public int getOrderCount() {
        return orderCount;
    }

    public void setOrderCount(int orderCount) {
        this.orderCount = orderCount;
    }

    public double getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(double payAmount) {
        this.payAmount = payAmount;
    }

    public double getUnpaidAmount() {
        return unpaidAmount;
    }

    public void setUnpaidAmount(double unpaidAmount) {
        this.unpaidAmount = unpaidAmount;
    }
}
