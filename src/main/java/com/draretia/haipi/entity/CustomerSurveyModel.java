/*
 * Serializable pair of a sale amount and a debt, both doubles that read 0.0 until set; neither is
 * computed from the other.
 */
package com.draretia.haipi.entity;

import java.io.Serializable;

/**
 * 客户情况
 */

public class CustomerSurveyModel implements Serializable{
    private double saleAmount;
    private double debt;

    public double getDebt() {
        return debt;
    }

    public void setDebt(double debt) {
        this.debt = debt;
    }

    public double getSaleAmount() {
        return saleAmount;
    }

    public void setSaleAmount(double saleAmount) {
        this.saleAmount = saleAmount;
    }
}
