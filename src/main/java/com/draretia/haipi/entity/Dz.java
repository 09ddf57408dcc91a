/*
 * Holds document totals: an order count kept as a String, a total amount as a double, and a flag
 * for documents about to expire. Because the count is a String, it must be parsed before any
 * arithmetic, and an unset count stays null rather than 0.
 */
package com.draretia.haipi.entity;

/**
 * Dz  单证信息
 */

public class Dz {
    private String orderCount; //订单总数
    private double payAmount; //总金额
    private boolean soonExpire; //是否有即将过期的单证

    public String getOrderCount() {
        return orderCount;
    }

    public void setOrderCount(String orderCount) {
        this.orderCount = orderCount;
    }

    public double getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(double payAmount) {
        this.payAmount = payAmount;
    }

    public boolean isSoonExpire() {
        return soonExpire;
    }

    public void setSoonExpire(boolean soonExpire) {
        this.soonExpire = soonExpire;
    }
}
