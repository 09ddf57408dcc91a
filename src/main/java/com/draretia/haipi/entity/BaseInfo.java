/*
 * Serializable record of an order's base details: IDs, both parties' login IDs and contact
 * details, trade type, money amounts, status, time stamps, receiver info, remark, buyer feedback
 * and payment IDs. It only stores what its setters receive and computes nothing, so totalAmount is
 * not checked against sumProductPayment, shippingFee or discount. Nested objects are stored and
 * returned as the same references.
 */
package com.draretia.haipi.entity;

import java.io.Serializable;

public class BaseInfo implements Serializable {

    /**
     * id and idOfStr are separate String fields, and nothing here keeps them in step; setting one
     * leaves the other unchanged.
     */
    private String id;
    private String idOfStr;
    /**
     * The seller's contact details use the BuyerContact type, so both parties share one contact
     * shape and getSellerContact returns a BuyerContact.
     */
    private BuyerContact sellerContact;
    private String tradeType;
    /**
     * Amounts are doubles, so arithmetic on them can carry binary rounding; for example, 0.1 + 0.2
     * gives 0.30000000000000004.
     */
    private double sumProductPayment;
    private double discount;
    private double totalAmount;
    private double shippingFee;
    private double refundPayment;
    /**
     * Free text; this class enforces no set of allowed values.
     */
    private String status;
    /**
     * Times are kept as Strings with no parsing, so their format is whatever the setter receives,
     * and comparing them as Strings puts them in time order only if that format happens to sort
     * that way.
     */
    private String createTime;
    private String modifyTime;
    private String payTime;
    private String sellerLoginId;
    private String buyerLoginId;
    private BuyerContact buyerContact;
    /**
     * A primitive boolean, so it reads false until setStepPayAll(true) is called, and "not given"
     * cannot be told apart from false.
     */
    private boolean stepPayAll;
    private ReceiverInfo receiverInfo;
    private String remark;
    private String buyerFeedback;
    private String preOrderId;
    private String flowTemplateCode;

    /**
     * Like stepPayAll, a primitive that reads false when it was never set.
     */
    private boolean sellerOrder;

    /**
     * Both payment IDs are plain Strings with no format check.
     */
    private String sellerAlipayId;
    private String alipayTradeId;

    public ReceiverInfo getReceiverInfo() {
        return receiverInfo;
    }

    public void setReceiverInfo(ReceiverInfo receiverInfo) {
        this.receiverInfo = receiverInfo;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public String getAlipayTradeId() {
        return alipayTradeId;
    }

    public void setAlipayTradeId(String alipayTradeId) {
        this.alipayTradeId = alipayTradeId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getBuyerFeedback() {
        return buyerFeedback;
    }

    public void setBuyerFeedback(String buyerFeedback) {
        this.buyerFeedback = buyerFeedback;
    }

    public String getFlowTemplateCode() {
        return flowTemplateCode;
    }

    public void setFlowTemplateCode(String flowTemplateCode) {
        this.flowTemplateCode = flowTemplateCode;
    }

    public boolean isSellerOrder() {
        return sellerOrder;
    }

    public void setSellerOrder(boolean sellerOrder) {
        this.sellerOrder = sellerOrder;
    }

    public String getBuyerLoginId() {
        return buyerLoginId;
    }

    public void setBuyerLoginId(String buyerLoginId) {
        this.buyerLoginId = buyerLoginId;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTradeType() {
        return tradeType;
    }

    public void setTradeType(String tradeType) {
        this.tradeType = tradeType;
    }

    public BuyerContact getBuyerContact() {
        return buyerContact;
    }

    public void setBuyerContact(BuyerContact buyerContact) {
        this.buyerContact = buyerContact;
    }

    public String getSellerAlipayId() {
        return sellerAlipayId;
    }

    public void setSellerAlipayId(String sellerAlipayId) {
        this.sellerAlipayId = sellerAlipayId;
    }

    public String getIdOfStr() {
        return idOfStr;
    }

    public void setIdOfStr(String idOfStr) {
        this.idOfStr = idOfStr;
    }

    public boolean isStepPayAll() {
        return stepPayAll;
    }

    public void setStepPayAll(boolean stepPayAll) {
        this.stepPayAll = stepPayAll;
    }

    public String getSellerLoginId() {
        return sellerLoginId;
    }

    public void setSellerLoginId(String sellerLoginId) {
        this.sellerLoginId = sellerLoginId;
    }

    public BuyerContact getSellerContact() {
        return sellerContact;
    }

    public void setSellerContact(BuyerContact sellerContact) {
        this.sellerContact = sellerContact;
    }

    public double getRefundPayment() {
        return refundPayment;
    }

    public void setRefundPayment(double refundPayment) {
        this.refundPayment = refundPayment;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public double getShippingFee() {
        return shippingFee;
    }

    public void setShippingFee(double shippingFee) {
        this.shippingFee = shippingFee;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public double getSumProductPayment() {
        return sumProductPayment;
    }

    public void setSumProductPayment(double sumProductPayment) {
        this.sumProductPayment = sumProductPayment;
    }

    public String getPreOrderId() {
        return preOrderId;
    }

    public void setPreOrderId(String preOrderId) {
        this.preOrderId = preOrderId;
    }

}
