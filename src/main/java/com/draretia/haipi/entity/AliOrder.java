/*
 * Groups the parts of one order into a Serializable object with plain getters and setters: base
 * info, logistics, product items, rating info and trade terms. Setters store the given list or
 * object reference and getters return that same reference, so changes made through a getter's
 * result show up in this order. It adds no checks, so any part stays null until it is set.
 */
package com.draretia.haipi.entity;

import java.io.Serializable;
import java.util.List;

public class AliOrder implements Serializable {
    /**
     * 基础信息
     */
    private BaseInfo baseInfo;
    /**
     * 物流单据
     */
    private NativeLogistics nativeLogistics;
    /**
     * 商品列表
     */
    private List<ProductItem> productItems;
    /**
     * 订单评价
     */
    private OrderRateInfo orderRateInfo;
    /**
     * 交易记录集合
     */
    private List<TradeTerm> tradeTerms;

    public BaseInfo getBaseInfo() {
        return baseInfo;
    }

    public void setBaseInfo(BaseInfo baseInfo) {
        this.baseInfo = baseInfo;
    }

    public NativeLogistics getNativeLogistics() {
        return nativeLogistics;
    }

    public void setNativeLogistics(NativeLogistics nativeLogistics) {
        this.nativeLogistics = nativeLogistics;
    }

    public List<ProductItem> getProductItems() {
        return productItems;
    }

    public void setProductItems(List<ProductItem> productItems) {
        this.productItems = productItems;
    }

    public OrderRateInfo getOrderRateInfo() {
        return orderRateInfo;
    }

    public void setOrderRateInfo(OrderRateInfo orderRateInfo) {
        this.orderRateInfo = orderRateInfo;
    }

    public List<TradeTerm> getTradeTerms() {
        return tradeTerms;
    }

    public void setTradeTerms(List<TradeTerm> tradeTerms) {
        this.tradeTerms = tradeTerms;
    }

}
